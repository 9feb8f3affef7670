/*
 * Hands out one cache accessor per group name, kept in a static map that is filled under a lock.
 * It picks a Geode-backed accessor when Redis is off and Geode is on, and a local CacheFactory
 * otherwise. Each local factory owns a private pool of caches in a ConcurrentHashMap. The group
 * and cache names are what resetAllStatistics walks. Static flags also hold the cluster and
 * fill-data switches.
 */
package com.rentedex.ctp.common.cache;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.common.cache.geode.GeodeCacheAccessable;
import com.rentedex.ctp.common.cache.geode.GeodeService;
import com.rentedex.ctp.common.cache.redis.RedisHandler;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

/**
 * 缓存工厂，每组缓存一个实例。
 */
public class CacheFactory extends AbstractCacheFactory {
	private static Log log = CtpLogFactory.getLog(CacheFactory.class);
    private static boolean skipFillData = false;
    

	protected CacheFactory(final String group) {
		super(group);

		// 每类缓存，仅管理自己的缓存。
		this.pool = new CachePool() {
			// 每类缓存都有自己的实例，所以都不需要加局部锁。
			private Map<String, GroupCacheable> caches = new ConcurrentHashMap();

			protected GroupCacheable get(String key) {
				return caches.get(key);
			}

			protected boolean contains(String key) {
				return caches.containsKey(key);
			}

			protected void put(String key, GroupCacheable cache) {
				caches.put(key, cache);
			}

			// Keeps pool keys whose parseKey result has exactly two parts and whose first part
			// equals the group, and returns the second parts sorted.
			public String[] getCacheNames(String group) {
				List<String> l = new ArrayList();
				for (String key : caches.keySet()) {
					String[] arr = parseKey(key);
					if (!(arr == null || arr.length != 2) && group.equals(arr[0])) {
						l.add(arr[1]);
					}
				}
				String[] result = new String[l.size()];
				result = l.toArray(result);
				Arrays.sort(result);
				return result;
			}

			public void clear() {
				caches.clear();
			}
		};
	}

	private static Map<String, CacheAccessable> instanceHolder = new ConcurrentHashMap();
	private static byte[] lock = new byte[0];

	public static final CacheAccessable getInstance(String group) {
		// The check and the insert run under one lock, so two threads asking for a new group get
		// the same instance.
		synchronized(lock) {
			if(instanceHolder.get(group) == null) {
				if(!RedisHandler.isRedisEnabled() && ClusterConfigBean.getInstance().isGeodeEnabled()) {
					// Only on the Geode path is an empty group renamed to EMPTY, and the final
					// lookup then uses that renamed key.
					if(Strings.isEmpty(group)) {
						group = "EMPTY";
					}
					GeodeCacheAccessable groupCache = GeodeService.getGroupCacheInstance(group);
					instanceHolder.put(group, groupCache);
				} else {
					instanceHolder.put(group, new CacheFactory(group));
				}

			}

		}
		return instanceHolder.get(group);
	}

	public static final CacheAccessable getInstance(Class group) {
		// A class is keyed by its canonical name, for example
		// com.rentedex.ctp.common.cache.CacheFactory.
		return getInstance(group.getCanonicalName());
	}

	private static boolean enableCluster = false;

	public static void setClusterEnabled(boolean b) {
		enableCluster = b;
	}

	public static boolean isClusterEnabled() {
		return enableCluster;
	}

	/**
	 * 分组名称，排序了。
	 */
	public static String[] getGroups() {
		String[] result = new String[instanceHolder.size()];
		result = instanceHolder.keySet().toArray(result);
		Arrays.sort(result);
		return result;
	}

	/**
	 * 分组下的缓存名称。
	 */
	public String[] getCacheNames() {
		return pool.getCacheNames(group);
	}

	private TimeRing<Serializable> instance = new GenericTimeRing();

	/**
	 * 时环。
	 */
	public <E extends Serializable> TimeRing<E> createTimeRing(String cacheName) {
		// Every cache name gets the same GenericTimeRing held by this factory; the argument is not
		// used.
		return (TimeRing<E>) (TimeRing) instance;
	}

	/**
	 * 重置所有的统计信息。
	 */
	public static void resetAllStatistics() {
		// Works on a sorted snapshot of group names and resets every cache in every group that the
		// pools know.
		String[] groupNames = getGroups();
		for (String g : groupNames) {
			CacheAccessable factory = getInstance(g);
			String[] cacheNames = factory.getCacheNames();
			for (String cacheName : cacheNames) {
				GroupCacheable cache = factory.lookup(cacheName);
				cache.getStatistics().resetStatistics();
			}
		}
	}

    public static boolean isSkipFillData() {
        if(CacheFactory.skipFillData){
            // While the flag is true, each call recomputes it as the negation of
            // GeodeService.isAlone(). Once it turns false it stays false until setSkipFillData
            // sets it again.
            skipFillData = !GeodeService.isAlone();
        }
        return CacheFactory.skipFillData;
    }

    public static void setSkipFillData(boolean skipFillData) {
        CacheFactory.skipFillData = skipFillData;
    }

    public static void enableCacheNotify() {
	    if(ClusterConfigBean.getInstance().isGeodeEnabled()){
	        GeodeService.enableCacheNotify();
        }
		// Redis publishing is activated on every call, whatever the Geode setting.
		RedisHandler.activePublishCacheChange();
	}
}
