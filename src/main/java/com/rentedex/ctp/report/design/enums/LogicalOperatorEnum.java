/*
 * Lists arithmetic, comparison, logical and matching operators, each with a stored value, a
 * display text and the text used when building SQL. Lookups go by value or by text and throw
 * BusinessException when nothing matches, instead of returning null.
 */
package com.rentedex.ctp.report.design.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.exceptions.BusinessException;

public enum LogicalOperatorEnum implements EnumsCode {
	add("add","+"),plus("plus","-"),mul("mul","*"),div("div","/"),leftBracket("leftBracket","("),
	rightBracket("rightBracket",")"),gt("gt",">"),ge("ge",">="),lt("lt","<"),
	le("le","<="),et("et","="),net("net","<>"),
	and("and","and"),or("or","or"),xor("xor","xor"),
	/**
	 * The only constant whose SQL text differs from its display text: the text is not_like, while
	 * the SQL text has a space instead of the underscore.
	 */
	like("like","like"),notLike("notLike","not_like","not like"),
	in("in","in"),not("not","not"),include("include","include");
	
	private String value;
	private String text;
	private String sqlText;
	
	/**
	 * The two-argument constructor reuses the display text as the SQL text.
	 */
	LogicalOperatorEnum(String value,String text){
		this.value=value;
		this.text=text;
		this.sqlText = text;
	}
	
	LogicalOperatorEnum(String value,String text,String sqlText){
		this.value=value;
		this.text=text;
		this.sqlText = sqlText;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}
	
	public static LogicalOperatorEnum getByValue(String value) throws BusinessException{
		for (LogicalOperatorEnum team : LogicalOperatorEnum.values()) {
			if(team.getValue().equals(value)){
				return team;
			}
		}
		throw new BusinessException(value+" not exists in LogicalOperatorEnum");
	}
	
	public static LogicalOperatorEnum getByText(String _text) throws BusinessException{
		String text = _text;
		// A multiplication sign typed as × is mapped to * so that it resolves to mul.
		if("×".equals(text)){
			text= "*";
		}
		// Compares against getText, so notLike is found by not_like and never by its SQL text.
		for (LogicalOperatorEnum teamLogicalOperatorEnum : LogicalOperatorEnum.values()) {
			if(teamLogicalOperatorEnum.getText().equals(text)){
				return teamLogicalOperatorEnum;
			}
		}
		throw new BusinessException(text+" not exists in LogicalOperatorEnum");
	}

	public String getSqlText() {
		return sqlText;
	}

	/**
	 * Enum constants are shared across the whole JVM, so these setters change the operator for
	 * every caller, including later lookups by value or text.
	 */
	public void setSqlText(String sqlText) {
		this.sqlText = sqlText;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setText(String text) {
		this.text = text;
	}
}
