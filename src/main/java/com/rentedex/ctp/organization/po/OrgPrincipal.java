package com.rentedex.ctp.organization.po;

import java.io.Serializable;

/**
 * A row of org_principal: the login name and password of a member.
 */
public class OrgPrincipal implements Serializable {
	private Long id;
	private Long memberId;
	private String loginName;
	private String credentialValue;

	private static final long serialVersionUID = 1L;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public String getCredentialValue() {
		return credentialValue;
	}

	public void setCredentialValue(String credentialValue) {
		this.credentialValue = credentialValue;
	}
}
