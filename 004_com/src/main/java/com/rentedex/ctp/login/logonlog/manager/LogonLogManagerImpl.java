/*
 * Records each login as a LogonLog row, closes it at logout, and wraps LogonLogDao queries with
 * formatting and empty-result handling. save stamps the logon and logout time with the same moment
 * and zero online minutes. updateOnlineTime later writes the real logout time and minutes through
 * a bulk HQL update that only matches rows still in that state. listenEventUserLogout drives those
 * updates from logout events, using the login log id and login time held on each OnlineUser.
 */
package com.rentedex.ctp.login.logonlog.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.login.event.UserLogoutEvent;
import com.rentedex.ctp.login.logonlog.dao.LogonLogDao;
import com.rentedex.ctp.login.online.OnlineUser;
import com.rentedex.ctp.login.po.LogonLog;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.ListenEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogonLogManagerImpl
  implements LogonLogManager
{
  private static final Log logger = LogFactory.getLog(LogonLogManagerImpl.class);
  /**
   * Injected through the setter; saves and queries go through it, but updateOnlineTime writes
   * through DBAgent instead.
   */
  private LogonLogDao logonLogDao;

  public void setLogonLogDao(LogonLogDao logonLogDao)
  {
    this.logonLogDao = logonLogDao;
  }

  public LogonLog save(long accountId, long departmentId, long memberId, int logonType, String ipAddress)
  {
    return save(accountId, departmentId, memberId, logonType, ipAddress, new Date());
  }

  public LogonLog save(long accountId, long departmentId, long memberId, int logonType, String ipAddress, Date loginTimestamp)
  {
    LogonLog log = new LogonLog();
    log.setIdIfNew();
    log.setAccountId(accountId);
    log.setDepartmentId(departmentId);
    log.setMemberId(memberId);
    log.setLogonType(logonType);
    log.setIpAddress(ipAddress);

    Calendar calendar = Calendar.getInstance();
    calendar.setTime(loginTimestamp);

    // Calendar field 1 is YEAR, 2 is the zero-based MONTH and 5 is DAY_OF_MONTH, so a March login
    // gives month 2 + 1 = 3.
    int logonYear = calendar.get(1);
    int logonMonth = calendar.get(2) + 1;
    int logonDate = calendar.get(5);

    // Equal logon and logout times with zero minutes mark the record as still open, and
    // updateOnlineTime only matches rows in this state.
    log.setLogonTime(loginTimestamp);
    log.setLogoutTime(loginTimestamp);
    log.setOnlineTime(0);
    log.setLogonYear(logonYear);
    log.setLogonMonth(logonMonth);
    log.setLogonDate(logonDate);
    this.logonLogDao.save(log);
    return log;
  }

  public void updateOnlineTime(long logId, int logoutType, Date logonTime)
  {
    Date logoutTime = new Date();

    // Whole minutes, truncated: a session of 45 minutes 30 seconds stores 45.
    int onlineTime = (int)((logoutTime.getTime() - logonTime.getTime()) / 60000L);

    // The logonTime=logoutTime condition makes the update apply once, so a repeated logout for an
    // already closed record changes nothing.
    String hql = new StringBuilder().append("update ").append(LogonLog.class.getName()).append(" set logonTime=? ,logoutTime=?,onlineTime=?,logoutType=? where id=? and logonTime=logoutTime ").toString();

    Object[] values = { logonTime, logoutTime, Integer.valueOf(onlineTime), Integer.valueOf(logoutType), Long.valueOf(logId) };

    DBAgent.bulkUpdate(hql, values);
  }

  public long getTotalAccess(long accountId, Date startTime, Date endTime)
  {
    return this.logonLogDao.getTotalAccess(accountId, startTime, endTime);
  }

  public String getMaxAccessMonth(long accountId, Date startTime, Date endTime)
  {
    List resultList = this.logonLogDao.getMaxAccess(accountId, startTime, endTime);
    if ((resultList != null) && (resultList.size() > 0)) {
      // Joins the first two columns of the first DAO row with a dash; a null or empty result gives
      // an empty string.
      return ((Object[])resultList.get(0))[0] + "-" + ((Object[])(Object[])resultList.get(0))[1];
    }
    return "";
  }

  public List<String[]> getTotalOnlineTime(long accountId, Long[] users, Date startTime, Date endTime, int desc)
  {
    List resultList = this.logonLogDao.getOnlineTime(accountId, users, startTime, endTime, desc);
    return setTotalOnlineTime(resultList);
  }

  public List<String[]> getAllTotalOnlineTime(long accountId, Long[] users, Date startTime, Date endTime, int desc)
  {
    List resultList = this.logonLogDao.getAllOnlineTime(accountId, users, startTime, endTime, desc);
    return setTotalOnlineTime(resultList);
  }

  /**
   * Turns DAO rows of (key, total minutes as Long) into string pairs, so 135 minutes becomes 2 and
   * 15 in the hour/minute label format. A null input returns null, so callers must check for it.
   */
  private List<String[]> setTotalOnlineTime(List<Object[]> list)
  {
    List totalOnlineTime = null;
    if (list != null) {
      totalOnlineTime = new ArrayList();

      for (Object[] result : list) {
        long totalTime = ((Long)result[1]).longValue();
        long hours = totalTime / 60L;
        long minuts = totalTime % 60L;
        String[] arrays = new String[2];
        arrays[0] = String.valueOf(result[0]);
        arrays[1] = new StringBuilder().append(hours).append("小时").append(minuts).append("分").toString();
        totalOnlineTime.add(arrays);
      }
      return totalOnlineTime;
    }
    return totalOnlineTime;
  }

  public List<LogonLog> getDetail(long accountId, Long[] users, Date startTime, Date endTime, String ipAddress)
  {
    return getDetail(accountId, users, startTime, endTime, ipAddress, true);
  }

  public List<LogonLog> getDetail(long accountId, Long[] users, Date startTime, Date endTime, String ipAddress, boolean needPage)
  {
    // An empty IP string is passed to the DAO as null, and an empty result list is returned as
    // null, so callers see null when there are no rows.
    List<LogonLog> results = this.logonLogDao.getDetail(accountId, users, startTime, endTime, "".equals(ipAddress) ? null : ipAddress, Boolean.valueOf(needPage));
    if ((results != null) && (results.size() == 0)) {
      return null;
    }
    return results;
  }

  public List<LogonLog> getAllLogonLogs(Long[] users, Date startTime, Date endTime, String ipAddress)
    throws Exception
  {
    return this.logonLogDao.getAllLogonLogs(users, startTime, endTime, ipAddress);
  }

  public List<LogonLog> getDetailList(long user, Date startDate, Date endDate)
  {
    return this.logonLogDao.getDetailList(user, startDate, endDate);
  }

  public List<Object[]> getUnlog(long accountId, Date startTime, Date endTime)
  {
    return getUnlog(accountId, startTime, endTime, true);
  }

  public List<Object[]> getUnlog(long accountId, Date startTime, Date endTime, boolean needPage)
  {
    // Each row must have at least four columns. Column 0 holds the user id, parsed from its
    // trimmed text, so a non-numeric value throws NumberFormatException.
    List<Object[]> users = this.logonLogDao.getUnlogon(accountId, startTime, endTime, needPage);

    if ((users == null) || (users.size() == 0))
      return null;
    List userIds = new ArrayList(users.size());
    for (int i = 0; i < users.size(); i++) {
      Object object = ((Object[])(Object[])users.get(i))[0];
      if (object != null) {
        userIds.add(Long.valueOf(object.toString().trim()));
      }
    }

    Map map = new LinkedHashMap();
    // The id list is split with a size of 800, each part is queried on its own, and all the
    // results are merged into one map.
    for (List list : Strings.splitList(userIds, 800)) {
      map.putAll(this.logonLogDao.getMaxLogonTime((Long[])list.toArray(new Long[list.size()]), startTime, endTime, needPage));
    }

    List ulist = new ArrayList();
    Object[] ongs;
    // Only the first four columns are copied, with null shown as "-". Slot 4 gets the map value
    // looked up with the raw column 0 object, so it is null when the map's key type differs or the
    // map has no entry.
    for (Object[] ohjs : users)
    {
      ongs = new Object[ohjs.length + 1];
      ongs[0] = (ohjs[0] == null ? "-" : ohjs[0]);
      ongs[1] = (ohjs[1] == null ? "-" : ohjs[1]);
      ongs[2] = (ohjs[2] == null ? "-" : ohjs[2]);
      ongs[3] = (ohjs[3] == null ? "-" : ohjs[3]);
      ongs[4] = map.get(ohjs[0]);
      ulist.add(ongs);
    }
    return ulist;
  }

  public void clearLog(long accountId, int clearMonth)
  {
    Datetimes.addMonth(new Date(), clearMonth);
  }

  public void clearLogsBeforeDate(Date date)
  {
    this.logonLogDao.clearData(-1L, date);
  }

  /**
   * Runs for each published UserLogoutEvent; a Normal state maps to logout type 0 and any other
   * state maps to 1.
   */
  @ListenEvent(event=UserLogoutEvent.class)
  public void listenEventUserLogout(UserLogoutEvent event)
  {
    List<UserLogoutEvent.LogoutUser> users = event.getUsers();
    if (users.size() == 0) {
      return;
    }
    LogonLogManager m = (LogonLogManager)AppContext.getBean("logonLogManager");
    for (UserLogoutEvent.LogoutUser user : users) {
      int logoutType = UserLogoutEvent.StateEnum.Normal.equals(user.getState()) ? 0 : 1;
      OnlineUser ou = user.getUser();
      if (ou == null)
        continue;
      try {
        // Without a login log id or login time the record cannot be matched, so the user is only
        // logged as a warning.
        if ((ou.getLoginLogId() == null) || (ou.getLoginTime() == null)) {
          logger.warn(new StringBuilder().append(ou.getLoginLogId()).append(",").append(logoutType).append(",").append(ou.getLoginTime()).toString());
        }
        else
        {
          m.updateOnlineTime(ou.getLoginLogId().longValue(), logoutType, ou.getLoginTime());
        }
      }
      catch (Throwable e) {
        logger.error(new StringBuilder().append(e.getLocalizedMessage()).append(" ").append(m).append(",").append(user).append(",").append(ou).toString(), e);
      }
    }
  }
}
