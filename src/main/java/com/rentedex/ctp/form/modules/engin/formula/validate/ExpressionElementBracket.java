package com.rentedex.ctp.form.modules.engin.formula.validate;

/**
 * 表达式中的括号：左括号和右括号。
 */
public enum ExpressionElementBracket {
	startBracket, endBracket
}
