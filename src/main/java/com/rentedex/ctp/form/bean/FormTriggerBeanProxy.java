/*
 * Wraps a FormTriggerBean and forwards its setters, including formula-list changes, condition and
 * action lists and the form bean, to the wrapped trigger. setId is the one method that also sets
 * the id on the proxy itself, so the proxy and trigger share an id. The wrapped trigger must be
 * non-null or each forwarding call throws NullPointerException. getFormTriggerBean gives back the
 * filled-in trigger.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;

import java.util.List;

public class FormTriggerBeanProxy extends BasePO {
    private static final long serialVersionUID = 1L;
    private FormTriggerBean formTriggerBean;
    public FormTriggerBeanProxy(FormTriggerBean formTriggerBean) {
        this.formTriggerBean = formTriggerBean;
    }
    public void setId(Long id) {
        super.setId(id);
        // Also sets the id on the wrapped trigger so the two stay equal.
        this.formTriggerBean.setId(id);
    }
    public void addFormula(FormFormulaBean formFormulaBean) {
        // Adds to the wrapped trigger's formula list; clearFormulaList below empties that same
        // list.
        this.formTriggerBean.addFormula(formFormulaBean);
    }
    public void clearFormulaList() {
        this.formTriggerBean.clearFormulaList();
    }
    public void setState(int state) {
        this.formTriggerBean.setState(state);
    }
    public void setName(String name) {
        this.formTriggerBean.setName(name);
    }
    public void setFormId(long formId) {
        this.formTriggerBean.setFormId(formId);
    }
    public void setType(int type) {
        this.formTriggerBean.setType(type);
    }
    public void setCreateTime(String createTime) {
        this.formTriggerBean.setCreateTime(createTime);
    }
    public void setConditions(List<FormTriggerConditionBean> conditions) {
        this.formTriggerBean.setConditions(conditions);
    }
    public void setActions(List<FormTriggerActionBean> actions) {
        this.formTriggerBean.setActions(actions);
    }
    public void setCreator(long creator) {
        this.formTriggerBean.setCreator(creator);
    }
    public void setModifyTime(String modifyTime) {
        this.formTriggerBean.setModifyTime(modifyTime);
    }
    public void setEdit(int edit) {
        this.formTriggerBean.setEdit(edit);
    }
    /**
     * Conditions and formulas that load from XML reach the form through the trigger, so the form
     * bean should be set before they are loaded.
     */
    public void setFormBean(FormBean formBean) {
        this.formTriggerBean.setFormBean(formBean);
    }
    public void setFlowState(String flowState) {
        this.formTriggerBean.setFlowState(flowState);
    }
    public FormTriggerBean getFormTriggerBean() {
        return formTriggerBean;
    }
    /**
     * A replacement trigger does not receive the id already set on the proxy.
     */
    public void setFormTriggerBean(FormTriggerBean formTriggerBean) {
        this.formTriggerBean = formTriggerBean;
    }    
}
