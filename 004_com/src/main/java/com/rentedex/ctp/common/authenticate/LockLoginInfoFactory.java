/*
 * Keeps one record per login name of failed logins in a cache map named "LockLoginCache", reached
 * through a single shared instance. add creates an entry with count 1 on the first failure; on
 * later failures it raises the count, moves the timestamp and tells the cache about the change.
 * get, remove and getAll read or clear entries, and null or empty names are ignored by add, get
 * and remove.
 */
package com.rentedex.ctp.common.authenticate;

import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户锁定登录信息
 */
public class LockLoginInfoFactory {
	private static final CacheAccessable cacheFactory = CacheFactory.getInstance(LockLoginInfoFactory.class);
	
	/**
	 * <登录名, 登录错误数>
	 */
	private CacheMap<String,LockLoginInfo> cache = cacheFactory.createMap("LockLoginCache");

	private static Object mutex = new Object();
	
	private static LockLoginInfoFactory instance = new LockLoginInfoFactory(); 
			
	private LockLoginInfoFactory(){
		
	}
	
	public static LockLoginInfoFactory getInstance(){
		return instance;
	}
	
	/**
	 * 添加登录错误信息
	 * @param loginName
	 * @return
	 */
	public LockLoginInfo add(String loginName,String ip){
	    if(isBlank(loginName)) return null;
		// The static mutex makes the read-then-put one step across threads, so two simultaneous
		// first failures for the same name cannot both create an entry starting at count 1.
		synchronized (mutex) {
			LockLoginInfo info = cache.get(loginName);
			if(info==null){
				info = new LockLoginInfo(loginName, ip);
				cache.put(loginName, info);
			}else{
				info.update();
				// update() changed the stored entry in place, so the cache is told explicitly that
				// this key's value changed.
				cache.notifyUpdate(loginName);
			}
			return info;
		}
	}
	
	/**
	 * 根据登录名获取用户信息
	 * @param loginName
	 * @return
	 */
	public LockLoginInfo get(String loginName){
		if(isBlank(loginName)) return null;
		return cache.get(loginName);
	}
	
	/**
	 * 根据登录名删除用户错误信息
	 * @param loginName
	 */
	public void remove(String loginName){
	    if(isBlank(loginName)) return;
	    cache.remove(loginName);
	}
	
	/**
	 * 获取已经锁定的用户
	 * @return
	 */
	public List<LockLoginInfo> getAll(){
	    // The values are copied into a new list, so the caller gets a snapshot it can change
	    // without touching the cache.
	    return new ArrayList<LockLoginInfo>(cache.values());
	}
	
    public static class LockLoginInfo implements Serializable{
    	private static final long serialVersionUID = 4991373421396910341L;
    	
    	private String loginName;
    	private String ip;
    	private long lockTime;
    	private int count;
    	
    	
    	public LockLoginInfo(String loginName, String ip){
    		this.loginName = loginName;
    		this.ip = ip;
    		this.lockTime = System.currentTimeMillis();
    		this.count = 1;
    	}
    	
    	public String getIp() {
			return ip;
		}

		public long getLockTime() {
			return lockTime;
		}
		
		public Date getLockTimestamp(){
			return new Date(lockTime);
		}

		public String getLoginName() {
			return loginName;
		}

		public int getCount() {
			return count;
		}
		
		/**
		 * Each repeated failure adds one to count and moves lockTime to now, so lockTime holds the
		 * latest failure; for example, a third failure leaves count at 3.
		 */
		protected void update(){
			this.count++;
			this.lockTime = System.currentTimeMillis();
		}

    }	
    
    /**
     * Only null and "" count as blank; a name made of spaces is still used as a key.
     */
    private static boolean isBlank(String s){
        return s == null || "".equals(s);
    }
}
