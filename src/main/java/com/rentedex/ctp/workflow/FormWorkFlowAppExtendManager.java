package com.rentedex.ctp.workflow;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.manager.WorkflowFormDataMapInvokeManager;
import com.rentedex.ctp.workflow.wapi.WorkFlowAppExtendAbstractManager;

import java.util.Map;

import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

/**
 * The form application's workflow extension (WorkFlowAppExtendInvokeManager, app "form"), as the simulation asks it
 * (getWorkFlowAppExtendManager("form")): the values of the context's form record (formData the form, mastrid the
 * record) and the fields of a form, both read through the form's data map (WorkflowFormDataMapManager "form").
 * The other members are the defaults of WorkFlowAppExtendAbstractManager.
 */
public class FormWorkFlowAppExtendManager extends WorkFlowAppExtendAbstractManager {

    @Override
    public ApplicationCategoryEnum getAppName() {
        return ApplicationCategoryEnum.form;
    }

    @Override
    public Map<String, Object> getFormValueMap(WorkflowBpmContext context, String formRight) {
        return WorkflowFormDataMapInvokeManager.getAppManager("form").getFormValueMap(Long.valueOf(context.getFormData()),
                Long.valueOf(context.getMastrid()), formRight);
    }

    @Override
    public Map<String, WorkflowFormFieldBO> getFormDefinitionMap(String formId) {
        return WorkflowFormDataMapInvokeManager.getAppManager("form").getFormFieldMap(formId);
    }
}
