package com.rentedex.cap4.form.modules.engin.formula.validate;

/**
 * 公式表达式元素的种类：运算符、数字/日期/日期时间常量、函数、表单字段、括号、系统变量、人员字段、字符串。
 */
public enum ExpressionElementType {
	operator, numberFinal, dateFinal, dateTimeFinal, function, formField, bracket, systemvar, userField, string
}
