/*
 * Names the result types an expression element can have, each with a numeric id and a name that
 * mostly reuses a form field type key, so a function's return kind can be mapped back by name.
 */
package com.rentedex.ctp.form.modules.engin.formula.validate;

import com.rentedex.ctp.form.util.Enums;

/**
 * 表达式值类别枚举
 *
 */
public enum ExpressionElementValueType {
	//值类别列表，1数值类，2布尔类，3子节点类，4日期类
	numberValue(1,Enums.FieldType.DECIMAL.getKey()),booleanValue(2,"BOOLEAN"),
	childValue(3,"CHILDVALUE"),date(4,Enums.FieldType.TIMESTAMP.getKey()),datetime(5,Enums.FieldType.DATETIME.getKey()),
	/**
	 * Ids 1 to 7 are unique, but stringValue (6) is declared after nullValue (7), so declaration
	 * order does not follow id.
	 */
	nullValue(7,"NULLVALUE") ,
	//字符串
	stringValue(6,Enums.FieldType.VARCHAR.getKey());
	private int id;
	private String name;
	
	private ExpressionElementValueType(int id,String name){
		this.id = id;
		this.name = name;
	}
	
	public static ExpressionElementValueType getElementValueTypeByName(String name){
		// The literal "date" maps to date in any letter case before the name scan; other names
		// match case-insensitively, and an unknown name returns null.
		if("date".equalsIgnoreCase(name)){
			return date;
		}
		for(ExpressionElementValueType type : values()){
			if(type.getName().equalsIgnoreCase(name)){
				return type;
			}
		}
		return null;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * 判断是否是日期或日期+时间类型
	 * @return
	 */
	public boolean isDateOrDateTimeType(){
		return this.equals(date)|| this.equals(datetime);
	}
	
}
