package com.rentedex.ctp.common.processlog.manager;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.po.processlog.ProcessLog;
import com.rentedex.ctp.common.po.processlog.ProcessLogDetail;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 此类抽象了流程日志的入库、检索等管理功能
 */
public abstract interface ProcessLogManager
{
  /**
   * 记录日志<br/>
   * 代码格式：long processId,long activityId,ProcessLogAction action,String... params
   * 
   * @param user 操作用户
   * @param processId 流程ID
   * @param activityId 节点ID
   * @param action 日志动作
   * @param params 流程日志信息
   */
  public abstract void insertLog(User user, long processId, long activityId, ProcessLogAction action, String... params);

  /**
   * 记录日志<br/>
   * 代码格式：long processId,long activityId,ProcessLogAction action,List<ProcessLogDetail> processLogDetailList,String... params
   * 
   * @param user 操作用户
   * @param processId 流程ID
   * @param activityId 节点ID
   * @param action 日志动作
   * @param processLogDetailList 具有一定格式的日志信息列表
   * @param params 流程日志信息
   */
  public abstract void insertLog(User user, long processId, long activityId, ProcessLogAction action, List<ProcessLogDetail> processLogDetailList, String... params);

  /**
   * 记录日志<br/>
   * 代码格式：long processId,long activityId,ProcessLogAction action,Long commentId,String... params
   * 
   * @param user 操作用户
   * @param processId 流程ID
   * @param activityId 节点ID
   * @param action 日志动作
   * @param commentId 意见id
   * @param params 流程日志信息
   */
  public abstract void insertLog(User user, long processId, long activityId, ProcessLogAction action, Long commentId, String... params);

  /**
   * 记录日志<br/>
   * 代码格式：long processId,long activityId,ProcessLogAction action,Long commentId,List<ProcessLogDetail> processLogDetailList,String... params
   * 
   * @param user 操作用户
   * @param processId 流程ID
   * @param activityId 节点ID
   * @param action 日志动作
   * @param commentId 意见id
   * @param processLogDetailList 具有一定格式的日志信息列表
   * @param params 流程日志信息
   */
  public abstract void insertLog(User user, long processId, long activityId, ProcessLogAction action, Long commentId, List<ProcessLogDetail> processLogDetailList, String... params);

  /**
   * 记录日志<br/>
   * 代码格式：long processId,long activityId,ProcessLogAction action,Long commentId,Date actionTime,String... params
   * 
   * @param user 操作用户
   * @param processId 流程ID
   * @param activityId 节点ID
   * @param action 日志动作
   * @param commentId 意见id
   * @param actionTime 保存时间
   * @param params 流程日志信息
   */
  public abstract void insertLog(User user, long processId, long activityId, ProcessLogAction action, Long commentId, Date actionTime, String... params);

  /**
   * 记录日志<br/>
   * 代码格式：long processId,long activityId,ProcessLogAction action,Long commentId,Date actionTime,List<ProcessLogDetail> processLogDetailList,String... params
   * 
   * @param user 操作用户
   * @param processId 流程ID
   * @param activityId 节点ID
   * @param action 日志动作
   * @param commentId 意见id
   * @param actionTime 保存时间
   * @param processLogDetailList 具有一定格式的日志信息列表
   * @param params 流程日志信息
   */
  public abstract void insertLog(User user, long processId, long activityId, ProcessLogAction action, Long commentId, Date actionTime, List<ProcessLogDetail> processLogDetailList, String... params);

  /**
   * 插入流程日志
   * 
   * @param processLog 流程日志信息
   */
  public abstract void insertLog(ProcessLog processLog);

  /**
   * 批量插入流程日志
   */
  public abstract void insertLog(List<ProcessLog> processLogs);

  /**
   * 取流程日志列表
   * 
   * @param processId 流程ID
   * @return List<ProcessLog>
   */
  public abstract List<ProcessLog> getLogsByProcessId(long processId);

  /**
   * 根据isPage判断是否分页并取流程日志列表
   */
  public abstract List<ProcessLog> getLogsByProcessId(long processId, boolean isPage);

  /**
   * 根据传入的flipInfo分页取日志信息
   * 
   * @param processId
   * @param flipInfo flipInfo
   * @return List<ProcessLog>
   */
  public abstract List<ProcessLog> getLogsByProcessId(long processId, FlipInfo flipInfo);

  /**
   * 根据查询条件查找流程日志，不支持分页。
   * 
   * @param obj 查询条件
   */
  public abstract List<ProcessLog> getLogsByProcessIdAndActionId(Map obj);

  /**
   * 取节点日志列表
   * 
   * @param activityId 节点ID
   * @return List<ProcessLog>
   */
  public abstract List<ProcessLog> getLogsByActivityId(long activityId);

  /**
   * 删除节点日志列表
   * 
   * @param processId 流程ID
   */
  public abstract void deleteLog(long processId);

  /**
   * 根据流程id取得时间最大的日志
   * 
   * @param processId 流程ID
   * @return ProcessLog
   */
  public abstract ProcessLog getProcessLogByProcessIdMaxTime(Long processId);

  /**
   * 修改流程日志，该方法需慎用。
   * 
   * @param processLog ProcessLog
   */
  public abstract void update(ProcessLog processLog);

  /**
   * 通过HQL更新ProcessLog
   * 
   * @param newId 新ID
   * @param oldId 旧ID
   */
  public abstract void updateByHQL(Long newId,Long oldId);

  /**
   * 根据流程ID和动作ID列表查询日志
   * 
   * @param processId 流程ID
   * @param actionIds 动作ID列表
   */
  public abstract List<ProcessLog> getLogsByProcessIdAndActionId(Long processId, List<Integer> actionIds);
  
  /**
   * 查询流程日志明细
   */
  public abstract List<ProcessLogDetail> getProcessLogDetailList (Long processLogId);
  
  /**
   * 返回某流程的日志条数
   */
  public abstract List getProcessLogCount(Long processId);

}
