/*
 * Holds three cache-backed collections for IP access control: ids exempt from IP limits,
 * blacklisted IPs, and per-id lists of IPs. Each add method replaces its collection wholesale by
 * clearing it and then filling it, and all callers share the one static instance. Reads of the
 * exempt set go through a local copy that is refreshed at most every ten seconds.
 */
package com.rentedex.ctp.common.ipcontrol;

import com.rentedex.ctp.common.authenticate.domain.IP;
import com.rentedex.ctp.component.cache.CacheAccessable;
import com.rentedex.ctp.component.cache.CacheFactory;
import com.rentedex.ctp.component.cache.CacheMap;
import com.rentedex.ctp.component.cache.CacheSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IpcontrolUserManager {
    private static final CacheAccessable cacheFactory = CacheFactory.getInstance(IpcontrolUserManager.class);
    
	private CacheSet<Long> noLimitIp=cacheFactory.createSet("NoLimitIp");
	private Set<Long> tempNoLimitIpSet=null;
	private int checkTime = 10 * 1000;
	private long lastCheckTime = 0L;
	private CacheSet<IP> blackListIp = cacheFactory.createSet("blackListIp");
	private CacheMap<Long, ArrayList<IP>> limitIp = cacheFactory.createMap("LimitIp", null);
	private static IpcontrolUserManager instance = new IpcontrolUserManager();
	public static IpcontrolUserManager getInstance(){
		return instance;
	}
	public synchronized void addNoLimitIp(Set<Long> loginNames){
		noLimitIp.clear();
		noLimitIp.addAll(loginNames);
		// Zeroing the timestamp makes now minus zero exceed the ten-second window, so the next
		// getNoLimitIp call reloads from the cache instead of serving the old copy.
		cleanCheckTime();
	}
	
	public void addLimitIp(Map<Long,List<IP>> limits){
		limitIp.clear();
		limitIp.putAll((Map) limits);
	}
	
	public void addBlackListIp(HashSet<IP> blackListIp){
		this.blackListIp.clear();
		this.blackListIp.addAll(blackListIp);
	}	
	
	
	public Set<IP> getBlackListIp() {
		return this.blackListIp.toSet();
	}
	
	public synchronized Set<Long> getNoLimitIp(){
		if (tempNoLimitIpSet == null) {
			tempNoLimitIpSet = noLimitIp.toSet();
			this.lastCheckTime = System.currentTimeMillis();
			return tempNoLimitIpSet;
		}
		long now = System.currentTimeMillis();
		if (now-lastCheckTime > checkTime) {
			tempNoLimitIpSet = noLimitIp.toSet();
			this.lastCheckTime = System.currentTimeMillis();
			return tempNoLimitIpSet;
		}
		return tempNoLimitIpSet;
	}
	
	private void cleanCheckTime(){
		this.lastCheckTime = 0L;
	}
	
	public Map<Long, List<IP>> getLimitIp() {
		return (Map) limitIp.toMap();
	}
}
