/*
 * Holds the settings of an index data relation. DataRelationUtil.parseConfigs2JSON fills it from a
 * request parameter map by plain property copying, and no value is given a default.
 */
package com.rentedex.ctp.common.datarelation.po.json;

import java.util.Map;

public class IndexConfigs {
	/** 索引目录 */
	private String key;

	/** 需要检索的字段ID */
	private String fieldKey;

	/** 需要展示字段IDS */
	private String showKey;

	/** 选项-每页显示条数 */
	private Integer pageSize;

	/** 字段名称缓存 */
	private Map<String, String> fieldNameMap;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	/**
	 * May be null when the parameter map carried no page size; the getter does not substitute 0.
	 */
	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public String getShowKey() {
		return showKey;
	}

	public void setShowKey(String showKey) {
		this.showKey = showKey;
	}

	public Map<String, String> getFieldNameMap() {
		return fieldNameMap;
	}

	public void setFieldNameMap(Map<String, String> fieldNameMap) {
		this.fieldNameMap = fieldNameMap;
	}
}
