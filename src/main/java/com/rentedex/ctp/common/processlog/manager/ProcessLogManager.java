/*
 * Contract for writing, reading, updating and deleting ProcessLog records keyed by process id,
 * activity id and action. The insertLog overloads take the acting User, while the insert overloads
 * take the acting user's id as a plain long. Both families end with a String varargs that matches
 * the varargs accepted by ProcessLog's constructors and setParams. Reads return lists by process,
 * activity or action ids, optionally ordered or paged through FlipInfo.
 */
package com.rentedex.ctp.common.processlog.manager;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.common.processlog.po.ProcessLog;
import com.rentedex.ctp.common.processlog.po.ProcessLogDetail;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 业务流程日志记录
 *
 */
public interface ProcessLogManager
{
    /**
     * Simplest form: no comment id, time or detail list; the other overloads add these in a fixed
     * order after the action.
     */
    public abstract void insertLog(User user, long processId, long activityId, ProcessLogAction action, String... params);

    public abstract void insertLog(User user, long processId, long activityId, ProcessLogAction action, List<ProcessLogDetail> processLogDetailList, String... params);

    public abstract void insertLog(User user, long processId, long activityId, ProcessLogAction action, Long commentId, String... params);

    public abstract void insertLog(User user, long processId, long activityId, ProcessLogAction action, Long commentId,
            List<ProcessLogDetail> processLogDetailList, String... params);

    /**
     * Takes an explicit action time where the shorter overloads take none.
     */
    public abstract void insertLog(User user, long processId, long activityId, ProcessLogAction action, Long commentId, Date actionTime,
            String... params);

    public abstract void insertLog(User user, long processId, long activityId, ProcessLogAction action, Long commentId, Date actionTime,
            List<ProcessLogDetail> processLogDetailList, String... params);

    /**
     * Batch and single-record forms accept ready-built ProcessLog objects, for when the caller has
     * already filled in the params and details.
     */
    public abstract void insertLog(ProcessLog processLog);

    public abstract void insertLog(List<ProcessLog> logs);

    public abstract List<ProcessLog> getLogsByProcessId(long processId);

    /**
     * The boolean selects descending order when true.
     */
    public abstract List<ProcessLog> getLogsByProcessId(long processId, boolean desc);
    
    public abstract List<ProcessLog> getLogsByProcessId(long processId, FlipInfo fi);
    
    /**
     * The Map form takes its filter as loose keys; the overload below takes the action ids as a
     * List of Integer, the same type as ProcessLog.actionId.
     */
    public abstract List<ProcessLog> getLogsByProcessIdAndActionId(Map map);

    public abstract void deleteLog(long processId);

    public abstract List<ProcessLog> getLogsByActivityId(long activityId);

    /**
     * 根据processId获取processLog
     * @param processId
     * @return
     */
    public abstract ProcessLog getProcessLogByProcessIdMaxTime(Long processId);

    public abstract void update(ProcessLog processLog);
    
    public abstract void updateByHQL(Long processId, Long newActionId);

	public abstract List<ProcessLog> getLogsByProcessIdAndActionId(Long processId, List<Integer> actionIdList) ;

	public abstract List<ProcessLogDetail> getProcessLogDetailList(Long processId) ;

	/**
	 * The insert family mirrors insertLog, but a boxed Long process id comes first and the actor
	 * is a raw user id.
	 */
	public abstract void insert(Long processId, long activityId, long actionUserId,
			ProcessLogAction action, Long commentId, Date actionTime, List<ProcessLogDetail> processLogDetailList,
			String... params);

	public abstract void insert(Long processId, long activityId, long actionUserId,
			ProcessLogAction action, Long commentId, Date actionTime, String... params);

	public abstract void insert(Long processId, long activityId, long actionUserId,
			ProcessLogAction action, Long commentId, List<ProcessLogDetail> processLogDetailList,
			String... params);

	public abstract void insert(Long processId, long activityId, long actionUserId,
			ProcessLogAction action, Long commentId, String... params);

	/**
	 * Unlike the other insert overloads, this one has no comment id parameter.
	 */
	public abstract void insert(Long processId, long activityId, long actionUserId,
			ProcessLogAction action, List<ProcessLogDetail> processLogDetailList,
			String... params);

    public abstract List getProcessLogCount(Long processId);

}
