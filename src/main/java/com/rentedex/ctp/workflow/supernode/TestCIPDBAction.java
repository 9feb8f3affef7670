/*
 * Test database super-node action with the action id "DEEDBAction". executeAction delegates to a
 * normal path that logs the call and answers FORWARD, so the flow continues at once. The class
 * also builds two other reply shapes. One marks failure and asks for HUMAN handling. The other
 * answers WAIT and then drives the flow forward itself from a background thread five minutes
 * later.
 */
package com.rentedex.ctp.workflow.supernode;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.supernode.enums.SuperNodeEnums;
import com.rentedex.ctp.workflow.supernode.manager.WorkflowSuperNodeApi;

import java.util.Map;

import org.apache.commons.logging.Log;

public class TestCIPDBAction extends BaseDBSuperNodeAction {

    private static Log LOG = CtpLogFactory.getLog(TestCIPDBAction.class);

    @Override
    public String getActionId() {
        return "DEEDBAction";
    }

    public SuperNodeResponse executeAction(final String token, final String activityId, Map<String, Object> params) {

        return normalAction(token, activityId, params);

    }

    private SuperNodeResponse normalAction(String token, String activityId, Map<String, Object> params) {

        // params must be non-null; a missing ACTION_EXT entry is logged as null.
        LOG.info("DEETestDBAction - executeAction:" + token + ",activityId:" + activityId + ",extParams:" + params.get("ACTION_EXT"));
        SuperNodeResponse r = new SuperNodeResponse();
        r.setReturnCode(SuperNodeEnums.RunAction.FORWARD.getKey());
        return r;

    }

    private SuperNodeResponse errorAction(String token, String activityId, Map<String, Object> params) {
        LOG.info("DEETestDBAction - executeAction:" + token + ",activityId:" + activityId + ",extParams:" + params.get("ACTION_EXT"));
        SuperNodeResponse r = new SuperNodeResponse();
        // Marks the response as failed and returns HUMAN as the return code.
        r.setSuccess(false);
        r.setReturnCode(SuperNodeEnums.RunAction.HUMAN.getKey());
        return r;
    }

    private SuperNodeResponse waitAction(final String token, String activityId, Map<String, Object> params) {
        LOG.info("DEETestDBAction - executeAction:" + token + ",activityId:" + activityId + ",extParams:" + params.get("ACTION_EXT"));
        SuperNodeResponse r = new SuperNodeResponse();
        // WAIT goes back to the caller immediately; the token is final so the background thread
        // can use it to resume this flow later.
        r.setReturnCode(SuperNodeEnums.RunAction.WAIT.getKey());

        // 5 分钟后以“前进”方式继续流程
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // 5 * 60 * 1000 = 300000 ms. An interrupt ends the sleep early, and the empty
                    // catch lets the forward call still run.
                    Thread.sleep(5 * 60 * 1000);

                } catch (InterruptedException e) {
                }
                // The API bean is looked up when the thread wakes, not when the action ran. A
                // BPMException from the forward call is only logged, and the thread then ends.
                WorkflowSuperNodeApi superNodeApi = (WorkflowSuperNodeApi) AppContext.getBean("workflowSuperNodeApi");

                try {
                    superNodeApi.operateWorkflowEngine(token, SuperNodeEnums.RunAction.FORWARD.getKey(), "", null, null, "执行成功.");
                } catch (BPMException e) {
                    LOG.error("", e);
                }
            }
        }).start();
        return r;

    }

    public void cancelAction(String token, String activityId, Map<String, Object> params) {
        LOG.info("DEETestDBAction - cancelAction:" + token + ",activityId:" + activityId + ",extParams:" + params.get("ACTION_EXT"));
    }

    public SuperNodeResponse confirmAction(String token, String activityId, Map<String, Object> params) {
        LOG.info("DEETestDBAction - confirmAction:" + token + ",activityId:" + activityId + ",extParams:" + params.get("ACTION_EXT"));
        // Returns a default-constructed response; no return code is set here.
        return new SuperNodeResponse();

    }
}
