/*
 * Carries page permission parameters for a flow page: the permission policy id and name, the app
 * and sub-app names, and ids of the summary, affair, work item, process, node and account
 * involved. Field initializers read the current user id and account from AppContext at
 * construction, so an instance records whoever built it, not whoever later reads it. Two getters
 * derive values from the names: one maps the sub-app name to an application category, the other
 * maps the app name to a module type key.
 */
package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;

import java.io.Serializable;

/**
 * 页面相关权限参数
 */
public class PagePermission implements Serializable {
	private static final long serialVersionUID = 1L;
	private String defaultPolicyId;//权限标识
	private String appName;
	private String defaultPolicyName;
	private String subAppName;
	/**
	 * Defaults to the flow permission policy category name; the five-argument constructor
	 * overwrites it with its argument even if that is null.
	 */
	private String categorty = EnumNameEnum.col_flow_perm_policy.name();
	/**
	 * Unknown ids default to -1 rather than null, except currentNodeId, which stays null until
	 * set.
	 */
	private Long summaryId = -1L;
	private Long affairId = -1L;
	/**
	 * Evaluated during construction in both constructors, before the constructor body runs.
	 */
	private Long currentUserId = AppContext.currentUserId();
	private Long workitemId = -1L;
	private Long processId = -1L;
	private Long currentNodeId;
	private String currentUserName = "";
	private Long currentUserAccount = AppContext.currentAccountId();
	private Long flowPermAccountId = -1L;
	private Long departmentId = -1L;
	
	public Long getDepartmentId() {
	    return departmentId;
	}
	public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }
	
	public String getCategorty() {
        return categorty;
    }
    public void setCategorty(String categorty) {
        this.categorty = categorty;
    }
	public String getSubAppName() {
        return subAppName;
    }
    public void setSubAppName(String subAppName) {
        this.subAppName = subAppName;
    }


    /**
     * Leaves currentUserName as the empty string, unlike the no-argument constructor.
     */
    public PagePermission(String categorty,String appName,String subAppName,String defaultPolicyId,String defaultPolicyName){
		this.appName = appName;
		this.subAppName = subAppName;
		this.defaultPolicyId = defaultPolicyId;
		this.defaultPolicyName = defaultPolicyName;
		this.categorty = categorty;
	}
	
	/**
	 * Requires subAppName to be set, since it calls equals on it; any name other than the four
	 * document names, for example the empty string, falls back to collaboration.
	 */
	public ApplicationCategoryEnum getApplicationCategoryEnum(){
		if(subAppName.equals(ApplicationCategoryEnum.govdocSend.name())){
			return ApplicationCategoryEnum.govdocSend;
		}else if(subAppName.equals(ApplicationCategoryEnum.govdocRec.name())){
			return ApplicationCategoryEnum.govdocRec;
		}else if(subAppName.equals(ApplicationCategoryEnum.govdocExchange.name())){
			return ApplicationCategoryEnum.govdocExchange;
		}else if(subAppName.equals(ApplicationCategoryEnum.govdocSign.name())){
			return ApplicationCategoryEnum.govdocSign;
		}
		return ApplicationCategoryEnum.collaboration;
	}
	
	public Integer getModuleType() {
		// Resolves appName through ModuleType on each call; nothing is cached, so a later
		// setAppName changes the result.
		return ModuleType.getEnumByName(appName).getKey();
	}
	
	public PagePermission(){
		// Copies the name only when a user is in context; otherwise it stays the empty string.
		if(AppContext.getCurrentUser()!=null){
			currentUserName = AppContext.getCurrentUser().getName();
		}
	}
	public String getDefaultPolicyId() {
		return defaultPolicyId;
	}

	public void setDefaultPolicyId(String defaultPolicyId) {
		this.defaultPolicyId = defaultPolicyId;
	}

	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getCurrentUserName() {
		return currentUserName;
	}

	public void setCurrentUserName(String currentUserName) {
		this.currentUserName = currentUserName;
	}

	public String getDefaultPolicyName() {
		return defaultPolicyName;
	}

	public void setDefaultPolicyName(String defaultPolicyName) {
		this.defaultPolicyName = defaultPolicyName;
	}

	public Long getSummaryId() {
		return summaryId;
	}

	public void setSummaryId(Long summaryId) {
		this.summaryId = summaryId;
	}

	public Long getAffairId() {
		return affairId;
	}

	public void setAffairId(Long affairId) {
		this.affairId = affairId;
	}

	public Long getCurrentUserId() {
		return currentUserId;
	}

	public void setCurrentUserId(Long currentUserId) {
		this.currentUserId = currentUserId;
	}

	public Long getWorkitemId() {
		return workitemId;
	}

	public void setWorkitemId(Long workitemId) {
		this.workitemId = workitemId;
	}

	public Long getProcessId() {
		return processId;
	}

	public void setProcessId(Long processId) {
		this.processId = processId;
	}

	public Long getCurrentNodeId() {
		return currentNodeId;
	}

	public void setCurrentNodeId(Long currentNodeId) {
		this.currentNodeId = currentNodeId;
	}
	
	public Long getCurrentUserAccount() {
		return currentUserAccount;
	}

	public void setCurrentUserAccount(Long currentUserAccount) {
		this.currentUserAccount = currentUserAccount;
	}

	public Long getFlowPermAccountId() {
		return flowPermAccountId;
	}

	public void setFlowPermAccountId(Long flowPermAccountId) {
		this.flowPermAccountId = flowPermAccountId;
	}
}
