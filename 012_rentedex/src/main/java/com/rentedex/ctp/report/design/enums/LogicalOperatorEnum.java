/*
 * Maps the arithmetic, bracket, comparison and boolean operators used in filter conditions between
 * three forms: a lookup code, a display symbol and the text written into SQL. getByValue resolves
 * stored codes and getByText resolves typed symbols. Unlike the aggregate enums, both throw
 * BusinessException when nothing matches.
 */
package com.rentedex.ctp.report.design.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * <p/>
 * 逻辑运算符, 过滤条件时用到的
 */
public enum LogicalOperatorEnum implements EnumsCode {

    add("add", "+"),
    plus("plus", "-"),
    mul("mul", "*"),
    div("div", "/"),

    leftBracket("leftBracket", "("),
    rightBracket("rightBracket", ")"),


    gt("gt", ">"),
    ge("ge", ">="),
    lt("lt", "<"),

    le("le", "<="),
    et("et", "="),
    net("net", "<>"),

    and("and", "and"),
    or("or", "or"),
    xor("xor", "xor"),
    like("like", "like"),
    notLike("notLike", "not_like", "not like"),
    in("in", "in"),


    not("not", "not"),
    include("include", "include")
    ;

    private String value;
    private String text;
    /**
     * Equals text for every constant except notLike, whose display text not_like becomes not like
     * in SQL.
     */
    private String sqlText;

    LogicalOperatorEnum(String value, String text) {
        this.value = value;
        this.text = text;
        this.sqlText = text;
    }

    LogicalOperatorEnum(String value, String text, String sqlText) {
        this.value = value;
        this.text = text;
        this.sqlText = sqlText;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public static LogicalOperatorEnum getByValue(String value) throws BusinessException {
        for (LogicalOperatorEnum logicalOperatorEnum : LogicalOperatorEnum.values()) {
            if (logicalOperatorEnum.getValue().equals(value)) {
                return logicalOperatorEnum;
            }
        }
        throw new BusinessException(value + " not exists in LogicalOperatorEnum");
    }

    public static LogicalOperatorEnum getByText(String _text) throws BusinessException{
    	String text = _text;
    	// A multiplication sign typed as × is normalised to *, so it resolves to mul instead of
    	// failing.
    	if("×".equals(text)){
    		text = "*";
    	}
    	for (LogicalOperatorEnum logicalOperatorEnum : LogicalOperatorEnum.values()) {
            // Matches on text, not sqlText, so not_like resolves to notLike but not like does not.
            if (logicalOperatorEnum.getText().equals(text)) {
                return logicalOperatorEnum;
            }
        }
        throw new BusinessException(text + " not exists in LogicalOperatorEnum");
    }

    public String getSqlText() {
        return sqlText;
    }
}
