package com.rentedex.ctp.workflow.event;

import java.util.List;

/**
 * Callbacks for workflow events. Each handler takes the current EventDataContext and returns
 * whether it ran successfully. The context's fields are mutable, so changes one handler makes are
 * visible to anyone later reading the same object.
 */
public interface IWorkflowEventListener {

    boolean isAsynchronous();
    
    public String getModuleName();
    /**
     * 工作项（等待）转为(就绪)状态事件
     * @param eventData
     *        当前环境变量
     * @return 执行是否成功
     */
    public boolean onWorkitemWaitToReady(EventDataContext eventData);

    /**
     * 工作项（就绪）转为(等待)状态事件
     * @param eventData EventDataContext
     * @return 执行是否成功
     */
    public boolean onWorkitemReadyToWait(EventDataContext eventData);

    /**
     * 工作项（完成）转为(就绪)状态事件
     * @param eventData EventDataContext
     * @return 执行是否成功
     */
    public boolean onWorkitemDoneToReady(EventDataContext eventData);

    /**
     * 工作项(完成)转为（等待）状态事件
     * @param eventData EventDataContext
     * @return 执行是否成功
     */
    public boolean onWorkitemTakeBack(EventDataContext eventData);
     
    /**
     * 工作项（就绪）转为（停止）状态事件
     * @param eventData EventDataContext
     * @return 执行是否成功
     */
    public boolean onWorkitemStoped(EventDataContext eventData);

    /**
     * 工作项（就绪）转为（已经删除）状态事件
     * @param eventData EventDataContext
     * @return 执行是否成功
     */
    public boolean onWorkitemCanceled(EventDataContext eventData);
    
    /**
     * 工作完成事件
     * @param eventData EventDataContext
     * @return 执行是否成功
     */
    public boolean onWorkitemFinished(EventDataContext eventData);
    
    /**
     * 工作项分配事件
     * @param eventData EventDataContext
     * @return 执行是否成功
     */
    public boolean onWorkitemAssigned(EventDataContext eventData);
    
    /**
     * 提醒事件
     * @param eventData EventDataContext
     * @return 执行是否成功
     */
    public boolean onWorkitemAwakeToReady(EventDataContext eventData);
    
    /************************************* activity event ********************************************/

    public boolean onActivityCanceled(EventDataContext eventData);

    public boolean onActivityFinished(EventDataContext eventData);

    public boolean onActivityStarted(EventDataContext eventData);

    /************************************* process event ********************************************/

    public boolean onProcessStopped(EventDataContext eventData);

    public boolean onProcessCanceled(EventDataContext eventData);

    public boolean onProcessFinished(EventDataContext eventData);

    public boolean onProcessStarted(EventDataContext eventData);

    /************************************* subProcess event ********************************************/
    
    public boolean onSubProcessStarted(EventDataContext eventData);

    public boolean onWorkitemWaitToLastTimeStatus(EventDataContext eventData);

    public boolean onSubProcessCanceled(EventDataContext eventData);
    
    /**
     * This is the only handler that receives several contexts in one call, as a list, instead of a
     * single EventDataContext.
     */
    public boolean onWorkflowAssigned(List<EventDataContext> contexts);

}
