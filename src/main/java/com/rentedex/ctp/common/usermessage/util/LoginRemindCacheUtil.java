/*
 * Lazily builds one shared string-to-string cache map named "loginRemind" and hands the same
 * instance to every later caller.
 */
package com.rentedex.ctp.common.usermessage.util;

import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;

public class LoginRemindCacheUtil {

    private static CacheMap<String, String> loginRemindCache = null;

    private LoginRemindCacheUtil() {

    }

    public static CacheMap<String, String> getLoginRemindCache() {
        // The map is created from the cache factory on first call only; afterwards the stored
        // field is returned.
        if (loginRemindCache == null) {
            CacheAccessable cacheFactory = CacheFactory.getInstance(LoginRemindCacheUtil.class);
            loginRemindCache = cacheFactory.createMap("loginRemind");
        }
        return loginRemindCache;

    }

}
