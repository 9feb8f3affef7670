package com.rentedex.ctp.component.cache.redis.pipeline;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Sums the time a connection spends in Redis calls.
 */
public class RedisManagerInfo implements IRedisManagerInfo {
    private final AtomicLong totalNanoTime = new AtomicLong();

    @Override
    public void addNanoTime(long nanos) {
        totalNanoTime.addAndGet(nanos);
    }

    @Override
    public long getTotalNanoTime() {
        return totalNanoTime.get();
    }
}
