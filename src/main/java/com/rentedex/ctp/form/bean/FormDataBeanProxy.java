/*
 * Wraps a FormDataBean and forwards setId and addFieldValue to it. Subclass proxies store their
 * more specific bean here as well, so these inherited methods reach it.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;

public class FormDataBeanProxy extends BasePO {

	private static final long serialVersionUID = 549844601620456434L;
	/**
	 * 被代理的表单数据Bean
	 */
	private FormDataBean formDataBean;
	public FormDataBean getFormDataBean() {
		return formDataBean;
	}

	public void setFormDataBean(FormDataBean formDataBean) {
		this.formDataBean = formDataBean;
	}

	public FormDataBeanProxy(FormDataBean formDataBean){
		this.formDataBean = formDataBean;
	}

    @Override
    public void setId(Long id){
		// The proxy's id and the wrapped row's id are set together, so they match.
		super.setId(id);
		formDataBean.setId(id);
	}
    
	public void addFieldValue(String fieldName, Object fieldValue){
		formDataBean.addFieldValue(fieldName, fieldValue);
	}

}
