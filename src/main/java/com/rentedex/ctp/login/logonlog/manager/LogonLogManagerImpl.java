/*
 * Records user logons and logouts in a logon log table and answers statistics queries over it.
 * Writes are not done inline: createLog, updateLngLat and the logout event listener each pass an
 * object to addTask of the asynchronous batch base class. The doBatch override here sorts each
 * list it is handed by kind: a LogonLog with a member id is inserted through the DAO, a LogonLog
 * without one updates city and coordinates, and an Object[] of id, logout type and logon time
 * updates logout time and online minutes. Read methods delegate to LogonLogDao, and some reshape
 * the rows into display strings or merged arrays. Many interface methods only throw
 * UnsupportedOperationException.
 */
package com.rentedex.ctp.login.logonlog.manager;

import com.rentedex.cdp.RequestTracker;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.task.AsynchronousBatchTask;
import com.rentedex.ctp.common.web.util.WebUtil;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.login.event.UserLogoutEvent;
import com.rentedex.ctp.login.logonlog.dao.LogonLogDao;
import com.rentedex.ctp.login.online.LoginInfoUtil;
import com.rentedex.ctp.login.online.OnlineUser;
import com.rentedex.ctp.login.po.LogonLog;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.ListenEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Runs in the BASE data source. Object is the batch element type because two shapes of task share
 * one queue: LogonLog entities and Object[] logout records.
 */
@ProcessInDataSource(name = DataSourceName.BASE)
public class LogonLogManagerImpl extends AsynchronousBatchTask<Object> implements LogonLogManager {
    private static final Log logger = CtpLogFactory.getLog(LogonLogManagerImpl.class);

    /**
     * Injected through the setter below. It must be set before any query method runs or any batch
     * that holds new logons is saved.
     */
    private LogonLogDao logonLogDao;

    public void setLogonLogDao(LogonLogDao logonLogDao) {
        this.logonLogDao = logonLogDao;
    }

    public LogonLog createLog(long accountId, long departmentId, long memberId, int logonType, String ipAddress) {

        return this.createLog(accountId, departmentId, memberId, logonType, ipAddress, new Date());
    }

    @Override
    public LogonLog createLog(long accountId, long departmentId, long memberId, int logonType, String ipAddress, Date loginTimestamp) {

        LogonLog log = new LogonLog();

        User u = AppContext.getCurrentUser();
        if (u != null && u.getLoginLogId() != null)
            log.setId(u.getLoginLogId());
        else
            log.setIdIfNew();

        log.setAccountId(accountId);
        log.setDepartmentId(departmentId);
        log.setMemberId(memberId);
        log.setLogonType(logonType);
        log.setIpAddress(ipAddress);

        // Splits the timestamp with the JVM default time zone. Calendar.MONTH is zero-based, so a
        // March login reads 2 and is stored as 3.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(loginTimestamp);
        int logonYear = calendar.get(Calendar.YEAR);
        int logonMonth = calendar.get(Calendar.MONTH) + 1;
        int logonDate = calendar.get(Calendar.DAY_OF_MONTH);

        log.setLogonTime(loginTimestamp);
        // Logout time starts equal to logon time and online time at zero. A row that never gets a
        // logout update therefore shows a zero-length session.
        log.setLogoutTime(loginTimestamp);
        log.setOnlineTime(0);
        log.setLogonYear(logonYear);
        log.setLogonMonth(logonMonth);
        log.setLogonDate(logonDate);

        // memberId is a primitive long here, so the queued log always has a non-null member id and
        // doBatch routes it to the insert list.
        super.addTask(log);

        RequestTracker.trackUserAgent(WebUtil.getRequest(), log.getId());

        return log;

    }

    public String getABThreadName() {
        return "LoginLog";
    }

