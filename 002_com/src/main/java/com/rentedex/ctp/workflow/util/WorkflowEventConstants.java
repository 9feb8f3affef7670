/*
 * Shared workflow event constants: two int codes that tell a process template from a started case,
 * three string keys, and an enum of lifecycle events, all but ProcessFinished paired as Before and
 * after.
 */
package com.rentedex.ctp.workflow.util;

public final class WorkflowEventConstants{
    
    //定义流程状态和过程输入值
    final static public int TEMPLAE_TYPE = 0;//流程模板
    /**
     * The two type codes differ only by value, 0 versus 1.
     */
    final static public int CASE_TYPE = 1;//流程发起
    
    /**
     * String keys that name the event, its id and its value.
     */
    final static public String WORKFLOWEVENT = "WorkflowEvent";
    final static public String EVENTID = "EventId";
    final static public String EVENTVALUE = "EventValue";
    
    public static enum WorkflowEventEnum{ BeforeStart, // 流程发起前
        /**
         * 流程发起。已经创建了流程实例，以及 生成了第一个工作项（退回的除外），该工作项已经分配给第一个处理者，
         * 但还没有放到处理者的工作列表中去，流程不能够被退回
         */
        Start, // 流程发起  
        /**
         * 工作项提交前。已经做好了流程即将提交的准备，但是事务还没有提交出去。
         * 只要本事件未返回值（完成相应的处理），流程就不能成功提交。 
         */
        BeforeFinishWorkitem,
        /**
         * 工作项已经完成。流程已经准好了向下一个活动状态的转换，但是事务（transaction）可能尚未提交
         */
        FinishWorkitem,
        /**
         * 流程终止前。已经创建因其中止的工作项，但事务还未提交
         */
        BeforeStop, 
        // 流程终止  
        /**
         * 流程终止后.已经完成流程终止所要做的一切，但是事务还未提交
         */
        Stop,
        /**
         * 流程回退之前
         */
        BeforeCancel,//流程回退  
        /**
         * 流程回退之后
         */
        Cancel,
        /**
         * A before and after pair for stepping back, in the same pattern as the cancel pair.
         */
        BeforeStepBack,
        StepBack, 
        /**
         * TakeBack is the event that follows BeforeTakeBack.
         */
        BeforeTakeBack,//撤回
        TakeBack,
        /*
         * 流程结束
         */
        ProcessFinished
        }
}
