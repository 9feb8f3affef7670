/*
 * Enables or disables a formula by int key, 0 for Invalidation and 1 for Normal; FormulasDaoImpl
 * fills null states with 1. getEnum returns null for any other key, and getText resolves the
 * resource key through ResourceUtil.
 */
package com.rentedex.ctp.common.formula.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

public enum State implements EnumsCode {
	/**
	 * 禁用
	 */
	Invalidation(0, "common.toolbar.disable.label"),
	/**
	 * 正常
	 */
	Normal(1, "common.state.normal.label");

	private int value;
	private String text;

	private State(int value, String text) {
		this.value = value;
		this.text = text;
	}


	public int getKey() {
		return value;
	}

	public static State getEnum(int key) {
		State[] enums = values();
		for (State a : enums) {
			if (a.getKey() == key) {
				return a;
			}
		}
		return null;
	}

	@Override
	public String getText() {
		return ResourceUtil.getString(text);
	}

	@Override
	public String getValue() {
		return String.valueOf(value);
	}

}
