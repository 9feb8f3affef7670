package com.rentedex.ctp.common.cache.geode;

import com.rentedex.ctp.common.cache.CacheMapChange;
import com.rentedex.ctp.common.cache.cluster.CacheNotification.Action;

import java.io.Serializable;

/**
 * One change to a LRUCacheMap, put in its Geode region so that the other nodes replay it (GeodeEventHandler).
 */
public class LRUCacheMapChange extends CacheMapChange {
	private static final long serialVersionUID = 1L;

	public LRUCacheMapChange(String cacheName, Serializable key, Action operation, Object content) {
		super(cacheName, key, null, operation, content);
	}
}
