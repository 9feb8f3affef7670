/*
 * Enumerates expression result types, each pairing a string key with a display label and the value
 * type its result has. getTypeByKey maps a key string back to its constant.
 */
package com.rentedex.cap4.form.modules.engin.formula.base.enums;

import com.rentedex.cap4.form.modules.engin.formula.base.ExpressionComponentType;
import com.rentedex.cap4.form.modules.engin.formula.validate.ExpressionElementValueType;

/**
 * Constants come in plain, auto, sub and summarized variants that differ only in key. Each variant
 * keeps the display name and result value type of its base kind.
 */
public enum ExpressionFormulaType implements ExpressionComponentType {
	DECIMAL("formulaType_number", "数字", ExpressionElementValueType.numberValue),
	AUTO_DECIMAL("auto_number", "数字", ExpressionElementValueType.numberValue),
    SUB_DECIMAL("formulaType_sub_number", "数字", ExpressionElementValueType.numberValue),
    SUB_SUMMARIZE_DECIMAL("formulaType_sub_summarize_number", "数字", ExpressionElementValueType.numberValue),
	TIMESTAMP("formulaType_date", "日期", ExpressionElementValueType.date),
    AUTO_TIMESTAMP("auto_date", "日期", ExpressionElementValueType.date),
    SUB_TIMESTAMP("formulaType_sub_date", "日期", ExpressionElementValueType.date),
	DATETIME("formulaType_datetime", "日期时间", ExpressionElementValueType.datetime),
    AUTO_DATETIME("auto_datetime", "日期时间", ExpressionElementValueType.datetime),
    SUB_DATETIME("formulaType_sub_datetime", "日期时间", ExpressionElementValueType.datetime),
	VARCHAR("formulaType_varchar", "字符串", ExpressionElementValueType.stringValue),
    AUTO_VARCHAR("auto_varchar", "字符串", ExpressionElementValueType.stringValue),
    SUB_VARCHAR("formulaType_sub_varchar", "字符串", ExpressionElementValueType.stringValue);

	/**
	 * The key is the only field getTypeByKey compares, and several constants share the same name.
	 */
	private String key;
	private String name;
	private ExpressionElementValueType resultType;

	ExpressionFormulaType(String key, String name, ExpressionElementValueType resultType) {
		this.key = key;
		this.name = name;
		this.resultType = resultType;
	}

	public String getKey() {
		return key;
	}

	/**
	 * These setters change the single shared constant, so a new key alters what getTypeByKey finds
	 * for every caller.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	/**
	 * 通过key获取ExpressionFormulaType对象
	 */
	public static ExpressionFormulaType getTypeByKey(String key) {
		// Linear scan in declaration order, e.g. "auto_date" returns AUTO_TIMESTAMP. An unknown or
		// null key falls through to null, so callers must check the result.
		for (ExpressionFormulaType type : ExpressionFormulaType.values()) {
			if (type.getKey().equals(key)) {
				return type;
			}
		}
		return null;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ExpressionElementValueType getResultType() {
		return resultType;
	}

	public void setResultType(ExpressionElementValueType resultType) {
		this.resultType = resultType;
	}
}
