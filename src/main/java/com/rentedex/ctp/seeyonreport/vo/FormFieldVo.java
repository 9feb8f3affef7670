package com.rentedex.ctp.seeyonreport.vo;

import java.io.Serializable;

/**
 * 报表平台取用的表单字段：字段名、显示名、字段类型与控件类型。
 */
public class FormFieldVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String display;
	private String fieldType;
	private String inputType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}
}
