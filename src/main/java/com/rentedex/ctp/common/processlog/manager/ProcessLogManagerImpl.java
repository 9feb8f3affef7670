/*
 * Records and reads process logs. The insert and insertLog methods build a ProcessLog, give it a
 * new id and an action time, and queue it with addTask from AsynchronousBatchTask instead of
 * writing it. doBatch saves a list of logs and then their detail rows, stamping each detail with
 * its log's id, process, user and time. Reads go straight to processLogDAO, and three of them
 * retry on the bean named processLogDaoFK when the first result is empty. Most User overloads only
 * unpack user.getId() and pass on to the matching insert.
 */
package com.rentedex.ctp.common.processlog.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.common.processlog.dao.ProcessLogDAO;
import com.rentedex.ctp.common.processlog.po.ProcessLog;
import com.rentedex.ctp.common.processlog.po.ProcessLogDetail;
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
	 * Must be set before any read or doBatch runs, since neither checks it for null.
	 */
	private ProcessLogDAO processLogDAO;

	public void setProcessLogDAO(ProcessLogDAO dao) {

		processLogDAO = dao;
	}

	public void deleteLog(long processeId) {
		processLogDAO.deleteByProcessId(processeId);
	}

	public List<ProcessLog> getLogsByActivityId(long activityId) {

		return processLogDAO.getLogsByActivityId(activityId, false);
	}

	public List<ProcessLog> getLogsByProcessId(long processeId) {
		// The single-argument form asks for the paged query and, unlike the two-argument form,
		// never falls back to processLogDaoFK.
		return processLogDAO.getAppLogsByProcessId(processeId, true);
	}
	public List<ProcessLog> getLogsByProcessId(long processeId, boolean isPage) {
		List<ProcessLog> list = processLogDAO.getAppLogsByProcessId(processeId, isPage);
		// The fallback runs only when Strings.isEmpty reports no rows and the fk plugin is
		// present; if the bean is missing, the empty result is kept.
		if(Strings.isEmpty(list) && AppContext.hasPlugin("fk")) {
			ProcessLogDAO processLogDaoFK = (ProcessLogDAO)AppContext.getBean("processLogDaoFK");
			if (processLogDaoFK != null) {
				list = processLogDaoFK.getAppLogsByProcessId(processeId, isPage);
			}
		}
		return list;
	}

	public void insertLog(User user, long processeId, long activityId, ProcessLogAction action, String... params) {
		// Unlike the other User overloads, this one builds the log itself, with no comment id and
		// no details.
		ProcessLog log = new ProcessLog(processeId, activityId, action, user.getId(), params);
		insertLog(log);
	}

	public void insertLog(User user, long processeId, long activityId, ProcessLogAction action,  List<ProcessLogDetail> processLogDetailList,String... params) {
		Long userId = user.getId();
		insert(userId , processeId , activityId , action,processLogDetailList, params);	
	}

	public void insert(Long userId, long processeId, long activityId, ProcessLogAction action,  List<ProcessLogDetail> processLogDetailList,String... params) {
		

		ProcessLog log = new ProcessLog(processeId, activityId, action, userId, params);	
		// The details stay attached to the log until doBatch copies the log's ids into them.
		log.setProcessLogDetailList(processLogDetailList);
		insertLog(log);	
	}
	
	
	public void insertLog(User user, long processeId, long activityId, ProcessLogAction action, Long commentId, String... params) {
		Long userId = user.getId();
		insert(userId , processeId , activityId , action , commentId , params);
	}
	
	public void insert(Long userId, long processeId, long activityId, ProcessLogAction action, Long commentId, String... params) {
		

		ProcessLog log = new ProcessLog(processeId, activityId, action, userId, commentId, params);
		insertLog(log);	
	}

	public void insertLog(User user, long processeId, long activityId, ProcessLogAction action, Long commentId, List<ProcessLogDetail> processLogDetailList,String... params) {
		Long userId = user.getId();
		insert(userId, processeId, activityId, action, commentId, processLogDetailList, params);
	}
	
	public void insert(Long userId, long processeId, long activityId, ProcessLogAction action, Long commentId, List<ProcessLogDetail> processLogDetailList,String... params) {
		
		ProcessLog log = new ProcessLog(processeId, activityId, action, userId, commentId, params);
		log.setProcessLogDetailList(processLogDetailList);
		insertLog(log);
	}
	
	public void insertLog(User user, long processeId, long activityId, ProcessLogAction action, Long commentId, Date actionTime, String... params) {
		Long userId = user.getId();
		insert(userId, processeId, activityId, action, commentId, actionTime, params);
	}
	
	public void insert(Long userId, long processeId, long activityId, ProcessLogAction action, Long commentId, Date actionTime, String... params) {
		
		ProcessLog log = new ProcessLog(processeId, activityId, action, userId, commentId, params);	
		// actionTime is stored as given, even when null, because this path skips
		// insertLog(ProcessLog) and its default; setNewId is called here for the same reason.
		log.setActionTime(actionTime);
		log.setNewId();
		super.addTask(log);
	}
	
	public void insertLog(ProcessLog log) {
		// The id is assigned before queuing so that doBatch can stamp it on each detail row. An
		// existing action time is kept, and only a null one becomes now.
		log.setNewId();
		Date actionTime = DateUtil.newDate();
		if(log.getActionTime()==null){
			log.setActionTime(actionTime);
		}
		super.addTask(log);
	}

	public void insertLog(List<ProcessLog> logs) {
		// Each log is queued separately through insertLog(ProcessLog), so each gets its own id and
		// default time.
		for (ProcessLog log : logs) {
			insertLog(log);
		}
	}
	
    public ProcessLog getProcessLogByProcessIdMaxTime(Long pid)
    {
        return processLogDAO.getProcessLogByProcessIdMaxTime(pid);
    }
    
    public void update(ProcessLog processLog)
    {
        processLogDAO.update(processLog);
    }
    
    public void updateByHQL(Long newId, Long oldID){
    	processLogDAO.updateByHQL(newId, oldID);
    }
    
	public List<ProcessLog> getLogsByProcessId(long processeId, FlipInfo fi) {
		return processLogDAO.getAppLogsByProcessId(processeId, fi);
	}
	
	@Override
	@AjaxAccess
    public List<ProcessLog> getLogsByProcessIdAndActionId(Map query) {
		// This fallback checks only for an empty result, not for the fk plugin, unlike the other
		// two.
		List<ProcessLog> list = processLogDAO.getLogsByProcessIdAndActionId(query);
		if (Strings.isEmpty(list)) {
			ProcessLogDAO processLogDaoFK = (ProcessLogDAO) AppContext.getBean("processLogDaoFK");
			if (processLogDaoFK != null) {
				list = processLogDaoFK.getLogsByProcessIdAndActionId(query);
			}
		}
		
		return list;
    }
	
    public List<ProcessLog> getLogsByProcessIdAndActionId(Long processeId, List<Integer> actionIds){
    	return processLogDAO.getLogsByProcessIdAndActionId(processeId, actionIds, false);
    }

	@Override
	protected void doBatch(List<ProcessLog> logs) {
		// Walks the logs once, copying processId, the log id, actionUserId and actionTime into
		// every detail. Logs that have details get detailStatus 1, so the flag marks which logs
		// own detail rows.
		List<ProcessLogDetail> allProcessLogDetail = new ArrayList<ProcessLogDetail>();
		
		for (ProcessLog processLog : logs) {
			
			List<ProcessLogDetail> myProcessLogDetail = processLog.getProcessLogDetailList();
			
			if(null != myProcessLogDetail && !myProcessLogDetail.isEmpty()) {
				
				for(ProcessLogDetail processLogDetail : myProcessLogDetail) {
					processLogDetail.setProcessId(processLog.getProcessId());
					processLogDetail.setProcessLogId(processLog.getId());
					processLogDetail.setCreateUserId(processLog.getActionUserId());
					processLogDetail.setCreateTime(processLog.getActionTime());
					allProcessLogDetail.add(processLogDetail);
				}
				processLog.setDetailStatus(1);
			}
		}
		
		// Logs are saved first and their details second, with one savePatchAll call each.
		this.processLogDAO.savePatchAll(logs);	
		this.processLogDAO.savePatchAll(allProcessLogDetail);	
	}
	
	public void insertLog(User user, long processeId, long activityId, ProcessLogAction action, Long commentId, Date actionTime, List<ProcessLogDetail> processLogDetailList, String ... params) {
		Long userId = user.getId();
		insert(userId, processeId, activityId, action, commentId, actionTime, processLogDetailList, params);
	}
	
	public void insert(Long userId, long processeId, long activityId, ProcessLogAction action, Long commentId, Date actionTime, List<ProcessLogDetail> processLogDetailList, String ... params) {
		
		// Same as the actionTime insert above, plus the detail list for doBatch.
		ProcessLog log = new ProcessLog(processeId, activityId, action, userId, commentId, params);	
		log.setActionTime(actionTime);
		log.setNewId();
		log.setProcessLogDetailList(processLogDetailList);
		super.addTask(log);
	}

	@Override
	public List<ProcessLogDetail> getProcessLogDetailList(Long processLogId) {
		return processLogDAO.getProcessLogDetailList(processLogId);
	}

	
	@Override
	public List getProcessLogCount(Long processId) {
		// Despite the declared element type, the rows are the count, actionId and param0 arrays
		// from the DAO's grouped query; the fk fallback works as in getLogsByProcessId.
		List<ProcessLog> list = processLogDAO.getProcessLogCount(processId);
		if (Strings.isEmpty(list) && AppContext.hasPlugin("fk")) {
			ProcessLogDAO processLogDaoFK = (ProcessLogDAO) AppContext.getBean("processLogDaoFK");
			if (processLogDaoFK != null) {
				list = processLogDaoFK.getProcessLogCount(processId);
			}
		}
		
		return list;
	}
}
