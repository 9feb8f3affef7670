package com.rentedex.ctp.organization.po;

import java.io.Serializable;

/**
 * A row of org_join_account: the custom fields of an external unit (a department of an external
 * account).
 */
public class JoinAccount implements Serializable {
	private Long id;
	private Long departmentId;

	private static final long serialVersionUID = 1L;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(Long departmentId) {
		this.departmentId = departmentId;
	}
}
