/*
 * Wraps a FormConditionActionBean and exposes only setters, each forwarding to the wrapped bean.
 * The wrapped bean must be set before any setter is called. setId is the one method that updates
 * both the proxy's own id and the wrapped bean's.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.po.CtpFormula;

import java.util.List;

/**
 * FormConditionActionBean对象代理
 *
 */
public class FormConditionActionBeanProxy extends BasePO{
	private static final long serialVersionUID = 1L;
	/**
	 * 被代理的FormConditionActionBean
	 */
	private FormConditionActionBean formConditionActionBean;
	
	public FormConditionActionBeanProxy(FormConditionActionBean formConditionActionBean){
		this.formConditionActionBean = formConditionActionBean;
	}
	
	@Override
    public void setId(Long id){
		// Keeps the proxy id and the wrapped bean id identical.
		super.setId(id);
		formConditionActionBean.setId(id);
	}

	public void setAllFormulaList(List<CtpFormula> allFormulaList) {
		formConditionActionBean.setAllFormulaList(allFormulaList);
	}

	public void setSerialNumber(Long serialNumber) {
		formConditionActionBean.setSerialNumber(serialNumber);
	}

	public void setActionType(Integer actionType) {
		formConditionActionBean.setActionType(actionType);
	}

	public void setConditionId(Long conditionId) {
		formConditionActionBean.setConditionId(conditionId);
	}

	public void setActionId(Long actionId) {
		formConditionActionBean.setActionId(actionId);
	}

	public void setKeyword(String keyword) {
		formConditionActionBean.setKeyword(keyword);
	}

	public void setSortNumber(Integer sortNumber) {
		formConditionActionBean.setSortNumber(sortNumber);
	}

	public void setFieldId(Long fieldId) {
		formConditionActionBean.setFieldId(fieldId);
	}

	public void setOwnerId(Long ownerId) {
		formConditionActionBean.setOwnerId(ownerId);
	}
	
	public FormConditionActionBean getFormConditionActionBean() {
		return formConditionActionBean;
	}

	/**
	 * Replaces the target of later setter calls; the new bean's id is not synchronised with the
	 * proxy's id.
	 */
	public void setFormConditionActionBean(FormConditionActionBean formConditionActionBean) {
		this.formConditionActionBean = formConditionActionBean;
	}
	
}
