package com.rentedex.ctp.organization.event;

import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import java.util.List;
import java.util.Map;

/**
 * Fired by the organisation manager; the listeners read the changed entities.
 */
public class UpdateDeptRoleEvent extends Event {
	private static final long serialVersionUID = 1L;
	private V3xOrgDepartment department;
	private List<Map> newRoleList;
	private List<Map> oldRoleList;

	public UpdateDeptRoleEvent(Object source) {
		super(source);
	}

	public V3xOrgDepartment getDepartment() {
		return department;
	}

	public void setDepartment(V3xOrgDepartment department) {
		this.department = department;
	}

	public List<Map> getNewRoleList() {
		return newRoleList;
	}

	public void setNewRoleList(List<Map> newRoleList) {
		this.newRoleList = newRoleList;
	}

	public List<Map> getOldRoleList() {
		return oldRoleList;
	}

	public void setOldRoleList(List<Map> oldRoleList) {
		this.oldRoleList = oldRoleList;
	}
}
