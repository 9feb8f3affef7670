package com.rentedex.ctp.common.permission.enums;

/**
 * 表单权限Action分类
 * 
 */
public enum PermissionAction {
	/**
	 * The value passed to PermissionManager.getActionList to choose which action list is returned.
	 */
	basic, //基础Action
	advanced,//高级Action
	common //常用Action，是高级Action的子集
	;
}
