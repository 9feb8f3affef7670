package com.rentedex.ctp.common.constdef;

/**
 * Type codes are strings matched against getConstType(); "$" marks a reference inside a
 * definition.
 */
public class ConstDefConsts {
	/**
	 * 引用关键字<br>
	 * 例如: 定义表达式为 1.23 + $KEY1 <br>
	 */
	public static final String REF_PREFIX = "$";
	
	/**
	 * 数字类型常量
	 */
	public static final String CONSTDEF_TYPE_NUMBER = "1";
	/**
	 * 字符串类型常量
	 */
	public static final String CONSTDEF_TYPE_STRING = "2";
	/**
	 * 数字表达式常量, 引用的数字类型常量按数字参与计算
	 */
	public static final String CONSTDEF_TYPE_EXPRESSION = "3";
	/**
	 * 微模板表达式
	 */
	public static final String CONSTDEF_TYPE_MICRO = "4";
}
