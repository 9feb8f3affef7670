/*
 * Hands out one shared cache per class, keyed by the class's full name and created on first
 * request as a RentedexGlobalCache. getCache is synchronized, so concurrent first requests get the
 * same instance. The generic types are unchecked. A TransmittableThreadLocal string context is
 * also held and exposed.
 */
package com.rentedex.ctp.cache;

import com.alibaba.ttl.TransmittableThreadLocal;

import java.util.HashMap;
import java.util.Map;

public class GlobalCache {

	private static final Map<String, Cache> caches = new HashMap();
	private static final TransmittableThreadLocal<String> ttlCtx = new TransmittableThreadLocal <String>();
	
	public static TransmittableThreadLocal<String> getTtlCtx(){
		return ttlCtx;
	}
	
	public static synchronized <K,V> Cache<K,V> getCache(Class cls) {
		String cacheName = cls.getName();
		if(caches.containsKey(cacheName)) {
		    return (Cache<K, V>) caches.get(cacheName);
		}
		else {
		    Cache<K,V> cache = new RentedexGlobalCache<K,V>();
			caches.put(cacheName, cache);
			return cache;
		}
	}
}
