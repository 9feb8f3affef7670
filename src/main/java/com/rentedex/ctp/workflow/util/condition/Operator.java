/*
 * Lists operator kinds, each carrying a numeric id, the number of operands it depends on, and the
 * symbol or label it is written as.
 */
package com.rentedex.ctp.workflow.util.condition;

public enum Operator {
    
    /**
     * Binary symbols have count 2; brackets, not, function and formField depend on one operand;
     * the single-character "=", "&" and "|" have count 0.
     */
    plus(1,2,"+"), 
    minus(2,2,"-"), 
    multiplication(3,2,"*"), 
    division(4,2,"/"), 
    brackets(5,1,"()"), 
    greaterThan(6,2,">"), 
    greaterThanOrEqual(7,2,">="), 
    lessThan(8,2,"<"), 
    lessThanOrEqual(9,2,"<="), 
    equal(10,2,"=="), 
    equalSingle(11,0,"="), 
    and(12,2,"&&"), 
    andSingle(13,0,"&"), 
    or(14,2,"||"), 
    orSingle(15,0,"|"), 
    xor(16,2,"^"), 
    not(17,1,"!"),
    function(18,1,"function"),
    formField(19,1,"formField");
    
    Operator(int id, int count, String name) {
        this.id = id;
        this.count = count;
        this.name = name;
    }
    
    private int id;
    
    /**
     * 依赖运算符数
     */
    private int count;
    
    /**
     * 名称
     */
    private String name;

    public int getId() {
        return id;
    }

    /**
     * The setters change the enum constant itself, which is shared by every user of Operator in
     * the JVM.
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
