/*
 * Persistence operations for stored login tokens: loading all rows, saving, updating, deleting by
 * id or login name, and purging rows whose expiry has passed.
 */
package com.rentedex.ctp.m3.login.dao;

import com.rentedex.ctp.m3.login.po.LoginTokenPO;

import java.util.List;

public interface LoginTokenDao {
	/**
	 * 加载所有
	 * @return
	 */
	public  List<LoginTokenPO> selectAll();
	
	/**
	 * 保存
	 * @param loginToken
	 */
	public void save(LoginTokenPO loginToken);
	
	public void update(LoginTokenPO loginToken);
	
	public void delete(long id);

	
	/**
	 * 根据登录名删除LoginToken
	 */
	public boolean deleteByLoginName(String loginName);
	
	/**
	 * 删除过期的LoginToken
	 */
	public int clearExpiredToken();
	
}
