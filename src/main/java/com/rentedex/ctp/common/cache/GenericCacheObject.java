/*
 * Single-value cache whose size is 1 while a non-null value is held and 0 otherwise. set and clear
 * change the local value and then send a Set or Clear notification, and notifyUpdate resends the
 * current value, null included.
 */
package com.rentedex.ctp.common.cache;

import com.rentedex.ctp.common.cache.cluster.CacheNotification;

import java.io.Serializable;

class GenericCacheObject<E extends Serializable> extends AbstractGroupCache implements CacheObject<E> {

	private E value = null;
	
    public GenericCacheObject(String group, String name, CacheConfiguration config) {
    	super(group, name, config);
    }

	public int size() {
		return value==null ? 0 : 1;
	}

	public void clear() {
		this.value = null;

		//CLUSTER: 在集群环境中对缓存操作同步到每台服务器
		sendNotification(null, null, CacheNotification.Action.Clear);
	}

	public void set(E o) {
		this.value = o;
		
		//CLUSTER: 在集群环境中对缓存操作同步到每台服务器
		notifyUpdate();
	}

	public E get() {
		return this.value;
	}
	
	public void notifyUpdate() {
		sendNotification(null, this.value, CacheNotification.Action.Set);
	}

}
