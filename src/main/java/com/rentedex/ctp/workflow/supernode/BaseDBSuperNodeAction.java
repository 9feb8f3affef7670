/*
 * Abstract base for super node actions that adds an action id and gives fixed answers for order,
 * node id, name and config URLs. Subclasses must still implement execute, confirm and cancel.
 */
package com.rentedex.ctp.workflow.supernode;

import java.util.Map;

public abstract class BaseDBSuperNodeAction extends ISuperNodeAction {

    /**
     * Declared here only; the parent class has no such method.
     */
    public abstract String getActionId();

    @Override
    public abstract SuperNodeResponse executeAction(String processId, String businessModelId, Map<String, Object> params);

    @Override
    public abstract SuperNodeResponse confirmAction(String processId, String businessModelId, Map<String, Object> params);

    @Override
    public abstract void cancelAction(String processId, String businessModelId, Map<String, Object> params);

    @Override
    public int getOrder(){
        // Every subclass reports order 0 unless it overrides this.
        return 0;
    }

    /**
     * 获取自定义的superNode的nodeId
     * @return
     */
    @Override
    public String getNodeId(){
        // The node id default is an empty string while the name default is null, so callers must
        // handle both kinds of missing value.
        return "";
    }

    @Override
    public String getNodeName(){
        return null;
    }

    @Override
    public SuperNodeActionUrl getActionConfigUrl(String activityId){
        return null;
    }

    @Override
    public SuperNodeActionUrl getActionConfigDisplayUrl(String token, String activityId) {
        return null;
    }
}
