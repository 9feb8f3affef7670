package com.rentedex.ctp.common.affair.quartz;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * Affair and summary arguments are typed as Object. Each implementation must cast them to its own
 * application's type.
 */
public interface WorkflowProcessOvertimeAppHandler {
    /**
     * 更新超期事项处理信息
     * @param affair
     * @throws BusinessException
     */
    void updateProcessOvertimeInfo(Object affair) throws BusinessException;
    /**
     * 处理流程催办逻辑
     * @throws BusinessException
     */
    void dealProcessCycRemind(Long sender, Long summaryId, Long activityId, String toAppName) throws BusinessException;
    /**
     * 判断是否需要触发处理流程暂停/撤销逻辑
     * @param affair
     * @return
     * @throws BusinessException
     */
    boolean isNeedJobExcute(Object affair) throws BusinessException;
    /**
     * 获取汇总对象
     * @param summaryId
     * @return
     * @throws BusinessException
     */
    Object getSummaryObject(long summaryId) throws BusinessException;
    /**
     * 获取类型
     * @return
     * @throws BusinessException
     */
    ApplicationCategoryEnum getAppEnum() throws BusinessException;
    /**
     * 获取消息过滤键
     * @param affair
     * @return
     * @throws BusinessException
     */
    Integer getMsgFilterKey(Object affair) throws BusinessException;
    
    /**
     * 获取到期提醒是基于什么策略提醒
     */
    long getAdvanceRemind(Object object);
    
    /**
     * 判断是否可以终止定时器
     * 
     * @param affair
     * @return
     * @throws BusinessException
     */
    ProcessAutoStopRepealCaseBO  canAutostopflow(Object affair) throws BusinessException;
    
    /**
     * 判断是否可以撤销定时器
     * 
     * @param affair
     * @return
     * @throws BusinessException
     */
    ProcessAutoStopRepealCaseBO  canAutoRepealFlow(Object affair) throws BusinessException;
    
    int getAutoStopRepealFlag(Object affair);
    /**
     * The boxed Long return lets an implementation answer null. Callers that unbox it must check
     * first.
     */
    Long getProcessRemindInterval(Object affair);
}
