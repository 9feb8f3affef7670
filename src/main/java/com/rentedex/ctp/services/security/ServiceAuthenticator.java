/*
 * Checks a user name and password, returning true when they are accepted.
 */
package com.rentedex.ctp.services.security;

import com.rentedex.ctp.common.exceptions.BusinessException;

public interface ServiceAuthenticator {
	public boolean authenticate(String userName,String password)throws BusinessException;
}
