/*
 * Declares persistence for application log records: filtered queries that return logs, and a bulk
 * clear that takes the same filters except the user type.
 */
package com.rentedex.ctp.common.appLog.dao;

import com.rentedex.ctp.common.dao.CTPBaseHibernateDao;
import com.rentedex.ctp.common.po.applog.AppLog;

import java.util.Date;
import java.util.List;

public interface AppLogDAO extends CTPBaseHibernateDao<AppLog> {
	List<AppLog> queryAppLogs(Integer moduleId, Integer actionId, List<Long> actionUserIds,List<Long> departmentIds, List<Long> actionAccountIds,
                              Date beginDate, Date endDate,Boolean isPage);

	// 清空日志
	void clearAppLogs(Integer moduleId, Integer actionId, List<Long> actionUserId,List<Long> departmentId, List<Long> actionAccountId,
                      Date beginDate, Date endDate);

	/**
	 * Adds an actionUserType filter to the overload above; the shown implementation routes that
	 * overload here with it null.
	 */
	List<AppLog> queryAppLogs(Integer moduleId, Integer actionId, List<Long> actionUserIds,List<Long> departmentIds, List<Long> actionAccountIds,
                              Date beginDate, Date endDate, Integer actionUserType, Boolean isPage);
}
