/*
 * Names the token kinds that the formula validator recognizes: literals, arithmetic, comparison
 * and logical operators, functions, form fields and brackets. Each kind carries an id, a count and
 * its source text or label.
 */
package com.rentedex.ctp.form.modules.engin.formula.validate;

public enum ElementType {
    stringFinal(1, 1, "stringFinal"),
    numberFinal(2, 1, "numberFinal"),
    plus(3, 2, "+"),
    minus(4, 2, "-"),
    multiplication(5, 2, "*"),
    division(6, 2, "/"),
    greaterThan(7, 2, ">"),
    greaterThanOrEqual(8, 2, ">="),
    lessThan(9, 2, "<"),
    lessThanOrEqual(10, 2, "<="),
    equal(11, 2, "=="),
    notEqual(12, 2, "!="),
    /**
     * The single-character forms =, & and | carry count 0, unlike the doubled operators, which
     * carry 2.
     */
    equalSingle(13, 0, "="),
    and(14, 2, "&&"),
    andSingle(15, 0, "&"),
    or(16, 2, "||"),
    orSingle(17, 0, "|"),
    xor(18, 2, "^"),//(异或)
    not(19, 1, "!"),
    /**
     * function and the two brackets carry -1, the value that the getCount comment marks as not
     * fixed.
     */
    function(20, -1, "function"),
    formField(21, 1, "formField"),
    startBracket(22, -1, "("),
    endBracket(23, -1, ")"),
    ;
    private int id;
    private int count;
    private String name;

    ElementType(int id, int count, String name) {
        this.id = id;
        this.count = count;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * -1不确定
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
