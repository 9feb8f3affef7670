/*
 * Gives per-thread caches: each group's factory is created once and held in a static map, while
 * its pool stores caches in a ThreadLocal map keyed by buildKey of group and cache name, so a
 * thread sees only caches it put there itself. The default configuration has local scope. reset,
 * like the pool's clear, drops the calling thread's whole map for every group at once.
 */
package com.rentedex.ctp.common.cache;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

/**
 * 线程级缓存
 *
 */
public class ThreadCacheFactory extends AbstractCacheFactory {
	

    private static Log log = CtpLogFactory.getLog(ThreadCacheFactory.class);
    
    private static ThreadLocal<Map<String, GroupCacheable>> local = new ThreadLocal<Map<String, GroupCacheable>>();
    
    /**
     * 构造
     * @param group
     */
    protected ThreadCacheFactory(String group) {
        super(group);
        DEFAULT_CONFIG = new CacheConfiguration(CacheConfiguration.CacheScope.Local);
        
        pool = new CachePool() {

            protected GroupCacheable get(String key) {
                Map<String, GroupCacheable> caches = getCache();
                return caches.get(buildKey(group, key));
            }

            // Creates the thread's map lazily on first access, so get, contains and put never see
            // null.
            private Map<String, GroupCacheable> getCache() {
                Map<String, GroupCacheable> caches = local.get();
                if(caches == null) {
                    caches = new ConcurrentHashMap<String, GroupCacheable>();
                    local.set(caches);
                }
                return caches;
            }

            protected boolean contains(String key) {
                return getCache().containsKey(buildKey(group, key));
            }

            protected void put(String key, GroupCacheable cache) {
                getCache().put(buildKey(group, key), cache);
            }

            public String[] getCacheNames(String group) {
                throw new UnsupportedOperationException("未实现！");
            }

            public void clear() {
            	local.remove();
            }
        };
    }
    
    /** 实例 */
	private static Map<String, CacheAccessable> INSTANCE_HOLDER = new ConcurrentHashMap<String, CacheAccessable>();
	
	/** 同步锁 */
    private static byte[] lock = new byte[0];
	
	/**
	 * 获取指定group的缓存工厂
	 * @param group 缓存分组
	 * @return CacheAccessable
	 */
	public final static CacheAccessable getInstance(String group) {
	    // Double-checked: the unlocked read skips locking once a factory exists, and the second
	    // check under the lock keeps two threads from each creating one for the same group.
	    if(INSTANCE_HOLDER.get(group) == null) {
	        synchronized(lock) {
	            if(INSTANCE_HOLDER.get(group) == null) {
	                INSTANCE_HOLDER.put(group, new ThreadCacheFactory(group));
	            }
	        }
	    }
		return INSTANCE_HOLDER.get(group);
	}
	
	/**
	 * 获取指定类所属group的缓存工厂
	 * @param group 所属分组类
	 * @return CacheAccessable
	 */
	public final static CacheAccessable getInstance(Class group) {
		// Uses the class's canonical name as group, so passing a class and passing its canonical
		// name as a string return the same factory.
		return getInstance(group.getCanonicalName());
	}
	
    public static final void reset() {
    	local.remove();
    }

    @Override
    public <E extends Serializable> TimeRing<E> createTimeRing(String cacheName) {
        return null;
    }

    @Override
    public String[] getCacheNames() {
        return null;
    }
}
