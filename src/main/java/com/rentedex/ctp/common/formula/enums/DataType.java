/*
 * Maps formula data types to int keys and i18n resource keys, and maps Java classes to a data
 * type. The keys are not contiguous: Date is 18, DateTime 3 and Object 17.
 */
package com.rentedex.ctp.common.formula.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

import java.util.Date;

import org.apache.commons.lang3.ClassUtils;

public enum DataType implements EnumsCode {
	/**
	 * 字符串类型
	 */
	String(1, "common.text.label"),
	/**
	 * 数字类型
	 */
	Numberic(2, "ctp.formulas.dataType.numberic"),
	/**
	 * 日期类型
	 */
	Date(18, "common.date.label"),
	/**
	 * 日期时间型
	 */
	DateTime(3,"common.date.time.label"),
	/**
	 * 逻辑型
	 */
	Bool(4, "ctp.formulas.dataType.bool"),
	/**
	 * 对象类型
	 */
	Object(17,"ctp.formulas.dataType.object");
	
	private int value;
	private String text;
	
	private DataType(int value, String text) {
		this.value = value;
		this.text = text;
	}

	public int getKey() {
		return value;
	}
	/**
	 * Returns null for any key without a constant, e.g. 5.
	 */
	public static DataType getEnum(int key) {
		DataType[] enums = values();
		for (DataType a : enums) {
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
		// Qualified because the constant String would obscure the type name in an expression.
		return java.lang.String.valueOf(value);
	}
	public static String getText(int key) {
		DataType[] enums = values();
		for (DataType a : enums) {
			if (a.getKey() == key) {
				return a.getText();
			}
		}
		return null;
	}
	
	/**
	 * Primitives are wrapped first, so int.class gives Numberic; checks run Number, String,
	 * Boolean, Date in order, java.util.Date and its subclasses map to DateTime, and anything
	 * else, such as Object.class, throws UnsupportedOperationException.
	 */
	public static DataType valueOf(Class clazz){
		Class c = ClassUtils.primitiveToWrapper(clazz);
		if(Number.class.isAssignableFrom(c)){
			return Numberic;
		}else if(String.class.isAssignableFrom(c)){
			return String;
		}else if(Boolean.class.isAssignableFrom(c)){
			return Bool;
		}else if(Date.class.isAssignableFrom(c)){
			return DateTime;
		}else{
			throw new UnsupportedOperationException("不兼容的数据类型："+clazz.getCanonicalName());
		}
	}
}
