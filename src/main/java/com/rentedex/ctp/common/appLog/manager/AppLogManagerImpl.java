/*
 * Turns a user's actions into AppLog records and reads or deletes those records by filters. Each
 * insert method builds a record with a new id, the current time, the user's id, department, remote
 * address and an action-user type, then hands it to the inherited batch queue with addTask, and
 * doBatch saves queued lists through the DAO. The query and delete methods turn string filters
 * into Integer codes, id lists and whole-day date bounds, then delegate to the DAO. Both fields
 * come in through setters and must be set before use, because inserts, queries and department
 * expansion all call them.
 */
package com.rentedex.ctp.common.appLog.manager;

import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.dao.AppLogDAO;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.AppLogConstants;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.applog.AppLog;
import com.rentedex.ctp.common.task.AsynchronousBatchTask;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Datetimes;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

@ProcessInDataSource(name = DataSourceName.BASE)
public class AppLogManagerImpl extends AsynchronousBatchTask<AppLog> implements AppLogManager {

    private static final Log log = CtpLogFactory.getLog(AppLogManagerImpl.class);
    /**
     * Used for batch saves, filtered queries, filtered deletes and the date-based bulk delete.
     */
    private AppLogDAO                appLogDAO;

    /**
     * Resolves members for the action-user type, child departments for filters, and the
     * department-admin role for scoped queries.
     */
    private OrgManager orgManager;

    public void setAppLogDAO(AppLogDAO appLogDAO) {
        this.appLogDAO = appLogDAO;
    }

    /**
     * Each convenience overload fills in the user's login account and/or the action's key and ends
     * in one of the two full insert methods.
     */
    public void insertLog(User user, AppLogAction action, String... params) {
        this.insertLog4Account(user, user.getLoginAccount(), action.getKey(), params);
    }

    public void insertLog(User user, Integer actionKey, String... params) {
        this.insertLog4Account(user, user.getLoginAccount(), actionKey, params);
    }

    public void insertLog4Account(User user, Long loginAccount, AppLogAction action, String... params) {
        this.insertLog4Account(user, loginAccount, action.getKey(), params);
    }

    /**
     * The caller supplies the user type, stored as its ordinal, so no member lookup is made. Any
     * exception is caught and logged as a warning, so a failed insert never reaches the caller.
     * addTask only queues the record; it is written later when doBatch runs.
     */
    public void insertLogWithUserType(User user, Long loginAccount, Integer actionKey, AppLogConstants.action_user_type actionUserType, String... params) {
        try {
            AppLog appLog = new AppLog(actionKey, user.getId(), user.getDepartmentId(), loginAccount, user.getRemoteAddr(), actionUserType.ordinal(), params);
            // The id is assigned before queuing so the record already carries it when the batch is
            // saved.
            appLog.setNewId();
            appLog.setActionDate(new Date());
            super.addTask(appLog);
        } catch (Exception e) {
            log.warn("保存日志出错", e);
        }
    }
    
    /**
     * Unlike the method above, the user type comes from getActionUserType, which gives -1 when the
     * member is unknown or the lookup fails.
     */
    public void insertLog4Account(User user, Long loginAccount, Integer actionKey, String... params) {
        try {
            AppLog appLog = new AppLog(actionKey, user.getId(), user.getDepartmentId(), loginAccount, user.getRemoteAddr(), params);
            appLog.setNewId();
            appLog.setActionDate(new Date());
            appLog.setActionUserType(getActionUserType(user.getId()));
            super.addTask(appLog);
        } catch (Exception e) {
            log.warn("保存日志出错", e);
        }
    }

    public void insertLogs(User user, AppLogAction action, List<String[]> logParams) {
        this.insertLogs4Account(user, user.getLoginAccount(), action.getKey(), logParams);
    }

    public void insertLogs(User user, Integer actionKey, List<String[]> logParams) {
        this.insertLogs4Account(user, user.getLoginAccount(), actionKey, logParams);
    }

