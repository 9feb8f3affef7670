/*
 * Keeps archived process logs in the HisProcessLog table. saveToHis copies ProcessLog objects into
 * HisProcessLog rows. The lookups read them back by process id, ordered by actionTime, and convert
 * each row through toProcessLog, so callers get the same type as from the live table.
 */
package com.rentedex.ctp.common.processlog.his.manager;

import com.rentedex.ctp.common.dao.BaseDao;
import com.rentedex.ctp.common.po.processlog.his.HisProcessLog;
import com.rentedex.ctp.common.processlog.po.ProcessLog;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Order;

public class HisProcessLogManagerImpl extends BaseDao<HisProcessLog> implements HisProcessLogManager{
	
	public void saveToHis(List<ProcessLog> logs) {
		// Null or empty input returns before any save call.
		if (logs == null || logs.isEmpty()) {
			return;
		}
		
		List<HisProcessLog> hisLogs = new ArrayList<HisProcessLog>(logs.size());
		for (ProcessLog processLog : logs) {
			HisProcessLog hisLog = new HisProcessLog();
			// Each log gets a fresh HisProcessLog filled by clone, and all of them go to
			// savePatchAll in a single call.
			hisLog.clone(processLog);
			hisLogs.add(hisLog);
		}
		
		super.savePatchAll(hisLogs);
	}

	public List<ProcessLog> getLogsByProcessId(long processeId){
		// The one-argument form always requests the paged query.
		return getLogsByProcessId(processeId, true);
	}
	
	public List<ProcessLog> getLogsByProcessId(long processeId, boolean isPage) {
		DetachedCriteria criteria = DetachedCriteria.forClass(HisProcessLog.class).add(Expression.eq("processId", processeId));
		criteria.addOrder(Order.asc("actionTime"));

		List<HisProcessLog> temp = this.getAppLogs(criteria, isPage);
		List<ProcessLog> result = new ArrayList<ProcessLog>(temp.size());
		for (HisProcessLog hisProcessLog : temp) {
			result.add(hisProcessLog.toProcessLog());
		}
		
		return result;
	}

	/**
	 * Mirrors the live DAO's helper: isPage picks the one-argument executeCriteria, and otherwise
	 * the form given -1, -1 runs.
	 */
	private List<HisProcessLog> getAppLogs(DetachedCriteria criteria, boolean isPage) {

		List<HisProcessLog> resultList = null;
		if (isPage) {
			resultList = super.executeCriteria(criteria);
		} else {
			resultList = super.executeCriteria(criteria, -1, -1);
		}
		return resultList;
	}

	@Override
	public List<ProcessLog> getLogsByProcessId(final long processeId, FlipInfo fi) {
		String hql = "from HisProcessLog p where p.processId=:processId order by actionTime";
		// These rows are HisProcessLog entities; each is converted through toProcessLog before
		// returning.
		List temp = DBAgent.find(hql, new HashMap() {
			{
				put("processId", processeId);
			}
		}, fi);
		List<ProcessLog> result = new ArrayList<ProcessLog>(temp.size());
		for (Object row : temp) {
			result.add(((HisProcessLog) row).toProcessLog());
		}
		return result;
	}


}
