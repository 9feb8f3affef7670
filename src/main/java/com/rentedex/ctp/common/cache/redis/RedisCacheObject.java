/*
 * Wraps a single cached value and copies set and clear to Redis through RedisHandler, following
 * the same pattern as the map wrapper. Read-only groups ignore writes and are seeded from Redis
 * when the wrapper is built. Other groups change the local value first. They then push it to Redis
 * only for Global scope and only when canDispatch() allows it. Reads, size and statistics go
 * straight to the wrapped object.
 */
package com.rentedex.ctp.common.cache.redis;

import com.rentedex.ctp.common.cache.CacheConfiguration;
import com.rentedex.ctp.common.cache.CacheObject;
import com.rentedex.ctp.common.cache.CacheStatistics;

import java.io.Serializable;

public class RedisCacheObject<E extends Serializable> implements CacheObject<E> {

    private CacheObject<E> origin = null;
    /**
     * True only for CacheScope.Global; in other scopes, set and clear never reach Redis.
     */
    private boolean distributed;

    public RedisCacheObject(CacheObject<E> origin, CacheConfiguration.CacheScope scope) {
        this.origin = origin;
        RedisHandler.initializeIfNecessary();
        this.distributed = CacheConfiguration.CacheScope.Global.equals(scope);
        initDataIfNeed();
    }

    private void initDataIfNeed() {
        if (RedisHandler.isRedisEnabled() && RedisHandler.isReadOnly(this.getGroup())) {
            RedisHandler.initCacheFromRedis(this);
        }
    }

    @Override
    public void set(E o) {
        if (RedisHandler.isReadOnly(this.getGroup())) {
            return;
        }
        origin.set(o);
        if (this.distributed) {
            if (RedisHandler.canDispatch()) {
                RedisHandler.setObject(origin.getGroup(), origin.getName(), o);
            }
        }
    }

    @Override
    public E get() {
        return origin.get();
    }

    @Override
    public void notifyUpdate() {
        if (RedisHandler.isReadOnly(this.getGroup())) {
            return;
        }
        // Setting the current value again pushes it to Redis when distributed, while locally it
        // stores the same object.
        this.set(this.get());
    }

    @Override
    public String getGroup() {
        return origin.getGroup();
    }

    @Override
    public String getName() {
        return origin.getName();
    }

    @Override
    public int size() {
        return origin.size();
    }

    @Override
    public boolean isEmpty() {
        return origin.isEmpty();
    }

    @Override
    public void clear() {
        if (RedisHandler.isReadOnly(this.getGroup())) {
            return;
        }
        origin.clear();
        if (this.distributed) {
            if (RedisHandler.canDispatch()) {
                RedisHandler.clearObject(origin.getGroup(), origin.getName());
            }
        }
    }

    @Override
    public CacheStatistics getStatistics() {
        return origin.getStatistics();
    }

    @Override
    public void loadFromCacheCenter() {
        // Pulls content from Redis whether or not the group is read-only, unlike construction,
        // which does so only for read-only groups.
        RedisHandler.initCacheFromRedis(this);
    }
}
