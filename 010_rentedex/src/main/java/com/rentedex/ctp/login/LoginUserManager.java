/*
 * Declares how a login user is built from a session id, login name and servlet request, and what
 * can be queried for a session, with creation able to fail by BusinessException.
 */
package com.rentedex.ctp.login;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface LoginUserManager {
	User create(String jsessionId, String loginName, HttpServletRequest request) throws BusinessException;
	Map isLeave(String jsessionId);
	void active();
	
	/**
	 * 获取被锁定的时间
	 * @return
	 */
	public String getLockTime();
}
