/*
 * Settings for one cache: scope, capacity and eviction algorithm. Only Global scope makes
 * AbstractGroupCache send cluster notifications; capacity defaults to 0 and the algorithm to
 * Unlimited.
 */
package com.rentedex.ctp.common.cache;

public class CacheConfiguration {

	enum CacheAlgorithm {
		LRU, FIFO, Unlimited
	}

	enum CacheScope {
		Local, Global//集群
	}
	
	private CacheScope scope;
	private int capacity = 0;

	public CacheScope getScope() {
		return scope;
	}

	public void setScope(CacheScope scope) {
		this.scope = scope;
	}
	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}
	public CacheAlgorithm getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(CacheAlgorithm algorithm) {
		this.algorithm = algorithm;
	}
	private CacheAlgorithm algorithm = CacheAlgorithm.Unlimited;
	
	public CacheConfiguration(CacheScope lifeCycle) {
		this.scope = lifeCycle;
	}
	
	/**
	 * Leaves scope null, so a cache built with this configuration never matches Global and sends
	 * no cluster notifications.
	 */
	public CacheConfiguration(int capacity, CacheAlgorithm algorithm) {
		this.capacity = capacity;
		this.algorithm = algorithm;
	}
	
	public void configure(String fileName) {
		
	}
}
