package com.rentedex.ctp.component.cache.redis;

/**
 * Counts of a cache's level-2 (Redis) traffic: reads that went to Redis and loads from the
 * database. CacheStatistics adds the local counts.
 */
public class CacheCount {
    protected final Object countedCache;
    private long l2ReadCount;
    private long dbLoadCount;

    public CacheCount(Object cache) {
        this.countedCache = cache;
    }

    public void l2Read() {
        l2ReadCount++;
    }

    public void dbLoad() {
        dbLoadCount++;
    }

    public long getL2ReadCount() {
        return l2ReadCount;
    }

    public long getDbLoadCount() {
        return dbLoadCount;
    }

    public void resetStatistics() {
        l2ReadCount = 0;
        dbLoadCount = 0;
    }
}
