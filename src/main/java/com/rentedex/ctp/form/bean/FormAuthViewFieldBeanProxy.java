/*
 * Wraps a FormAuthViewFieldBean and forwards each setter to it, so values set through the proxy
 * are stored on the wrapped bean rather than on the proxy. setId is the one method that writes to
 * both: it sets the proxy's own id and the wrapped bean's. The proxy offers no getters for field
 * values, so results are read through getFormAuthViewFieldBean.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;

public class FormAuthViewFieldBeanProxy extends BasePO {

	private static final long serialVersionUID = 1L;
    private FormAuthViewFieldBean formAuthViewFieldBean;
	
	/**
	 * The wrapped bean is held by reference. A null argument makes every forwarding setter throw
	 * NullPointerException.
	 */
	public FormAuthViewFieldBeanProxy(FormAuthViewFieldBean authField){
		this.formAuthViewFieldBean = authField;
	}
	
	@Override
	public void setId(Long id) {
		super.setId(id);
		this.formAuthViewFieldBean.setId(id);
	}
	
	public void setAllowModify(String allowModify) {
		this.formAuthViewFieldBean.setAllowModify(allowModify);
	}

	public void setDisplay(String display) {
		this.formAuthViewFieldBean.setDisplay(display);
	}

	public void setDisplayType(String displayType) {
		this.formAuthViewFieldBean.setDisplayType(displayType);
	}

	public void setFieldName(String fieldName) {
		this.formAuthViewFieldBean.setFieldName(fieldName);
	}

	public void setInfoPathFieldName(String infoPathFieldName) {
		this.formAuthViewFieldBean.setInfoPathFieldName(infoPathFieldName);
	}

	public void setAccess(String access) {
		this.formAuthViewFieldBean.setAccess(access);
	}

	public void setIsNotNull(int isNotNull) {
		this.formAuthViewFieldBean.setIsNotNull(isNotNull);
	}

	public void setDefaultValueType(String defaultValueType) {
		this.formAuthViewFieldBean.setDefaultValueType(defaultValueType);
	}

	public void setDefaultValue(String defaultValue) {
		this.formAuthViewFieldBean.setDefaultValue(defaultValue);
	}

	public void setShowName(String showName) {
		this.formAuthViewFieldBean.setShowName(showName);
	}

	public void setFormFieldBean(FormFieldBean formFieldBean) {
		this.formAuthViewFieldBean.setFormFieldBean(formFieldBean);
	}

	public FormAuthViewFieldBean getFormAuthViewFieldBean() {
		return formAuthViewFieldBean;
	}

	/**
	 * Replacing the wrapped bean sends later setter calls to the new bean; values already set stay
	 * on the previous one.
	 */
	public void setFormAuthViewFieldBean(FormAuthViewFieldBean formAuthViewFieldBean) {
		this.formAuthViewFieldBean = formAuthViewFieldBean;
	}
}
