/*
 * Contract for storing login tokens, finding them by token id or login name, refreshing or
 * updating them, and deleting them by login name or in bulk.
 */
package com.rentedex.ctp.login;

import com.rentedex.ctp.common.exceptions.BusinessException;

public abstract interface LoginTokenManager {
	public abstract LoginToken save(LoginToken loginToken);

	public abstract LoginToken refresh(LoginToken loginToken)
			throws BusinessException;

	public abstract LoginToken refresh(String ltoken) throws BusinessException;

	public abstract boolean updateLtoken(LoginToken loginToken)
			throws BusinessException;

	public abstract LoginToken get(String ltoken);

	public abstract LoginToken getByLoginName(String loginName);

	public abstract void clean() throws BusinessException;

	public abstract void deleteByLoginName(String loginName);
}
