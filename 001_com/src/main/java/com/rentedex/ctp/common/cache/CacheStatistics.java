/*
 * Keeps per-cache counters of reads, misses, writes, deletes and clears, plus creation and
 * last-change times in epoch milliseconds. The current size is read live from the cache given at
 * construction. The counters are plain ints with no locking. Only write and delete move
 * lastUpdated; read, misses and clear leave it alone.
 */
package com.rentedex.ctp.common.cache;

/**
 * 统计信息。
 */
public class CacheStatistics {
	/**
	 * 获得缓存的时候Value为Null的次数。
	 */
	private int misses = 0;

	/**
	 * 写操作的次数
	 */
	private int writeCount = 0;

	/**
	 * 读取的次数。
	 */
	private int readCount = 0;
	private int deleteCount = 0;
	private int clearCount = 0;

	/**
	 * 缓存创建时间。
	 */
	private long created;
	/**
	 * 上次修改时间。
	 */
	private long lastUpdated;

	private final GroupCacheable cache;

	public CacheStatistics(GroupCacheable cache) {
		created = System.currentTimeMillis();
		lastUpdated = System.currentTimeMillis();
		this.cache = cache;
	}

	public int size() {
		return cache.size();
	}
	
	public int getWriteCount() {
		return writeCount;
	}
	
	public void write() {
		writeCount++;
		updated();
	}
	
	/**
	 * 创建时间。
	 * 
	 * @return
	 */
	public long getCreated() {
		return created;
	}

	/**
	 * 上次修改时间。
	 * 
	 * @return
	 */
	public long getLastUpdated() {
		return lastUpdated;
	}

	/**
	 * 更新修改时间。
	 */
	public void updated() {
		lastUpdated = System.currentTimeMillis();
	}

	public int getReadCount() {
		return readCount;
	}

	public void read() {
		readCount++;
	}

	public int getMisses() {
		return misses;
	}

	public void misses() {
		misses++;
	}

	public int getDeleteCount() {
		return deleteCount;
	}

	public void delete() {
		deleteCount++;
		updated();
	}

	public int getClearCount() {
		return clearCount;
	}

	public void clear() {
		clearCount++;
	}
	
	/**
	 * Zeroes only the five counters; created and lastUpdated keep their values.
	 */
	public void resetStatistics() {
		misses = 0;
		writeCount = 0;
		readCount = 0;
		deleteCount = 0;
		clearCount = 0;
	}
}
