package com.rentedex.ctp.form.util;

import java.io.Serializable;

/**
 * 字段匹配的一项：表名与值。
 */
public class Matchdata implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tableName;
	private String value;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
