package com.rentedex.ctp.common.cache.geode;

import com.rentedex.ctp.common.cache.CacheMapChange;
import com.rentedex.ctp.common.cache.cluster.CacheNotification.Action;

import java.io.Serializable;

/**
 * One change to a LinkedCacheMap, put in its Geode region so that the other nodes replay it (GeodeEventHandler).
 */
public class LinkedCacheMapChange extends CacheMapChange {
	private static final long serialVersionUID = 1L;

	public LinkedCacheMapChange(String cacheName, Serializable key, Action operation, Object content) {
		super(cacheName, key, null, operation, content);
	}
}
