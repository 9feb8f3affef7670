/*
 * Implements RestUserDao over static DBAgent calls. Most methods pass their arguments straight
 * through, while getUserByLoginName and the filtered findUser build HQL with named parameters.
 */
package com.rentedex.ctp.usersystem.dao;

import com.rentedex.ctp.usersystem.po.RestUser;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestUserDaoImpl implements RestUserDao {

	public void insertUser(RestUser user) {
		DBAgent.save(user);
	}

	public void updateUser(RestUser user) {
		DBAgent.update(user);
	}

	public List<RestUser> findUser(Class c) {
		return DBAgent.loadAll(c);
	}

	public List<RestUser> findUser(Class c, FlipInfo fi) {
		return DBAgent.loadAll(c, fi);
	}

	public RestUser getUserByLoginName(String loginName) {
		Map<String,String> param = new HashMap<String,String>();
		String hql = "from RestUser ru where loginName = :loginName";
		param.put("loginName", loginName);
		List<RestUser> list = DBAgent.find(hql, param);
		if(null == list || list.size() == 0){
			return null;
		}
		return list.get(0);
	}

	public FlipInfo findUser(FlipInfo userFlipInfo, Map params) {
		StringBuilder sql = new StringBuilder();
		Map p = new HashMap();
		// Only the first non-null key among userName, loginName and enabled, checked in that
		// order, adds a condition; for example, if both userName and enabled are given, the search
		// filters by userName alone.
		if(params.get("userName") != null){
			if (sql.length() > 0){
				sql.append(" and");
			}
			sql.append(" userName like :userName");
			p.put("userName", "%" + params.get("userName") + "%");
		}else if(params.get("loginName") != null){
			if (sql.length() > 0){
				sql.append(" and");
			}
			sql.append(" loginName like :loginName");
			p.put("loginName", "%" + params.get("loginName") + "%");
		}else if(params.get("enabled") != null){
			if (sql.length() > 0){
				sql.append(" and");
			}
			sql.append(" enabled = :enabled");
			// The enabled value must be a String holding an integer: any other type throws
			// ClassCastException, and non-numeric text throws NumberFormatException.
			p.put("enabled", Integer.parseInt((String) params.get("enabled")));
		}
		
		// The from clause is added to the front last, with " where " only when a condition exists;
		// for example, a loginName filter gives "from RestUser o where  loginName like
		// :loginName".
		sql.insert(0, "from RestUser o" + (sql.length() > 0 ? " where " : ""));
		
		List<RestUser> result = DBAgent.find(sql.toString(), p, userFlipInfo);
		// the user with this fixed id is left out of the list
		if(result != null) {
			// Breaking right after remove stops the loop before the iterator is used again, which
			// would otherwise throw ConcurrentModificationException on standard lists; at most one
			// user is removed.
			for(RestUser user : result) {
				if("-5696413097743266344".equals(user.getId() + "")) {
					result.remove(user);
					break;
				}
			}
		}
		// When no FlipInfo is passed, a new one holding the results is returned, so the caller
		// never gets null back.
		if (userFlipInfo == null) {
			FlipInfo flip = new FlipInfo();
			flip.setData(result);
			return flip;
		}				
		userFlipInfo.setData(result);
		return userFlipInfo;
	}

	public RestUser findUserById(Long id) {
		return DBAgent.get(RestUser.class, id);
	}

	public void deleteUser(RestUser user) {
		DBAgent.delete(user);
	}
	
}
