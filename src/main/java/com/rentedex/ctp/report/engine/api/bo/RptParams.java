package com.rentedex.ctp.report.engine.api.bo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 报表展示的参数（designId、templateId、mobile ...），按名称存取，add 可以连写。
 */
public class RptParams implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, Object> values = new HashMap<String, Object>();

	public static RptParams empty() {
		return new RptParams();
	}

	public RptParams add(String key, Object value) {
		values.put(key, value);
		return this;
	}

	/** 同 add（报表 REST 按 Map 的写法放入条件） */
	public RptParams put(String key, Object value) {
		return add(key, value);
	}

	/** 参数为 true（布尔值或文本 "true"） */
	public boolean is(String key) {
		Object value = values.get(key);
		return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
	}

	public Long getLong(String key) {
		Object value = values.get(key);
		if (value == null || value.toString().trim().length() == 0) {
			return null;
		}
		return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(value.toString().trim());
	}

	public String getString(String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}
}