    /**
     * Splits one batch into three lists. Inserts run first, then logout updates, then location
     * updates. Any element that is not a LogonLog is cast to Object[], so other task types would
     * fail with ClassCastException.
     */
    protected void doBatch(List<Object> logs) {
        List<LogonLog> loginLogs = new ArrayList<LogonLog>(20);
        List<LogonLog> loginLogsUpdateCity = new ArrayList<LogonLog>(20);
        List<Object[]> logoutLogs = new ArrayList<Object[]>(20);

        for (Object object : logs) {
            if (object instanceof LogonLog) {
                LogonLog logonLog = (LogonLog) object;
                // A null member id marks a location-only task from updateLngLat, which sets just
                // id, city and coordinates.
                if(null == logonLog.getMemberId()) {
                    loginLogsUpdateCity.add(logonLog);
                } else {
                    loginLogs.add((LogonLog) object);
                }
            }
            else {
                logoutLogs.add((Object[]) object);
            }
        }

        if (!loginLogs.isEmpty()) {
            logonLogDao.saveAll(loginLogs);
        }
        if (!logoutLogs.isEmpty()) {
            updateOnlineTime(logoutLogs);
        }
        if (!loginLogsUpdateCity.isEmpty()){
            updateLoginLocation(loginLogsUpdateCity);
        }
    }

    /**
     * Sends all location updates as one JDBC batch, with parameters in placeholder order: city, x,
     * y, id. Any exception is logged and swallowed, so the whole batch of updates is dropped
     * without reaching the caller. The agent is closed in finally on every path.
     */
    private void updateLoginLocation(List<LogonLog> loginLogsUpdateCity) {
        String sql = "update logon_log set city=?,x=?,y=? where id=?";
        JDBCAgent jdbcAgent = new JDBCAgent(true);

        try {
            jdbcAgent.batch1Prepare(sql);
            for (LogonLog logonLog : loginLogsUpdateCity) {
                List<Object> params = new ArrayList<Object>(4);
                params.add(logonLog.getCity());
                params.add(logonLog.getX());
                params.add(logonLog.getY());
                params.add(logonLog.getId());
                jdbcAgent.batch2Add(params);
            }
            jdbcAgent.batch3Execute();
        } catch (Exception e) {
            logger.error("", e);
        } finally {
            jdbcAgent.close();
        }
    }

    @Override
    public void updateLngLat(long logId, String city, Double x, Double y) {
        LogonLog log = new LogonLog();
        log.setCity(city);
        log.setX(x);
        log.setY(y);
        log.setId(logId);
        super.addTask(log);
    }

    public void updateOnlineTimeByTask(long accountId, int onlineTime, Date nowTime) {
        throw new UnsupportedOperationException("updateOnlineTimeByTask");
    }

    /**
     * Updates one row synchronously with HQL. Online minutes use integer division, so the value is
     * truncated. For example, a logon at 10:00:00 and a logout at 10:02:59 differ by 179000 ms,
     * which gives 2. This variant also rewrites logonTime with the value passed in.
     */
    public void updateOnlineTime(long logId, int logoutType, Date logonTime) {
        Date logoutTime = new Date();
        int onlineTime = (int) ((logoutTime.getTime() - logonTime.getTime()) / (60 * 1000));

        String hql = "update " + LogonLog.class.getName() + " set logonTime=? ,logoutTime=?,onlineTime=?,logoutType=? where id=?";
        Object[] values = new Object[]{logonTime, logoutTime, onlineTime, logoutType, logId};

        DBAgent.bulkUpdate(hql, values);
    }

