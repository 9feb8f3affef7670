/*
 * Concrete cache backed by a ConcurrentHashMap, which rejects null keys with NullPointerException.
 */
package com.rentedex.ctp.cache;

import java.util.concurrent.ConcurrentHashMap;

public class RentedexGlobalCache<K, V> extends AbstractCache<K, V> {
	private static final long serialVersionUID = 1L;

	public RentedexGlobalCache() {
		cacheMap = new ConcurrentHashMap<K, CacheObj<K, V>>();
	}
}
