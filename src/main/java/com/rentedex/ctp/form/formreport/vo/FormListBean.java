/*
 * Holds a form name and a numeric category id as a serializable BasePO value object, read and
 * written through plain getters and setters.
 */
package com.rentedex.ctp.form.formreport.vo;

import com.rentedex.ctp.common.po.BasePO;

/**
 * 表单列表Bean
 */
public class FormListBean extends BasePO {

    private static final long serialVersionUID = -4933605074812623305L;
	private String formName;
	private long categoryId;
	public String getFormName() {
		return formName;
	}
	public void setFormName(String formName) {
		this.formName = formName;
	}
	public long getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}
}
