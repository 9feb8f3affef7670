/*
 * Test ticket-booking super node with node id super_node_002 and order 1. executeAction waits ten
 * seconds on the calling thread, then reports return code 2 with a random data id, or return code
 * 0 with the exception message if anything is thrown. confirmAction repeats the booking, and
 * cancelAction only logs. Both URL methods point to a designer test page inside the application in
 * a 600 by 600 dialog.
 */
package com.rentedex.ctp.workflow.supernode;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;

/**
 * 测试用支付订票超级节点
 *
 *
 */
public class TestPayTickectSuperNodeAction extends BaseSuperNodeAction {
    private static final Log logger = CtpLogFactory.getLog(TestPayTickectSuperNodeAction.class);

    public int getOrder() {
        return 1;
    }

    @Override
    public String getNodeId() {
        return "super_node_002";
    }

    @Override
    public String getNodeName() {
        return "Pay Tickect Super Node(Test)";
    }

    public SuperNodeResponse executeAction(String token, String activityId, Map<String, Object> params) {
        logger.info("token:=" + token);
        logger.info("开始调用第三方订票系统接口，订票1张，支付金额:=1000RMB");
        SuperNodeResponse response = new SuperNodeResponse();
        try {
            Thread.sleep(10000);
            // Random signed decimal id taken from the top 64 bits of a UUID; a new one is made on
            // every call, including through confirmAction.
            response.setDataId(String.valueOf(UUID.randomUUID().getMostSignificantBits()));
            // Success code here is 2, not the 1 used by the payment test node.
            response.setReturnCode(2);
            response.setReturnMsg("Booking a ticket success, pay 1000RMB");
        } catch (Throwable e) {
            logger.error("订票失败", e);
            response.setReturnCode(0);
            response.setReturnMsg("Booking ticket fail, cause by " + e.getMessage());
        }
        return response;
    }

    public void cancelAction(String token, String activityId, Map<String, Object> params) {
        logger.info("撤销订票！");
    }

    public SuperNodeResponse confirmAction(String token, String activityId, Map<String, Object> params) {
        // Confirmation performs the whole booking again, sleep included.
        return this.executeAction(token, activityId, params);
    }

    public SuperNodeActionUrl getActionConfigUrl(String activityId) {
        SuperNodeActionUrl url = new SuperNodeActionUrl();
        url.setHeight(600);
        url.setWidth(600);
        url.setTitle("My Action Config");
        url.setUrl("/workflow/designer.do?method=superNodeActionConfigTestPage");
        // false marks the designer page as a URL inside the application, unlike the payment test
        // node.
        url.setOutsideUrl(false);
        return url;
    }

    public SuperNodeActionUrl getActionConfigDisplayUrl(String token, String activityId) {
        SuperNodeActionUrl url = new SuperNodeActionUrl();
        url.setHeight(600);
        url.setWidth(600);
        url.setTitle("Action Config Info");
        url.setUrl("/workflow/designer.do?method=superNodeActionConfigTestPage");
        url.setOutsideUrl(false);
        return url;
    }
}
