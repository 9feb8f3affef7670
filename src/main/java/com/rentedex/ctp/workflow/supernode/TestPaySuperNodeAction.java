/*
 * Test payment super node with node id super_node_001 and order 0. executeAction blocks the
 * calling thread for ten seconds, then returns return code 1, a random data id and a fixed success
 * message; any Throwable in that block becomes return code 0 with the exception's message.
 * confirmAction repeats the same payment, cancelAction only logs, and both URL methods describe a
 * 600 by 600 dialog flagged as outside the application.
 */
package com.rentedex.ctp.workflow.supernode;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;

/**
 * 测试用支付超级节点
 *
 *
 */
public class TestPaySuperNodeAction extends BaseSuperNodeAction {
    private static final Log logger = CtpLogFactory.getLog(TestPaySuperNodeAction.class);

    public int getOrder() {
        return 0;
    }

    @Override
    public String getNodeId() {
        return "super_node_001";
    }

    @Override
    public String getNodeName() {
        return "支付超级节点";
    }

    public SuperNodeResponse executeAction(String token, String activityId, Map<String, Object> params) {
        logger.info("token:=" + token);
        logger.info("开始调用第三方支付系统接口，支付金额:=1000RMB");
        SuperNodeResponse response = new SuperNodeResponse();
        try {
            Thread.sleep(10000);
            // Data id is the upper 64 bits of a random UUID written as a signed decimal, so it may
            // be negative.
            response.setDataId(String.valueOf(UUID.randomUUID().getMostSignificantBits()));
            response.setReturnCode(1);
            response.setReturnMsg("Pay Success, total 1000RMB");
        } catch (Throwable e) {
            logger.error("支付失败", e);
            response.setReturnCode(0);
            response.setReturnMsg("Pay fail, cause by " + e.getMessage());
        }
        return response;
    }

    public void cancelAction(String token, String activityId, Map<String, Object> params) {
        logger.info("撤销支付金额1000RMB！");
    }

    public SuperNodeResponse confirmAction(String token, String activityId, Map<String, Object> params) {
        // Confirming reruns the full ten-second execute and returns a fresh response with a new
        // data id.
        return this.executeAction(token, activityId, params);
    }

    public SuperNodeActionUrl getActionConfigUrl(String activityId) {
        SuperNodeActionUrl url = new SuperNodeActionUrl();
        url.setHeight(600);
        url.setWidth(600);
        url.setTitle("My Action Config");
        url.setUrl("http://www.baidu.com");
        // true flags the URL as pointing outside the application.
        url.setOutsideUrl(true);
        return url;
    }

    public SuperNodeActionUrl getActionConfigDisplayUrl(String token, String activityId) {
        SuperNodeActionUrl url = new SuperNodeActionUrl();
        url.setHeight(600);
        url.setWidth(600);
        url.setTitle("Action Config Info");
        url.setUrl("http://www.baidu.com");
        url.setOutsideUrl(true);
        return url;
    }
}
