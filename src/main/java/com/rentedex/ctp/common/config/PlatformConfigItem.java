package com.rentedex.ctp.common.config;

import java.io.Serializable;

/**
 * 平台（分布式）集中管理的一个配置项：键、当前值、缺省值、标识与说明。
 * PlatformConfigUtil 由 systemProperties 中成组的 "key"、"key.mark"、"key.desc" 生成，存于 Redis。
 */
public class PlatformConfigItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String key;
	private String value;
	private String defaultValue;
	private String mark;
	private String description;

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

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
