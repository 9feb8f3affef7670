/*
 * Enumerates the kinds of condition expression, each pairing a lookup key with a display name, and
 * resolves a key back to its constant through the shared ExpressionComponentType interface.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.enums;

import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionComponentType;

public enum ExpressionConditionType implements ExpressionComponentType {
	
	BizCheck("conditionType_BizCheck", "表单校验规则"),
    NoFunction("conditionType_noFunction", "无函数条件式"), 
    All("conditionType_all", "所有函数条件式"), 
    FormulaCondition("conditionType_formula_sub", "计算式条件式"), 
    SqlCondition("conditionType_sql", "sql条件式"),
    HighAuthCondition("conditionType_hign_auth", "高级权限条件式");

    private String key;
    private String name;

    ExpressionConditionType(String key, String name) {
        this.key = key;
        this.name = name;
    }


    @Override
    public String getKey() {
        return key;
    }

    /**
     * Constants are single shared instances, so changing a key here changes it for every holder of
     * the constant and for later getTypeByKey lookups.
     */
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getName() {
        return name;
    }
    
    /**
     * Scans in declaration order with a case-sensitive equals, so a null or unknown key returns
     * null; the result is typed as the interface, and callers that need the enum must cast it.
     */
    public static ExpressionComponentType getTypeByKey(String key) {
        ExpressionConditionType[] values = ExpressionConditionType.values();
        for ( ExpressionComponentType type :  values) {
            if (type.getKey().equals(key)) {
                return type;
            }
        }
        return null;
    }
    
    public void setName(String name) {
        this.name = name;
    }
   
}
