/*
 * Issues and validates session tokens for application service calls. getToken stores a new token
 * id against the user name, plus its last-use time, in two named caches; checkToken accepts a
 * token only while it is in the session cache and refreshes its time; activeToken first purges
 * tokens idle past the timeout, records the token for the current thread, then checks it. Both
 * caches are static and built by the singleton's constructor during class initialisation.
 */
package com.rentedex.ctp.services.security;

import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.services.UserToken;
import com.rentedex.oainterface.common.OAInterfaceException;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 对应用系统的会话Token管理
 */
public class ServiceManager {
   /**
    * Per-thread value set by activeToken even when the check that follows fails; getCurrentToken
    * reads it back.
    */
   private ThreadLocal<String> currentToken = new ThreadLocal<String>();

    private static CacheMap<String, String> sessionMap;
    private static CacheMap<String, Long> tokenLifeCycleMap;
    /**
     * Idle timeout in milliseconds: 1000 * 60 * 15 = 900000, fifteen minutes.
     */
    private static long sessionTimeout = 1000 * 60 * 15;

    private ServiceManager() {
        final CacheAccessable factory = CacheFactory.getInstance(ServiceManager.class);
        ServiceManager.sessionMap = factory.createMap("token");
        ServiceManager.tokenLifeCycleMap = factory.createMap("tokenLifeCycle");
    }

    private static final ServiceManager INSTANCE = new ServiceManager();

    public static final ServiceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Blank or unknown tokens return false; a hit resets the last-use time, so a token stays valid
     * while used at least every fifteen minutes, though only activeToken runs the purge.
     */
    public static boolean checkToken(String token) {
        if (StringUtils.isBlank(token)) return false;
        if (ServiceManager.sessionMap.get(token) != null) {
            ServiceManager.tokenLifeCycleMap.put(token, System.currentTimeMillis());
            return true;
        }
        return false;
    }

    public void activeToken(String token) throws OAInterfaceException {
        ServiceManager.clearTimeoutToken();
        this.currentToken.set(token);
        if (!ServiceManager.checkToken(token)) {
            throw new OAInterfaceException(12005, "Invalid token,please authenticate again.");
        }
    }

    public UserToken getToken(String userName) {
        UserToken token = new UserToken(userName);
        String tokenId = token.getId();
        ServiceManager.sessionMap.put(tokenId, userName);
        ServiceManager.tokenLifeCycleMap.put(tokenId, System.currentTimeMillis());
        return token;
    }

    // 移除超过会话超时时间未使用的Token
    private static void clearTimeoutToken() {
        for (String key : ServiceManager.tokenLifeCycleMap.keySet()) {
            if (System.currentTimeMillis() - ServiceManager.tokenLifeCycleMap.get(key) > ServiceManager.sessionTimeout) {
                ServiceManager.sessionMap.remove(key);
                ServiceManager.tokenLifeCycleMap.remove(key);
            }
        }
    }

    public UserToken getNullToken() {
        return UserToken.getNullToken();
    }

    public String getCurrentToken() {
        return this.currentToken.get();
    }
    
    public static Map<String,String> getTokenSessionMap(){
        return sessionMap.toMap();
    }

}
