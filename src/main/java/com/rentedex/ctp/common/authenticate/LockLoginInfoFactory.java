/*
 * Tracks failed login attempts per login name and login sign in a named cache map, through one
 * eagerly built instance. Keys join the name, the :_: separator and the sign, so one name can hold
 * a separate record for each sign. add creates or bumps a record under a shared lock and get reads
 * one. The two remove methods drop either one sign's record or the records for every sign of a
 * name.
 */
package com.rentedex.ctp.common.authenticate;

import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.constants.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * 记录用户登陆时的失败信息
 * 
 */
public class LockLoginInfoFactory {
    
    /**创建失败信息缓存*/
    private static final CacheAccessable cacheFactory = CacheFactory.getInstance(LockLoginInfoFactory.class);
    /**
     * Keyed by buildKey output. Records are changed in place, so add has to notify the cache after
     * each update.
     */
    private CacheMap<String,LockLoginInfo> cache = cacheFactory.createMap("LockLoginCache");
    
    private static final int DEFAULT_LOGINSIGN = Constants.login_sign.pc.value();
    
    public static final String KEY_SEP = ":_:";
    
    /**
     * 
     *
     * 保存用户信息，是否存在登陆失败？
     */
    public static class LockLoginInfo implements Serializable {

        private static final long serialVersionUID = 4991373421396910341L;
        private String loginName;
        private String ip;
        /**
         * Time in milliseconds of the latest recorded failure, set at creation and refreshed by
         * update.
         */
        private long lockTime;
        private int count;
        /**
         * Starts as the pc sign; add overwrites it with the sign used in the record's key.
         */
        private int loginSign = LockLoginInfoFactory.DEFAULT_LOGINSIGN;
        
        public int getLoginSign() {
			return loginSign;
		}

		public void setLoginSign(int loginSign) {
			this.loginSign = loginSign;
		}

		/**
		 * A new record already counts one failure.
		 */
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
            return this.loginName;
        }
        
        public int getCount() {
            return count;
        }
        
        /**
         * Counts one more failure and moves the timestamp to now; add calls this while holding the
         * factory mutex.
         */
        protected void update(){
            count++;
            this.lockTime = System.currentTimeMillis();
        }
        
    }
    
    private static Object mutex = new Object();
    
    /**
     * Declared after cacheFactory and DEFAULT_LOGINSIGN, so both are already set when the
     * constructor's cache field calls createMap.
     */
    private static LockLoginInfoFactory instance = new LockLoginInfoFactory();
    
    /**隐藏构造函数
     * 
     */
    private LockLoginInfoFactory() {
        
    }
    
    public static LockLoginInfoFactory getInstance(){
        return instance;
    }
    
    
    /**
     * 
     * @param loginName
     * @param ip
     * @return
     * @deprecated
     */
    @Deprecated
    public LockLoginInfo add(String loginName, String ip){
    	return add(loginName, DEFAULT_LOGINSIGN, ip);
    }
    
    /**
     * 添加用户登陆失败的信息
     * @param loginName
     * @param loginSign
     * @param ip
     * @return
     */
    public LockLoginInfo add(String loginName, int loginSign, String ip){
    	// Blank names are not recorded and return null.
    	if (isBlank(loginName)) return null;
        LockLoginInfo info = null;
        
        String key = buildKey(loginName, loginSign);
        // The lookup and the put or update share one static lock, so two concurrent failures for
        // the same key cannot both create a fresh record and lose a count.
        synchronized (mutex) {
            info = cache.get(key);
            if(info == null){
                info = new LockLoginInfo(loginName,ip);
                info.setLoginSign(loginSign);
                cache.put(key, info);
            }
            else{
                info.update();
                cache.notifyUpdate(key);
            }
        }
       
        return info;
    }
    
    
    
    /**
     * 
     * @param loginName
     * @return
     * @deprecated
     */
    @Deprecated
    public LockLoginInfo get(String loginName){
    	return get(loginName, DEFAULT_LOGINSIGN);
    }
    
    /**
     * 得到loginName,loginSign的登陆失败信息
     * @param loginName
     * @param loginSign
     * @return
     */
    public LockLoginInfo get(String loginName, int loginSign){
    	if(isBlank(loginName)) return null;
        return cache.get(buildKey(loginName, loginSign));
    }
    
    /**
     * 拼接字符串
     * @param loginName
     * @param loginSign
     * @return
     */
    private  String buildKey(String loginName, int loginSign){
    	// Example: name user1 with sign 2 gives user1:_:2.
    	return loginName + KEY_SEP + loginSign;
    }
    
    /**
     * 根据用户名移除记录
     * @param loginName
     */
    public void remove(String loginName){
    	Set<String> keys = cache.keySet();
    	for(String key : keys){
    		// Matching the separator as well keeps a removal for user1 from also removing the
    		// records of user10.
    		if(key.startsWith(loginName + KEY_SEP)){
    			cache.remove(key);
    		}
    	}
    }
    
    
    /**
     * 移除指定用户，在某一登录标示下锁
     * @param loginName
     * @param loginSign
     */
    public void remove(String loginName, int loginSign){
    	String key = buildKey(loginName, loginSign);
    	if(!isBlank(key) && cache.contains(key))
    		cache.remove(key);
    }
    
    public List<LockLoginInfo> getAll(){
    	// Returns a copy, so changes to the list do not touch the cache.
    	return new ArrayList<LockLoginInfo>(cache.values());
    }
    
    private static boolean isBlank(String s){
    	return s == null || "".equals(s);
    }
}
