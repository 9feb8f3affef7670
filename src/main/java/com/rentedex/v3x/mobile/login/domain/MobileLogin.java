/*
 * Data holder for an account's mobile-login settings, extending BasePO. It carries a default
 * on/off flag, a scope-control flag, creation and update dates, a scope entity string and name,
 * and a list of MobileLoginScope entries, each behind a plain getter and setter with no checks.
 */
package com.rentedex.v3x.mobile.login.domain;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.organization.OrgConstants;

import java.util.Date;
import java.util.List;

public class MobileLogin extends BasePO {
	private static final long serialVersionUID = 6310009417287377090L;
	private Long id;
	/**
	 * Both flags start false rather than null, so a new instance reads as off until set.
	 */
	private Boolean defaultOn = false;
	private Boolean controlScope = false;
	private Date createDate;
	private Date updateDate;
	private String scopeEntity;
	private String scopeName;
	private List<MobileLoginScope> mobileLoginScope;
	/**
	 * Starts at OrgConstants.GROUPID, so a record built without setAccountId carries that value.
	 */
	private Long accountId = OrgConstants.GROUPID;
	/**
	 * Property name matching the accountId field, for code that refers to that field by name.
	 */
	public final static String ACCOUNT_ID="accountId";
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Boolean getDefaultOn() {
		return defaultOn;
	}

	public void setDefaultOn(Boolean defaultOn) {
		this.defaultOn = defaultOn;
	}

	public Boolean getControlScope() {
		return controlScope;
	}

	public void setControlScope(Boolean controlScope) {
		this.controlScope = controlScope;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public List<MobileLoginScope> getMobileLoginScope() {
		return mobileLoginScope;
	}

	/**
	 * Keeps the given list reference, so getMobileLoginScope returns that same list.
	 */
	public void setMobileLoginScope(List<MobileLoginScope> mobileLoginScope) {
		this.mobileLoginScope = mobileLoginScope;
	}

	public String getScopeEntity() {
		return scopeEntity;
	}

	public void setScopeEntity(String scopeEntity) {
		this.scopeEntity = scopeEntity;
	}

	public String getScopeName() {
		return scopeName;
	}

	public void setScopeName(String scopeName) {
		this.scopeName = scopeName;
	}
	
}
