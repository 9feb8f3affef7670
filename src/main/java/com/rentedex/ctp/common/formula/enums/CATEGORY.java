/*
 * Lists formula categories, each pairing an int key with an i18n resource key that getText
 * resolves through ResourceUtil; getValue returns the int key as a string.
 */
package com.rentedex.ctp.common.formula.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

public enum CATEGORY implements EnumsCode {
	/**
	 * 通用公式
	 */
	Global(0,"ctp.formulas.category.global"),
	/**
	 * 协同模板公式
	 */
	CooperationTemplate(1,"common.collaboration.template.label"),
	/**
	 * 表单公式
	 */
	FormTemplate(2,"ctp.formulas.category.formProduction"),
	/**
	 * 公文模板公式
	 */
	DocumentTemplate(3,"common.edoc.template.label"),
	/**
	 * 集成对接
	 */
	CIP(5, "ctp.formulas.category.integrationAndConnection");
	
	private int value;
	private String text;
	


	CATEGORY(int value, String text) {
		this.value = value;
		this.text = text;
	}
	
	public int getKey() {
		return value;
	}

	@Override
	public String getText() {
		return ResourceUtil.getString(text);
	}
	@Override
	public String getValue() {
		return String.valueOf(value);
	}
	
	/**
	 * Linear scan over values(); the keys are 0, 1, 2, 3 and 5, so 4 or any other unmatched key
	 * returns null.
	 */
	public static String getText(int key) {
		CATEGORY[] enums = values();
		for (CATEGORY a : enums) {
			if (a.getKey() == key) {
				return a.getText();
			}
		}
		return null;
	}
}
