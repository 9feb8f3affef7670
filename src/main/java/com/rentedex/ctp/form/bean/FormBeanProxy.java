/*
 * Wraps a FormBean given by the caller and passes each setter or add/remove call straight through
 * to it, so building the proxy fills the wrapped form. Unlike the other proxies here, it does not
 * override setId, so the inherited setId sets only the proxy's own id and leaves the wrapped
 * bean's id unchanged. The only call that reshapes its argument is setCheckRule.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class FormBeanProxy extends BasePO {

	private static final long serialVersionUID = 1L;
	
	private FormBean formBean;

	/**
	 * The bean must not be null, because every forwarding method dereferences it.
	 */
	public FormBeanProxy(FormBean formBean) {
		this.formBean = formBean;
	}
	
	public void setFormName(String formName) {
		this.formBean.setFormName(formName);
	}
	
	public void setCategoryId(long categoryId) {
		this.formBean.setCategoryId(categoryId);
	}
	
	public void setCreatorId(long creatorId) {
		this.formBean.setCreatorId(creatorId);
	}
	
	public void setOwnerId(long ownerId) {
		this.formBean.setOwnerId(ownerId);
	}
	
	public void setState(int state) {
		this.formBean.setState(state);
	}

	public void setEditFlag(int editFlag) {
		this.formBean.setEditFlag(editFlag);
	}
	
	public void setCreateDate(Date createDate) {
		this.formBean.setCreateDate(createDate);
	}
	
	public void setFormType(int formType) {
		this.formBean.setFormType(formType);
	}

	public void setUseFlag(int useFlag) {
		this.formBean.setUseFlag(useFlag);
	}

	public void setDataDefindeType(String dataDefindeType) {
		this.formBean.setDataDefindeType(dataDefindeType);
	}
	
	public void addTriggerBean(FormTriggerBean ftb) {
		this.formBean.addTriggerBean(ftb);
	}

	public void removeTrigger(long id) {
		this.formBean.removeTrigger(id);
	}

	public void addFormView(FormViewBean formViewBean) {
		this.formBean.addFormView(formViewBean);
	}

	public void addTable(FormTableBean formTableBean) {
		this.formBean.addTable(formTableBean);
	}

	public void setFormViewList(List<FormViewBean> formViewList) {
		this.formBean.setFormViewList(formViewList);
	}

	public void setTableList(List<FormTableBean> tableList) {
		this.formBean.setTableList(tableList);
	}
	
	public void addFormReportBean(FormReportBean report) {
		this.formBean.addFormReportBean(report);
	}

	/**
	 * Turns a single rule into a new one-element ArrayList before passing it on, so the form gets
	 * a list it can change; a null rule passes null instead of an empty list.
	 */
	public void setCheckRule(FormConditionActionBean checkRule) {
		this.formBean.setCheckRuleList(checkRule == null ? null : new java.util.ArrayList<FormConditionActionBean>(java.util.Collections.singletonList(checkRule)));
	}

	public void setBind(FormBindBean bind) {
		this.formBean.setBind(bind);
	}

	public void setTriggerConfigMap(Map<Long, FormTriggerBean> triggerConfigMap) {
		this.formBean.setTriggerConfigMap(triggerConfigMap);
	}

	public void setFormQueryList(List<FormQueryBean> formQueryList) {
		this.formBean.setFormQueryList(formQueryList);
	}

	public void setUniqueFieldList(List<List<String>> uniqueFieldList) {
		this.formBean.setUniqueFieldList(uniqueFieldList);
	}

	public void setFormReportList(List<FormReportBean> formReportList) {
		this.formBean.setFormReportList(formReportList);
	}

	public FormBean getFormBean() {
		return formBean;
	}

	/**
	 * Replacing the wrapped bean sends every later forwarded call to the new bean; values already
	 * set stay on the old one.
	 */
	public void setFormBean(FormBean formBean) {
		this.formBean = formBean;
	}

}
