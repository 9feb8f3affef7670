/*
 * Pairs each aggregate kind with an SQL function and a label, and wraps an expression in that
 * function; latest and tmax use max, earliest and tmin use min.
 */
package com.rentedex.ctp.report.engine.enums;

import com.rentedex.ctp.report.engine.bean.SimpleField;

public enum CalcType {
	sum("sum", "求和"),
	count("count", "计数"),
	avg("avg", "平均值"),
	max("max", "最大值"),
	min("min", "最小值"),
	latest("max", "最晚"),
	earliest("min", "最早"),
	tmax("max", "最大值"),
	tmin("min", "最小值");

	String key;

	String text;

	public String sql(SimpleField field) {
		return key + "(" + field.whereSql() + ")";
	}

	public String sql(String whereSql) {
        return key + "(" + whereSql + ")";
	}

	/**
	 * Matches enum names, not keys, so latest, earliest, tmax and tmin return false though they
	 * emit max or min.
	 */
	public static boolean isNumCalc(String calcType) {
		return sum.name().equals(calcType) || count.name().equals(calcType) || avg.name().equals(calcType)
				|| max.name().equals(calcType) || min.name().equals(calcType);
	}

	private CalcType(String key, String text) {
		this.key = key;
		this.text = text;
	}

	public String getValue() {
		return key;
	}

	public String getText() {
		return text;
	}

}
