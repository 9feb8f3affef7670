/*
 * Lists the kinds of work that take the workflow lock, each with a fixed int key from 0 to 16.
 * valueOf(int) turns a key back into a constant, and isModifyAction picks out the node-editing
 * actions.
 */
package com.rentedex.ctp.workflow.enums;

/**
 * 流程锁的工作类型
 */
public enum LockAction {
    
    /** 督办修改 */
    SuperviseModify(0),
    
    /** 管理员修改 */
    AdminModify(1),
    
    /** 修改发起人 */
    SenderModify(2),
    
    /** 增加节点 */
    AddNode(3),
    
    /** 减少节点 */
    DeleteNode(4),
    
    /** 重新指定处理人 */
    AssignNode(5),
    
    /** 知会节点 */
    InformNode(6),
    
    /** 传阅节点 */
    PassRead(7),
    
    /** 会签 */
    MultistageSign(8),
    
    /** 回退 */
    StepBack(9),
    
    /** 回退重走 */
    SpecialBack(10),
    
    
    /** 终止 */
    StepStop(11),
    
    /** 撤销 */
    Repeal(12),
    
    /** 取回 */
    TackBack(13),
    
    /** 提交 */
    Submit(14),
    
    /** 正文编辑 */
    Content(15),
    
    
    /** 附件修改 */
    Attachment(16);
    
    LockAction(int key){
        this.key = key;
    }
    
    private int key;
    
    public int getKey(){
        return this.key;
    }
    
    /**
     * Returns the same value as getKey; both accessors exist side by side.
     */
    public int key(){
        return this.key;
    }
    
    /**
     * 根据key返回类型
     * @param key 
     * @return 对应的类型，没有时为null
     */
    public static LockAction valueOf(int key){
        LockAction[] enums = LockAction.values();
        if(enums != null){
            for(LockAction enum1 : enums){
                if(enum1.getKey() == key){
                    return enum1;
                }
            }
        }
        return null;
    }
    
    /**
     * 判断是否是可以加锁的操作
     * @param key 操作
     */
    public static boolean isModifyAction(int key){
        // Exactly six actions count, with keys 3 to 8: AddNode, DeleteNode, AssignNode,
        // InformNode, PassRead and MultistageSign. Any other key, such as StepBack (9) or Submit
        // (14), returns false. The constants' private key field can be read here because the code
        // is inside the enum.
        if(
                AddNode.key         == key || DeleteNode.key            == key
            ||  AssignNode.key      == key || InformNode.key            == key
            ||  MultistageSign.key  == key || PassRead.key              == key
                ){
            return true;
        }
        
        return false;
    }
    
}
