package com.rentedex.ctp.workflow.manager.impl;

import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.WorkflowAjaxManager;
import com.rentedex.ctp.workflow.manager.WorkflowFormDataMapInvokeManager;
import com.rentedex.ctp.workflow.util.condition.ExpressionFactory;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

import java.util.Map;

/**
 * The workflow pages' ajax helper (bean "WFAjax"): the before-event and the step-back check of the workflow API, and
 * the translation of a branch condition into its title over the fields of the form. getWendanIdByWorkflowId is asked
 * only for an application whose workflow settings (BpmAppConfig branchTranslate) say so, which no setting file does.
 */
public class WorkflowAjaxManagerImpl implements WorkflowAjaxManager {

    private WorkflowApiManager wapi;

    public void setWapi(WorkflowApiManager wapi) {
        this.wapi = wapi;
    }

    @Override
    public String executeWorkflowBeforeEvent(String event, WorkflowBpmContext context) {
        return wapi.executeWorkflowBeforeEvent(event, context);
    }

    @Override
    public String getWendanIdByWorkflowId(String workflowId, boolean arg1) {
        throw new UnsupportedOperationException("no application's settings ask for it");
    }

    /** {"true" when the condition is valid over the form's fields, "", the condition, its title} */
    @Override
    public String[] branchTranslateBranchExpression(String appName, String formApp, String condition) {
        Map<String, WorkflowFormFieldBO> fieldMap = WorkflowFormDataMapInvokeManager.getAppManager(appName).getFormFieldMap(formApp);
        String title = ExpressionFactory.parseConditionTitle(appName, condition, formApp, fieldMap);
        return new String[] { String.valueOf(!"".equals(title)), "", condition, title };
    }

    @Override
    public String[] canStepBack(String workitemId, String caseId, String processId, String nodeId, Object permissionAccount, Object configCategory) {
        try {
            return wapi.canStepBack(workitemId, caseId, processId, nodeId, (String) permissionAccount, (String) configCategory);
        } catch (BPMException e) {
            return new String[] { "false", e.getMessage() };
        }
    }
}
