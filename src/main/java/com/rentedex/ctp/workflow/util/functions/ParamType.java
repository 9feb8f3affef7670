/*
 * Lists the kinds of argument a workflow function accepts, each constant pairing a numeric id with
 * a descriptive label and example; setters let both change at runtime.
 */
package com.rentedex.ctp.workflow.util.functions;

/**
 * 函数参数类型
 * 
 */
public enum ParamType {
	string(1, "字符串，如'abc'"),
	number(2, "数字，如123"), 
	booleann(3, "bool值,如true|false"), 
	formField(4, "表单域，如{表单域1}"),
	string_formField(5, "表单域，如'{表单域1}'"),
	string_long(6, "Long型数字，如'123456'"), 
	string_date(7, "日期，如'yyyy-MM-dd'"), 
	string_datetime(8, "日期时间，如'yyyy-MM-dd HH:mm'"),
	//函数嵌套
	function(100,"函数");

	private ParamType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Ids run 1–8 for plain and form-field kinds, then jump to 100 for a nested function.
	 */
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	/**
	 * Each enum constant is a single shared instance, so this change is seen by every user of that
	 * constant.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