    // logoutLog[0] = id
    // logoutLog[1] = logoutType
    // logoutLog[2] = logonTime
    private void updateOnlineTime(List<Object[]> updateObject) {
        String sql = "update logon_log set logout_time=?,online_time=?,logout_type=? where id=?";
        JDBCAgent jdbcAgent = new JDBCAgent(true);

        try {
            jdbcAgent.batch1Prepare(sql);
            for (Object[] objects : updateObject) {
                // Throws ClassCastException if slot 2 is not a Date. The listener only queues
                // entries whose login time is non-null.
                Date logonTime = (Date)objects[2];

                Date logoutTime = new Date();
                int onlineTime = (int) ((logoutTime.getTime() - logonTime.getTime()) / (60 * 1000));

                List<Object> params = new ArrayList<Object>(4);
                params.add(logoutTime);
                params.add(onlineTime);
                // The row is reordered to match the placeholders: slot 1 is the logout type and
                // slot 0 is the id for the where clause.
                params.add(objects[1]);
                params.add(objects[0]);
                jdbcAgent.batch2Add(params);
            }
            jdbcAgent.batch3Execute();
        } catch (Exception e) {
            logger.error("", e);
        } finally {
            jdbcAgent.close();
        }
    }

    @Override
    public long getTotalAccess(long accountId, Date startTime, Date endTime) {
        return logonLogDao.getTotalAccess(accountId, startTime, endTime);
    }

    @Override
    public String getMaxAccessMonth(long accountId, Date startTime, Date endTime) {
        // Uses only the first row the DAO returns and joins its first two columns with a hyphen.
        // It returns an empty string, not null, when there are no rows.
        List<Object[]> results = logonLogDao.getMaxAccess(accountId, startTime, endTime);

        if (results != null && results.size() > 0) {
            return results.get(0)[0] + "-" + results.get(0)[1];
        }

        return "";
    }

    @Override
    public List<String[]> getTotalOnlineTime(long accountId, Long[] users, Date startTime, Date endTime, int desc) {

        List<Object[]> results = logonLogDao.getOnlineTime(accountId, users, startTime, endTime, desc);

        return  setTotalOnlineTime(results);

    }

    @Override
    public List<String[]> getAllTotalOnlineTime(long accountId, Long[] users, Date startTime, Date endTime, int desc) {

        List<Object[]> results = logonLogDao.getAllOnlineTime(accountId, users, startTime, endTime, desc);

        return  setTotalOnlineTime(results);

    }

    /**
     * Expects column 1 to be a Long count of minutes, and the cast fails otherwise. Each row turns
     * into its column 0 as text plus an hours-and-minutes string. For example, 135 minutes gives 2
     * hours and 15 minutes. A null input list gives null, while an empty list gives an empty list.
     */
    private List<String[]> setTotalOnlineTime(List<Object[]> list){

        List<String[]> totalOnlineTime = null;

        if (list != null) {
            totalOnlineTime = new ArrayList<String[]>();

            for (Object[] result : list) {
                long totalTime = (Long) result[1];
                long hours = totalTime / 60;
                long minuts = totalTime % 60;

                String[] arrays = new String[] { String.valueOf(result[0]), hours + "小时" + minuts + "分" };
                totalOnlineTime.add(arrays);
            }
        }

        return totalOnlineTime;


    }

    @Override
    public List<LogonLog> getDetail(long accountId, Long[] users, Date startTime, Date endTime, String ipAddress) {
        return getDetail(accountId, users, startTime, endTime, ipAddress, true);
    }

    @Override
    public List<LogonLog> getDetail(long accountId, Long[] users, Date startTime, Date endTime, String ipAddress, boolean needPage) {

        // An empty IP string becomes null before the DAO call. An empty result list is returned as
        // null, so callers must check for null rather than emptiness.
        List<LogonLog> results = logonLogDao.getDetail(accountId, users, startTime, endTime, "".equals(ipAddress) ? null : ipAddress, needPage);

        if (results != null && results.size() == 0) {
            return null;
        }

        return results;
    }

    /**
     * 获取所有的用户,并传入条件
     *
     * @param startTime
     * @param endTime
     * @param ipAddress
     * @return
     */
    @Override
    public List<LogonLog> getAllLogonLogs(Long[] users, Date startTime, Date endTime, String ipAddress) throws Exception {

        return this.logonLogDao.getAllLogonLogs(users, startTime, endTime, ipAddress);
    }

    @Override
    public List<LogonLog> getDetailList(long user, Date startDate, Date endDate) {

        return logonLogDao.getDetailList(user, startDate, endDate);
    }

