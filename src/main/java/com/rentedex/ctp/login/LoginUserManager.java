/*
 * Contract for building a User from a login name, a user-agent source and the request.
 * LoginTokenUtil maps a BusinessException from it to 1010.
 */
package com.rentedex.ctp.login;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;

import javax.servlet.http.HttpServletRequest;

public abstract interface LoginUserManager {
	public abstract User create(String loginName, String userAgentFrom,
			HttpServletRequest request)
			throws BusinessException;
}
