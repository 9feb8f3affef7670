package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;

import java.util.ArrayList;
import java.util.List;

/**
 * What an external worker (a member who is not internal staff) may reach: the own department and,
 * when asked, its sub-departments, and the members in them.
 */
public final class OuterWorkerAuthUtil {

	private OuterWorkerAuthUtil() {
	}

	public static List<V3xOrgDepartment> getCanAccessDep(Long memberId, Long departmentId, Long accountId, OrgManager orgManager)
			throws BusinessException {
		return getCanAccessDep(memberId, departmentId, accountId, orgManager, false);
	}

	public static List<V3xOrgDepartment> getCanAccessDep(Long memberId, Long departmentId, Long accountId, OrgManager orgManager,
			boolean includeChildren) throws BusinessException {
		List<V3xOrgDepartment> result = new ArrayList<V3xOrgDepartment>();
		V3xOrgDepartment dept = departmentId == null ? null : orgManager.getDepartmentById(departmentId);
		if (dept == null || (accountId != null && !accountId.equals(dept.getOrgAccountId()))) {
			return result;
		}
		result.add(dept);
		if (includeChildren) {
			result.addAll(orgManager.getChildDepartments(departmentId, false));
		}
		return result;
	}

	public static List<V3xOrgMember> getCanAccessMembers(Long memberId, Long departmentId, Long accountId, OrgManager orgManager)
			throws BusinessException {
		List<V3xOrgMember> result = new ArrayList<V3xOrgMember>();
		for (V3xOrgDepartment d : getCanAccessDep(memberId, departmentId, accountId, orgManager, false)) {
			result.addAll(orgManager.getMembersByDepartment(d.getId(), true));
		}
		return result;
	}
}
