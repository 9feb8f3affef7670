package com.rentedex.ctp.common.datarelation.vo;

/**
 * A form field as the data relation pages show it: name, display name, value, data type and control type.
 */
public class SimpleDRFormFieldBean {

	private String name;
	private String display;
	private String value;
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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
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
