/*
 * Two report kinds, multi-form and single-form statistics, each with a numeric key and a label;
 * getValue gives the key as text, e.g. FormStatistics gives "2", and getText returns the same
 * label as getTypeStr.
 */
package com.rentedex.ctp.report.enums;

import com.rentedex.ctp.common.code.EnumsCode;

/**
 * 1:多表单统计  2:单表单统计
 *
 */
public enum ReportTypeEnums implements EnumsCode {
	MultiFormStatistics(1,"多表单统计")
	,FormStatistics(2,"单表单统计");
	
	private int key;
    private String typeStr;
    ReportTypeEnums(int key, String typeStr){
        this.key = key;
        this.typeStr = typeStr;
    }
    
	public int getKey() {
		return key;
	}
	public String getTypeStr() {
		return typeStr;
	}
	public String getText() {
		return typeStr;
	}
	public String getValue() {
		return String.valueOf(key);
	}
}
