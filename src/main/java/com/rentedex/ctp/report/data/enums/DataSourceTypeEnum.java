package com.rentedex.ctp.report.data.enums;

/**
 * 报表数据源的类型。value 为报表设置中保存的值。
 */
public enum DataSourceTypeEnum {
	dataBase("dataBase");

	private final String value;

	DataSourceTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
