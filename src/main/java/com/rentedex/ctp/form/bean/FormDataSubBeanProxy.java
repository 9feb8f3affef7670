/*
 * Wraps a sub-table row and forwards the sort and formmain_id setters, which also write those
 * values into the row's field data.
 */
package com.rentedex.ctp.form.bean;

/**
 * FormDataSubBean对象代理
 *
 */
public class FormDataSubBeanProxy extends FormDataBeanProxy{

	private static final long serialVersionUID = 1L;
	/**
	 * 被代理的从表数据Bean
	 */
	private FormDataSubBean formDataSubBean;
	
	public void setSort(int sort){
		formDataSubBean.setSort(sort);
	}
	public void setFormmainId(long formmainId){
		
		formDataSubBean.setFormmainId(formmainId);
	}
	public FormDataSubBean getFormDataSubBean() {
		return formDataSubBean;
	}
	/**
	 * Only this field changes; the parent's formDataBean keeps the earlier row, so the inherited
	 * setId and addFieldValue still reach that row.
	 */
	public void setFormDataSubBean(FormDataSubBean formDataSubBean) {
		this.formDataSubBean = formDataSubBean;
	}
	public FormDataSubBeanProxy(FormDataSubBean formDataBean){
		// The parent constructor keeps the same row, so both references point to one object after
		// construction.
		super(formDataBean);
		this.formDataSubBean = formDataBean;
		super.setFormDataBean(formDataBean);
	}
}
