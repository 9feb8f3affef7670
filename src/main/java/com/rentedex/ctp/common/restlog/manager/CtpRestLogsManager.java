package com.rentedex.ctp.common.restlog.manager;

import com.rentedex.ctp.common.po.restlog.CtpRestLogs;

import java.util.Date;
import java.util.List;
import java.util.Map;

/****
 * 用于对Rest接口调用日志的管理
 */
public abstract interface CtpRestLogsManager
{
	public abstract void insertLog(Map params);
	public abstract void insertLog(CtpRestLogs params);
	/**
	 * Returns logs within the given login-time bounds, newest first. A null bound leaves that side
	 * open.
	 */
	public abstract List<Object[]> getRestLogManager(long userid, Date startTime, Date endTime, boolean pageQuery);

	/**
	 * <p>
	 * Title: clearData
	 * </p>
	 * <p>
	 * Description: 清除数据
	 * </p>
	 * @param userId 用户ID
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @return 删除的记录数
	 */
	public int clearDataManager(long userId, Date startTime, Date endTime);
	
}
