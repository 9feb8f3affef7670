/*
 * Holds a single cached value by storing it under the fixed key "O" in a RedisCacheMap, so tenant
 * separation, Redis storage and loading all come from that map. An ObjectDataLoader, if given, is
 * wrapped as a MapDataLoader that ignores the key. The map is always built with refreshFlag true
 * and a no-check time of 5,000 ms.
 */
package com.rentedex.ctp.component.cache.redis;

import com.rentedex.ctp.component.cache.AbstractCacheObject;
import com.rentedex.ctp.component.cache.CacheConfiguration;
import com.rentedex.ctp.component.cache.CacheFactory;
import com.rentedex.ctp.component.cache.MapDataLoader;
import com.rentedex.ctp.component.cache.ObjectDataLoader;
import com.rentedex.ctp.component.cache.StatisticTool;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.time.StopWatch;

public class RedisCacheObject<V extends Serializable> extends AbstractCacheObject<V> {
	/**
	 * Every operation reads or writes this one key.
	 */
	private final String defaultKey = "O";
	private RedisCacheMap<String, V> dataMap;
	private boolean autoRefresh;

	/**
	 * 清除所有租户的缓存数据
	 */
	public void clearAllTenantKey() {
		dataMap.clearAllTenantKey();
	}
	
	
	public RedisCacheObject(String group, String cacheName, CacheConfiguration cacheConfiguration, final ObjectDataLoader<V> dataLoader, Boolean isRestartReload) {
		super(group, cacheName, cacheConfiguration, dataLoader, isRestartReload);

		MapDataLoader<String, V> mapDataLoader = null;
		if (dataLoader != null) {
			// The key is ignored; batch loading is not supported and returns null.
			mapDataLoader = new MapDataLoader<String, V>() {

				@Override
				public V load(String aKey) {
					return dataLoader.load();
				}

				@Override
				public Map<String, V> loadBatch(Collection<String> keys) {
					return null;
				}
			};
		} else {
			// Only an object without a loader reports needConsistent as true; the inner map is
			// auto-refreshed either way, because refreshFlag is passed as true.
			this.autoRefresh = true;
		}
		
		dataMap = new RedisCacheMap<String, V>(group, cacheName, cacheConfiguration, mapDataLoader, isRestartReload, true, 5_000);
	}

	public String getGroupCacheKey() {
		return CacheFactory.getCacheNameKey(getGroup(), "OBJECT");
	}

	private Long calculateExpire() {
		if (this.cacheConfiguration == null) {
			this.cacheConfiguration = new CacheConfiguration();
		}
		return cacheConfiguration.getExpireAddPrecision();
	}
	
	
	@Override
	public int set(V o) {
		StopWatch watch = new StopWatch();
		watch.start();
		try {
			if (o == null) {
				return 0;
			}
			
			statistics.write();
			return dataMap.put(this.defaultKey, o);
		} finally {
			StatisticTool.logConsumeTime(watch, "set", getCacheKey(), o);
		}
	}


	@Override
	public V get() {
		StopWatch watch = new StopWatch();
		watch.start();

		V result = null;
		try {
			result = dataMap.get(this.defaultKey);
			if (result != null) {
				this.getStatistics().read();
			} else {
				this.getStatistics().misses();
			}
			
			return result;
		} finally {
			StatisticTool.logConsumeTime(watch, "get", getCacheKey(), result);
		}
	}

	@Override
	public int size() {
		StopWatch watch = new StopWatch();
		watch.start();
		try {			
			// Goes through get, so a size call also counts a read or a miss.
			return get() == null ? 0 : 1;
		} finally {
			StatisticTool.logConsumeTime(watch, "size", getCacheKey());
		}
	}

	@Override
	public void clear() {
		StopWatch watch = new StopWatch();
		watch.start();
		try {			
			this.getStatistics().delete();
			dataMap.remove(this.defaultKey);
		} finally {
			StatisticTool.logConsumeTime(watch, "clear", getCacheKey());
		}
	}
	
	/**
	 * Probes whether the value can be reloaded. With no current value, flush is allowed. Otherwise
	 * the value is removed and read again, and the original is put back either way; flush is
	 * allowed only if the re-read returned a value.
	 */
	@Override
	public boolean allowRedisFlush() {
		boolean allow = false;
		
		V val = this.get();
		if (val != null) {
			clear();
		} else {
			return true;
		}
		
		// 清除后再读取一次，检查能否重新加载
		V newVal = get();
		if (newVal == null) {
			// 无法重新加载，不允许 flush
			this.set(val);
			return false;
		} else {
			// 能够重新加载，放回原值后允许 flush
			this.set(val);
			allow = true;
		}
		return allow;
	}
	
	@Override
	public boolean needConsistent() {
		return this.autoRefresh;
	}
}
