/*
 * Lists the operators a formula may contain, each with a binary flag, a priority number, its
 * source symbol and an arithmetic, comparison or logical category. Expression.addElement reads the
 * flag to decide where an operator may appear, and the isXType helpers test the category.
 */
package com.rentedex.ctp.form.modules.engin.formula.validate;

/**
 * 表达式运算符枚举类
 *
 */
public enum ExpressionElementOperator {
	//是否结束  优先级  运算符名称    运算符分类
	plus(true,2,"+",ExpressionElementOperatorType.FORMULA),
	minus(true,2,"-",ExpressionElementOperatorType.FORMULA),
	/**
	 * Priority numbers rise from arithmetic through comparison to logical operators, with * and /
	 * at 1 below + and - at 2.
	 */
	multiplication(true,1,"*",ExpressionElementOperatorType.FORMULA),
	division(true,1,"/",ExpressionElementOperatorType.FORMULA),
	
	greaterThan(true,3,">",ExpressionElementOperatorType.CONDITION),
	greaterThanOrEqual(true,3,">=",ExpressionElementOperatorType.CONDITION),
	lessThan(true,3,"<",ExpressionElementOperatorType.CONDITION),
	lessThanOrEqual(true,3,"<=",ExpressionElementOperatorType.CONDITION),
	equal(true,3,"==",ExpressionElementOperatorType.CONDITION),
	notEqual(true,3,"!=",ExpressionElementOperatorType.CONDITION),
	/**
	 * The single = is a comparison here, with the same priority as ==.
	 */
	equalSingle(true,3,"=",ExpressionElementOperatorType.CONDITION),
	
	
	and(true,4,"&&",ExpressionElementOperatorType.LOGIC),
	/**
	 * Single & and | are accepted alongside && and ||, with the same category and priority.
	 */
	andSingle(true,4,"&",ExpressionElementOperatorType.LOGIC),
	or(true,4,"||",ExpressionElementOperatorType.LOGIC),
	orSingle(true,4,"|",ExpressionElementOperatorType.LOGIC),
	xor(true,4,"^",ExpressionElementOperatorType.LOGIC),
	/**
	 * not is the only operator with flag false: Expression accepts it right after an operator or
	 * opening bracket and rejects it after an operand, the reverse of every binary operator.
	 */
	not(false,0,"!",ExpressionElementOperatorType.LOGIC);
	
	//是否结束，当遇到双目运算符时作为是否加入的依据
	private boolean flag;
	//运算符优先级,如果=0则没有优先级
	private int priority;
	//运算符名称
	private String name;
	
	//表达式分类
	private ExpressionElementOperatorType type;
	
	private ExpressionElementOperator(boolean flag,int priority,String name,ExpressionElementOperatorType type){
		this.flag = flag;
		this.priority = priority;
		this.name = name;
		this.setType(type);
	}

	/**
	 * True for every constant except not.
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
	 * Enum constants are singletons, so comparing the category with == is enough.
	 */
	public boolean isFormulaType(){
		if(getType()==ExpressionElementOperatorType.FORMULA){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isConditionType(){
		if(getType()==ExpressionElementOperatorType.CONDITION){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isLogicType(){
		if(getType()==ExpressionElementOperatorType.LOGIC){
			return true;
		}else{
			return false;
		}
	}
}
