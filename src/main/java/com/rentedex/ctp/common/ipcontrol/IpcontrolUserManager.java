/*
 * Keeps IP login restriction data in three cache structures from CacheFactory: user ids exempt
 * from IP checks, blacklisted IPs, and a per-user list of IPs for users who are checked. Each add
 * method passes its argument to replaceAll. The getters convert the caches with toSet or toMap.
 * One shared instance is reached through getInstance.
 */
package com.rentedex.ctp.common.ipcontrol;

import com.rentedex.ctp.common.authenticate.domain.IP;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cache.CacheSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IpcontrolUserManager {
	/**
	 * The name given to createSet or createMap identifies each cache within this class's accessor.
	 */
	private static final CacheAccessable cacheFactory = CacheFactory.getInstance(IpcontrolUserManager.class);
	/**
	 *无需Ip验证的用户列表
	 */
	private CacheSet<Long> noLimitIp = cacheFactory.createSet("NoLimitIp");
	/**
	 * 存储黑名单集合<Ip>
	 */
	private CacheSet<IP> blackListIp =cacheFactory.createSet("blackListIp");
	/**
	 * 需要Ip验证的集合<用户, ArrayList<Ip>>
	 */
	private CacheMap<Long,ArrayList<IP>> limitIp = cacheFactory.createMap("LimitIp");
	
	/**
	 * Static fields initialize in declaration order, so cacheFactory already exists when this
	 * instance's field initializers call it.
	 */
	private static IpcontrolUserManager instance = new IpcontrolUserManager();

	/**
	 * 获取实例
	 */
	public static IpcontrolUserManager getInstance() {
		return instance;
	}
	
	/**
	 * 设置无需IP验证的用户
	 *
	 * @param loginNames
	 */
	public void addNoLimitIp(Set<Long> loginNames) {
		noLimitIp.replaceAll(loginNames);	
	}
	
	/**
	 * 设置存在登录IP限制的用户
	 *
	 * @param limits
	 */
	public void addLimitIp(Map<Long, List<IP>> limits) {
		// The raw Map cast lets a Map of List values go into a cache declared to hold ArrayList
		// values.
		limitIp.replaceAll((Map)limits);
	}
	
	/**
	 * 设置黑名单IP
	 *
	 * @param blackListIp
	 */
	public void addBlackListIp(HashSet<IP> blackListIp) {
		this.blackListIp.replaceAll(blackListIp);
	}
	
	/**
	 *  获取黑名单
	 */
	public Set<IP> getBlackListIp(){
		return blackListIp.toSet();
	}
	
	/**
	 * 获取非IP限制用户列表
	 */
	public Set<Long> getNoLimitIp() {
		return noLimitIp.toSet();
	}

	/**
	 * 获取有IP限制用户列表
	 */
	public Map<Long, List<IP>> getLimitIp() {
		// The raw cast returns the cache's ArrayList-valued map as the declared List-valued type.
		return (Map)limitIp.toMap();
	}
}
