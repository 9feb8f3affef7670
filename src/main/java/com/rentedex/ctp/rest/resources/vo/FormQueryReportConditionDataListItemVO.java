package com.rentedex.ctp.rest.resources.vo;

/**
 * One choice of a report condition's list: the text shown and the value sent back.
 */
public class FormQueryReportConditionDataListItemVO {
	private String name; // 显示值
	private String value; // 实际值

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
