/*
 * Maps Chinese workflow role display names to fixed role id strings, filled once when the class
 * loads, and looks them up through getRoleId.
 */
package com.rentedex.ctp.workflow.dynamicform.util;

import java.util.HashMap;
import java.util.Map;

public class RoleTransferUtil {

	/**
	 * Keys are the exact display names; each key maps to one id. Any name not put here has no
	 * entry, so lookups depend on an exact string match.
	 */
	static Map<String, String> roleNameIdMap = new HashMap<String, String>();
	
	static {
		roleNameIdMap.put("发起者", "Sender");
		roleNameIdMap.put("发起者部门成员", "SenderDeptMember");
		roleNameIdMap.put("发起者部门主管", "SenderDepManager");
		roleNameIdMap.put("发起者部门分管领导", "SenderDepLeader");
		roleNameIdMap.put("发起者部门管理员", "SenderDepAdmin");
		roleNameIdMap.put("发起者部门公文收发员", "SenderDepartmentexchange");
		roleNameIdMap.put("发起者单位分管领导", "Sender1114442656000724613");
		roleNameIdMap.put("发起者汇报人", "SenderReciprocalRoleReporter");
		roleNameIdMap.put("空节点", "BlankNode");
		roleNameIdMap.put("发起者上级部门部门成员", "SenderSuperDeptDeptMember");
		roleNameIdMap.put("发起者上级部门部门主管", "SenderSuperDeptDepManager");
		roleNameIdMap.put("发起者上级部门部门分管领导", "SenderSuperDeptDepLeader");
		roleNameIdMap.put("发起者上级部门部门管理员", "SenderSuperDeptDepAdmin");
		roleNameIdMap.put("发起者上级部门部门公文收发员", "SenderSuperDeptDepartmentexchange");
		roleNameIdMap.put("发起者主管各部门部门成员", "SenderManageDepDeptMember");
		roleNameIdMap.put("发起者主管各部门部门主管", "SenderManageDepDepManager");
		roleNameIdMap.put("发起者主管各部门部门分管领导", "SenderManageDepDepLeader");
		roleNameIdMap.put("发起者主管各部门部门管理员", "SenderManageDepDepAdmin");
		roleNameIdMap.put("发起者主管各部门部门公文收发员", "SenderManageDepDepartmentexchange");
		roleNameIdMap.put("发起者分管各部门部门成员", "SenderLeaderDepDeptMember");
		roleNameIdMap.put("发起者分管各部门部门主管", "SenderLeaderDepDepManager");
		roleNameIdMap.put("发起者分管各部门部门分管领导", "SenderLeaderDepDepLeader");
		roleNameIdMap.put("发起者分管各部门部门管理员", "SenderLeaderDepDepAdmin");
		roleNameIdMap.put("发起者分管各部门部门公文收发员", "SenderLeaderDepDepartmentexchange");
		roleNameIdMap.put("发起者上级单位单位分管领导", "SenderSuperAccount1114442656000724613");
	}
	
	/**
	 * Returns the mapped id, or an empty string when the name is absent or null. For example "空节点"
	 * gives "BlankNode", while "unknown" gives "". The declared return type is Object, but the
	 * value is always a String.
	 */
	public static Object getRoleId(String roleName) {
		String roleId = roleNameIdMap.get(roleName);
		return roleId != null ? roleId : "";
	}
}
