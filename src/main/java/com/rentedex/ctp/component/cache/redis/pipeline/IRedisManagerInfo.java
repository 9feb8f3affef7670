package com.rentedex.ctp.component.cache.redis.pipeline;

/**
 * What a Redis connection records of its use: the time spent in Redis calls.
 */
public interface IRedisManagerInfo {
    void addNanoTime(long nanos);

    long getTotalNanoTime();
}
