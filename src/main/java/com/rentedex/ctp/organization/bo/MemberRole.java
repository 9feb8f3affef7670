package com.rentedex.ctp.organization.bo;

import java.io.Serializable;

/**
 * A role held by a member, in an account or a department.
 */
public class MemberRole implements Serializable {
	private Long memberId;
	private Long accountId;
	private V3xOrgDepartment department;
	private V3xOrgRole role;

	private static final long serialVersionUID = 1L;

	public MemberRole() {
	}

	public MemberRole(Long memberId, Long accountId, V3xOrgDepartment department, V3xOrgRole role) {
		this.memberId = memberId;
		this.accountId = accountId;
		this.department = department;
		this.role = role;
	}

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public V3xOrgDepartment getDepartment() {
		return department;
	}

	public void setDepartment(V3xOrgDepartment department) {
		this.department = department;
	}

	public V3xOrgRole getRole() {
		return role;
	}

	public void setRole(V3xOrgRole role) {
		this.role = role;
	}
}
