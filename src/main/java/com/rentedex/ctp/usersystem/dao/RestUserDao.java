/*
 * Declares persistence for RestUser: insert, update and delete; loading by class with optional
 * paging; lookup by id or login name; and a filtered search that returns a FlipInfo.
 */
package com.rentedex.ctp.usersystem.dao;

import com.rentedex.ctp.usersystem.po.RestUser;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface RestUserDao {
	void insertUser(RestUser user);
	void updateUser(RestUser user);
	List<RestUser> findUser(Class c);
	List<RestUser> findUser(Class c, FlipInfo fi);
	RestUser getUserByLoginName(String loginName);
	FlipInfo findUser(FlipInfo userFlipInfo, Map params);
	RestUser findUserById(Long id);
	void deleteUser(RestUser user);
}
