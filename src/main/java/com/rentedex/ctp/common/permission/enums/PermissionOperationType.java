/*
 * Lists basic and node-level access-control operation types for collaboration and edoc.
 */
package com.rentedex.ctp.common.permission.enums;

public enum PermissionOperationType {
	collaboration_basic_action//协同基础访问控制权限
	,collaboration_node_action//协同节点基础访问控制权限

	,edoc_basic_action//公文基础访问控制权限
	,edoc_node_action//公文节点基础访问控制权限
}
