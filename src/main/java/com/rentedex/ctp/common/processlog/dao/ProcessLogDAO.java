/*
 * Declares the persistence operations for process logs: lookups by process, activity or action ids
 * with a page flag or FlipInfo, the latest log of a process, bulk delete and re-keying by process
 * id, the detail rows of one log, and grouped counts. ProcessLogDAOImpl supplies the queries.
 */
package com.rentedex.ctp.common.processlog.dao;

import com.rentedex.ctp.common.dao.CTPBaseHibernateDao;
import com.rentedex.ctp.common.processlog.po.ProcessLog;
import com.rentedex.ctp.common.processlog.po.ProcessLogDetail;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface ProcessLogDAO extends CTPBaseHibernateDao<ProcessLog> {

	public List<ProcessLog> getAppLogsByProcessId(long processeId, boolean isPage);

	public List<ProcessLog> getAppLogsByProcessId(long processeId, FlipInfo fi);

	public List<ProcessLog> getLogsByActivityId(long activityId, boolean isPage);
	
	public List<ProcessLog> getLogsByProcessIdAndActionId(Long processeId,List<Integer> actionIds, boolean isPage);

	public void deleteByProcessId(long processeId);

	public ProcessLog getProcessLogByProcessIdMaxTime(Long pid);

	public void update(ProcessLog processLog);

	/**
	 * Moves every log of process oldId onto newId.
	 */
	public void updateByHQL(Long newId, Long oldId);
	
	public List<ProcessLog> getLogsByProcessIdAndActionId(Map query);
	
	public List<ProcessLogDetail> getProcessLogDetailList(Long processLogId);
	
	public List getProcessLogCount(Long processeId);
}
