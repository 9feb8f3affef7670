/*
 * Counts reads, writes, misses, deletes and clears for one cache, and asks that cache for its size
 * on demand. Only write and delete refresh the last-updated time; reads, misses and clears leave
 * it alone. resetStatistics zeroes the counters but keeps both timestamps.
 */
package com.rentedex.ctp.common.cache;

@Deprecated
public class CacheStatistics {

	/**
	 * 读取数据时没有命中
	 */
	private int misses = 0;
	
	/**
	 * 写操作次数
	 */
	private int   writeCount = 0; 
	
	/**
	 * 读操作次数
	 */
	private int   readCount  = 0;
	
	/**
	 * 删除次数
	 */
	private int   deleteCount = 0;
	
	/**
	 * 清空次数。
	 */
	private int   clearCount = 0;
	
	/**
	 * Both times are taken at construction, so lastUpdated starts equal to created or just after
	 * it.
	 */
	private long created = System.currentTimeMillis();
	private long lastUpdated = System.currentTimeMillis();
	
	private final GroupCacheable cache;
	
	public CacheStatistics(GroupCacheable cache) {
		this.cache = cache;
	}
	
	public int size() {
		// Each call asks the cache directly, so the figure is always current rather than counted.
		return this.cache.size();
	}
	
	public int getWriteCount() {
		return this.writeCount;
	}
	public void write() {
		this.writeCount++;
		
		updated();
	}
	
	public long getCreated() {
		return created;
	}
	
	public long getLastUpdated() {
		return lastUpdated;
	}
	public void updated() {
		this.lastUpdated = System.currentTimeMillis();
	}
	public int getReadCount() {
		return this.readCount;
	}
	public void  read() {
		this.readCount++;
	}
	
	public int getMisses() {
		return misses;
	}
	
	public void misses() {
		this.misses++;
	}
	
	public int getDeleteCount() {
		return deleteCount;
	}
	
	public void delete() {
		this.deleteCount++;
		updated();
	}
	
	public int getClearCount() {
		return clearCount;
	}
	
	public void clear() {
		this.clearCount++;
	}
	
	public void resetStatistics() {
		this.misses 		= 0;
		this.writeCount 	= 0;
		this.readCount 		= 0;
		this.deleteCount 	= 0;
		this.clearCount 	= 0;
	}
}
