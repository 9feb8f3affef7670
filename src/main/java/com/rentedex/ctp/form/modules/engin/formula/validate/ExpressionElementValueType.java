/*
 * Lists the value types that an expression element or a whole expression can evaluate to, each
 * with a numeric id and a name. Several names are taken from Enums.FieldType keys, so a type key
 * can be mapped back to a value type by name.
 */
package com.rentedex.ctp.form.modules.engin.formula.validate;

import com.rentedex.ctp.form.util.Enums;

/**
 * 表达式取值类型
 */
public enum ExpressionElementValueType {
	
	/** 数字类型 **/
	numberValue(1,Enums.FieldType.DECIMAL.getKey()),
	/** 布尔型 **/
	booleanValue(2,"BOOLEAN"),
	/** 孩子节点取值 **/
	childValue(3,"CHILDVALUE"),
	/** 日期型 **/
	date(4,Enums.FieldType.TIMESTAMP.getKey()),
	/** 日期时间型 **/
	datetime(5,Enums.FieldType.DATETIME.getKey()),
	/** 空值 **/
	nullValue(7,"NULLVALUE"),
	/**字符串型**/
	stringValue(6,Enums.FieldType.VARCHAR.getKey());
	
	/** 值类型 Id **/
	private int id;
	/** 值类型名称 **/
	private String name;
	
	private ExpressionElementValueType(int id,String name){
		this.id = id;
		this.name = name;
	}
	
	/**
	 * The word "date" is checked first so that it maps to date, even though the stored name of
	 * date is the TIMESTAMP field key.
	 */
	public static ExpressionElementValueType getElementValueTypeByName(String name){
		if("date".equalsIgnoreCase(name)){
			return date;
		}
		// The names are compared without regard to case, the first match in declaration order
		// wins, and an unknown or null name gives null.
		for(ExpressionElementValueType es : ExpressionElementValueType.values()){
			if(es.getName().equalsIgnoreCase(name)){
				return es;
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
	 * 判断是否为日期型或日期时间型
	 * @return
	 */
	public boolean isDateOrDateTimeType(){
		// Only date and datetime count here; every other value type returns false.
		if(this.equals(ExpressionElementValueType.date) || this.equals(ExpressionElementValueType.datetime)){
			return true;
		}
		return false;
	}
}
