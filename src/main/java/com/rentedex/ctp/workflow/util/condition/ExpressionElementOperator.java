/*
 * Lists the operators the condition parser recognises, each with its symbol, whether it takes two
 * operands, and a priority that addElement compares when it places a new operator.
 */
package com.rentedex.ctp.workflow.util.condition;

public enum ExpressionElementOperator {

	// flag为true表示双目运算符；priority数值越小，运算越先执行
	plus(true, 2, "+"),
	minus(true, 2, "-"),
	multiplication(true, 1, "*"),
	division(true, 1, "/"),
	greaterThan(true, 3, ">"),
	greaterThanOrEqual(true, 3, ">="),
	lessThan(true, 3, "<"),
	lessThanOrEqual(true, 3, "<="),
	equal(true, 3, "=="),
	notEqual(true, 3, "!="),
	equalSingle(true, 3, "="),
	and(true, 4, "&&"),
	andSingle(true, 4, "&"),
	or(true, 4, "||"),
	orSingle(true, 4, "|"),
	xor(true, 4, "^"),
	/**
	 * With priority 0, a binary operator arriving after a not node is always handed up above it.
	 */
	not(false, 0, "!");

	private boolean flag;
	private int priority;
	private String name;

	private ExpressionElementOperator(boolean flag, int priority, String name) {
		this.flag = flag;
		this.priority = priority;
		this.name = name;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
