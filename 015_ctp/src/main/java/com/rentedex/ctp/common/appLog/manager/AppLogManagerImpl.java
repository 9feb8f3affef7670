/*
 * Writes, queries and deletes application log entries through AppLogDAO, and turns UI-style string
 * filters into the typed lists and dates the DAO needs. Insert methods build AppLog objects from a
 * User and an action, stamp the current time and swallow failures. The query and delete helpers
 * parse the selected-member string into user, department and account ID lists, expand departments
 * with their children through OrgManager, and widen day strings into whole-day bounds. Both
 * appLogDAO and orgManager come in through setters and must be set before use.
 */
package com.rentedex.ctp.common.appLog.manager;

import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.dao.AppLogDAO;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.applog.AppLog;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Datetimes;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 应用日志管理实现类
 * 
 */
public class AppLogManagerImpl implements AppLogManager{
	
	private static final Log log = LogFactory.getLog(AppLogManagerImpl.class);
	
	private AppLogDAO appLogDAO;
	
	private OrgManager orgManager;
	public void setAppLogDAO(AppLogDAO appLogDAO) {
		this.appLogDAO = appLogDAO;
	}
	
	//----------- 保存接口方法 ------------//
	
	@Override
	public void insertLog(User user, AppLogAction action, String... params) {
		// The enum's key is parsed as an Integer, so it must hold a numeric string, or valueOf
		// throws NumberFormatException.
		insertLog(user, Integer.valueOf(action.getKey()), params);
	}
	
	@Override
	public void insertLog(User user, Integer actionId, String... params) {
		// Any failure, including a null user, is only logged at warn, so a log entry that cannot
		// be written never interrupts the calling operation.
		try {
			AppLog log = new AppLog(actionId, user.getId(), user.getDepartmentId(), user.getLoginAccount(), user.getRemoteAddr(), params);
			log.setNewId();
			// 操作时间
			log.setActionDate(new Date());
			this.appLogDAO.save(log);
		}
		catch (Exception e) {
			AppLogManagerImpl.log.warn("保存日志出错", e);
		}
	}
	
	@Override
	public void insertLogs(User user, AppLogAction action, List<String[]> labelsList) {
		insertLogs(user, Integer.valueOf(action.getKey()), labelsList);
	}
	
	@Override
	public void insertLogs(User user, Integer actionId, List<String[]> labelsList) {
		// Returns before the DAO is called when there is nothing to save.
		if (labelsList == null || labelsList.isEmpty()) {
			return;
		}
		// Every entry in the batch gets the same user, department, account and address, and is
		// saved in one savePatchAll call; a failure anywhere is logged and not rethrown.
		try {
			List<AppLog> appLogList = new ArrayList<AppLog>();
			for (String[] params : labelsList) {
				AppLog log = new AppLog(actionId, user.getId(), user.getDepartmentId(), user.getLoginAccount(), user.getRemoteAddr(), params);
				log.setNewId();
				// 操作时间
				log.setActionDate(new Date());
				appLogList.add(log);
			}
			this.appLogDAO.savePatchAll(appLogList);
		}
		catch (Exception e) {
			AppLogManagerImpl.log.warn("批量保存日志出错", e);
		}
	}
	
	//----------- 查询接口方法 ------------//
	
	@Override
	public List<AppLog> queryAppLogs(Integer moduleId,
			Integer actionId,
			List<Long> actionUserIds,
			List<Long> departmentIds,
			List<Long> actionAccountIds,
			Date beginDate,
			Date endDate) {
		// Passes true, so the DAO takes its paged branch.
		List<AppLog> resultList = appLogDAO.queryAppLogs(moduleId, actionId, actionUserIds, departmentIds, actionAccountIds, beginDate, endDate,true);
		
		return resultList;
	}
	@Override
	public List<AppLog> getAllAppLogsList(Integer moduleId,
			Integer actionId,
			List<Long> actionUserIds,
			List<Long> departmentIds,
			List<Long> actionAccountIds,
			Date beginDate,
			Date endDate) {
		// Passes false, so the DAO runs the criteria with -1, -1 for the complete result.
		List<AppLog> resultList = appLogDAO.queryAppLogs(moduleId, actionId, actionUserIds, departmentIds, actionAccountIds, beginDate, endDate, false);
		
		return resultList;
	}

