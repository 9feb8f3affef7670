package com.rentedex.ctp.report.design.enums;

/**
 * 汇总方向：按行汇总或按列汇总。value 为报表设置中保存的值（sumType、列的 type）。
 */
public enum SumTypeEnum {
	row("row", "行汇总"), column("column", "列汇总");

	private String value;
	private String text;

	SumTypeEnum(String value, String text) {
		this.value = value;
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
}
