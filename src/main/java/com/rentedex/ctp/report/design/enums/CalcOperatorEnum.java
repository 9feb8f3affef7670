/*
 * Lists the aggregate operators a report can apply, each pairing a stored value with a resource
 * key for its display text, and maps a stored value back to its constant.
 */
package com.rentedex.ctp.report.design.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

/**
 * 报表计算类型:sum,count,avg,min,max
 */
public enum CalcOperatorEnum implements EnumsCode{
	sum("sum", "report.reportDesign.sum"), count("count", "report.reportDesign.count"), avg("avg","report.reportDesign.avg"),
	min("min", "report.reportDesign.min"), max("max", "report.reportDesign.max");
	private String value;
	private String text;
	
	/**
	 * @param value
	 * @param text
	 */
    CalcOperatorEnum(String value, String text) {
		this.value = value;
		this.text = text;
	}
    
    /**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @return the text
	 */
	public String getText() {
		// Resolves the resource key through ResourceUtil on every call instead of returning the
		// key itself.
		return ResourceUtil.getString(this.text, "");
	}
	
	/**
	 * Exact, case-sensitive match on value; null or an unknown value returns null rather than
	 * throwing.
	 */
	public static CalcOperatorEnum getEnumByValue(String value){
		for (CalcOperatorEnum team : CalcOperatorEnum.values()) {
			if(team.getValue().equals(value)){
				return team;
			}
		}
		return null;
	}
	
}
