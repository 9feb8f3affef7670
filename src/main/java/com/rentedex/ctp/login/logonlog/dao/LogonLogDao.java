package com.rentedex.ctp.login.logonlog.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.login.po.LogonLog;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Data access for login records. In the implementation, an accountId of -1 means "all accounts",
 * and any nullable date or user filter that is left null is dropped from the query.
 */
public interface LogonLogDao {
    /**
     * 删除登录记录
     *
     * @param id
     */
    void deleteById(long id);

	/**
	 * 保存登录记录
     *
	 * @param log
	 */
	void save(LogonLog log);

	/**
	 * 批量保存登录记录
     *
	 * @param logs
	 */
	void saveAll(List<LogonLog> logs);

	/**
	 * 保存退出时的相关信息
     *
	 * @param logId
	 *            日志Id
	 * @param logoutTime
	 *            退出时间
	 * @param onlineTime
	 *            在线时长
	 * @param logoutType
	 *            退出方式
	 */
	public void updateOnlineTime(long logId, Date logoutTime, int onlineTime, int logoutType);

	/**
	 * 保存城市、经纬度信息
     *
	 * @param logId
	 * @param city
	 * @param x
	 * @param y
	 */
	public void updateLngLat(long logId, String city, Double x, Double y);

	/**
	 * 总访问量
     *
	 * @param accountId
	 *            单位Id
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @return 总访问量
	 */
	public long getTotalAccess(long accountId, Date startTime, Date endTime);

	/**
	 * 时间段内有访问的年月
     *
	 * @param accountId
	 *            单位Id
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @return 年、月列表
	 */
	public List<Object[]> getMaxAccess(long accountId, Date startTime, Date endTime);

	/**
	 * 获取在线时长
     *
	 * @param accountId
	 *            单位Id
	 * @param users
	 *            人员id
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param desc
	 *            排序
	 * @return
	 */
	public List<Object[]> getOnlineTime(final long accountId, final Long[] users, final Date startTime,
			final Date endTime, final int desc);

	/**
	 * Same aggregation as getOnlineTime, but returns every row without paging and leaves the
	 * Pagination row count untouched. A desc of 0 sorts by total online time descending; any other
	 * value sorts ascending.
	 */
	public List<Object[]> getAllOnlineTime(final long accountId, final Long[] users, final Date startTime,
			final Date endTime, final int desc);

	/**
	 * 登录详细列表
     *
	 * @param accountId
	 *            单位Id
	 * @param users
	 *            人员id
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param ipAddress
	 *            IP地址
	 * @param needPage
	 *            是否需要分页
	 * @return 返回对象集合
	 */
	public List<LogonLog> getDetail(long accountId, final Long[] users, final Date startTime, final Date endTime,
			final String ipAddress, final boolean needPage);

	/**
	 * Unlike getDetail, this method has no account filter and no row cap. The IP address must
	 * match exactly, and a blank IP address is ignored.
	 */
	public List<LogonLog> getAllLogonLogs(final Long[] users, final Date startTime, final Date endTime,final String ipAddress);


	/**
	 * 登录详细列表
     *
	 * @param userId
	 *            用户
	 * @param startDate
	 *            开始日期
	 * @param endDate
	 *            结束日期
	 * @return
	 */
	public List<LogonLog> getDetailList(long userId, Date startDate, Date endDate);

	/**
	 * 通过用户id获取最后一次登录的日志
     *
	 * @param userId
	 * @return
	 */
	public LogonLog getLastLogonLog(long userId);

	/**
	 * 通过用户id获取第一次登录的日志，userId为空时的到全部用户的第一次登录
	 *
	 * @param userId
	 * @return
	 */
	public LogonLog getFirstLogonLog(Long userId);

	/**
	 * 获取未登录人数、人员
     *
	 * @param accountId
	 *            单位Id
	 * @param state
	 *            人员状态
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param flag
	 *            为false时返回null
	 * @return
	 */
	public List<Object[]> getUnlogon(long accountId, String state, Date startTime, Date endTime, boolean flag);

	/**
	 * 获得人员最后登录时间
     *
	 * @param users
	 *            人员id
	 * @param startTime
	 *            开始日期
	 * @param endTime
	 *            结束日期
	 * @param flag
	 *            true只查询指定人员，false查询全部人员
	 * @return
	 */
	public Map getMaxLogonTime(Long[] users, Date startTime, Date endTime, boolean flag);

	/**
     * 清除指定日期及之前的登录记录
     * @return
     */
    public int     clearData(long accountId,Date clearDate);

    /**
       * 获取人员 开始时间/结束时间 的登陆记录
     *
       * @param memberId 人员id
       * @param startDate 开始时间
       * @param endDate 结束时间
       * @return
       * @throws BusinessException
       */
    List<LogonLog> findMemberLogonLog(Long memberId, Date startDate, Date endDate) throws BusinessException;

    /**
     * 获取部门 开始时间/结束时间 的登陆记录
     *
     * @param departmentId 部门id
     * @param startDate  开始时间
     * @param endDate 结束时间
     * @return
     * @throws BusinessException
     */
    List<LogonLog> findDepartmentLogonLog(Long departmentId, Date startDate, Date endDate) throws BusinessException;

}
