package com.rentedex.v3x.mobile.login.domain;

import com.rentedex.ctp.common.po.BasePO;

/**
 * One entry of the scope a mobile login setting (MobileLogin) applies to: the setting's id and the
 * organisation entity (as "Type|id") it covers.
 */
public class MobileLoginScope extends BasePO {

	private static final long serialVersionUID = 1L;

	private Long id;

	private Long mobileLoginId;

	private String scopeEntity;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getMobileLoginId() {
		return mobileLoginId;
	}

	public void setMobileLoginId(Long mobileLoginId) {
		this.mobileLoginId = mobileLoginId;
	}

	public String getScopeEntity() {
		return scopeEntity;
	}

	public void setScopeEntity(String scopeEntity) {
		this.scopeEntity = scopeEntity;
	}
}
