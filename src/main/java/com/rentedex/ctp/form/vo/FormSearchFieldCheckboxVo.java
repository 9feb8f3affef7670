/*
 * Extends the base search-field data with one front-label string for checkbox fields.
 */
package com.rentedex.ctp.form.vo;

/**
 * 复选字段的固定条件类
 *
 */
public class FormSearchFieldCheckboxVo extends FormSearchFieldBaseBo {

	private String frontlabelVal;

	public String getFrontlabelVal() {
		return frontlabelVal;
	}

	public void setFrontlabelVal(String frontlabelVal) {
		this.frontlabelVal = frontlabelVal;
	}
	
}
