package com.rentedex.ctp.login.logonlog.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.login.online.OnlineUser;
import com.rentedex.ctp.login.po.LogonLog;

import java.util.Date;
import java.util.List;

/**
 * Stores and queries logon log records. Some methods are scoped by accountId and others by userId
 * or session id.
 */
public interface LogonLogManager {
	
	LogonLog createLog(OnlineUser.LoginInfo params);
	
	/**
	 * 获得异常登录
	 * 1,1小时内异常登录出的数据
	 * 2,1小时内生成的异常登录数据
	 * 3,之前的异常登录
	 * @param accountId 
	 * @return
	 */
	int optionExcptionData(Long accountId);
	
	/**
	 * The meaning of the type argument is not documented here.
	 */
	int optionExcptionLoginName(Long accountId,String loginName,int type);
	
	/**
	 * 登陆时创建日志
	 * 
	 * @param userId 用户ID
	 * @param ip 客户端IP
	 * @param state 状态 0=登陆失败，1=登陆成功
	 * @return 新创建的日志对象
	 */
	LogonLog createLog(long accountId, long userId, long startTime, int state, String ip);
	
	/**
	 * 登陆时创建日志
	 * 
	 * @param userId 用户ID
	 * @param ip 客户端IP
	 * @param state 状态 0=登陆失败，1=登陆成功
	 * @param loginDate 登录时间
	 * @return 新创建的日志对象
	 */
	LogonLog createLog(long accountId, long userId, long startTime, int state, String ip, Date loginDate);

	/**
	 * 合并前端发送的PC状态的日志
	 * 
	 * @param sessionId sessionId
	 * @param ip 客户端IP
	 * @param loginName 登录名称
	 */
	void mergePCR(String sessionId, String loginName, String ip);

	/**
	 * 用户注销后记录用户信息
	 * 
	 * @param sessionId sessionId
	 * @param ip 客户端IP
	 * @param loginName 登录名称
	 */
	void updateLogoutLog(String sessionId, String loginName, String ip);
	
	/**
	 * 考勤用，修改在线时长
	 * 
	 * @param accountId
	 * @param onlineTime
	 */
	void updateOnlineTime(long accountId, int onlineTime, Date menuOpenTime);
	
	/**
	 * 月活跃度查询 
	 * 
	 * @param accountId
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	long getTotalAccess(long accountId,Date startDate,Date endDate);
	
	LogonLog getLogById(long logId);

	/**
	 * Lookup by session id, which mergePCR, updateLogoutLog and updateOfflineReason also use to
	 * find the record.
	 */
	LogonLog getLogBySessionId(String sessionId);
	
	void updateOfflineReason(long accountId,String sessionId,String reason);
	
	/**
	 * 活跃度单位数查询
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	String getMaxAccessMonth(long accountId,Date startDate, Date endDate);
	
	/**
	 * 查询所有员工的在线时长，
	 * 
	 * @param accountId 单位ID
	 * @param memberIds 指定员工IDs
	 * @param startDate
	 * @param endDate
	 * @param order
	 */
	List<String[]> getTotalOnlineTime(long accountId, Long[] memberIds, Date startDate, Date endDate,int order);
	/**
	 * Takes the same arguments as getTotalOnlineTime.
	 */
	List<String[]> getAllTotalOnlineTime(long accountId, Long[] memberIds, Date startDate, Date endDate,int order);

	/**
	 * .查询全部登录日志
	 *  .只可管理Account类型，且可查看组织模型选定部门的人员的日志
	 * @param accountId 
	 * @param memberIds 指定人员查询的人员的部门的Id
	 * @param loginName 登录名 用于搜索条件
	 * @return
	 */
	List<LogonLog> getDetail(long accountId, Long[] memberIds, Date startDate, Date endDate,String loginName);
	
