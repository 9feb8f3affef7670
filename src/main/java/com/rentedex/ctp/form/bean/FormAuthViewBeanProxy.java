/*
 * Wraps a FormAuthViewBean and forwards each setter and add/remove call to it, so callers fill or
 * change the wrapped bean through the proxy. Only setId also writes to the BasePO superclass,
 * keeping the proxy's own id equal to the bean's.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Map;

//表单视图权限信息
public class FormAuthViewBeanProxy extends BasePO {
    private static final long serialVersionUID = 1L;
    private FormAuthViewBean formAuthViewBean;
    /**
     * Stores the given bean by reference, so later calls through the proxy change that same
     * object.
     */
    public FormAuthViewBeanProxy(FormAuthViewBean formAuthViewBean) {
		this.formAuthViewBean = formAuthViewBean;
	}
    public FormAuthViewBeanProxy(Long id, long formViewId,String name,String fileName,String type,String event,String submitEvent,FormConditionActionBean formConditionActionBean){
    	// The bean must exist before any setter runs, because every setter below writes into it.
    	formAuthViewBean =new FormAuthViewBean();
    	this.setEvent(event);
    	this.setFileName(fileName);
    	this.setFormConditionActionBean(formConditionActionBean);
    	this.setFormViewId(formViewId);
    	// Goes through the overriding setId, so the id reaches both the superclass and the bean.
    	this.setId(id);
    	this.setName(name);
    	this.setSubmitEvent(submitEvent);
    	this.setType(type);
    }
    /**
     * Sets the id twice, on BasePO and on the wrapped bean, so both report the same value.
     */
    public void setId(Long id) {
    	super.setId(id);
    	formAuthViewBean.setId(id);
    }
	public void setFormViewId(long formViewId) {
		formAuthViewBean.setFormViewId(formViewId);
	}

	public  void setName(String name) {
		formAuthViewBean.setName(name);
	}

	public void setFileName(String fileName) {
		formAuthViewBean.setFileName(fileName);
	}

	public void setType(String type) {
		formAuthViewBean.setType(type);
	}

	public void setEvent(String event) {
		formAuthViewBean.setEvent(event);
	}

	public void setSubmitEvent(String submitEvent) {
		formAuthViewBean.setSubmitEvent(submitEvent);
	}

	public void setFormConditionActionBean(FormConditionActionBean formConditionActionBean) {
		formAuthViewBean.setFormConditionActionBean(formConditionActionBean);
	}
	public void setParentId(Long parentId) {
		formAuthViewBean.setParentId(parentId);
	}
	
	public void addFormAuthorizationField(String fieldName,
			FormAuthViewFieldBean formAuthorizationFieldBean) {
		formAuthViewBean.addFormAuthorizationField(fieldName,formAuthorizationFieldBean);
	}
	
	public void addFormAuthorizationTable(String tableName, boolean allowAdd,
                                          boolean allowDelete) {
		formAuthViewBean.addFormAuthorizationTable(tableName, allowAdd, allowDelete);
	}
	public void addConditonFormAuthViewBean(Long parentId, FormAuthViewBean formAuthViewBean) {
		this.formAuthViewBean.addConditonFormAuthViewBean(parentId, formAuthViewBean);
	}
	public void setAuths(Map<Long,FormAuthViewBean> auths){
		formAuthViewBean.setAuths(auths);
	}
	public void addConditionFormAuthViewBean( FormAuthViewBean favb) {
		formAuthViewBean.addConditionFormAuthViewBean(favb);
	}

	public void removeConditionFormAuthViewBean(Long id) {
		formAuthViewBean.removeConditionFormAuthViewBean(id);
	}
	/**
	 * Returns the wrapped bean itself, holding everything set through the proxy.
	 */
	public FormAuthViewBean getFormAuthViewBean() {
		return formAuthViewBean;
	}
	/**
	 * Swapping the bean leaves the superclass id unchanged, so it may no longer match the new
	 * bean's id.
	 */
	public void setFormAuthViewBean(FormAuthViewBean formAuthViewBean) {
		this.formAuthViewBean = formAuthViewBean;
	}
}
