/*
 * Keeps, in named caches, the login names that may sign in without an IP limit, and a map from
 * each limited login name to the IPs it may use. One shared instance exposes both collections.
 * Each add call replaces the whole cached content rather than merging into it.
 */
package com.rentedex.ctp.common.ipcontrol;

import com.rentedex.ctp.common.authenticate.domain.IP;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cache.CacheSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 缓存认证方式绑定过不需要登录的用户
 */
public class IpcontrolUserManager {
	  //获取缓存实例
	private static final CacheAccessable cacheFactory = CacheFactory.getInstance(IpcontrolUserManager.class);
	//创建set集合用来存放不需要登陆的用户
	private CacheSet<String> noLimitIp = cacheFactory.createSet("NoLimitIp");
	//创建map集合，泛型为string和list集合
	private CacheMap<String,ArrayList<IP>> limitIp = cacheFactory.createMap("LimitIp");

	//提供ipcontrolUserManager的全局访问点
	private static IpcontrolUserManager instance = new IpcontrolUserManager();
	public static IpcontrolUserManager getInstance() {
	  return instance;
	}
	
	//把所有不需要登陆的用户缓存到set集合中去
	public void addNoLimitIp(Set<String> loginNames){
		noLimitIp.replaceAll(loginNames);
	}
	/**
	 * 把所有受限制的用户缓存下来，方便之后验证
	 * @param limitIp 登录名与允许IP列表的对应关系
	 */
	public void addLimitIp(Map<String,List<IP>> limitIp){
		// The raw Map cast lets a map with List values go into a cache typed for ArrayList values;
		// getLimitIp casts back the same way.
		this.limitIp.replaceAll((Map) limitIp);
	}
	
	public Set<String> getNoLimitIp() {
		return this.noLimitIp.toSet();
	}
	
	public Map<String,List<IP>> getLimitIp() {
		return (Map) this.limitIp.toMap();
	}
}
