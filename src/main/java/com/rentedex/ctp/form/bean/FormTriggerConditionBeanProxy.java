/*
 * Wraps a FormTriggerConditionBean and forwards setters to it, so values given to the proxy land
 * on the wrapped condition. setId is the one method that also updates the proxy's own id, keeping
 * both equal. The wrapped condition must be non-null or forwarding throws NullPointerException.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;

public class FormTriggerConditionBeanProxy extends BasePO {
    private static final long serialVersionUID = 1L;
    private FormTriggerConditionBean formTriggerConditionBean;
    public FormTriggerConditionBeanProxy(FormTriggerConditionBean formTriggerConditionBean) {
       this.formTriggerConditionBean = formTriggerConditionBean;
    }
    public void setId(Long id) {
        super.setId(id);
        // Sets the same id on the wrapped condition so both report one id.
        this.formTriggerConditionBean.setId(id);
    }
    public void setType(String value) {
        this.formTriggerConditionBean.setType(value);
    }
    public void setFormFormulaBean(FormFormulaBean formFormulaBean) {
        // The condition's setter also rewrites its formulaId from a non-null bean, so a later
        // setFormulaId call overrides that value.
        this.formTriggerConditionBean.setFormFormulaBean(formFormulaBean);
    }
    public void setOperation(String value) {
        this.formTriggerConditionBean.setOperation(value);
    }
    public void setFormulaId(String formulaId) {
        this.formTriggerConditionBean.setFormulaId(formulaId);
    }
    public void setDescription(String value) {
        this.formTriggerConditionBean.setDescription(value);
    }
    public void setFormTriggerBean(FormTriggerBean formTriggerBean) {
        this.formTriggerConditionBean.setFormTriggerBean(formTriggerBean);
    }
    public void setParam(String param) {
        this.formTriggerConditionBean.setParam(param);
    }
    public void setTriggerTime(String triggerTime) {
        this.formTriggerConditionBean.setTriggerTime(triggerTime);
    }
    public FormTriggerConditionBean getFormTriggerConditionBean() {
        return formTriggerConditionBean;
    }
    /**
     * Swapping in another condition does not carry over the id already set on the proxy.
     */
    public void setFormTriggerConditionBean(FormTriggerConditionBean formTriggerConditionBean) {
        this.formTriggerConditionBean = formTriggerConditionBean;
    }
}