    public void insertLogs4Account(User user, Long loginAccount, AppLogAction action, List<String[]> logParams) {
        this.insertLogs4Account(user, loginAccount, action.getKey(), logParams);
    }

    /**
     * A null or empty list returns without queuing anything. Each String[] becomes its own record
     * with the same action, user and account. If one entry throws, the loop stops, but records
     * queued before it stay queued.
     */
    public void insertLogs4Account(User user, Long loginAccount, Integer actionKey, List<String[]> logParams) {
        if (logParams == null || logParams.isEmpty()) {
            return;
        }
        try {
            List<AppLog> logList = new ArrayList<AppLog>();
            for (String[] pn : logParams) {
                AppLog appLog = new AppLog(actionKey, user.getId(), user.getDepartmentId(), loginAccount, user.getRemoteAddr(), pn);
                appLog.setNewId();
                appLog.setActionDate(new Date());
                // The member lookup runs again for every entry even though the user is the same
                // each time.
                appLog.setActionUserType(getActionUserType(user.getId()));
                super.addTask(appLog);
            }
        } catch (Exception e) {
            log.warn("批量保存日志出错", e);
        }
    }

    /**
     * queryAppLogs passes true as the DAO's last argument and getAllAppLogsList passes false.
     * Callers choose queryAppLogs when needPage is true, so true is the paged form.
     */
    public List<AppLog> queryAppLogs(Integer moduleType, Integer action, List<Long> actionUser, List<Long> actionDepartment, List<Long> actionAccount, Date startDate,
            Date endDate) {
        return this.appLogDAO.queryAppLogs(moduleType, action, actionUser, actionDepartment, actionAccount, startDate, endDate, true);
    }

    public List<AppLog> queryAppLogs(Integer moduleType, Integer action, List<Long> actionUser, List<Long> actionDepartment, List<Long> actionAccount, Date startDate,
            Date endDate, Integer actionUserType) {
        return this.appLogDAO.queryAppLogs(moduleType, action, actionUser, actionDepartment, actionAccount, startDate, endDate, actionUserType, true);
    }

    public List<AppLog> getAllAppLogsList(Integer moduleType, Integer action, List<Long> actionUser, List<Long> actionDepartment, List<Long> actionAccount, Date startDate,
            Date endDate) {
        return this.appLogDAO.queryAppLogs(moduleType, action, actionUser, actionDepartment, actionAccount, startDate, endDate, false);
    }
    
    public List<AppLog> getAllAppLogsList(Integer moduleType, Integer action, List<Long> actionUser, List<Long> actionDepartment, List<Long> actionAccount, Date startDate,
            Date endDate, Integer actionUserType) {
        return this.appLogDAO.queryAppLogs(moduleType, action, actionUser, actionDepartment, actionAccount, startDate, endDate, actionUserType, false);
    }

    public void clearAppLogs(Integer moduleType, Integer action, List<Long> actionUser, List<Long> actionDepartment, List<Long> actionAccount, Date startDate, Date endDate) {
        this.appLogDAO.clearAppLogs(moduleType, action, actionUser, actionDepartment, actionAccount, startDate, endDate);
    }

