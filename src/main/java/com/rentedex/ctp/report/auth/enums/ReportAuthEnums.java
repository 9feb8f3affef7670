package com.rentedex.ctp.report.auth.enums;

/**
 * 报表授权的取值。all_template：授权范围为全部单据（值与 ReportAuthDetail.ALL_TEMPLATE 相同）。
 */
public enum ReportAuthEnums {
	all_template("1", "全部单据");

	private final String value;
	private final String text;

	ReportAuthEnums(String value, String text) {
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
