/*
 * Per-group cache factory whose caches live in a ThreadLocal map, so each thread sees only the
 * caches it created itself. getInstance keeps one factory per group name, and its pool stores
 * caches in the current thread's map under buildKey(group, name), creating that map on first use.
 * reset, like the pool's clear, drops the calling thread's whole map for every group at once.
 */
package com.rentedex.ctp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 只在当前线程有效的缓存工厂类，当前线程结束数据即刻销毁。
 * 注意：该缓存在web环境下会出现线程池线程复用的问题，缓存可能需要手工清空。
 */
public class ThreadCacheFactory extends AbstractCacheFactory implements CacheAccessable {
	private static Log log = LogFactory.getLog(ThreadCacheFactory.class);
	//线程级缓存容器
	private static ThreadLocal<Map<String, GroupCacheable>> local = new ThreadLocal<Map<String, GroupCacheable>>();
	
	protected ThreadCacheFactory(String group) {
		super(group);
		
		// Caches made here default to local scope.
		DEFAULT_CONFIG = new CacheConfiguration(CacheConfiguration.CacheScope.Local);
		
		pool = new CachePool() {
			protected GroupCacheable get(String key) {
				Map<String, GroupCacheable> caches = getCache();
				return caches.get(buildKey(group, key));
			}
			// Each thread gets its own map the first time it touches any group's pool.
			private Map<String, GroupCacheable> getCache() {
				Map<String, GroupCacheable> caches = local.get();
				if (caches==null) {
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
				//TODO 尚未实现
				throw new UnsupportedOperationException("\u672a\u5b9e\u73b0\uff01");
			}
			public void clear() {
				local.remove();
			}
		};
	}
	
	//单例持有者及构造方法
	private static Map<String, CacheAccessable> INSTANCE_HOLDER = new ConcurrentHashMap<String, CacheAccessable>();
	private static byte[] lock = new byte[0];	
	
	public static final CacheAccessable getInstance(String group) {
		// 作一次快速检查
		if (INSTANCE_HOLDER.get(group)==null) {
			synchronized (lock) {
				INSTANCE_HOLDER.put(group, new ThreadCacheFactory(group));
			}
		}
		
		return INSTANCE_HOLDER.get(group);
	}
	
	/**
	 * Anonymous and local classes have no canonical name, and a ConcurrentHashMap lookup with a
	 * null key throws.
	 */
	public static final CacheAccessable getInstance(Class group) {
		return getInstance(group.getCanonicalName());
	}

	/**
	 * Affects only the calling thread; other threads keep their caches.
	 */
	public static final void reset() {
		local.remove();
	}

}
