package com.rentedex.ctp.common.affair.vo;

/**
 * 待办人员按部门层级展示时的一个树节点（PendingManager.createDepartmentParentTreeVO / getTreeData4PendingStaff）。
 */
public class OrgDepartmentTreeVo {
}
