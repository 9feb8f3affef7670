package com.rentedex.ctp.workflow.util.condition;

/**
 * 分支条件表达式元素的种类：括号、运算符、数字、字符串、日期常量、函数、表单字段、系统变量和人员字段。
 */
public enum ExpressionElementType {
    bracket, operator, numberFinal, string, dateFinal, dateTimeFinal, function, formField, systemvar, userField
}
