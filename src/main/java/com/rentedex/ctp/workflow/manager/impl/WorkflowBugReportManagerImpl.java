/*
 * Manages workflow exception reports: it saves them through the DAO, pages and counts them, marks
 * them handled, and clears process and form locks. workflowBugList adds "admin", "formAdmin" or
 * "hasSupervise" flags to the DAO query map based on the current user, and the DAO fills the
 * FlipInfo. unLockBugReport checks the same three rights. It then forces the owner of every
 * process lock and form lock offline and writes an app log. Last, it marks the report as handled
 * with dealType "unlock" through setAlreadyDeal. getLockMember returns the display name of the
 * first resolvable lock owner. Collaborators are injected through setters.
 */
package com.rentedex.ctp.workflow.manager.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.config.PerformanceConfig;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.lock.manager.LockManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.workflow.dao.WorkflowBugReportDao;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.WorkflowBugReportManager;
import com.rentedex.ctp.workflow.po.WorkflowBugReport;
import com.rentedex.ctp.common.taglibs.functions.Functions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class WorkflowBugReportManagerImpl implements WorkflowBugReportManager {
	
	private static final Log logger = CtpLogFactory.getLog(WorkflowBugReportManagerImpl.class);
	
	//流程bug数据
	private WorkflowBugReportDao workflowBugReportDao;
	//人员信息
	private OrgManager orgManager;
	private LockManager lockManager;
	private AppLogManager appLogManager;
	private AffairManager affairManager;
	public WorkflowBugReportManagerImpl(){}
	
	/**
	 *
	 * (non-Javadoc)
	 * @see com.rentedex.ctp.workflow.manager.WorkflowBugReportManager#saveWorkflowBugReport(com.rentedex.ctp.workflow.po.WorkflowBugReport)
	 */
	@Override
	public void saveWorkflowBugReport(WorkflowBugReport workflowBugReport) throws BPMException{
		// Delegates directly to the DAO.
		workflowBugReportDao.saveWorkflowBugReport(workflowBugReport);
	}
	
	public WorkflowBugReportDao getWorkflowBugReportDao() {
		return workflowBugReportDao;
	}

	public void setWorkflowBugReportDao(WorkflowBugReportDao workflowBugReportDao) {
		this.workflowBugReportDao = workflowBugReportDao;
	}


	public OrgManager getOrgManager() {
		return orgManager;
	}


	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}


	public LockManager getLockManager() {
		return lockManager;
	}


	public void setLockManager(LockManager lockManager) {
		this.lockManager = lockManager;
	}


	public AppLogManager getAppLogManager() {
		return appLogManager;
	}


	public void setAppLogManager(AppLogManager appLogManager) {
		this.appLogManager = appLogManager;
	}


	public AffairManager getAffairManager() {
		return affairManager;
	}


	public void setAffairManager(AffairManager affairManager) {
		this.affairManager = affairManager;
	}


	/**
	 *
	 * (non-Javadoc)
	 * @see com.rentedex.ctp.workflow.manager.WorkflowBugReportManager#workflowBugList(com.rentedex.ctp.util.FlipInfo, java.util.Map)
	 */
	@Override
	@AjaxAccess
	public FlipInfo workflowBugList(FlipInfo fi, Map<String, Object> param) throws BPMException {
        // Needs a logged-in user in AppContext; param must be a mutable map.
        User user = AppContext.getCurrentUser();
		// Administrators get only the "admin" flag; for them the form-admin and supervise checks
		// are skipped.
		if(user.isAdmin()){
			param.put("admin", "true");//集团管理员
		} else { 
			//判断是否是表单管理员身份
			Boolean isFormAdmin = false;
			try {
				// A failed role lookup is logged, and the user is treated as not a form admin.
				isFormAdmin = orgManager.isRole(user.getId(), user.getLoginAccount(), OrgConstants.Role_NAME.FormAdmin.name(), new OrgConstants.MemberPostType[]{});
			} catch (BusinessException e) {
				logger.error("判断表单管理员异常", e);
			}
			if(isFormAdmin){
				param.put("formAdmin", "true");//是否是表单管理员
			}
			if(user.hasResourceCode("F01_supervise")){
				param.put("hasSupervise", "true");//是否有流程督办权限
			}
		}
		try {
			// Only the value "0" turns off total counting; any other or missing value leaves fi as
			// given.
			String isShowTotal = PerformanceConfig.getInstance().getConfig("col.grid.total");
			if("0".equals(isShowTotal)){
				fi.setNeedTotal(false);
			}
			// The DAO fills fi in place; on failure the error is logged and fi is returned as it
			// was.
			workflowBugReportDao.getBugListByCondition(fi, param);
		} catch (BusinessException e) {
			logger.error("获取异常数据列表异常", e);
		}
		return fi;
	}

	/**
	 * 获取当前单位所有异常流程的数量，不带查询条件
	 *
	 * @return
	 */
	@Override
	public String getAllWorkflowBugCountByAccountId(Long accountId) {
		// "0" is returned if the DAO throws.
		String count = "0";
		Map<String , Object> param = new HashMap<String, Object>();
		try {
			param.put("accountId", accountId);	
			// Called with a null FlipInfo and only accountId, so no paging or role flags apply;
			// its string return is used as the count.
			count = workflowBugReportDao.getBugListByCondition(null, param);
		} catch (BusinessException e) {
			logger.error("获取异常数据列表异常", e);
		}
		return count;
	}
	/**
	 * 设置已处理数据
	 */
	@Override
	@AjaxAccess
	public void setAlreadyDeal(Map<String, String> map) throws BusinessException {
		// The map goes to the DAO unchanged; unLockBugReport passes summaryId and dealType.
		workflowBugReportDao.setAlreadyDeal(map);
	}
	

	/**
	 * 解锁
	 */
	@Override
	@AjaxAccess
	public void unLockBugReport(Map<String, String> map) throws BusinessException {
		User currentUser = AppContext.getCurrentUser();
		// Any one of three rights is enough: admin, the F01_supervise resource, or the FormAdmin
		// role. A role-lookup exception propagates to the caller.
		if(!currentUser.isAdmin() && !currentUser.hasResourceCode("F01_supervise")
				&& !orgManager.isRole(currentUser.getId(), currentUser.getLoginAccount(), OrgConstants.Role_NAME.FormAdmin.name(), new OrgConstants.MemberPostType[]{})){
			throw new BusinessException("无权限执行解锁操作");
		}
		String affairId = map.get("affairId");
		String summaryId = map.get("summaryId");
        String appName = map.get("appName");
        String subject = map.get("subject");
		// processId and affairId are parsed with Long.valueOf below, so both must be present
		// numeric strings.
		String processId = map.get("processId");
		//1、取出流程ID对应的所有锁 
		List<Lock> locks = lockManager.getLocks(Long.valueOf(processId));
		if(Strings.isNotEmpty(locks)){
			for (Lock lock : locks) {
				V3xOrgMember lockMember = orgManager.getMemberById(lock.getOwner());
				if(lockMember != null){
					//2、将锁的持有人踢下线
					OnlineRecorder.moveToOffline(lockMember.getLoginName(), Constants.LoginOfflineOperation.adminKickoff);
				}
			}
		}
		//流程解锁的同时 将表单的锁一并解掉
		CtpAffair affair = affairManager.get(Long.valueOf(affairId));
		if(affair != null && affair.getFormRecordid() != null){
			List<Lock> formLocks = lockManager.getLocks(affair.getFormRecordid());
			if(Strings.isNotEmpty(formLocks)){
				for (Lock lock : formLocks) {
					V3xOrgMember lockMember = orgManager.getMemberById(lock.getOwner());
					if(lockMember != null){
						//将锁的持有人踢下线
						OnlineRecorder.moveToOffline(lockMember.getLoginName(), Constants.LoginOfflineOperation.adminKickoff);
					}
				}
			}			
		}
		//记录操作日志
		User user = AppContext.getCurrentUser();
        // Log parameters are the operator's name and the report subject.
        appLogManager.insertLog(user, Integer.valueOf(181),new String[]{user.getName(),subject});
		//3、设置已经处理的
		Map<String, String> params = new HashMap<String , String>();
		// The report is marked handled only after the kicks and the log succeed; an exception
		// earlier leaves it unmarked.
		params.put("summaryId", summaryId);
		params.put("dealType", "unlock");
		this.setAlreadyDeal(params);
	}

	/**
	 * 获取锁定信息
	 */
	@Override
	@AjaxAccess
	public String getLockMember(Map<String, String> map) throws BusinessException {
		// Process locks are checked first; form locks are checked only if no process-lock owner
		// resolves.
		String processId = map.get("processId");
		if(processId != null){
			//1、取出流程ID对应的所有锁 
			List<Lock> locks = lockManager.getLocks(Long.valueOf(processId));
			if(Strings.isNotEmpty(locks)){
				for (Lock lock : locks) {
					V3xOrgMember lockMember = orgManager.getMemberById(lock.getOwner());
					if(lockMember != null){
						return Functions.showMemberName(lockMember);
					}
				}
			}
		}
		String affairId = map.get("affairId");
		// Unlike in unLockBugReport, affairId is optional here.
		if(affairId != null){
			CtpAffair affair = affairManager.get(Long.valueOf(affairId));
			if(affair != null && affair.getFormRecordid() != null){
				//2、取出表单对应的所有锁
				List<Lock> formLocks = lockManager.getLocks(affair.getFormRecordid());
				if(Strings.isNotEmpty(formLocks)){
					for (Lock lock : formLocks) {
						V3xOrgMember lockMember = orgManager.getMemberById(lock.getOwner());
						if(lockMember != null){
							return Functions.showMemberName(lockMember);
						}
					}
				}			
			}
		}
		// An empty string means no lock owner could be found.
		return "";
	}

	/**
	 * (non-Javadoc)
	 * @see com.rentedex.ctp.workflow.manager.WorkflowBugReportManager#saveWorkflowBugReports(java.util.List)
	 */
	@Override
	public void saveWorkflowBugReports(List<WorkflowBugReport> workflowBugReports) throws BPMException {
		// Batch form of saveWorkflowBugReport, also delegated straight to the DAO.
		workflowBugReportDao.saveWorkflowBugReports(workflowBugReports);
	}

}
