/*
 * Carries out LoginTokenDao through DBAgent, using HQL bulk deletes for the login name and expiry
 * cases.
 */
package com.rentedex.ctp.m3.login.dao;

import com.rentedex.ctp.m3.login.po.LoginTokenPO;
import com.rentedex.ctp.util.DBAgent;

import java.util.List;

public class LoginTokenDaoImpl implements LoginTokenDao {

	@Override
	public List<LoginTokenPO> selectAll() {
		return DBAgent.loadAll(LoginTokenPO.class);
	}

	@Override
	public void save(LoginTokenPO loginToken) {
		DBAgent.save(loginToken);
		
	}

	public void update(LoginTokenPO loginToken) {
		DBAgent.update(loginToken);
	}

	public void delete(long id) {
		LoginTokenPO loginToken=new LoginTokenPO(id);
		DBAgent.delete(loginToken);
	}

	public boolean deleteByLoginName(String loginName) {
		String hql = "delete from LoginTokenPO where loginName=?";
		int row = DBAgent.bulkUpdate(hql, loginName);
		return row > 0;
	}
	public int clearExpiredToken(){
		//过期时间早于当前时间100毫秒即删除
		String hql="delete from LoginTokenPO where expired<?";
		// Example: at now = 10,000 ms, rows with expired below 9,900 are deleted and a row
		// expiring at 9,950 stays until the next run; the deleted count is returned.
		return DBAgent.bulkUpdate(hql, System.currentTimeMillis()-100);//now-100毫秒
	}
	
}
