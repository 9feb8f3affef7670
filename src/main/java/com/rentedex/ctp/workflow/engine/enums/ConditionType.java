/*
 * Numbers the branch condition kinds with int keys and tells whether a key counts as rule-based.
 */
package com.rentedex.ctp.workflow.engine.enums;

public enum ConditionType {
    /**确定型*/
    autoCondition1(1),
    /**不确定型*/
    handCondition(2),
    /**否则型分支*/
    noCondition(3),
    /**规则方式4*/
    autoCondition4(4),
    /**节点分支4*/
    autoCondition5(5);
    
    private int key;
    
    ConditionType(int key){
        this.key =key;
    }
    
    public int getKey() {
        return key;
    }
    
    public int key() {
        return key;
    }
    
    //是否规则方式分支
    public static boolean isAutoConditionType(int key){
        // True only for keys 1 and 4. For example, 5 (autoCondition5) returns false even though
        // its name starts with autoCondition.
        return (key == autoCondition1.key()) ? true : ( (key==autoCondition4.key()) ? true : false);
    }
}
