/*
 * Holds a cache's scope, capacity and algorithm; AbstractGroupCache reads the scope to decide
 * whether a cache is distributed. Each constructor sets only its own fields. The scope constructor
 * leaves capacity at 0 and the algorithm at Unlimited. The capacity constructor leaves the scope
 * null.
 */
package com.rentedex.ctp.common.cache;

@Deprecated
public class CacheConfiguration {
    
    /**
     * 缓存作用的范围
     * 
     * Global : 全局作用域。此缓存的作用域是全局的。
     * Local  : 本地作用域。此缓存只在当前进程中有效。
     */
    public enum CacheScope{
    	Local,  
	    Global,  
    }

	/**
	 * 定义使用的缓存算法。在这里只支持3种。
	 */
    enum CacheAlgorithm  {
    	LRU, FIFO, Unlimited
    }
    /**
     * 缓存的作用范围。
     * */
    private CacheScope scope;
	/**
	 * 缓存大小。默认是无限制的。
	 */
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
	/**
	 * 缓存算法。默认不限制。
	 */
	private CacheAlgorithm algorithm = CacheAlgorithm.Unlimited;
	
	/**
	 * 按指定的作用域创建配置。
	 */
	public CacheConfiguration(CacheScope lifeCycle) {
		this.scope = lifeCycle;
	}
	
	/**
	 * The scope stays null here, and Global never equals null, so a cache built with this
	 * configuration is never distributed.
	 */
	public CacheConfiguration(int capacity, CacheAlgorithm algorithm) {				
		this.capacity 	= capacity;
		this.algorithm 	= algorithm;
	}
	
	/**
	 * 读取配置信息，目前不做任何处理。
	 */
    public void configure(String fileName) {
    }

}
