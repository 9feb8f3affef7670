/*
 * Holds a cache's scope, capacity (default 0) and algorithm (default Unlimited). The scope-only
 * constructor leaves capacity and algorithm at those defaults, while the capacity constructor
 * leaves scope null.
 */
package com.rentedex.ctp.common.cache;

/**
 * 用来配置缓存的相关属性
 *
 */
public class CacheConfiguration {
	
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
	
	public enum CacheScope{Local, Global};
	enum CacheAlgorithm{LRU, FIFO, Unlimited};
	private CacheAlgorithm algorithm = CacheAlgorithm.Unlimited;
	
	public CacheConfiguration(CacheScope lifeCycle) {
		this.scope = lifeCycle;
	}
	
	/**
	 * Scope stays null here, so AbstractGroupCache never marks a cache built from this config as
	 * distributed.
	 */
	public CacheConfiguration(int capacity, CacheAlgorithm algorithm) {
		this.capacity = capacity;
		this.algorithm = algorithm;
	}
	
	public void configure(String fileName){
		
	}

}