	/**
	 * 根据查询条件清除日志		
	 * @param moduleId
	 * @param actionId
	 * @param actionUserId
	 * @param departmentId
	 * @param actionAccountId
	 * @param beginDate
	 * @param endDate
	 */
	@Override
	public void clearAppLogs(Integer moduleId,
			Integer actionId,
			List<Long> actionUserId,
			List<Long> departmentId,
			List<Long> actionAccountId,
			Date beginDate,
			Date endDate) {
		
		appLogDAO.clearAppLogs(moduleId, actionId, actionUserId, departmentId, actionAccountId, beginDate, endDate);
	}
	/**
	 * 查询日志
	 */
	@Override
	public List<AppLog> queryAppLogsUnits(String moduleId,String actionId,String actionUserId,Long actionAccountId,Long departmentId,
			String beginDate,String endDate,boolean page) throws Exception{
		// Fills the three ID lists from the selected-member string and from departmentId. Lists
		// that stay empty become null, so the DAO drops that filter. For example,
		// "Member|5,Department|7|1" with no departmentId gives userIds [5], departIds [7] and
		// accountIds null. Here departmentId and its children are added even when members were
		// selected.
		List<Long> userIds = new ArrayList<Long>();
		List<Long> departIds = new ArrayList<Long>();
		List<Long> accountIds = new ArrayList<Long>();
		Integer moduleID = null;
		if(StringUtils.isNotBlank(moduleId)){
			moduleID = Integer.valueOf(moduleId);
		}
		Integer actionIds = null;
		if(StringUtils.isNotBlank(actionId)){
			actionIds = Integer.valueOf(actionId);
		}
		
		// Runs before departmentId is handled, so the list may hold both selected departments and
		// departmentId's tree, duplicates included.
		unit(actionUserId, userIds, departIds, accountIds);
		
		if(departmentId!=null){
			List<V3xOrgDepartment> v3xOrgDepartmentList = orgManager.getChildDepartments(departmentId, false);
			for (V3xOrgDepartment v3xOrgDepartment : v3xOrgDepartmentList) {
				departIds.add(v3xOrgDepartment.getId());
			}
			departIds.add(departmentId);
		}
		
		if(actionAccountId!=null){
			accountIds.add(actionAccountId); 
		}

		if(userIds.size()==0)userIds=null;
		if(accountIds.size()==0)accountIds=null;
		if(departIds.size()==0)departIds=null;		

		// Day strings become 00:00:00 and 23:59:59 of those days, so both chosen days are fully
		// included.
		Date beginTime = formatDate(beginDate);
		Date endTime = formatDateEndTime(endDate);
		
		if(!page){
			return this.getAllAppLogsList(moduleID, actionIds, userIds, departIds, accountIds, beginTime, endTime);
		}else{
			return queryAppLogs(moduleID, actionIds, userIds, departIds, accountIds, beginTime, endTime);
		}	
	}
	/**
	 * 按类型把选中的人员、单位、部门ID分拣到对应列表
	 * @param actionUserId
	 * @param userIds
	 * @param departIds
	 * @param accountIds
	 * @throws BusinessException 
	 */
	private void unit(String actionUserId,List<Long> userIds,List<Long> departIds,List<Long> accountIds) throws BusinessException{
		if(StringUtils.isNotBlank(actionUserId)){
			// Each comma-separated item is "Type|ID" for Member, Account or Department; a third
			// part of 1 on a Department keeps only that department and leaves out its children.
			// Items of any other type are ignored, and an item without a '|' throws
			// ArrayIndexOutOfBoundsException.
			String[] allMembers = actionUserId.split(",");
			for (int i = 0; i < allMembers.length; i++) {
				//类型|ID，部门可带第三段，为1时不含子部门
				String[] user = allMembers[i].split("[|]");
				String type = user[0];
				String id = user[1];
				if("Member".equals(type)){
					userIds.add(Long.valueOf(id));
				}else if("Account".equals(type)){
					accountIds.add(Long.valueOf(id));	
				}else if("Department".equals(type)){		
					if(user.length>2&&1==Long.valueOf(user[2])){	
						departIds.add(Long.valueOf(id));
					}else{
						departIds.add(Long.valueOf(id));
						// Adds the child departments that orgManager returns for this ID.
						List<V3xOrgDepartment> v3xOrgDepartmentList = orgManager.getChildDepartments(Long.valueOf(id), false);
						for (V3xOrgDepartment v3xOrgDepartment : v3xOrgDepartmentList) {
							departIds.add(v3xOrgDepartment.getId());
						}
					}
				}			
			}
		}
	}
	//转换时间格式 
	@Override
	public Date formatDateEndTime(String dateTime)throws Exception{
		// Appends " 23:59:59" to a yyyy-MM-dd day and parses it in the JVM default time zone,
		// giving the last second of that day as an inclusive upper bound. A blank input gives
		// null, meaning no end bound.
		Date date =null ;
		if(StringUtils.isNotBlank(dateTime)){
			dateTime = new StringBuilder(dateTime).append(" 23:59:59").toString();
			 date = Datetimes.parse(dateTime, TimeZone.getDefault(), "yyyy-MM-dd HH:mm:ss");
		}
		return date;
	}
	@Override
	public Date formatDate(String dateTime)throws Exception{
		// Same as formatDateEndTime but with " 00:00:00", giving the start of the day as the lower
		// bound.
		Date date = null;
		if(StringUtils.isNotBlank(dateTime)){
			dateTime = new StringBuilder(dateTime).append(" 00:00:00").toString();
			date = Datetimes.parse(dateTime, TimeZone.getDefault(), "yyyy-MM-dd HH:mm:ss");
		}
		return date;
	}
	
