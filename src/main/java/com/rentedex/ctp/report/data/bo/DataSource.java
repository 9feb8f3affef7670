package com.rentedex.ctp.report.data.bo;

import java.io.Serializable;

/**
 * 报表数据源：名称、类型与连接地址。
 */
public class DataSource implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String type;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
