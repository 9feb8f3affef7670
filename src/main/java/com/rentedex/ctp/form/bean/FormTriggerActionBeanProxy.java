/*
 * Wraps a FormTriggerActionBean and forwards a handful of setters to it, so values set on the
 * proxy land on the wrapped action. setId is the one method that also updates the proxy itself,
 * keeping both ids equal. The wrapped bean must be non-null or each forwarding call throws
 * NullPointerException.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Map;

public class FormTriggerActionBeanProxy extends BasePO{
    private static final long serialVersionUID = 1L;
    private FormTriggerActionBean formTriggerActionBean;
    public FormTriggerActionBeanProxy(FormTriggerActionBean formTriggerActionBean) {
        this.formTriggerActionBean = formTriggerActionBean;
    }
    public void setId(Long id) {
        super.setId(id);
        // Sets the same id on the wrapped action so both report one id.
        this.formTriggerActionBean.setId(id);
    }
    public void addParam(String paramName, Object value) {
        this.formTriggerActionBean.addParam(paramName, value);
    }
    public void setType(String value) {
        this.formTriggerActionBean.setType(value);
    }
    public void setName(String value) {
        this.formTriggerActionBean.setName(value);
    }
    public void setParam(Map<String, Object> param) {
        this.formTriggerActionBean.setParam(param);
    }
    public void setFormTriggerBean(FormTriggerBean formTriggerBean) {
        this.formTriggerActionBean.setFormTriggerBean(formTriggerBean);
    }
    public FormTriggerActionBean getFormTriggerActionBean() {
        return formTriggerActionBean;
    }
    /**
     * Replacing the wrapped bean does not copy the proxy's id onto the new one.
     */
    public void setFormTriggerActionBean(FormTriggerActionBean formTriggerActionBean) {
        this.formTriggerActionBean = formTriggerActionBean;
    }
}
