package com.rentedex.ctp.common.datarelation.vo;

import java.util.List;

/**
 * 数据关联-索引引用配置Vo (IndexConfigs JSON), with the field names split from fieldKey.
 */
public class IndexConfigVO extends BaseConfigVO {

	private String key;
	private String fieldKey;
	private String showKey;
	private Integer pageSize;
	private List<String> fieldNameList;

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

	public String getShowKey() {
		return showKey;
	}

	public void setShowKey(String showKey) {
		this.showKey = showKey;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public List<String> getFieldNameList() {
		return fieldNameList;
	}

	public void setFieldNameList(List<String> fieldNameList) {
		this.fieldNameList = fieldNameList;
	}
}
