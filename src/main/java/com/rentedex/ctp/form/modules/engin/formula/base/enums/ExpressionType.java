/*
 * Distinguishes the two expression kinds, condition and calculation, each with a key and a display
 * name, and resolves a key to its kind.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.enums;

public enum ExpressionType {

    condition("componentType_condition", "条件式"),
    formula("componentType_formula", "计算式");

    private String key;
    private String name;

    ExpressionType(String key, String name) {
        this.key = key;
        this.name = name;
    }
    
    public static ExpressionType getType(String key){
        ExpressionType[] values = ExpressionType.values();
        for(ExpressionType type: values){
            // Matches exactly and case-sensitively; a null or unknown key returns null rather than
            // a default kind.
            if(type.getKey().equals(key)){
                return type;
            }
        }
        return null;
    }
    
    public boolean isCondition(){
        return this == condition;
    }
    
    public boolean isFormula(){
        return this == formula;
    }
    
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
    
}
