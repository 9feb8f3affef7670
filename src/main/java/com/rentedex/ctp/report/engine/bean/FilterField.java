package com.rentedex.ctp.report.engine.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 报表的筛选字段：显示字段加默认值（值与显示值等）。
 */
public class FilterField extends DisplayField {

	private Map<String, Object> defaultValue = new HashMap<String, Object>();

	public Map<String, Object> getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Map<String, Object> defaultValue) {
		this.defaultValue = defaultValue;
	}
}
