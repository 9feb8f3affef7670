/*
 * Declares the central service for node permissions. It creates, updates, deletes and pages
 * permission records, looks them up by login name, application category and account, and answers
 * which actions a permission allows. It also sets up permissions for an account, reports
 * references from operations and attitudes, and builds option lists for workflow node settings.
 */
package com.rentedex.ctp.common.permission.manager;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.permission.bo.Permission;
import com.rentedex.ctp.common.permission.bo.PermissionOperation;
import com.rentedex.ctp.common.permission.enums.PermissionAction;
import com.rentedex.ctp.common.permission.vo.PermissionVO;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface PermissionManager {
	
	void savePermission(Permission permission) throws BusinessException; 
	
	void updatePermission(Permission permission) throws BusinessException; 
	
	void deletePermission(Long permissionId) throws BusinessException; 
	
	PermissionVO getPermission(Long permissionId) throws BusinessException; 
	
	/**
	 * Batch delete takes ids as strings and reports its outcome as a String, while the single
	 * deletePermission returns nothing.
	 */
	String deletePermissions(String [] permissionIds) throws BusinessException; 
	
	/**
	 * Takes a raw Map, so the types of the query parameters are not checked at compile time.
	 */
	FlipInfo getPermissions(FlipInfo fi, Map params) throws BusinessException; 
	
	/**
	 * From here on, a permission is named by login name, application category and account id
	 * together, not by its database id.
	 */
	Permission getPermission(String loginName, String appCategory, Long accountId) throws BusinessException; 
	
	PermissionVO getPermissionVO(String loginName, String appCategory, Long accountId) throws BusinessException;
	
	String getPermissionName(String loginName, String appCategory, Long accountId) throws BusinessException;
	String getPermissionName(Permission permission) throws BusinessException;
	
	/**
	 * Also takes a raw Map, and answers with a String rather than a boolean.
	 */
	String isPermissionExsit(Map params);
	
	List<String> getRequiredOpinionPermissions(String appCategory,Long accountId)throws BusinessException;

	List<Permission> getPermissionsByCategory(String category, Long accountId) throws BusinessException;
	
	boolean isActionAllowed(String loginName, String appCategory, String action, Long accountId) throws BusinessException;
	
	/**
	 * Of the four getActionList forms, this is the only one that starts from a Permission object
	 * and declares no BusinessException. The others take login name, category and account.
	 */
	List<String> getActionList(Permission permission, PermissionAction permissionAction);
	
	List<String> getActionList(String loginName, String appCategory, Long accountId,PermissionAction permissionAction) throws BusinessException;
	
	/**
	 * These three shortcuts each take the same lookup triple without a PermissionAction argument,
	 * one per category: basic, common and advanced.
	 */
	List<String> getBasicActionList(String loginName, String appCategory, Long accountId) throws BusinessException;
	
	List<String> getCommonActionList(String loginName, String appCategory, Long accountId) throws BusinessException;
	
	List<String> getAdvaceActionList(String loginName, String appCategory, Long accountId) throws BusinessException;

	List<String> getActionList(String loginName, String appCategory, Long accountId) throws BusinessException;
	
	List<Map<String,String>> getActionMapList(String loginName, String appCategory, Long accountId) throws BusinessException;
	
	/**
	 * The String-category overload returns a Boolean, while the Integer-optype overload returns
	 * nothing.
	 */
	Boolean updatePermissionRef(String category, String name, Long accountId) throws BusinessException;
	
	void updatePermissionRef(Integer optype, String name, Long accountId) throws BusinessException;	

	List<PermissionOperation> getPermissionOperation(EnumNameEnum enumNameStr);
	
	List<Permission> getPermissionsByStatus(String category, Integer status, Long accountId) throws BusinessException; 
	
	boolean isSystemPermission(String loginName, String appCategory, Long accountId) throws BusinessException;
	
	/**
	 * This and the next method take a primitive long account id, so null cannot be passed, unlike
	 * the Long ids elsewhere.
	 */
	void savePermissionsByAccountId(long accountId) throws BusinessException;

	void saveInitializePermissions4VJoin(long accountId) throws BusinessException;

	List<PermissionVO> getPermission(String loginName, Integer status, Long accountId) throws BusinessException;
	
	boolean isContainsAction(Permission permission, String action) throws BusinessException;
	
	boolean isContainsExchangeType(Permission permission) throws BusinessException;
	
	List<Permission> getPermissions4WFNodeProperties(String loginName, String appCategory, String detailInfo, Long accountId,boolean containsExchange) throws BusinessException;

    /**
     * Same as the overload above plus a process id.
     */
    List<Permission> getPermissions4WFNodeProperties(String loginName, String appCategory, String detailInfo, Long accountId,boolean containsExchange,Long processId) throws BusinessException;

	int findPermissionMaxSort(String appName) throws BusinessException;

	void setIsDefaultNode(Long entityId) throws BusinessException;
	
	PermissionVO getDefaultPermissionByConfigCategory(String loginName, Long accountId) throws BusinessException;
	
	PermissionVO getDefaultPermissionByApp(ApplicationCategoryEnum appEnumKey, Long accountId) throws BusinessException;
	
	PermissionVO configItemToPermissionVO(ConfigItem configItem) throws BusinessException;
	
	/**
	 * Both reference checks take a string map and return a list of strings.
	 */
	List<String> operationIsRefByPermission(Map<String,String> map) throws BusinessException;
	List<String> attitudeIsRefByPermission(Map<String,String> map) throws BusinessException;
	
    void init();
    
    Map<String,List<PermissionOperation>> getPermissionOption(Map<String, String> permissionSetting) throws BusinessException;
    
    /**
     * Returns void, so any effect can only show through the three lists passed in.
     */
    void removePartActionByPlugin(List<PermissionOperation> partPeration, List<PermissionOperation> operationList,
    		List<PermissionOperation> expPermissionList);
    
	/**
	 * Unlike removePartActionByPlugin, this hands back a list, built from the operation list and
	 * an item string.
	 */
	List<PermissionOperation> removeItem(List<PermissionOperation> operationList,String item);

}
