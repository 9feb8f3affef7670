/*
 * Wraps one cached value together with an owner, an access count, and creation and last-access
 * times in milliseconds. The constructor stamps the creation time. access() adds one to the count
 * and stamps the last-access time while holding the entry's lock.
 */
package com.rentedex.ctp.common.cache;

import java.io.Serializable;

/**
 * 缓存项。从缓存中取出的元素都是被封装成缓存项的。
 * @param <V>
 */
@Deprecated
class CacheEntry<V extends Serializable> {

	/**
	 * 引用此entry的对象。
	 */
    private final transient Object owner;
                    
    /**
     * 存储在缓存项中的对象。
     */
    private V value;

    /**
     * 访问次数
     */
    private int accessCount;
    
    /**
     * 创建时间
     */
    private long createTime;        
    
    /**
     * 最后一次访问的时间
     */
    private long lastAcessTime;
    
    public Object getOwner() {
        return owner;
    }  
    
    /**
	 * @param owner
	 */
	public CacheEntry(Object owner) {
		super();
		
	    // The last-access time stays 0 until the first access() call.
	    this.setCreateTime(System.currentTimeMillis());
	    
		this.owner = owner;
	}
	/**
	 * 读取访问次数
	 */
	public int getAccessCount() {
		return accessCount;
	}
	
	/**
	 * 设置访问次数
	 * @param accessCount
	 */
	public void setAccessCount(int accessCount) {
		this.accessCount = accessCount;
	}
	
	/**
	 * 读取创建时间
	 */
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
	 * 更新访问次数和最后访问时间。
	 */
	public synchronized void access() {
        // The lock makes concurrent access() calls each add exactly one. setAccessCount and the
        // other setters do not take this lock.
        accessCount++;
        setLastAcessTime(System.currentTimeMillis());
	}
	
}
