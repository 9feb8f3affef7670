/*
 * Carries one cache change as a notification payload: the cache name, the entry key, the key
 * inside that entry that changed, the action and any content. GenericCacheMap builds one for each
 * notifyUpdate(key, updateKey, action, content) call.
 */
package com.rentedex.ctp.common.cache;

import com.rentedex.ctp.common.cache.cluster.CacheNotification;

import java.io.Serializable;

public class CacheMapChange implements Serializable {
	private CacheNotification.Action operation;
	private String cacheName;
	/**
	 * key and updateKey have no setters, so they are fixed at construction.
	 */
	private Serializable key;
	private Serializable updateKey;
	private Object content;

	public CacheMapChange(String cacheName, Serializable key, Serializable updateKey, CacheNotification.Action operation, Object content) {
		this.cacheName = cacheName;
		this.key = key;
		this.updateKey = updateKey;
		this.operation = operation;
		this.content = content;
	}

	public CacheNotification.Action getOperation() {
		return operation;
	}

	public void setOperation(CacheNotification.Action operation) {
		this.operation = operation;
	}

	public String getCacheName() {
		return cacheName;
	}

	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	public Serializable getKey() {
		return key;
	}

	public Serializable getUpdateKey() {
		return updateKey;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

}
