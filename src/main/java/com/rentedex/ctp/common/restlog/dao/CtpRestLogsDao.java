package com.rentedex.ctp.common.restlog.dao;

import com.rentedex.ctp.common.dao.CTPBaseHibernateDao;
import com.rentedex.ctp.common.po.restlog.CtpRestLogs;

import java.util.Date;
import java.util.List;

/**
 * 此类用于对CtpRestLogs表的相关操作
 */
public abstract interface CtpRestLogsDao extends CTPBaseHibernateDao<CtpRestLogs>
{
	//插入rest接口调用后的日志
	public abstract void insertLog();

	//查询用户日志
	public abstract List<Object[]> getRestLog(long userid, Date startTime, Date endTime, boolean pageQuery);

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
	public int clearData(long userId, Date startTime, Date endTime);

}
