package com.rentedex.ctp.form.modules.engin.formula.validate;

/**
 * 运算符的种类：计算（+ - * /）、比较（> >= < <= == !=）、逻辑（&& || ! ^）。
 */
public enum ExpressionElementOperatorType {
	FORMULA, CONDITION, LOGIC
}
