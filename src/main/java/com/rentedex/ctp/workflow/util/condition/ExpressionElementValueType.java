package com.rentedex.ctp.workflow.util.condition;

/**
 * 分支条件表达式元素的取值类型
 */
public enum ExpressionElementValueType {
    /** 数字类型 */
    numberValue,
    /** 布尔型 */
    booleanValue,
    /** 孩子节点取值 */
    childValue,
    /** 日期型 */
    date,
    /** 日期时间型 */
    datetime,
    /** 字符串型 */
    stringValue,
    /** 空值 */
    nullValue
}
