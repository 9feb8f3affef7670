package com.rentedex.ctp.organization.event;

import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;

/**
 * Fired by the organisation manager; the listeners read the changed entities.
 */
public class MoveDepartmentEvent extends Event {
	private static final long serialVersionUID = 1L;
	private V3xOrgDepartment department;
	private V3xOrgDepartment oldDepartment;

	public MoveDepartmentEvent(Object source) {
		super(source);
	}

	public V3xOrgDepartment getDepartment() {
		return department;
	}

	public void setDepartment(V3xOrgDepartment department) {
		this.department = department;
	}

	public V3xOrgDepartment getOldDepartment() {
		return oldDepartment;
	}

	public void setOldDepartment(V3xOrgDepartment oldDepartment) {
		this.oldDepartment = oldDepartment;
	}
}
