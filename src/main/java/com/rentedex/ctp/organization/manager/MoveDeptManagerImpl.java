package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a department with its sub-departments and members to another account (Spring bean
 * moveDeptManager). Messages are "code|name|name" strings as DepartmentResource reads them.
 */
public class MoveDeptManagerImpl implements MoveDeptManager {

	private OrgManager orgManager;
	private OrgManagerDirect orgManagerDirect;

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setOrgManagerDirect(OrgManagerDirect orgManagerDirect) {
		this.orgManagerDirect = orgManagerDirect;
	}

	/**
	 * Why the department cannot move: 1 the organisation has no group, 2 the target has
	 * sub-accounts, 3 the target is not internal, 4 an administrator works in the department.
	 */
	public List<String> validateMoveDept(Long deptId, Long accountId) throws BusinessException {
		List<String> result = new ArrayList<String>();
		V3xOrgAccount root = orgManager.getRootAccount();
		V3xOrgAccount target = orgManager.getAccountById(accountId);
		if (root == null || !root.isGroup()) {
			result.add("1");
		}
		if (target != null && !orgManager.getChildAccount(accountId, true).isEmpty()) {
			result.add("2|" + target.getName() + "|" + target.getCode());
		}
		if (target != null && Boolean.FALSE.equals(target.getIsInternal())) {
			result.add("3|" + target.getName() + "|" + target.getCode());
		}
		for (V3xOrgMember m : orgManager.getMembersByDepartment(deptId, false)) {
			if (Boolean.TRUE.equals(m.getIsAdmin()) || orgManager.isAdministratorById(m.getId(), m.getOrgAccountId())) {
				result.add("4");
				break;
			}
		}
		return result;
	}

	/** Moves the department under the account; one "1|department|account" line per department moved. */
	public List<String[]> moveDept(Long deptId, Long accountId) throws BusinessException {
		List<String[]> log = new ArrayList<String[]>();
		V3xOrgDepartment dept = orgManager.getDepartmentById(deptId);
		V3xOrgAccount target = orgManager.getAccountById(accountId);
		if (dept == null || target == null) {
			return log;
		}
		List<V3xOrgDepartment> children = orgManager.getChildDepartments(deptId, false);
		List<V3xOrgMember> members = orgManager.getMembersByDepartment(deptId, false);
		dept.setSuperior(accountId);
		dept.setOrgAccountId(accountId);
		OrganizationMessage msg = orgManagerDirect.updateDepartment(dept);
		if (!msg.isSuccess()) {
			return log;
		}
		log.add(new String[] { "1", dept.getName(), target.getName() });
		for (V3xOrgDepartment child : children) {
			V3xOrgDepartment moved = orgManager.getDepartmentById(child.getId());
			moved.setOrgAccountId(accountId);
			msg = orgManagerDirect.updateDepartment(moved);
			if (!msg.isSuccess()) {
				return log;
			}
			log.add(new String[] { "1", moved.getName(), target.getName() });
		}
		for (V3xOrgMember m : members) {
			if (!accountId.equals(m.getOrgAccountId())) {
				m.setOrgAccountId(accountId);
				m.setOrgPostId(null);
				m.setOrgLevelId(null);
				msg = orgManagerDirect.updateMember(m);
				if (!msg.isSuccess()) {
					return log;
				}
			}
		}
		return log;
	}
}
