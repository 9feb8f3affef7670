package com.rentedex.ctp.organization.bo;

import java.io.Serializable;

/**
 * The login of a member: login name and password.
 */
public class V3xOrgPrincipal implements Serializable {
	private Long memberId;
	private String loginName;
	private String password;

	private static final long serialVersionUID = 1L;

	public V3xOrgPrincipal() {
	}

	public V3xOrgPrincipal(Long memberId, String loginName, String password) {
		this.memberId = memberId;
		this.loginName = loginName;
		this.password = password;
	}

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
