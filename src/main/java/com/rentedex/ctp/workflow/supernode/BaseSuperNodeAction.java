/*
 * Abstract base for super node actions that must supply their own order, node id and name, along
 * with execute, confirm and cancel. Only the two config URL methods get a default.
 */
package com.rentedex.ctp.workflow.supernode;

import java.util.Map;

public abstract class BaseSuperNodeAction extends ISuperNodeAction {

    @Override
    public abstract int getOrder();

    /**
     * 获取自定义的superNode的nodeId
     * @return nodeId
     */
    @Override
    public abstract String getNodeId();

    @Override
    public abstract  String getNodeName();

    @Override
    public abstract SuperNodeResponse executeAction(String processId, String businessModelId, Map<String, Object> params);

    @Override
    public abstract SuperNodeResponse confirmAction(String processId, String businessModelId, Map<String, Object> params);

    @Override
    public abstract void cancelAction(String processId, String businessModelId, Map<String, Object> params);

    /**
     * Both URL methods return null unless overridden, so callers must allow for no config page.
     */
    @Override
    public SuperNodeActionUrl getActionConfigUrl(String activityId){
        return null;
    }

    @Override
    public SuperNodeActionUrl getActionConfigDisplayUrl(String token, String activityId) {
        return null;
    }
}
