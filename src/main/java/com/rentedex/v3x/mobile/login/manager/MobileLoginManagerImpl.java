package com.rentedex.v3x.mobile.login.manager;

import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.v3x.mobile.login.domain.MobileLogin;
import com.rentedex.v3x.mobile.login.domain.MobileLoginScope;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Bean mobileLoginManager: tells whether a member has logged in from a mobile client (PortalManagerImpl.smsLoginEnabled),
 * read from the log of logins (logon_log, whose logon_type is the login_useragent_from ordinal). The per-account
 * mobile login setting has no table in the code and no caller in the build.
 */
public class MobileLoginManagerImpl implements MobileLoginManager {

	@Override
	public boolean isMobileLogin(Long memberId) throws BusinessException {
		if (memberId == null) {
			return false;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", memberId);
		params.put("types", Arrays.asList(Constants.login_useragent_from.mobile.ordinal(),
				Constants.login_useragent_from.iphone.ordinal(), Constants.login_useragent_from.ipad.ordinal(),
				Constants.login_useragent_from.androidphone.ordinal(), Constants.login_useragent_from.androidpad.ordinal()));
		return DBAgent.exists("from LogonLog where memberId=:memberId and logonType in (:types)", params);
	}

	@Override
	public MobileLogin getMobileLoginByAccountId(Long accountId) {
		throw new UnsupportedOperationException("no caller in the build");
	}

	@Override
	public boolean getMobileLoginSwitchByAccountId(Long accountId) {
		throw new UnsupportedOperationException("no caller in the build");
	}

	@Override
	public void saveMobileLogin(MobileLogin mobileLogin, Set<MobileLoginScope> scope) {
		throw new UnsupportedOperationException("no caller in the build");
	}

	@Override
	public void deleteMobileLogin(Long accountId, Long mobileLoginId) {
		throw new UnsupportedOperationException("no caller in the build");
	}
}