	@Override
	public List<Long> getDepartmentIds(User user) throws BusinessException{
		// Returns the departments the user manages through the DepAdmin role of their login
		// account; null when there is no user or the account has no such role.
		if(user==null){
			return null;
		}
		V3xOrgRole role = orgManager.getRoleByName(OrgConstants.Role_NAME.DepAdmin.name(), user.getLoginAccount());
		if (role != null) {
			List<Long> deptIds = orgManager.getDomainByRole(role.getId(), user.getId());
			return deptIds;
		}
		return null;
	}
	private void appChildDepIds(Long depId,List<Long> departmentIds) throws BusinessException{
		// Adds the child departments that orgManager returns for depId to the caller's list.
		List<V3xOrgDepartment> v3xOrgDepartmentList = orgManager.getChildDepartments(depId, false);
		for (V3xOrgDepartment v3xOrgDepartment : v3xOrgDepartmentList) {
			departmentIds.add(v3xOrgDepartment.getId());
		}
	}
	private List<Long> getDepId(User user) throws BusinessException{
		// Collects the managed departments and the children of each. The result is never null; it
		// is empty when the user manages none.
		List<Long> departmentIds = getDepartmentIds(user);
		List<Long> list = new ArrayList<Long>();
		if(departmentIds != null){
			list.addAll(departmentIds);
			for (Long id : departmentIds) {
				appChildDepIds(id, list);
			}
			return list;
		}
		return list;
	}
	
