/*
 * Lists the four join types between data sources, each with a lookup code and a fixed Chinese
 * label returned without resource lookup.
 */
package com.rentedex.ctp.report.design.enums;

import com.rentedex.ctp.common.code.EnumsCode;

public enum LinkOperatorEnum implements EnumsCode {
	fullJoin("fullJoin", "全关联"),
	leftJoin("leftJoin", "左关联"),
	rightJoin("rightJoin", "右关联"),
	innerJoin("innerJoin", "內关联");
	
	private String value;
	private String text;
	
	LinkOperatorEnum(String value, String text){
		this.value = value;
		this.text = text;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String getText() {
		return text;
	}
}
