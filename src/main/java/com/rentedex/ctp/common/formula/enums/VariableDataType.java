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
	 * A branch matches when Number, String, Boolean or Date can be assigned to clazz, tried in
	 * that order, so Object.class gives Numberic. Primitives are not wrapped, so int.class throws.
	 */
	public static VariableDataType valueOf(Class clazz){
		if(clazz.isAssignableFrom(java.lang.Number.class)){
			return VariableDataType.Numberic;
		}else if(clazz.isAssignableFrom(java.lang.String.class)){
			return VariableDataType.String;
		}else if(clazz.isAssignableFrom(java.lang.Boolean.class)){
			return VariableDataType.Bool;
		}else if(clazz.isAssignableFrom(Date.class)){
			return VariableDataType.DateTime;
		}else{
			throw new UnsupportedOperationException("不兼容的数据类型："+clazz.getCanonicalName());
		}
	}

}
