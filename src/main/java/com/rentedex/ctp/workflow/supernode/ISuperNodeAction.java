/*
 * Abstract contract for a super node action: metadata (order, node id, name), a three-step
 * execute, confirm and cancel on a process id, business model id and parameter map, and two config
 * URL lookups. Execute and confirm return a SuperNodeResponse; cancel returns nothing.
 */
package com.rentedex.ctp.workflow.supernode;

import java.util.Map;

public abstract class ISuperNodeAction {

    public abstract  int getOrder();

    public abstract String getNodeId();

    public abstract String getNodeName();

    public abstract SuperNodeResponse executeAction(String processId, String businessModelId, Map<String, Object> params);

    public abstract SuperNodeResponse confirmAction(String processId, String businessModelId, Map<String, Object> params);

    public abstract void cancelAction(String processId, String businessModelId, Map<String, Object> params);

    public abstract SuperNodeActionUrl getActionConfigUrl(String activityId);

    public abstract SuperNodeActionUrl getActionConfigDisplayUrl(String token, String activityId);
}
