package com.rentedex.ctp.workflow.engine.enums;

public class ProcessStateEnum {
    /**
     * Constants have no explicit codes, so reordering changes ordinal() and renaming changes
     * name().
     */
    public static enum processState{
        
        /*流程状态*/
        running,//流程处理中状态
        finished,//流程结束 
        startNodeRego,//开始节点已被签收状态（针对发起人指定下一节点人）
        startNodeTome,//开始节点待签收状态
        humenNodeRego,//人工节点流程已被签收状态
        humenNodeTome//人工节点待签收状态 
        
    }
}
