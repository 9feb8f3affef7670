/*
 * Writes process logs through a buffer inherited from AsynchronousBatchTask and reads them
 * straight from ProcessLogDAO. Each insertLog overload builds a ProcessLog, gives it a new id and
 * an action time, and queues it with addTask. doBatch, the base class's batch hook, receives a
 * list of queued logs, links each detail row to its parent log and saves logs and details in two
 * bulk calls. Several reads fall back to a bean named "processLogDaoFK" when the primary DAO finds
 * nothing.
 */
package com.rentedex.ctp.common.processlog.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.po.processlog.ProcessLog;
import com.rentedex.ctp.common.po.processlog.ProcessLogDetail;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.common.processlog.dao.ProcessLogDAO;
import com.rentedex.ctp.common.task.AsynchronousBatchTask;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ProcessLogManagerImpl extends AsynchronousBatchTask<ProcessLog> implements ProcessLogManager {
    /**
     * Set by setProcessLogDAO. Every read and the batch save go through it, so it must be injected
     * before any call.
     */
    private ProcessLogDAO processLogDAO;

    /**
     * 注入日志DAO
     */
    public void setProcessLogDAO(ProcessLogDAO dao) {
        this.processLogDAO = dao;
    }

    public void deleteLog(long processId) {
        processLogDAO.deleteByProcessId(processId);
    }

    /**
     * @return List<ProcessLog>
     */
    public List<ProcessLog> getLogsByActivityId(long activityId) {
        // Passes the activity id to the same DAO lookup that getLogsByProcessId uses, with false
        // where getLogsByProcessId(long) passes true.
        return processLogDAO.getAppLogsByProcessId(activityId, false);
    }

    /**
     * @return List<ProcessLog>
     */
    public List<ProcessLog> getLogsByProcessId(long processId) {
        // The true here is the same flag the two-argument overload forwards as isPage, so this
        // variant always pages.
        return processLogDAO.getAppLogsByProcessId(processId, true);
    }

    @Override
    public List<ProcessLog> getLogsByProcessId(long processId, boolean isPage) {
        List<ProcessLog> list = processLogDAO.getAppLogsByProcessId(processId, isPage);
        // The fallback runs only when the primary result is empty and the "fk" plugin is present.
        // If the bean lookup gives null, the empty primary result is returned.
        if (Strings.isEmpty(list)) {
        	if(AppContext.hasPlugin("fk")){
    	        ProcessLogDAO processLogDaoFK = (ProcessLogDAO) AppContext.getBean("processLogDaoFK");
    		    if(processLogDaoFK !=null){
    			    list = processLogDaoFK.getAppLogsByProcessId(processId, isPage);
    		    }
        	}
        }
        return list;
    }

    public void insertLog(User user, long processeId, long activityId, ProcessLogAction action, String... params) {
        // user is dereferenced for its id, so it must not be null. The log is then stamped with
        // the current time and queued by insertLog(ProcessLog).
        ProcessLog log = new ProcessLog(processeId, activityId, action, user.getId(), params);
        insertLog(log);
    }
    
    @Override
    public void insertLog(User user, long processeId, long activityId, ProcessLogAction action, List<ProcessLogDetail> processLogDetailList, String... params) {
        ProcessLog log = new ProcessLog(processeId, activityId, action, user.getId(), params);
        // The details are not saved here. doBatch fills in their process, log, user and time
        // fields when the log is flushed.
        log.setProcessLogDetailList(processLogDetailList);
        insertLog(log);
    }
    

    @Override
    public void insertLog(User user, long processeId, long activityId, ProcessLogAction action, Long commentId, String... params) {
        ProcessLog log = new ProcessLog(processeId, activityId, action, user.getId(), commentId, params);
        insertLog(log);
    }
    
    @Override
    public void insertLog(User user, long processeId, long activityId, ProcessLogAction action, Long commentId, List<ProcessLogDetail> processLogDetailList, String... params) {
        ProcessLog log = new ProcessLog(processeId, activityId, action, user.getId(), commentId, params);
        log.setProcessLogDetailList(processLogDetailList);
        insertLog(log);
    }

    @Override
    public void insertLog(User user, long processeId, long activityId, ProcessLogAction action, Long commentId, Date actionTime, String... params) {
        // This overload keeps the caller's actionTime. For that reason it sets the id and queues
        // the log itself: going through insertLog(ProcessLog) would overwrite the time with now.
        ProcessLog log = new ProcessLog(processeId, activityId, action, user.getId(), commentId, params);
        log.setActionTime(actionTime);
        log.setNewId();
        super.addTask(log);
    }

    /**
     * @param log 流程日志(不能为null)
     */
    public void insertLog(ProcessLog log) {
        // 保存到缓冲
        log.setNewId();
        // Any time already on the log is replaced with the current time. The new id set just above
        // must exist before queuing, because doBatch copies it into each detail row.
        Date actionTime = DateUtil.newDate();
        log.setActionTime(actionTime);
        super.addTask(log);
    }

    public void insertLog(List<ProcessLog> logs) {
        // Each log goes through insertLog(ProcessLog), so every one gets a fresh id and the
        // current time, replacing earlier values. A null list throws NullPointerException.
        for (ProcessLog log : logs) {
            this.insertLog(log);
        }
    }

    /**
     * 根据流程id取得时间最大的日志
     */
    public ProcessLog getProcessLogByProcessIdMaxTime(Long processId) {
        return processLogDAO.getProcessLogByProcessIdMaxTime(processId);
    }

    /**
     * 修改流程日志，该方法需慎用。
     * 
     * @param processeLog(不能为null)
     */
    public void update(ProcessLog processeLog) {
        this.processLogDAO.update(processeLog);
    }

    /**
     * 通过HQL更新ProcessLog
     */
    public void updateByHQL(Long newId, Long oldId) {
        this.processLogDAO.updateByHQL(newId, oldId);
    }

    /**
     * 根据传入的flipInfo分页取日志信息
     */
    public List<ProcessLog> getLogsByProcessId(long processId, FlipInfo flipInfo){
        return this.processLogDAO.getAppLogsByProcessId(processId, flipInfo);
    }

    /**
     * 根据查询条件查找流程日志，不支持分页。
     * 
     * @param obj 查询条件
     */
    @Override
    @AjaxAccess
    public List<ProcessLog> getLogsByProcessIdAndActionId(Map obj) {
        List<ProcessLog> list = this.processLogDAO.getLogsByProcessIdAndActionId(obj);
        // Unlike the other two fallbacks, this one does not check for the "fk" plugin. It tries
        // the processLogDaoFK bean whenever the primary result is empty.
        if (Strings.isEmpty(list)) {
	        ProcessLogDAO processLogDaoFK = (ProcessLogDAO) AppContext.getBean("processLogDaoFK");
    		if(processLogDaoFK !=null){
    			list = processLogDaoFK.getLogsByProcessIdAndActionId(obj);
    		}
        }
        return list;
    }

    /**
     * 根据流程ID和动作ID列表查询日志
     * 
     * @param processId 流程ID
     * @param actionIds 动作ID列表
     */
    public List<ProcessLog> getLogsByProcessIdAndActionId(Long processId, List<Integer> actionIds) {
        return processLogDAO.getLogsByProcessIdAndActionId(processId, actionIds, false);
    }

    @Override
    protected void doBatch(List<ProcessLog> logs) {
        // Details from every log in the batch are gathered into one list, so the whole batch costs
        // two bulk saves.
        List<ProcessLogDetail> allProcessLogDetail = new ArrayList<ProcessLogDetail>();
        for (ProcessLog processLog : logs) {
            List<ProcessLogDetail> myProcessLogDetail = processLog.getProcessLogDetailList();
            if (null != myProcessLogDetail && !myProcessLogDetail.isEmpty()) {
                for (ProcessLogDetail processLogDetail : myProcessLogDetail) {
                    // Each detail inherits the parent's process id, log id, user and time. The log
                    // id is valid because insertLog assigned it before queuing.
                    processLogDetail.setProcessId(processLog.getProcessId());
                    processLogDetail.setProcessLogId(processLog.getId());
                    processLogDetail.setCreateUserId(processLog.getActionUserId());
                    processLogDetail.setCreateTime(processLog.getActionTime());
                    allProcessLogDetail.add(processLogDetail);
                }
                // Only logs with at least one detail get status 1. For a batch of two logs, where
                // the first has 3 details and the second has none, the list holds 3 rows and only
                // the first log is marked.
                processLog.setDetailStatus(1);
            }
        }
        // Logs are saved before their details. The detail list is passed even when empty, for
        // example when no log in the batch had details.
        processLogDAO.savePatchAll(logs);
        processLogDAO.savePatchAll(allProcessLogDetail);
    }

    public void insertLog(User user, long processeId, long activityId, ProcessLogAction action, Long commentId, Date actionTime, List<ProcessLogDetail> processLogDetailList,  String... params) {
        // Same path as the actionTime overload without details: the caller's time is kept, and the
        // detail list is attached for doBatch to link.
        ProcessLog log = new ProcessLog(processeId, activityId, action, user.getId(), commentId, params);
        log.setActionTime(actionTime);
        log.setNewId();
        log.setProcessLogDetailList(processLogDetailList);
        super.addTask(log);
    }
    
    public List<ProcessLogDetail> getProcessLogDetailList(Long processLogId) {
        List<ProcessLogDetail> list = this.processLogDAO.getProcessLogDetailList(processLogId);
        return list;
    }
    public List getProcessLogCount(Long processId) {
        // The method returns a raw List, filled by the DAO's count query. It falls back to
        // processLogDaoFK under the same "fk" plugin rule as getLogsByProcessId.
        List<ProcessLog> list = processLogDAO.getProcessLogCount(processId);
        if (Strings.isEmpty(list)) {
        	if(AppContext.hasPlugin("fk")){
    	        ProcessLogDAO processLogDaoFK = (ProcessLogDAO) AppContext.getBean("processLogDaoFK");
    		    if(processLogDaoFK !=null){
    			    list = processLogDaoFK.getProcessLogCount(processId);
    		    }
        	}
        }
        return list;
    }
}
