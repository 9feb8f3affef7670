/*
 * Lists the five aggregate operators a report design can apply. Each one pairs a lookup code with
 * a resource key, and getText resolves that key through ResourceUtil into a localized label.
 */
package com.rentedex.ctp.report.design.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

public enum CalcOperatorEnum implements EnumsCode {

	sum("sum", "report.reportDesign.sum"),

	count("count", "report.reportDesign.count"),
	
	avg("avg", "report.reportDesign.avg"),
	
	min("min", "report.reportDesign.min"),
	
	max("max", "report.reportDesign.max");
	
	
	
	private String value;
	private String text;

	CalcOperatorEnum(String value, String text) {
		this.value = value;
		this.text = text;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String getText() {
		return ResourceUtil.getString(this.text,"");
	}
	
	/**
	 * Scans the constants in order. An unknown or null code returns null rather than throwing, so
	 * callers must check the result.
	 */
	public static CalcOperatorEnum getEnumByValue(String value){
		for (CalcOperatorEnum item : CalcOperatorEnum.values()) {
			if(item.getValue().equals(value))
				return item;
		}
		return null;
	}
}
