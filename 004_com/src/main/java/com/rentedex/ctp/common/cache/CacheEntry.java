/*
 * Wraps one cached value with its owner and usage statistics: creation time is stamped on
 * construction, while access() updates the access count and last access time together.
 */
package com.rentedex.ctp.common.cache;

import java.io.Serializable;

class CacheEntry<V extends Serializable>{
	
	/**访问总数*/
	private int accessCount;
	private final transient Object owner;
	/**创建时间*/
	private long createTime;
	/**最后一次访问时间*/
	private long lastAcessTime;

	private V value;	
	
	public Object getOwner() {
		return owner;
	}
	
	public CacheEntry(Object owner){
		this.setCreateTime(System.currentTimeMillis());
		this.owner = owner;
	}

	public int getAccessCount() {
		return accessCount;
	}

	public void setAccessCount(int accessCount) {
		this.accessCount = accessCount;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getLastAcessTime() {
		return lastAcessTime;
	}

	public void setLastAcessTime(long lastAcessTime) {
		this.lastAcessTime = lastAcessTime;
	}

	public V getValue() {
		return value;
	}

	public void setValue(V value) {
		this.value = value;
	}

	/**
	 * Synchronized so concurrent calls do not lose increments; lastAcessTime stays 0 until the
	 * first call.
	 */
	public synchronized void access() {
		accessCount++;
		this.setLastAcessTime(System.currentTimeMillis());
	}
	
}
