/*
 * Simulates a workflow payment step. executeAction waits ten seconds, then returns a success
 * response with a random id, or a failure response carrying the exception message; confirmAction
 * reruns it and cancelAction only logs.
 */
package com.rentedex.ctp.workflow.devnode;

import com.rentedex.ctp.workflow.supernode.BaseSuperNodeAction;
import com.rentedex.ctp.workflow.supernode.SuperNodeResponse;

import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestPaySuperNodeAction extends BaseSuperNodeAction {

    private static final Log logger = LogFactory.getLog(TestPaySuperNodeAction.class);

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public String getNodeId() {
        return "super_node_001";
    }

    @Override
    public String getNodeName() {
        return "支付节点（测试）";
    }

    @Override
    public SuperNodeResponse executeAction(String token, String activityId, Map<String, Object> params) {
        logger.info("token:="+token);

        logger.info("开始调用第三方支付系统接口，支付金额:=1000RMB");
        SuperNodeResponse response = new SuperNodeResponse();
        try {
            //模拟支付耗时
            Thread.sleep(10000);
            // The data id is the decimal text of the random UUID's high 64 bits, so it can be
            // negative.
            response.setDataId(String.valueOf(UUID.randomUUID().getMostSignificantBits()));
            response.setReturnCode(1);
            response.setReturnMsg("支付成功，支付1000RMB");
        } catch (Throwable e) {
            logger.error("支付失败", e);
            response.setReturnCode(0);
            response.setReturnMsg("支付失败【"+e.getMessage()+"】");
        }
        return response;
    }

    public String getPostAfterUrl(Map<String, Object> param) {
        // Returns null for every input.
        return null;
    }

    @Override
    public void cancelAction(String token, String activityId, Map<String, Object> params) {
        logger.info("撤销支付金额1000RMB！");
    }

    @Override
    public SuperNodeResponse confirmAction(String token, String activityId, Map<String, Object> params) {
        // Confirming repeats the whole payment, including the delay, and yields a new data id.
        return executeAction(token,activityId,params);
    }
}
