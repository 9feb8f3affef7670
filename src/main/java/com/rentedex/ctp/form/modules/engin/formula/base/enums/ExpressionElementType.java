/*
 * Classifies the elements of a formula, giving each kind a numeric id and a name, with predicates
 * for the kinds that callers test often.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.enums;

/**
 * 公式元素的类型
 */
public enum ExpressionElementType {
    operator(1, "operator"),
    /**
     * Ids are not unique: numberFinal, dateFinal and dateTimeFinal all carry 2, so a kind cannot
     * be looked up by its id alone.
     */
    numberFinal(2, "numberFinal"),
    dateFinal(2, "dateFinal"),
    dateTimeFinal(2, "dateTimeFinal"),
    function(3, "function"),
    formField(4, "formField"),
    bracket(5, "()"),
    systemvar(7,"systemvar"),   //系统变量
    userField(8,"userField"),   //当前用户
    /**
     * Declaration order does not follow id order, since string (6) comes after systemvar (7) and
     * userField (8).
     */
    string(6,"string"),;
    private int id;
    private String name;

    ExpressionElementType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public boolean isField() {
        return this == formField;
    }

    public boolean isStr() {
        return this == string;
    }
    public boolean isUser() {
        return this == userField;
    }
    public boolean isFunc() {
        return this == function;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
