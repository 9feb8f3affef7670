/*
 * Keeps login failure records in a named cache map keyed by login name and login terminal sign,
 * plus an in-memory map of show-verify-code flags. On the first failure add creates a record with
 * count 1; on later failures it raises the count and refreshes the time, writing the record back
 * each time. get reads a record, and the remove methods clear one terminal, or every terminal, for
 * a name. Callers share the one instance returned by getInstance.
 */
package com.rentedex.ctp.common.authenticate;

import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.component.cache.CacheAccessable;
import com.rentedex.ctp.component.cache.CacheFactory;
import com.rentedex.ctp.component.cache.CacheMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 登录失败记录。<br>
 * 按登录名和登录终端在缓存中保存失败次数和最后失败时间，<br>
 * 并记录是否需要显示验证码。
 */
public class LockLoginInfoFactory {
	private static final CacheAccessable cacheFactory = CacheFactory.getInstance(LockLoginInfoFactory.class);
	private Map<String, Boolean> showVerifyCodeCache = new ConcurrentHashMap<String, Boolean>();
	/**
	 * Entries are keyed as name, separator, sign; user "u1" on sign 1 is stored under "u1:_:1".
	 */
	private CacheMap<String, LockLoginInfo> cache = cacheFactory.createMap("LockLoginCache", null);
	/** 默认登陆终端是pc */
	private static final int DEFAULT_LOGINSIGN = Constants.login_sign.pc.value();
	
	/** 缓存key的分隔符为':_:' */
	public static final String KEY_SEP = ":_:";
	
	
	/**
	 * Guards the read, update and put of failure records in add.
	 */
	static private Object mutex = new Object();
	/**
	 * Separate lock used only by updateShowVerifyCode, so flag updates never wait on failure
	 * counting.
	 */
	static private Object mutex2 = new Object();

	private LockLoginInfoFactory() {
	}
	
	private static LockLoginInfoFactory instance = new LockLoginInfoFactory();
	public static LockLoginInfoFactory getInstance(){
		return instance;
	}
	
	/**
	 * 默认PC登陆
	 * @param loginName
	 * @param ip
	 * @return
	 */
	@Deprecated
	public LockLoginInfo add(String loginName, String ip) {
		return this.add(loginName, DEFAULT_LOGINSIGN, ip);
	}
	
	/**
	 * 登陆终端区分
	 * @param loginName
	 * @param loginSign
	 * @param ip
	 * @return
	 */
	public LockLoginInfo add(String loginName, int loginSign, String ip) {
		if (isBlank(loginName)) {
			return null;
		}
		
		String key = this.buildKey(loginName, loginSign); 
		// The read, increment and put run under one lock, so two failures arriving together for
		// the same key are counted as two rather than both starting from the same count.
		synchronized (mutex) {
			LockLoginInfo info = cache.get(key);
			if (info == null) {
				info = new LockLoginInfo(loginName, ip);
				info.setLoginSign(loginSign);
			} else {
				info.update();
			}

			// The put covers both the newly created record and one that was just updated.
			cache.put(key, info);
			return info;
		}
	}
	
	/**
	 * 默认PC登陆
	 * @param loginName
	 * @return
	 */
	@Deprecated
	public LockLoginInfo get(String loginName) {
		return this.get(loginName, DEFAULT_LOGINSIGN);
	}
	
	public LockLoginInfo get(String loginName, int loginSign) {
		if (isBlank(loginName)) {
			return null;
		}
		
		return cache.get(this.buildKey(loginName, loginSign));
	}
	
	private String buildKey(String loginName, int loginSign) {
		return loginName + KEY_SEP + loginSign;
	}
	
	public void remove(String loginName) {
		Set<String> keys = cache.keySet();
		for (String key : keys) {
			// Matching on the name plus the separator removes the entries for every terminal of
			// this name, but not those of a longer name: "u10:_:1" does not start with "u1:_:".
			if (key.startsWith(loginName + KEY_SEP)) {
				cache.remove(key);
			}
		}
	}
	
	public void remove(String loginName, int loginSign) {
		String key = this.buildKey(loginName, loginSign);
		if (isBlank(key)) {
			return;
		}
		
		if (cache.contains(key)) {
			cache.remove(key);
		}
	}

	public List<LockLoginInfo> getAll() {
		return new ArrayList<LockLoginInfo>(cache.values());
	}

	public static class LockLoginInfo implements Serializable {
		private static final long serialVersionUID = 4991373421396910341L;
		private String loginName;
		private String ip;
		/**
		 * Time of the latest failure in epoch milliseconds, set by the constructor and refreshed
		 * by update.
		 */
		private long lockTime;
		/**
		 * Number of failures recorded under this key, starting at 1.
		 */
		private int count;
		private int loginSign = LockLoginInfoFactory.DEFAULT_LOGINSIGN;
		
		public int getLoginSign() {
			return loginSign;
		}

		public void setLoginSign(int loginSign) {
			this.loginSign = loginSign;
		}

		public LockLoginInfo(String loginName, String ip) {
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

		public Date getLockTimestamp() {
			return new Date(lockTime);
		}

		public String getLoginName() {
			return loginName;
		}

		public int getCount() {
			return count;
		}

		/**
		 * Not synchronized itself; add calls it while holding the factory's mutex.
		 */
		public void update() {
			count++;
			lockTime = System.currentTimeMillis();
		}
	}

	private static boolean isBlank(String s) {
		return s == null || "".equals(s);
	}
	
	
	public void updateShowVerifyCode(String key,Boolean value){
		synchronized (mutex2) {
			Boolean preValue=showVerifyCodeCache.get(key);
			// Returns early when the stored flag already equals the given value; otherwise the new
			// value is stored.
			if(preValue!=null&& preValue==value){
				return ;
			}
			showVerifyCodeCache.put(key,value);
		}
	
	}
	
	public Boolean getShowVerifyCode(String key){
		if(isBlank(key)){
			// A blank key gives null, the same result as a key that was never set.
			return null;
		}
		return  showVerifyCodeCache.get(key);
	}
	
	public void removeVerifyCodeRes(String key){
		if(isBlank(key)){
			return;
		}
		if(showVerifyCodeCache.containsKey(key)){
			showVerifyCodeCache.remove(key);	
		}
	}
}
