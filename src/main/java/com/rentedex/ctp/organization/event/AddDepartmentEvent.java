package com.rentedex.ctp.organization.event;

import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;

/**
 * Fired by the organisation manager; the listeners read the changed entities.
 */
public class AddDepartmentEvent extends Event {
	private static final long serialVersionUID = 1L;
	private V3xOrgDepartment dept;

	public AddDepartmentEvent(Object source) {
		super(source);
	}

	public V3xOrgDepartment getDept() {
		return dept;
	}

	public void setDept(V3xOrgDepartment dept) {
		this.dept = dept;
	}
}