    /**
     * 获取用户最后一次登录的日志
     * 
     * @param userId
     *            用户ID
     * @return
     */
    public LogonLog getLastLogonLog(long userId) {
        return this.logonLogDao.getLastLogonLog(userId);
    }

    public LogonLog getFirstLogonLog(Long userId) {
        return this.logonLogDao.getFirstLogonLog(userId);
    }

    @Override
    public List<Object[]> getUnlog(long accountId, String state, Date startTime, Date endTime) {

        return getUnlog(accountId, state, startTime, endTime, true);
    }

    @Override
    public List<Object[]> getUnlog(long accountId, String state, Date startTime, Date endTime, boolean needPage) {

        // Column 0 of each row is treated as the user id. Null ids are skipped when building the
        // lookup list, and the others are parsed as Long after trimming, so a non-numeric value
        // throws NumberFormatException.
        List<Object[]> users = logonLogDao.getUnlogon(accountId, state, startTime, endTime, needPage);

        if (users != null && users.size() != 0) {
            List<Long> userIds = new ArrayList<Long>(users.size());
            for (int i = 0; i < users.size(); i++) {
                Object object =  users.get(i)[0];
                if (object != null) {
                    userIds.add(Long.valueOf(object.toString().trim()));
                }
            }
            // 分批查询，每批最多800个用户ID
            Map map = new LinkedHashMap();
            // Each chunk's result map is merged into one LinkedHashMap. If an id appeared in two
            // chunks, the later chunk's value would win.
            List<Long>[] subLists = Strings.splitList(userIds, 800);
            for (List<Long> subList : subLists) {
                map.putAll(logonLogDao.getMaxLogonTime(subList.toArray(new Long[subList.size()]), startTime, endTime, needPage));
            }

            List<Object[]> ulist = new ArrayList<Object[]>();
            // Each output row copies the first four columns, putting "-" in place of null, and
            // appends the value looked up by the row's original column 0. That slot is null when
            // the lookup map has no entry for it. Rows must have at least four columns.
            for (Object[] ohjs : users) {
                Object[] ongs = new Object[ohjs.length + 1];
                ongs[0] = ohjs[0] == null ? "-" : ohjs[0];
                ongs[1] = ohjs[1] == null ? "-" : ohjs[1];
                ongs[2] = ohjs[2] == null ? "-" : ohjs[2];
                ongs[3] = ohjs[3] == null ? "-" : ohjs[3];
                ongs[4] = map.get(ohjs[0]);
                ulist.add(ongs);
            }

            return ulist;
        }

        // Returns null, not an empty list, when the DAO finds no users.
        return null;
    }

    @Override
    public void clearLog(long accountId, int clearMonth) {

        Date date = Datetimes.addMonth(new Date(), clearMonth);

    }

    @Override
    public void clearLogsBeforeDate(Date date) {
        // Passes -1 as the account argument of clearData, so the cutoff date is the only filter
        // this method supplies.
        logonLogDao.clearData(-1L, date);
    }

    @ListenEvent(event = UserLogoutEvent.class)
    public void listenEventUserLogout(UserLogoutEvent event) {
        List<UserLogoutEvent.LogoutUser> users = event.getUsers();
        if (users.size() == 0)
            return;
        for (UserLogoutEvent.LogoutUser lu : users) {
            int logoutType = Constants.LoginOfflineOperation.normal.equals(lu.getState()) ? 0 : 1;

            OnlineUser ou = lu.getUser();
            if (ou == null) {
                continue;
            }

            // Throwable is caught per user, so a failure while reading one user's login infos is
            // logged and the loop continues with the next user.
            try {
                Map<Constants.login_sign, OnlineUser.LoginInfo> infos = LoginInfoUtil.getLoginInfos(ou.getLoginInfoMap());
                if (null != infos) {
                    for (OnlineUser.LoginInfo info: infos.values()) {
                        if(info.getLoginLogId() != null && info.getLoginTime() != null){
                            super.addTask(new Object[] { info.getLoginLogId(), logoutType, info.getLoginTime() });
                        }
                    }
                } else {
                    continue;
                }
            } catch (Throwable e) {
                logger.error(e.getLocalizedMessage() + "," + lu + "," + ou, e);
            }
        }
    }

