/*
 * Ticket-booking super node whose executeAction always returns code 0 with a
 * waiting-for-confirmation message holding the token, also printed to standard output.
 * confirmAction returns that same kind of response, and cancelAction only logs the token.
 */
package com.rentedex.ctp.workflow.devnode;

import com.rentedex.ctp.workflow.supernode.BaseSuperNodeAction;
import com.rentedex.ctp.workflow.supernode.SuperNodeResponse;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TicketNodeAction extends BaseSuperNodeAction {

    private static final Log logger = LogFactory.getLog(TicketNodeAction.class);

    @Override
    public int getOrder() {
        // Orders 1, 2 and 4 are used by the ticket, script and move nodes.
        return 1;
    }

    @Override
    public String getNodeId() {
        return "dev_node_ticket";
    }

    @Override
    public String getNodeName() {
        return "订票节点";
    }

    @Override
    public SuperNodeResponse executeAction(String token, String activityId, Map<String, Object> params) {
        SuperNodeResponse response = new SuperNodeResponse();
        // Code 0 is what the other node actions set on failure; here it is paired with a waiting
        // message.
        response.setReturnCode(0);
        response.setReturnMsg("等待确认:"+token);
        System.out.println("等待确认:"+token);
        return response;
    }

    @Override
    public void cancelAction(String token, String activityId, Map<String, Object> params) {
        logger.info("撤销订票："+token);
    }

    @Override
    public SuperNodeResponse confirmAction(String token, String activityId, Map<String, Object> params) {
        return this.executeAction(token, activityId, params);
    }
}
