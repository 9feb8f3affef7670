package com.rentedex.ctp.common.microserver.vo;

import java.io.Serializable;

/**
 * 微服务在注册中心登记的一项配置（配置名与值）。
 */
public class MicroCenterConfigVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String value;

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
