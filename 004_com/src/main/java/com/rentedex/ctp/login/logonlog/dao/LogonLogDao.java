package com.rentedex.ctp.login.logonlog.dao;

import com.rentedex.ctp.login.po.LogonLog;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Data access for login log records. The implementation returns an empty map rather than null from
 * getMaxLogonTime.
 */
public interface LogonLogDao {

	public void deleteById(long id);
	/**
	 * 保存登录日志
	 * @param logonLog
	 */
	public void save(LogonLog logonLog);
	/**
	 * 更新登出时间
	 * @param logId  id
	 * @param logoutTime
	 * @param onlineTime
	 * @param logoutType
	 */
	public void updateOnlineTime(long logId, Date logoutTime, int onlineTime,
			int logoutType);
	/**
	 * 获取访问总次数
	 * @param accountId
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public long getTotalAccess(long accountId, Date startTime, Date endTime);
	/**
	 * 获取时间段内有访问记录的年月
	 * @param accountId
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public List<Object[]> getMaxAccess(long accountId, Date startTime, Date endTime);
	/**
	 * 获取在线时长列表
	 * @param accountId
	 * @param users
	 * @param startTime
	 * @param endTime
	 * @param isAscOrder
	 * @return
	 */
	public List<Object[]> getOnlineTime(long accountId,Long[] users,Date startTime, Date endTime,int isAscOrder);
	/**
	 * Same rows as getOnlineTime, but the implementation returns all of them with no paging and
	 * does not update the pager row count.
	 */
	public List<Object[]> getAllOnlineTime(long accountId,Long[] users,Date startTime, Date endTime,int isAscOrder);
	/**
	 * 获取详细的登录记录(按有权限用户读取数据的,不是全部数据)
	 * @param accountId
	 * @param users
	 * @param startTime
	 * @param endTime
	 */
	public List<LogonLog> getDetail(long accountId,Long[] users,Date startTime, Date endTime,String ipAddress,boolean needPager);
	/**
	 * 获取详细的登录记录(读取所有数据,不进行数据权限控制)
	 * @param users
	 * @param startTime
	 * @param endTime
	 * @param ipAddress
	 * @return
	 */
	public List<LogonLog> getAllLogonLogs(Long[] users,Date startTime, Date endTime,String ipAddress);
	/***
	 * 获取人员的登录日志
	 * @param memberId
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public List<LogonLog> getDetailList(long memberId,Date startDate,Date endDate);
		
	/**
	 * The implementation returns null unless isGroupVer is true.
	 */
	public List<Object[]> getUnlogon(long accountId, Date startTime, Date endTime,boolean isGroupVer);
	
	/**
	 * Returns a map from member id to that member's latest logon time. The map is empty, never
	 * null, when nothing matches.
	 */
	public Map getMaxLogonTime(Long[] users,Date startTime, Date endTime,boolean isGroupVer);
	/**清除指定日期之前的日志
	 * @param accountId
	 * @param clearDate
	 * @return
	 */
	public int clearData(long accountId,Date clearDate);
}
