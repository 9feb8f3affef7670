/*
 * Lists the operators a formula token can resolve to, each with a binary flag, a priority, its
 * text and a category: arithmetic, comparison or logic. According to the ordering comment, a
 * smaller priority number binds tighter, from "!" at 0 to the logic operators at 4. Expression
 * uses the flag to decide where an operator may appear.
 */
package com.rentedex.ctp.form.modules.engin.formula.validate;

/**
 * 运算符类
 */
public enum ExpressionElementOperator {

	/** 
	 * 运算符类
	 * 
	 * 顺序为优先级顺序：! > * / > + - > > >= < <= == != > && 
	 * 参数：是否为二元运算符， 优先级， 运算符文本， 运算符类型
	 */
	//-----------------------------------公式类--------------------------------
	plus(true,2,"+",ExpressionElementOperatorType.FORMULA),
	minus(true,2,"-",ExpressionElementOperatorType.FORMULA),
	multiplication(true,1,"*",ExpressionElementOperatorType.FORMULA),
	division(true,1,"/",ExpressionElementOperatorType.FORMULA),
	
	//-----------------------------------条件类--------------------------------------
	//大于 >
	greaterThan(true,3,">",ExpressionElementOperatorType.CONDITION),
	//大于等于 >= 
	greaterThanOrEqual(true,3,">=",ExpressionElementOperatorType.CONDITION),
	//小于 <
	lessThan(true,3,"<",ExpressionElementOperatorType.CONDITION),
	//小于等于 <= 
	lessThanOrEqual(true,3,"<=",ExpressionElementOperatorType.CONDITION),
	//双等 ==
	equal(true,3,"==",ExpressionElementOperatorType.CONDITION),
	//不等于 ！=
	notEqual(true,3,"!=",ExpressionElementOperatorType.CONDITION),
	//单等 =
	equalSingle(true,3,"=",ExpressionElementOperatorType.CONDITION),
	//-----------------------------------逻辑类--------------------------------------
	//和 &&
	and(true,4,"&&",ExpressionElementOperatorType.LOGIC),
	//和 &
	andSingle(true,4,"&",ExpressionElementOperatorType.LOGIC),
	//或 ||
	or(true,4,"||",ExpressionElementOperatorType.LOGIC),
	//或 |
	orSingle(true,4,"|",ExpressionElementOperatorType.LOGIC),
	//异或 ^
	xor(true,4,"^",ExpressionElementOperatorType.LOGIC),
	//非 ！
	not(false,0,"!",ExpressionElementOperatorType.LOGIC);
	

	
	/**
	 * 是否为需要左操作数的二元运算符
	 */
	private boolean flag;
	/**运算的优先级**/
	private int priority;
	/**运算符 文本框名称**/
	private String name;
	/**运算符类型**/
	private ExpressionElementOperatorType type;

	
	/**
	 * The category is stored through setType, so each constant starts with the category given in
	 * its declaration.
	 */
	ExpressionElementOperator(boolean flag,int priority, String name, ExpressionElementOperatorType type) {
		this.flag = flag;
		this.priority = priority;
		this.name = name;
		setType(type);
	}

	/**
	 * Only not has a false flag; Expression accepts it after an operator or "(" and rejects it
	 * directly after an operand.
	 */
	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * Enum constants are shared single instances, so these setters change the value for every user
	 * of the constant in the running JVM.
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ExpressionElementOperatorType getType() {
		return type;
	}

	public void setType(ExpressionElementOperatorType type) {
		this.type = type;
	}
	
	/**
	 * 是否是公式类型
	 * @return
	 */
	public boolean isFormulaType(){
		// Reads the category through getType, so a value changed with setType is reflected here.
		return getType()==ExpressionElementOperatorType.FORMULA;
	}
	
	/**
	 * 是否是条件类型
	 * @return
	 */
	public boolean isConditionType(){
		return getType()==ExpressionElementOperatorType.CONDITION;
	}
	
	/**
	 * 是否是逻辑类型
	 * @return
	 */
	public boolean isLogicType(){
		return getType()==ExpressionElementOperatorType.LOGIC;
	}
}
