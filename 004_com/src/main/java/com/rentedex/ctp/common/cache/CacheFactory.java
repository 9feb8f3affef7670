/*
 * Keeps one factory per group name, each backed by its own concurrent map of caches keyed
 * group:cacheName. getInstance builds a factory on the first request for a group and returns the
 * same one afterwards; the Class variant uses the canonical class name as the group. A static flag
 * switches cluster notifications for all factories, and getGroups and getCacheNames return sorted
 * lists.
 */
package com.rentedex.ctp.common.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 缓存工厂
 *
 */
public class CacheFactory extends AbstractCacheFactory implements CacheAccessable{
	
	private static Log log = LogFactory.getLog(CacheFactory.class);
	
	protected CacheFactory(String group) {
		super(group);
		pool = new CachePool() {
			private Map<String,GroupCacheable> caches = new ConcurrentHashMap<String,GroupCacheable>();
			@Override
			protected GroupCacheable get(String key) {
				return caches.get(key);
			}
			
			@Override
			protected boolean contains(String key) {
				return caches.containsKey(key);
			}

			@Override
			protected void put(String key, GroupCacheable cache) {
				caches.put(key, cache);
			}
			
			@Override
			public String[] getCacheNames(String group) {
				List<String> l = new ArrayList<String>();
				for(String key : caches.keySet()) {
					String[] arr = parseKey(key);
					// Only keys that split into exactly two parts with a matching group are
					// listed, so a cache whose name contains a colon is left out.
					if(arr!=null && arr.length==2 && group.equals(arr[0])) {
						l.add(arr[1]);
					}
				}
				String[] result = new String[l.size()];
				result = l.toArray(result);
				Arrays.sort(result);
				return result;
			}
			
			@Override
			public void clear() {
				caches.clear();
			}
		};
	}
	
	private static Map<String, CacheFactory> INSTANCE_HOLDER = new ConcurrentHashMap<String, CacheFactory>();
	private static byte[] lock = new byte[0];
	
	public final static CacheAccessable getInstance(final String group) {
		// The lock makes check-and-create atomic, so two threads asking for a new group cannot
		// each build a factory.
		synchronized (lock) {
			if(INSTANCE_HOLDER.get(group)==null) {
				INSTANCE_HOLDER.put(group, new CacheFactory(group));
			}
		}
		return INSTANCE_HOLDER.get(group);
	}

	public final static CacheAccessable getInstance(@SuppressWarnings("rawtypes") Class clazz) {
		// For an anonymous or local class getCanonicalName is null, and the ConcurrentHashMap
		// lookup then throws NullPointerException.
		return getInstance(clazz.getCanonicalName());
	}
	
	private static boolean enableCluster = false;
	
	public static void setClusterEnabled(boolean b) {
		enableCluster = b;
	}
	
	public static boolean isClusterEnabled() {
		return enableCluster;
	}

	public static String[] getGroups() {
		String[] result = new String[INSTANCE_HOLDER.size()];
		result = INSTANCE_HOLDER.keySet().toArray(result);
		Arrays.sort(result);
		return result;
	}
	
	public String[] getCacheNames() {
		return pool.getCacheNames(group);
	}
	
}
