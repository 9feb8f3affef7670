package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgUnit;

import java.util.HashMap;

/**
 * Department details for the administration pages (Spring bean departmentManager).
 */
public class DepartmentManagerImpl implements DepartmentManager {

	private OrgManager orgManager;

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	/** The department's fields, its superior's name, its managers and its number of members. */
	public HashMap viewDept(Long id) throws BusinessException {
		HashMap<String, Object> info = new HashMap<String, Object>();
		V3xOrgDepartment d = orgManager.getDepartmentById(id);
		if (d == null) {
			return info;
		}
		info.put("id", d.getId());
		info.put("name", d.getName());
		info.put("code", d.getCode());
		info.put("orgAccountId", d.getOrgAccountId());
		info.put("superior", d.getSuperior());
		V3xOrgUnit superior = d.getSuperior() == null ? null : orgManager.getUnitById(d.getSuperior());
		info.put("superiorName", superior == null ? null : superior.getName());
		info.put("sortId", d.getSortId());
		info.put("enabled", d.getEnabled());
		info.put("description", d.getDescription());
		StringBuilder managers = new StringBuilder();
		for (V3xOrgMember m : orgManager.getMembersByDepartmentRole(id, com.rentedex.ctp.organization.OrgConstants.Role_NAME.DepManager.name())) {
			managers.append(managers.length() > 0 ? "," : "").append(m.getName());
		}
		info.put("deptManager", managers.toString());
		info.put("memberCount", orgManager.getMembersByDepartment(id, true).size());
		return info;
	}
}
