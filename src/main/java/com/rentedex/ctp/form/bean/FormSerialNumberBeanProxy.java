/*
 * Wraps a FormSerialNumberBean and forwards field setters to it, with setId updating both the
 * proxy and the wrapped bean. Values pass through unchecked and unchanged, and reads are done on
 * the bean returned by getFormSerialNumberBean.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

public class FormSerialNumberBeanProxy extends BasePO {
	
	private static final long serialVersionUID = 1L;
	private FormSerialNumberBean formSerialNumberBean;

	public FormSerialNumberBeanProxy(FormSerialNumberBean formSerialNumberBeanProxy) {
		this.formSerialNumberBean = formSerialNumberBeanProxy;
	}

	/**
	 * Keeps the proxy's id and the wrapped bean's id the same.
	 */
	@Override
	public void setId(Long id) {
        super.setId(id);
        this.formSerialNumberBean.setId(id);
    }
	
	public void setVariableName(String variableName){
		this.formSerialNumberBean.setVariableName(variableName);
	}
	
	public void setDigit(Integer digit){
		this.formSerialNumberBean.setDigit(digit);
	}
	
	public void setPrefix(String prefix){
		this.formSerialNumberBean.setPrefix(prefix);
	}
	
	/**
	 * The long parameters for value, accountId and minValue match the bean's primitive setters; a
	 * null wrapper passed in is unboxed and throws.
	 */
	public void setValue(long value){
		this.formSerialNumberBean.setValue(value);
	}
	
	/**
	 * Sets the bean's serialNumberStep under the parameter name flowidStep.
	 */
	public void setSerialNumberStep(Long flowidStep){
		this.formSerialNumberBean.setSerialNumberStep(flowidStep);
	}
	
	public void setCreateTime(Date createTime){
		this.formSerialNumberBean.setCreateTime(createTime);
	}
	
	public void setAccountId(long accountId){
		this.formSerialNumberBean.setAccountId(accountId);
	}
	
	public void setState(Integer state){
		this.formSerialNumberBean.setState(state);
	}
	
	public void setFormId(Long formId){
		this.formSerialNumberBean.setFormId(formId);
	}
	
	public void setSuffix(String suffix){
		this.formSerialNumberBean.setSuffix(suffix);
	}

	public void setTimeDate(Integer timeDate){
		this.formSerialNumberBean.setTimeDate(timeDate);
	}
	
	public void setTextTimeFront(String textTimeFront){
		this.formSerialNumberBean.setTextTimeFront(textTimeFront);
	}
	
	public void setTextTimeBehind(String textTimeBehind){
		this.formSerialNumberBean.setTextTimeBehind(textTimeBehind);
	}
	
	public void setMinValue(long minValue){
		this.formSerialNumberBean.setMinValue(minValue);
	}
	
	public void setRuleReset(Integer ruleReset){
		this.formSerialNumberBean.setRuleReset(ruleReset);
	}
	
	public void setCurrentMarkDate(Date currentMarkDate){
		this.formSerialNumberBean.setCurrentMarkDate(currentMarkDate);
	}

	public FormSerialNumberBean getFormSerialNumberBean() {
		return formSerialNumberBean;
	}

	/**
	 * Replaces the wrapped bean; the proxy's id is not pushed onto the new bean.
	 */
	public void setFormSerialNumberBean(FormSerialNumberBean formSerialNumberBean) {
		this.formSerialNumberBean = formSerialNumberBean;
	}
	
}
