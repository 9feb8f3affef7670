package com.rentedex.ctp.organization.memberleave.bo;

import java.io.Serializable;

/**
 * One piece of work (a role, a management right, ...) that a leaving member hands over.
 */
public class MemberLeaveDetail implements Serializable {
	private String id;
	private String type;
	private String title;
	private String content;
	private Long accountId;
	private String accountName;
	private Long deptId;
	private String deptName;
	private String deptFullName;
	private String roleCode;
	private String roleName;
	private Integer roleType;
	private Boolean enabled;
	private String dealInterfaceClassName;

	private static final long serialVersionUID = 1L;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public Long getDeptId() {
		return deptId;
	}

	public void setDeptId(Long deptId) {
		this.deptId = deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getDeptFullName() {
		return deptFullName;
	}

	public void setDeptFullName(String deptFullName) {
		this.deptFullName = deptFullName;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public Integer getRoleType() {
		return roleType;
	}

	public void setRoleType(Integer roleType) {
		this.roleType = roleType;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public String getDealInterfaceClassName() {
		return dealInterfaceClassName;
	}

	public void setDealInterfaceClassName(String dealInterfaceClassName) {
		this.dealInterfaceClassName = dealInterfaceClassName;
	}
}