    public List<LogonLog> findMemberLogonLog(Long memberId,Date startDate,Date endDate) throws BusinessException{
        return logonLogDao.findMemberLogonLog(memberId, startDate, endDate);
    }
    
    public List<LogonLog> findDepartmentLogonLog(Long departmentId,Date startDate,Date endDate) throws BusinessException {
        return logonLogDao.findDepartmentLogonLog(departmentId, startDate, endDate);
    }

    /**
     * This overload and the remaining methods below throw UnsupportedOperationException, so
     * callers reaching them through LogonLogManager get a runtime failure rather than a result.
     */
    public LogonLog createLog(com.rentedex.ctp.login.online.OnlineUser.LoginInfo params) {
        throw new UnsupportedOperationException("createLog");
    }

    public int optionExcptionData(Long accountId) {
        throw new UnsupportedOperationException("optionExcptionData");
    }

    public int optionExcptionLoginName(Long accountId, String loginName, int type) {
        throw new UnsupportedOperationException("optionExcptionLoginName");
    }

    public void mergePCR(String sessionId, String loginName, String ip) {
        throw new UnsupportedOperationException("mergePCR");
    }

    public void updateLogoutLog(String sessionId, String loginName, String ip) {
        throw new UnsupportedOperationException("updateLogoutLog");
    }

    public LogonLog getLogById(long logId) {
        throw new UnsupportedOperationException("getLogById");
    }

    public LogonLog getLogBySessionId(String sessionId) {
        throw new UnsupportedOperationException("getLogBySessionId");
    }

    public void updateOfflineReason(long accountId, String sessionId, String reason) {
        throw new UnsupportedOperationException("updateOfflineReason");
    }

    /**
     * Both extended getDetail overloads throw. Only the five- and six-argument forms above query
     * the DAO.
     */
    public List<LogonLog> getDetail(long accountId, Long[] memberIds, Date startDate, Date endDate, String loginName, Integer type, boolean isMultiapp) {
        throw new UnsupportedOperationException("getDetail");
    }

    public List<LogonLog> getDetail(long accountId, Long[] memberIds, Date startDate, Date endDate, String loginName, Integer type, boolean isMultiapp, Integer assistType) {
        throw new UnsupportedOperationException("getDetail");
    }

    public LogonLog getFirstLogonLog(Long userId, Date startDate, Date endDate) {
        throw new UnsupportedOperationException("getFirstLogonLog");
    }

    public LogonLog getLastLogoutLog(Long userId, Date startDate, Date endDate) {
        throw new UnsupportedOperationException("getLastLogoutLog");
    }

    public Date getEarliestLogonTime(Long userId, Date startDate, Date endDate) {
        throw new UnsupportedOperationException("getEarliestLogonTime");
    }

    public Date getLatestLogoutTime(Long userId, Date startDate, Date endDate) {
        throw new UnsupportedOperationException("getLatestLogoutTime");
    }

    /**
     * This three-argument form throws, while clearLogsBeforeDate(Date) above does delete through
     * the DAO.
     */
    public void clearLogsBeforeDate(Long accountId, Date date, Integer month) {
        throw new UnsupportedOperationException("clearLogsBeforeDate");
    }

    public List<Object[]> getOnlineTimeAndTimes(Long orgAccountId, Date startDate, Date endDate, List<Integer> memberId) {
        throw new UnsupportedOperationException("getOnlineTimeAndTimes");
    }

    /**
     * Throws like the other unsupported methods. No account closing happens in this class.
     */
    public void closeStaticAccount(int days) {
        throw new UnsupportedOperationException("closeStaticAccount");
    }
}
