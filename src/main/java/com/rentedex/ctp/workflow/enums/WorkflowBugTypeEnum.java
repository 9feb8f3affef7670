/*
 * Lists six categories of workflow trouble, each with an int key from 0 to 5 and built-in Chinese
 * text. getValue returns that fixed text. getText looks up a localized string through ResourceUtil
 * under a resource key chosen for the constant. getEnumByKey maps a key back to its constant and
 * throws for an unknown key.
 */
package com.rentedex.ctp.workflow.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

public enum WorkflowBugTypeEnum implements EnumsCode{

    UNSATISFACTORY_BRANCHING_CONDITIONS(0,"无满足的分支条件"),
    NODES_NOT_MATCH_PEOPLE(1,"节点匹配不到人员"),
    SUBSEQUENT_NODES_UNAVAILABLE(2,"后续节点不可用"),
    OCCUPANCY_PROCESS_LOCKS(3,"流程锁长时间被占用"),
    OCCUPANCY_FORM_LOCKS(4,"表单锁长时间被占用"),
    SYSTEM_ERROR(5,"遇到系统报错");
    
    private int key;
    private String textString;
    
    private WorkflowBugTypeEnum(int key, String textString){
        this.key = key;
        this.textString = textString;
    }
    
    public int getKey() {
       return this.key;
    }

    /**
     * Always returns the built-in text, whatever the locale; use getText for the localized form.
     */
    @Override
    public String getValue() {
       return this.textString;
    }
    
    @Override
    public String getText() {
        // Each branch compares int keys and maps one constant to one resource key. All six
        // constants have a branch, so the getValue fallback is reached only by a constant added
        // later without a branch of its own.
        if(this.key==WorkflowBugTypeEnum.UNSATISFACTORY_BRANCHING_CONDITIONS.getKey()){
            return ResourceUtil.getString("workflow.bug.type.no.satisfy.condition");
        }else if(this.key==WorkflowBugTypeEnum.NODES_NOT_MATCH_PEOPLE.getKey()){
            return ResourceUtil.getString("workflow.bug.type.no.satisfy.node");
        }else if(this.key==WorkflowBugTypeEnum.SUBSEQUENT_NODES_UNAVAILABLE.getKey()){
            return ResourceUtil.getString("workflow.bug.type.node.disable");
        }else if(this.key==WorkflowBugTypeEnum.OCCUPANCY_PROCESS_LOCKS.getKey()){
            return ResourceUtil.getString("workflow.bug.type.process.lock");
        }else if(this.key==WorkflowBugTypeEnum.OCCUPANCY_FORM_LOCKS.getKey()){
            return ResourceUtil.getString("workflow.bug.type.form.lock");
        }else if(this.key==WorkflowBugTypeEnum.SYSTEM_ERROR.getKey()){
            return ResourceUtil.getString("workflow.bug.type.system.error");
        }
        return getValue();
    }
    
    /**
     * Unlike LockAction.valueOf(int), which returns null, an unknown key here such as 6 throws an
     * IllegalArgumentException naming the key.
     */
    public static WorkflowBugTypeEnum getEnumByKey(int key){
        for(WorkflowBugTypeEnum e : WorkflowBugTypeEnum.values()){
            if(e.getKey() == key){
                return e;
            }
        }
        throw new IllegalArgumentException("未定义的枚举类型!key=" + key);
    }
}
