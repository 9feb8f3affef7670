/*
 * Enumerates the token kinds that ElementTypeUtil.getElementType assigns to pieces of a condition
 * formula. Each kind has an id, a pairing count and the symbol or label it matches, such as ">="
 * for greaterThanOrEqual.
 */
package com.rentedex.ctp.workflow.util.condition;

/**
 * 元素类型
 */
public enum ElementType {
    stringFinal(1, 1,"stringFinal"),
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
    equalSingle(13, 0, "="),//占位
    and(14, 2, "&&"),
    andSingle(15, 0, "&"),//占位
    or(16, 2, "||"),
    orSingle(17, 0, "|"),//占位
    xor(18, 2, "^"),
    not(19, 1, "!"),
    function(20, -1, "function"),
    formField(21, 1, "formField"),
    startBracket(22, -1, "("),
    endBracket(23, -1, ")");

    private int id;// 标志
    private int count;//关联对数: 0=>占位(没有意义), 1=>一对, 2=>二对, -1=>没有Pair
    private String name;//符号名称

    private ElementType(int id, int count, String name) {
        this.id = id;
        this.count = count;
        this.name = name;
    }

    public int getId() {
        return id;
    }
    /**
     * These setters change the enum constant itself, which the whole JVM shares, so a change is
     * seen by every user of that constant.
     */
    public void setId(int id) {
        this.id = id;
    }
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