	@Override
	public List<AppLog> queryAppLogs(Integer moduleId,Integer actionId,Date beginDate,Date endDate,User user,boolean page)throws Exception{
		// An empty depIds list puts no department condition on the DAO query, so only module,
		// action and dates filter the result.
		List<Long> depIds = getDepId(user);
		if(!page){
			return this.getAllAppLogsList(moduleId, actionId, null, depIds, null, beginDate, endDate);
		}else{
			return queryAppLogs(moduleId, actionId, null, depIds, null, beginDate, endDate);
		}
	}
	/**
	 * 查询日志，未指定操作人员时按部门及其子部门查询
	 * @param moduleId
	 * @param actionId
	 * @param actionUserId
	 * @param actionAccountId
	 * @param departmentId
	 * @param beginDate
	 * @param endDate
	 * @param page
	 * @param excelFlag
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<AppLog> queryAppLogsUnits(String moduleId,String actionId,String actionUserId,Long actionAccountId,Long departmentId,
			String beginDate,String endDate,boolean page,boolean excelFlag)throws Exception{
		List<Long> userIds = new ArrayList<Long>();
		List<Long> departIds = new ArrayList<Long>();
		List<Long> accountIds = new ArrayList<Long>();
		Integer moduleID = null;
		if(StringUtils.isNotBlank(moduleId)){
			moduleID = Integer.valueOf(moduleId);
		}
		Integer actionIds = null;
		if(StringUtils.isNotBlank(actionId)){
			actionIds = Integer.valueOf(actionId);
		}
		unit(actionUserId, userIds, departIds, accountIds);
		// Here departmentId applies only when actionUserId is blank. In that case, when departmentId
		// is set, the department and its children are added.
		if(StringUtils.isBlank(actionUserId) && departmentId!=null){
			List<V3xOrgDepartment> v3xOrgDepartmentList = orgManager.getChildDepartments(departmentId, false);
			for (V3xOrgDepartment v3xOrgDepartment : v3xOrgDepartmentList) {
				departIds.add(v3xOrgDepartment.getId());
			}
			departIds.add(departmentId);
		}
		if(actionAccountId!=null){
			accountIds.add(actionAccountId);
		}
		
		if(userIds.size()==0)userIds=null;
		if(accountIds.size()==0)accountIds=null;
		if(departIds.size()==0)departIds=null;
		
		Date beginTime = formatDate(beginDate);
		Date endTime = formatDateEndTime(endDate);
		if(!page){
			return this.getAllAppLogsList(moduleID, actionIds, userIds, departIds, accountIds, beginTime, endTime);
		}else{
			return queryAppLogs(moduleID, actionIds, userIds, departIds, accountIds, beginTime, endTime);
		}
	}
	
	@Override
	public void delAppLogsUnits(String moduleId,String actionId,String actionUserId,Long departmentIds,Long actionAccountId,
			String beginDate,String endDate)throws Exception{
		// Parses the filters as in queryAppLogsUnits and deletes the matching entries. Because
		// missing filters are simply left out, calling this with every argument blank or null
		// deletes every log entry.
		List<Long> userIds = new ArrayList<Long>();
		List<Long> departIds = new ArrayList<Long>();
		List<Long> accountIds = new ArrayList<Long>();
		Integer moduleID = null;
		if(StringUtils.isNotBlank(moduleId)){
			moduleID = Integer.valueOf(moduleId);
		}
		Integer actionIds = null;
		if(StringUtils.isNotBlank(actionId)){
			actionIds = Integer.valueOf(actionId);
		}
		
		unit(actionUserId, userIds, departIds, accountIds);
		// The given department goes in first, then its child departments.
		if(departmentIds!=null){
			departIds.add(departmentIds);
			List<V3xOrgDepartment> v3xOrgDepartmentList = orgManager.getChildDepartments(departmentIds, false);
			for (V3xOrgDepartment v3xOrgDepartment : v3xOrgDepartmentList) {
				departIds.add(v3xOrgDepartment.getId());
			}
		}
		
		if(actionAccountId!=null){
			accountIds.add(actionAccountId); 
		}

		if(userIds.size()==0)userIds=null;
		if(accountIds.size()==0)accountIds=null;
		if(departIds.size()==0)departIds=null;		

		Date beginTime = formatDate(beginDate);
		Date endTime = formatDateEndTime(endDate);
		clearAppLogs(moduleID, actionIds, userIds, departIds, accountIds, beginTime, endTime);
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	/**
	 * 根据时间清除日志
	 */
	@Override
	public void clearAppLogs(Date date) throws Exception {
		// A null date deletes nothing.
		if(date == null){
			return;
		}
		StringBuilder hql = new StringBuilder();
		// Deletes every entry whose actionDate is at or before the given moment, with no other
		// filter.
		hql.append(new StringBuilder("delete from ").append(AppLog.class.getName()).toString()).append(" where actionDate<=:actionDate");
		Map<String, Object> nameParameters = new HashMap<String, Object>();
		nameParameters.put("actionDate", date);
		appLogDAO.bulkUpdate(hql.toString(), nameParameters, new Object[0]);
	}
	
}
