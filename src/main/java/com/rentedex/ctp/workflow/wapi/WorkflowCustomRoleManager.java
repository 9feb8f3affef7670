/*
 * Contract for a custom workflow role: its name, display text, and the members it resolves to from
 * workflow, work item, user, form, rights and form data context.
 */
package com.rentedex.ctp.workflow.wapi;

import com.rentedex.ctp.organization.bo.V3xOrgMember;

import java.util.List;
import java.util.Map;

public interface WorkflowCustomRoleManager {

    /** 获得角色名称 */
	public String getRoleName();
	/** 获得角色显示文字 */
	public String getRoleText();
	/** 获得角色对应的人员 */
	public List<V3xOrgMember> getMatcherMember(String workflowId, String workitemId, Long userId,boolean isForm, String rightId,String elementValue,String masterTableDataId,Map<String, Object> formParentEDataMap);
	
	/**
	 * Interface constants are implicitly static and final, so every implementation sees these keys
	 * without qualification.
	 */
	public static final String WorkflowCustomRoleFormDataKey = "CustomRoleFormData";
	public static final String WorkflowCustomRoleOfficeDataKey = "CustomRoleOfficeData";
	

}
