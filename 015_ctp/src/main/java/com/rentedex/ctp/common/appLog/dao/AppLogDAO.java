package com.rentedex.ctp.common.appLog.dao;

import com.rentedex.ctp.common.dao.CTPBaseHibernateDao;
import com.rentedex.ctp.common.po.applog.AppLog;

import java.util.Date;
import java.util.List;

/**
 * 应用日志DAO接口
 * 
 */
public interface AppLogDAO extends CTPBaseHibernateDao<AppLog> {

	/**
	 * Null arguments and empty lists add no filter. isPage chooses between a paged result and
	 * every matching row, with the newest actionDate first.
	 */
	public List<AppLog> queryAppLogs(Integer moduleId,
			Integer actionId,
			List<Long> actionUserIds,
			List<Long> departmentIds,
			List<Long> actionAccountIds,
			Date beginDate,
			Date endDate,
			Boolean isPage);
	
	/**
	 * 根据查询条件清除日志		
	 * @param moduleId
	 * @param actionId
	 * @param actionUserId
	 * @param departmentId
	 * @param actionAccountId
	 * @param beginDate
	 * @param endDate
	 */
	public void clearAppLogs(Integer moduleId,
			Integer actionId,
			List<Long> actionUserId,
			List<Long> departmentId,
			List<Long> actionAccountId,
			Date beginDate,
			Date endDate);
}
