package com.rentedex.ctp.common.formula.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

import java.util.Date;

/**
 * Same keys and labels as the first four DataType constants, without Date and Object.
 */
public enum VariableDataType implements EnumsCode {
	/**
	 * 字符串类型
	 */
	String(1, "common.text.label"),
	/**
	 * 数字类型
	 */
	Numberic(2, "ctp.formulas.dataType.numberic"),
	/**
	 * 日期时间型
	 */
	DateTime(3,"common.date.time.label"),
	/**
	 * 逻辑型
	 */
	Bool(4, "ctp.formulas.dataType.bool");
	
	
	private int value;
	private String text;

	private VariableDataType(int value, String text) {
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
		// Qualified because the constant String hides java.lang.String here.
		return java.lang.String.valueOf(value);
	}

	public static String getText(int key) {
		VariableDataType[] enums = values();
		for (VariableDataType a : enums) {
			if (a.getKey() == key) {
				return a.getText();
			}
		}
		return null;
	}
	
	/**
	 * A branch matches when clazz can be assigned to Number, String, Boolean or Date, tried in
	 * that order, so Object.class throws. Primitives are not wrapped, so int.class throws.
	 */
	public static VariableDataType valueOf(Class clazz){
		if(java.lang.Number.class.isAssignableFrom(clazz)){
			return VariableDataType.Numberic;
		}else if(java.lang.String.class.isAssignableFrom(clazz)){
			return VariableDataType.String;
		}else if(java.lang.Boolean.class.isAssignableFrom(clazz)){
			return VariableDataType.Bool;
		}else if(Date.class.isAssignableFrom(clazz)){
			return VariableDataType.DateTime;
		}else{
			throw new UnsupportedOperationException("不兼容的数据类型："+clazz.getCanonicalName());
		}
	}

}
