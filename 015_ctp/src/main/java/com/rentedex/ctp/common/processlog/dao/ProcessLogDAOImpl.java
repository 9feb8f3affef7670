/*
 * Runs Hibernate queries over ProcessLog. The two methods that take a boolean paging flag build a
 * criteria filtered by id and ordered by ascending actionTime, then pass it to getAppLogs. The
 * FlipInfo variant runs named-parameter HQL through DBAgent instead, and the latest-log lookup
 * uses HQL with a max subquery.
 */
package com.rentedex.ctp.common.processlog.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.po.processlog.ProcessLog;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.HashMap;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Order;

public class ProcessLogDAOImpl extends BaseHibernateDao<ProcessLog> implements ProcessLogDAO {

	public List<ProcessLog> getAppLogsByProcessId(long processId , boolean isPage) {
		DetachedCriteria criteria = DetachedCriteria.forClass(ProcessLog.class)
				.add(Expression.eq("processId", processId));
		criteria.addOrder(Order.asc("actionTime"));
		return getAppLogs(criteria , isPage);
	}

	public List<ProcessLog> getLogsByActivityId(long activityId , boolean isPage) {
		DetachedCriteria criteria = DetachedCriteria.forClass(ProcessLog.class)
				.add(Expression.eq("activityId", activityId));
		criteria.addOrder(Order.asc("actionTime"));
		return getAppLogs(criteria , isPage);
	}

	/**
	 * Shared executor for the criteria queries; isPage only chooses which executeCriteria overload
	 * runs.
	 */
	private List<ProcessLog> getAppLogs(DetachedCriteria criteria , boolean isPage) {
	    List<ProcessLog> resultList;
	    if (isPage) {
            resultList = super.executeCriteria(criteria);
        } else {
            // The overload taking -1, -1 is the one used when isPage is false.
            resultList = super.executeCriteria(criteria, -1, -1);
        }
		return resultList;
	}

	@Override
	public void deleteByProcessId(long processId) {
		// Deletes every ProcessLog whose processId matches, given as a single property/value pair.
		this.delete(ProcessLog.class, new Object[][]{{"processId", processId}});
	}

	@Override
    public ProcessLog getProcessLogByProcessIdMaxTime(Long processId) {
		// processId is bound to both placeholders. Several logs sharing the latest actionTime all
		// match, and the first one returned is kept.
		String hql = "from ProcessLog as p where p.processId=? and p.actionTime=(select max(vp.actionTime) from ProcessLog as vp where vp.processId=?)";
		List<ProcessLog> processLogList = this.find(hql, new Object[]{processId, processId});
		// Returns null when the process has no logs.
		if (processLogList != null && processLogList.size() > 0) {
			return processLogList.get(0);
		}
        return null;
    }

	@Override
	public void update(ProcessLog processLog) {
		super.update(processLog);
	}


	@Override
	public List<ProcessLog> getAppLogsByProcessId(final long processId, FlipInfo fi) {
		String hql = "from ProcessLog p where p.processId=:processId order by actionTime";
		// The anonymous HashMap subclass binds :processId; it can read processId because the
		// parameter is final.
		return DBAgent.find(hql, new HashMap(){{
			put("processId", processId);
		}}, fi);
	}
}
