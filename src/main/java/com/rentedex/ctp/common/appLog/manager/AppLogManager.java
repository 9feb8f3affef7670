package com.rentedex.ctp.common.appLog.manager;

import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.AppLogConstants;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.applog.AppLog;

import java.util.Date;
import java.util.List;

/**
 * Application (administration) log: records who did which action, with the action's parameters.
 * Implemented by AppLogManagerImpl (bean "appLogManager").
 */
public interface AppLogManager {

    public void insertLog(User user, AppLogAction action, String... params);

    public void insertLog(User user, Integer actionKey, String... params);

    public void insertLog4Account(User user, Long loginAccount, AppLogAction action, String... params);

    public void insertLog4Account(User user, Long loginAccount, Integer actionKey, String... params);

    public void insertLogWithUserType(User user, Long loginAccount, Integer actionKey, AppLogConstants.action_user_type actionUserType, String... params);

    public void insertLogs(User user, AppLogAction action, List<String[]> logParams);

    public void insertLogs(User user, Integer actionKey, List<String[]> logParams);

    public void insertLogs4Account(User user, Long loginAccount, AppLogAction action, List<String[]> logParams);

    public void insertLogs4Account(User user, Long loginAccount, Integer actionKey, List<String[]> logParams);

    public List<AppLog> queryAppLogs(Integer moduleType, Integer action, List<Long> actionUser, List<Long> actionDepartment, List<Long> actionAccount, Date startDate,
            Date endDate);

    public List<AppLog> queryAppLogs(Integer moduleType, Integer action, List<Long> actionUser, List<Long> actionDepartment, List<Long> actionAccount, Date startDate,
            Date endDate, Integer actionUserType);

    public List<AppLog> queryAppLogs(Integer moduleType, Integer action, Date startTime, Date endTime, User u, boolean needPage) throws Exception;

    public List<AppLog> getAllAppLogsList(Integer moduleType, Integer action, List<Long> actionUser, List<Long> actionDepartment, List<Long> actionAccount, Date startDate,
            Date endDate);

    public List<AppLog> getAllAppLogsList(Integer moduleType, Integer action, List<Long> actionUser, List<Long> actionDepartment, List<Long> actionAccount, Date startDate,
            Date endDate, Integer actionUserType);

    public void clearAppLogs(Integer moduleType, Integer action, List<Long> actionUser, List<Long> actionDepartment, List<Long> actionAccount, Date startDate, Date endDate);

    public void clearAppLogs(Date actionDate) throws Exception;

    public List<AppLog> queryAppLogsUnits(String moduleType, String action, String actionUser, Long actionAccount, Long actionDepartment, String startDate, String endDate,
            boolean needPage) throws Exception;

    public void delAppLogsUnits(String moduleType, String action, String actionUser, Long departments, Long account, String startTime, String endTime) throws Exception;

    /** yyyy-MM-dd 的当天零点；空值为 null */
    public Date formatDate(String startTime) throws Exception;

    /** 用户作为部门管理员所管的部门 id；无此角色时为 null */
    public List<Long> getDepartmentIds(User user) throws BusinessException;
}
