package com.rentedex.ctp.report.engine.enums;

/**
 * 报表设计的来源标记（ReportDesign.systemFlag）：system 为系统预置的报表，值为 1；用户建的报表不设此标记。
 */
public enum SystemFlag {
	system(1);

	private final Integer value;

	SystemFlag(Integer value) {
		this.value = value;
	}

	public Integer getValue() {
		return value;
	}
}
