/*
 * Declares persistence operations for login token records: listing, lookup by id, saving,
 * updating, deleting by id or login name, and clearing expired tokens.
 */
package com.rentedex.ctp.m3.login.dao;

import com.rentedex.ctp.m3.login.po.LoginTokenPO;

import java.util.List;

public interface LoginTokenDao {

	List<LoginTokenPO> selectAll();

	LoginTokenPO selectById(Long id);

	void save(LoginTokenPO loginTokenPO);

	void update(LoginTokenPO loginToken);

	void delete(long id);

	boolean deleteByLoginName(String loginName);

	int clearExpiredToken();

}
