package com.rentedex.ctp.workflow.manager;

import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

public interface WorkflowAjaxManager {

    String executeWorkflowBeforeEvent(String arg0, WorkflowBpmContext arg1);

    String getWendanIdByWorkflowId(String arg0, boolean arg1);

    String[] branchTranslateBranchExpression(String arg0, String arg1, String arg2);

    String[] canStepBack(String arg0, String arg1, String arg2, String arg3, Object arg4, Object arg5);

}