	/**
	 * The getDetail overloads add the isMultiapp, type and assistType filters one by one. type and
	 * assistType are boxed Integers.
	 */
	List<LogonLog> getDetail(long accountId, Long[] memberIds, Date startDate, Date endDate,String loginName,boolean isMultiapp);
	
	List<LogonLog> getDetail(long accountId, Long[] memberIds, Date startDate, Date endDate,String loginName,Integer type, boolean isMultiapp);
	
	List<LogonLog> getDetail(long accountId, Long[] memberIds, Date startDate, Date endDate,String loginName,Integer type, boolean isMultiapp,Integer assistType);

	List<LogonLog> getDetailList(long userId, Date startDate, Date endDate);
	
	/**
	 * Takes an account id, whereas getFirstLogonLog takes a user id.
	 */
	LogonLog getLastLogonLog(long accountId);

	/**
	 * 添加获取sso单点登录上次登录时间
	 * @param userId
	 * @return
	 */
	LogonLog getFirstLogonLog(Long userId);
	
	/**
	 * 取得用户登录时间，最近一次用于登录的时间， 根据此时间，能够得到离职用户最后登录时间
	 * 
	 * @param userId
	 * @return
	 */
	LogonLog getFirstLogonLog(Long userId,Date startDate,Date endDate);
	
	/**
	 * Like getFirstLogonLog with a date range, but for the last logout.
	 */
	LogonLog getLastLogoutLog(Long userId,Date startDate,Date endDate);
	
	/**
	 * The two time queries below may throw BusinessException, unlike the LogonLog lookups.
	 */
	Date getEarliestLogonTime(Long userId,Date startDate,Date endDate) throws BusinessException;

	Date getLatestLogoutTime(Long userId,Date startDate,Date endDate) throws BusinessException;
	
	
	/**
	 * 没有登陆日志
	 * @return
	 */
	List<Object[]> getUnlog(long accountId, String loginName, Date startDate,Date endDate);
	/**
	 * Adds the isInternal flag to the getUnlog query.
	 */
	List<Object[]> getUnlog(long accountId, String loginName, Date startDate,Date endDate,boolean isInternal);

	/**
	 * 清理日志
	 * @param accountId
	 * @param days
	 */
	void clearLog(long accountId,int days);
	
	/**
	 * Declared to throw the general Exception, so callers must handle checked exceptions.
	 */
	List<LogonLog> getAllLogonLogs(Long[] departmentIds, Date startDate,Date endDate,String loginName) throws Exception;
	
	/**
	 * 清理生命周期，传入伪 startDate
	 * @param date
	 * @throws Exception 
	 */
	void clearLogsBeforeDate(Date date) throws Exception;
	
	/**
	 * 增，设置单位的日志存活时间
	 * @param accountId
	 * @param date
	 * @param month
	 * @throws Exception 
	 */
	void clearLogsBeforeDate(Long accountId, Date date, Integer month) throws Exception;
	
	/**
	 * 更新登录日志中得坐标信息
	 * @param clientIp
	 * @param lng
	 * @param lat
	 */
	void updateLngLat(long accountId,String clientIp, Double lng , Double lat);
	
	List<LogonLog> findMemberLogonLog(Long memberId, Date startDate,
			Date endDate) throws BusinessException;

	List<LogonLog> findDepartmentLogonLog(Long departmentId,
			Date startDate, Date endDate) throws BusinessException;
	
	/**
	 * Member ids here are a List of Integer, while the other methods use Long ids.
	 */
	List<Object[]> getOnlineTimeAndTimes(Long orgAccountId, Date startDate,
			Date endDate, List<Integer> memberId);
	
	
	/**
	 * days is the only argument, so the call is not limited to one account.
	 */
	void closeStaticAccount(int days) throws BusinessException;
	
	/**
	 * 考勤用，修改在线时长
	 * 
	 * @param accountId
	 * @param onlineTime
	 * @param nowTime
	 */
	void updateOnlineTimeByTask(long accountId, int onlineTime, Date nowTime);
	
}
