package com.rentedex.ctp.organization.bo;

import com.rentedex.ctp.organization.OrgConstants;

public class V3xOrgAccount extends V3xOrgUnit {
	private boolean customLogin;

	private static final long serialVersionUID = 1L;

	public V3xOrgAccount() {
		setType(OrgConstants.UnitType.Account);
		setIsGroup(false);
	}

	public boolean isCustomLogin() {
		return customLogin;
	}

	public void setCustomLogin(boolean customLogin) {
		this.customLogin = customLogin;
	}
}
