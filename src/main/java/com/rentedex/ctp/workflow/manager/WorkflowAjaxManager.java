package com.rentedex.ctp.workflow.manager;

import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

public interface WorkflowAjaxManager {

    String executeWorkflowBeforeEvent(String event, WorkflowBpmContext context);

    String getWendanIdByWorkflowId(String workflowId, boolean arg1);

    String[] branchTranslateBranchExpression(String appName, String formApp, String condition);

    String[] canStepBack(String workitemId, String caseId, String processId, String nodeId, Object permissionAccount, Object configCategory);

}
