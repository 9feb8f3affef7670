/*
 * Declares operations on an account's mobile-login settings: reading the record or just its switch
 * by account id, saving it with a scope set, deleting by account and record id, and a check that
 * may throw BusinessException.
 */
package com.rentedex.v3x.mobile.login.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.v3x.mobile.login.domain.MobileLogin;
import com.rentedex.v3x.mobile.login.domain.MobileLoginScope;

import java.util.Set;

public interface MobileLoginManager {
	public MobileLogin getMobileLoginByAccountId(Long accountId);
    public boolean getMobileLoginSwitchByAccountId(Long accountId);
	public void saveMobileLogin(MobileLogin mobileLogin,Set<MobileLoginScope> scope);
	public void deleteMobileLogin(Long accountId, Long mobileLoginId);
	public boolean isMobileLogin(Long accountId)throws BusinessException;
	

}
