/*
 * Lists the operators a formula may contain, each with its token text, a binary or unary flag, a
 * priority value and a category. Expression.addElement reads the flag to decide where an operator
 * may stand, and the category helpers tell arithmetic, comparison and logic operators apart.
 */
package com.rentedex.cap4.form.modules.engin.formula.validate;

import com.rentedex.ctp.form.modules.engin.formula.validate.ExpressionElementOperatorType;

//表达式运算符
public enum ExpressionElementOperator {
    /**
     * Priority values group the operators: * and / carry 1, + and - carry 2, each comparison 3,
     * each binary logic operator 4, and the unary ! alone 0.
     */
    plus(true, 2, "+", ExpressionElementOperatorType.FORMULA), minus(true, 2, "-", ExpressionElementOperatorType.FORMULA), multiplication(true, 1, "*", ExpressionElementOperatorType.FORMULA), division(true, 1, "/", ExpressionElementOperatorType.FORMULA),

    greaterThan(true, 3, ">", ExpressionElementOperatorType.CONDITION),
    greaterThanOrEqual(true, 3, ">=", ExpressionElementOperatorType.CONDITION),
    lessThan(true, 3, "<", ExpressionElementOperatorType.CONDITION),
    lessThanOrEqual(true, 3, "<=", ExpressionElementOperatorType.CONDITION),
    equal(true, 3, "==", ExpressionElementOperatorType.CONDITION),
    notEqual(true, 3, "!=", ExpressionElementOperatorType.CONDITION),
    /**
     * "=" is a second comparison spelling beside "==", just as "&" and "|" sit beside "&&" and
     * "||" in the logic group with the same priority.
     */
    equalSingle(true, 3, "=", ExpressionElementOperatorType.CONDITION),

    and(true, 4, "&&", ExpressionElementOperatorType.LOGIC), andSingle(true, 4, "&", ExpressionElementOperatorType.LOGIC), or(true, 4, "||", ExpressionElementOperatorType.LOGIC), orSingle(true, 4, "|", ExpressionElementOperatorType.LOGIC),
    /**
     * not is the only constant whose flag is false, so it is the only operator Expression accepts
     * right after another operator or an opening bracket.
     */
    xor(true, 4, "^", ExpressionElementOperatorType.LOGIC), not(false, 0, "!", ExpressionElementOperatorType.LOGIC);

    // true 表示二元运算符
    // false 表示一元运算符（!）
    private boolean flag;
    // 运算符优先级
    private int priority;
    private String name;
    // FORMULA：数值计算运算符+、-、*、/
    // CONDITION：比较运算符>、<、>=、<=、==、!=、=
    // LOGIC：逻辑运算符&&、&、||、|、^、!
    private ExpressionElementOperatorType type;

    /**
     * Because enum constants are shared singletons, these setters change the operator for every
     * user in the running program.
     */
    ExpressionElementOperator(boolean flag, int priority, String name, ExpressionElementOperatorType type) {
        this.flag = flag;
        this.priority = priority;
        this.name = name;
        this.setType(type);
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

    public ExpressionElementOperatorType getType() {
        return type;
    }

    public void setType(ExpressionElementOperatorType type) {
        this.type = type;
    }

    /**
     * The three category checks exclude one another, since each compares the single type field
     * with one category.
     */
    public boolean isFormulaType() {
        return this.getType() == ExpressionElementOperatorType.FORMULA;
    }

    public boolean isConditionType() {
        return this.getType() == ExpressionElementOperatorType.CONDITION;
    }

    public boolean isLogicType() {
        return this.getType() == ExpressionElementOperatorType.LOGIC;
    }
}