	@Override
    public List<AppLog> queryAppLogsUnits(String moduleType, String action, String actionUser, Long actionAccount, Long actionDepartment, String startDate, String endDate,boolean  needPage)
			throws Exception {
		 List<Long> actionUsers = new ArrayList<Long>();
		 List<Long> departments = new ArrayList<Long>();
	     List<Long> accounts = new ArrayList<Long>();
	     Integer moduleTypes = null;
	     if(StringUtils.isNotBlank(moduleType)){
	    	 moduleTypes = Integer.valueOf(moduleType);
	     }
	     Integer actions = null;
	     if(StringUtils.isNotBlank(action)){
	    	 actions = Integer.valueOf(action);
	     }
	     // unit fills the three lists in place. The department and account arguments below are
	     // added on top of what it parsed.
	     this.unit(actionUser, actionUsers, departments, accounts);
	    if(actionDepartment != null){
	    	List<V3xOrgDepartment> v3xOrgDepartmentList = orgManager.getChildDepartments(actionDepartment, false);
            for (V3xOrgDepartment v3xOrgDepartment : v3xOrgDepartmentList) {
                departments.add(v3xOrgDepartment.getId());
            }
            // The three-argument overload's results are appended as well, so departments already
            // found by the first call may be added twice.
            List<V3xOrgDepartment> outV3xOrgDepartmentList = orgManager.getChildDepartments(actionDepartment, false,false);
            for (V3xOrgDepartment v3xOrgDepartment : outV3xOrgDepartmentList) {
                departments.add(v3xOrgDepartment.getId());
            } 
	    	departments.add(actionDepartment);
	    }
	    if(actionAccount != null){
	    	accounts.add(actionAccount);
	    }
	     if(actionUsers.size() == 0){
	    	 actionUsers = null;
	     }
	     if(accounts.size() == 0){
	    	 accounts = null;
	     }
	     if(departments.size() == 0){
	    	 departments = null;
	     }
	     // Whole-day bounds: a start day D becomes D 00:00:00 and an end day E becomes E 23:59:59,
	     // so logs from all of E fall inside the range. A blank string gives null.
	     Date startTimes = formatDate(startDate);
	     Date endTimes = formatDateEndTime(endDate);
	     if (!needPage) {
	    	 return this.getAllAppLogsList(moduleTypes, actions, actionUsers, departments, accounts, startTimes, endTimes);
	      }else{
	    	 return this.queryAppLogs(moduleTypes, actions, actionUsers, departments, accounts, startTimes, endTimes);
	      }
	}
	/**
	 * actionUser is a comma-separated list of entries such as "Member|7", "Account|3" or
	 * "Department|5|1". Member and Admin ids go to actionUsers and Account ids go to accounts.
	 * "Department|5|1" adds only 5, while "Department|5" adds 5 and its direct children. Other
	 * types are ignored, an entry without a pipe throws ArrayIndexOutOfBoundsException, and a
	 * non-numeric id throws NumberFormatException.
	 */
	private void unit(String actionUser, List<Long> actionUsers, List<Long> departments, List<Long> accounts)
			throws BusinessException {
		if (StringUtils.isNotBlank(actionUser)) {
			String[] allMembers = actionUser.split(",");
			for (int i = 0; i < allMembers.length; i++) {
				// The pipe is inside a character class because a bare "|" in a regex means
				// alternation, not a literal pipe.
				String[] user = allMembers[i].split("[|]");
				String type = user[0];
				String id = user[1];
				if ("Member".equals(type) || "Admin".equals(type)) {
					actionUsers.add(Long.valueOf(id));
				} else if ("Account".equals(type)) {
					accounts.add(Long.valueOf(id));
				} else if ("Department".equals(type)) {
					// The third field is compared as a number, so "Department|5|01" also counts as
					// 1 and adds only the department itself.
					if (user.length > 2 && 1 == Long.valueOf(user[2])) {
						departments.add(Long.valueOf(id));
					} else {
						departments.add(Long.valueOf(id));
						List<V3xOrgDepartment> v3xOrgDepartmentList = orgManager.getChildDepartments(Long.valueOf(id),
								false);
						for (V3xOrgDepartment v3xOrgDepartment : v3xOrgDepartmentList) {
							departments.add(v3xOrgDepartment.getId());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Parses with the pattern "yyyy-MM-dd HH:mm:ss", so the input must be a "yyyy-MM-dd" day.
	 */
	public Date formatDateEndTime(String startTime) throws Exception {
		Date date = null;
		if (StringUtils.isNotBlank(startTime)) {
			startTime = startTime + " 23:59:59";
			date = Datetimes.parse(startTime, "yyyy-MM-dd HH:mm:ss");
		} 
		return date;
	}
	@Override
	public Date formatDate(String startTime) throws Exception {
		Date date = null;
		if (StringUtils.isNotBlank(startTime)) {
			startTime = startTime + " 00:00:00";
			date = Datetimes.parse(startTime, "yyyy-MM-dd HH:mm:ss");
		} 
		return date;
	}

	@Override
	public List<Long> getDepartmentIds(User user) throws BusinessException {
		if (user == null) {
			return null;
		}
		List<Long> deptIds = null;
		V3xOrgRole role = orgManager.getRoleByName(
				OrgConstants.Role_NAME.DepAdmin.name(), user.getLoginAccount());
		if(role!=null){
			deptIds = orgManager.getDomainByRole(role.getId(), user.getId());
		}
		return deptIds;
	}
	
	/**
	 * Adds only direct children; passing false asks getChildDepartments for one level, matching
	 * the other calls in this class.
	 */
	private void appChildDepIds(Long depId,List<Long> departmentIds) throws BusinessException{
		List<V3xOrgDepartment> v3xOrgDepartmentList = orgManager.getChildDepartments(depId, false);
		for (V3xOrgDepartment v3xOrgDepartment : v3xOrgDepartmentList) {
			departmentIds.add(v3xOrgDepartment.getId());
		}
	}
	
	/**
	 * Returns the user's administered departments plus each one's direct children, and never null:
	 * the list is empty when the user administers none.
	 */
	private List<Long> getDepId(User user) throws BusinessException {
		List<Long> departmentIds = this.getDepartmentIds(user);
		List<Long> list = new ArrayList<Long>();
		if (departmentIds != null) {
			list.addAll(departmentIds);
			for(Long id : departmentIds){
				appChildDepIds(id, list);
			}
		}
		return list;
	}
	
	/**
	 * Scopes the query to the departments the user administers, with no user or account filter. If
	 * there are none, an empty list is passed, not null, unlike the other query methods.
	 */
	@Override
	public List<AppLog> queryAppLogs(Integer moduleType, Integer action,
			Date startTime, Date endTime,User u,boolean needPage) throws Exception {
		List<Long> depIds = getDepId(u);
		if (!needPage) {
			return getAllAppLogsList(moduleType, action, null, depIds, null, startTime, endTime);
		}else {
			return queryAppLogs(moduleType, action, null, depIds, null, startTime, endTime);
		}
	}

	/**
	 * Differs from the other queryAppLogsUnits: actionDepartment is used only when actionUser is
	 * blank, only the two-argument getChildDepartments is called, and t is not read.
	 */
	public List<AppLog> queryAppLogsUnits(String moduleType, String action,
			String actionUser, Long actionAccount, Long actionDepartment, String startDate,
			String endDate, boolean needPage,boolean t) throws Exception {
		 List<Long> actionUsers = new ArrayList<Long>();
		 List<Long> departments = new ArrayList<Long>();
	     List<Long> accounts = new ArrayList<Long>();
	     Integer moduleTypes = null;
	     if(StringUtils.isNotBlank(moduleType)){
	    	 moduleTypes = Integer.valueOf(moduleType);
	     }
	     Integer actions = null;
	     if(StringUtils.isNotBlank(action)){
	    	 actions = Integer.valueOf(action);
	     }
	     this.unit(actionUser, actionUsers, departments, accounts);
	     // With a member list present, the department argument is dropped, so users parsed by unit
	     // are not narrowed further by department here.
	     if(StringUtils.isBlank(actionUser) && actionDepartment != null){
	    	List<V3xOrgDepartment> v3xOrgDepartmentList = orgManager.getChildDepartments(actionDepartment, false);
             for (V3xOrgDepartment v3xOrgDepartment : v3xOrgDepartmentList) {
                 departments.add(v3xOrgDepartment.getId());
             }
             departments.add(actionDepartment);
	     }
	    if(actionAccount != null){
	    	accounts.add(actionAccount);
	    }
	     if(actionUsers.size() == 0){
	    	 actionUsers = null;
	     }
	     if(accounts.size() == 0){
	    	 accounts = null;
	     }
	     if(departments.size() == 0){
	    	 departments = null;
	     }
	     Date startTimes = formatDate(startDate);
	     Date endTimes = formatDateEndTime(endDate);
	     if (!needPage) {
	    	 return this.getAllAppLogsList(moduleTypes, actions, actionUsers, departments, accounts, startTimes, endTimes);
	      }else{
	    	 return this.queryAppLogs(moduleTypes, actions, actionUsers, departments, accounts, startTimes, endTimes);
	      }
	}
	
	/**
	 * The delete counterpart of queryAppLogsUnits. It uses the same parsing, the same single-level
	 * department expansion and the same whole-day bounds, then passes everything to clearAppLogs.
	 * With every filter empty, all arguments reach the DAO as null.
	 */
	public void delAppLogsUnits(String moduleType, String action,String actionUser, Long departments, Long account, String startTime, String endTime)throws Exception{
		List<Long> actionUsers = new ArrayList<Long>();
		 List<Long> userDepartments = new ArrayList<Long>();
	     List<Long> accounts = new ArrayList<Long>();
	     Integer moduleTypes = null;
	     if(StringUtils.isNotBlank(moduleType)){
	    	 moduleTypes = Integer.valueOf(moduleType);
	     }
	     Integer actions = null;
	     if(StringUtils.isNotBlank(action)){
	    	 actions = Integer.valueOf(action);
	     }
	     this.unit(actionUser, actionUsers, userDepartments, accounts);
	    if(departments != null){
	    	userDepartments.add(departments);
	    	List<V3xOrgDepartment> v3xOrgDepartmentList = orgManager.getChildDepartments(departments, false);
             for (V3xOrgDepartment v3xOrgDepartment : v3xOrgDepartmentList) {
                 userDepartments.add(v3xOrgDepartment.getId());
             }
	    }
	    if(account != null){
	    	accounts.add(account);
	    }
	     if(actionUsers.size() == 0){
	    	 actionUsers = null;
	     }
	     if(accounts.size() == 0){
	    	 accounts = null;
	     }
	     if(userDepartments.size() == 0){
	    	 userDepartments = null;
	     }
	     Date startTimes = formatDate(startTime);
	     Date endTimes = formatDateEndTime(endTime);
	     this.clearAppLogs(moduleTypes, actions, actionUsers, userDepartments, accounts, startTimes, endTimes);
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	@Override
	public void clearAppLogs(Date actionDate) throws Exception {
		if (actionDate == null) return ;
		String hql = "delete from "+AppLog.class.getName()+" where actionDate<=:actionDate";
		Map<String, Object> nameParameters = new HashMap<String, Object>(); 
		nameParameters.put("actionDate", actionDate); 
		appLogDAO.bulkUpdate(hql, nameParameters ); 
	}

	/**
	 * Saves the given list of AppLog records with a single savePatchAll call.
	 */
	protected void doBatch(List<AppLog> logs) {
		appLogDAO.savePatchAll(logs);
	}
	
	/**
	 * Checks run in a fixed order and the first match wins, so a visitor who is also an admin is
	 * recorded as Visitor. The result is -1 when the member is missing, matches no branch, or the
	 * lookup throws BusinessException, which is logged and not rethrown.
	 */
	private Integer getActionUserType(Long actionUserId) {
	    Integer type = -1;
	    try {
            V3xOrgMember actionUser = orgManager.getMemberById(actionUserId);
            if (actionUser != null) {
                if (actionUser.isVisitor()) {
                    type = AppLogConstants.action_user_type.Visitor.ordinal();
                } else if (actionUser.getIsAdmin()) {
                    type = AppLogConstants.action_user_type.Admin.ordinal();
                } else if (actionUser.getIsInternal()) {
                    type = AppLogConstants.action_user_type.Member.ordinal();
                } else if (actionUser.isV5External()) {
                    type = AppLogConstants.action_user_type.ExternalMember.ordinal();
                } else if(actionUser.isVJoinExternal()) {
                    type = AppLogConstants.action_user_type.VjoinMember.ordinal();
                }
            }
        } catch (BusinessException e) {
            log.error("获取操作人员异常", e);
        }
	    return type;
	}
}
