/*
 * Enumerates formula kinds by int key 0 to 3 with i18n resource keys; getEnum and getText scan
 * values() and return null for an unmatched key. FormulasDaoImpl concatenates the Constant and
 * Variable keys into its variable query.
 */
package com.rentedex.ctp.common.formula.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

public enum FormulaType implements EnumsCode {
	/**
	 * 常量
	 */
	Constant(0, "ctp.formulas.constant"),
	/**
	 * 变量
	 */
	Variable(1, "ctp.formulas.formula"),
	
	/**
	 * Shares its resource key with Variable, so both return the same getText.
	 */
	GroovyFunction(2,"ctp.formulas.formula"),
	
	/**
	 * Java自定义公式
	 */
	JavaFunction(3,"ctp.formulas.formulaType.java.function");

	private int value;
	private String text;

	private FormulaType(int value, String text) {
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
	public static FormulaType getEnum(int key) {
		FormulaType[] enums = values();
		for (FormulaType a : enums) {
			if (a.getKey() == key) {
				return a;
			}
		}
		return null;
	}
	public static String getText(int key) {
		FormulaType[] enums = values();
		for (FormulaType a : enums) {
			if (a.getKey() == key) {
				return a.getText();
			}
		}
		return null;
	}

}
