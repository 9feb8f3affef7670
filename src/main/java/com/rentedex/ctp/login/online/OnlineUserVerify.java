/*
 * Declares login-count limit checks and logout logging for an online-user verifier to implement.
 */
package com.rentedex.ctp.login.online;

import com.rentedex.ctp.common.authenticate.domain.User;

public interface OnlineUserVerify {
	boolean isExceedMaxLoginNumber(int loginNumber, String loginName);
	boolean isExceedMaxLoginNumberM1(int loginNumber);
	
	void createLogoutLog(User user);
}
