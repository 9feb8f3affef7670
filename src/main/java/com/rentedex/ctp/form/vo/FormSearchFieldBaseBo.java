package com.rentedex.ctp.form.vo;

import java.io.Serializable;

/**
 * 无流程表单查询的固定条件：条件键与值（各类字段的条件由子类补充）。
 */
public class FormSearchFieldBaseBo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String value;

	public FormSearchFieldBaseBo() {
	}

	public FormSearchFieldBaseBo(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
