/*
 * Holds one serializable value for a group cache, counting reads, writes and clears in the
 * inherited statistics and sending a cluster notification on each set or clear.
 */
package com.rentedex.ctp.common.cache;

import com.rentedex.ctp.common.cache.cluster.CacheNotification;

import java.io.Serializable;

/**
 * 泛型单值缓存。
 */
class GenericCacheObject<E extends Serializable> extends AbstractGroupCache implements CacheObject<E> {
	private E value = null;

	public GenericCacheObject(String group, String name, CacheConfiguration config) {
		super(group, name, config);
	}

	public int size() {
		return (value == null) ? 0 : 1;
	}

	public void clear() {
		this.value = null;

		// 统计信息增加。
		statistics.clear();

		sendNotification(null, null, CacheNotification.Action.Clear);
	}

	public void set(E newValue) {
		this.value = newValue;

		// 统计信息增加。
		statistics.write();

		notifyUpdate();
	}

	public E get() {
		// 统计信息增加。
		statistics.read();
		// A read is counted even when the value is null; no miss is ever recorded here.
		return this.value;
	}

	public void notifyUpdate() {
		sendNotification(null, value, CacheNotification.Action.Set);
	}
}
