/*
 * Keeps one process-wide Guava cache that maps string keys to image bytes and is built lazily from
 * performance settings. getInstance creates it under a lock on the class, checking for null both
 * before and after taking the lock. clearCache drops it so that the next getInstance call builds a
 * new one.
 */
package com.rentedex.ctp.common.fileupload;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.rentedex.ctp.common.config.PerformanceConfig;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;

/**
 * 图片文件本地缓存
 *
 */
public class LocalImageFileGuavaCache<K,V> {

    private static final Log log = CtpLogFactory.getLog(LocalImageFileGuavaCache.class);

    /**
     * Declared volatile so that any thread seeing a non-null value also sees the fully built
     * cache.
     */
    private static volatile Cache<String, byte[]> localCache;


    private LocalImageFileGuavaCache() {
    }



    public static Object clearCache() {
        localCache =null;// 释放靠GC
        Object lock=localCache;
        log.debug("强制缓存失效"+lock);
        return lock;
    }


    public static Cache<String, byte[]> getInstance() {
        if (localCache == null) {
            synchronized (LocalImageFileGuavaCache.class) {
                if (localCache == null) {
                	// The size limit comes from cache.max, and the number of seconds until an
                	// entry expires after being written comes from cache.disabled.time. A missing
                	// or non-numeric setting makes parseLong throw, which leaves the cache
                	// unbuilt.
                	Long cacheMax = Long.parseLong(PerformanceConfig.getInstance().getConfig("cache.max"));
                	Long cacheDisabledTime = Long.parseLong(PerformanceConfig.getInstance().getConfig("cache.disabled.time"));
            		String expireTime = PerformanceConfig.getInstance().getConfig("cache.disabled.time");
            		long time = Long.parseLong(expireTime);
                    localCache = CacheBuilder.newBuilder().maximumSize(cacheMax)
							.expireAfterWrite(time, TimeUnit.SECONDS).build();
                }
            }
        }
        return localCache;
    }
}
