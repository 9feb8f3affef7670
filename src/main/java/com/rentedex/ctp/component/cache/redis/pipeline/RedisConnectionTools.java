package com.rentedex.ctp.component.cache.redis.pipeline;

import com.rentedex.ctp.component.cache.redis.IRedisAccess;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Connection tools of a Redis connection: borrows connections from it and runs the refresh
 * action a cache registered when another node signals a change of that cache.
 */
public class RedisConnectionTools implements IRedisConnectionTools {
    private final Supplier<IRedisAccess> accessSupplier;
    private final Map<String, Runnable> refreshActions = new ConcurrentHashMap<String, Runnable>();
    private volatile boolean supportPartRefresh;

    public RedisConnectionTools(Supplier<IRedisAccess> accessSupplier) {
        this.accessSupplier = accessSupplier;
    }

    @Override
    public IRedisAccess getRedisAccess(boolean readOnly) {
        return accessSupplier.get();
    }

    @Override
    public void setSupportPartRefresh(boolean supportPartRefresh) {
        this.supportPartRefresh = supportPartRefresh;
    }

    /** The cache named cacheName ("group:name") of the tenant runs action when it is changed elsewhere. */
    public void registerRefresh(String tenantId, String cacheName, Runnable action) {
        refreshActions.put(tenantId + ":" + cacheName, action);
    }

    @Override
    public void wakeUpRefreshThread(String tenantId, String cacheName) {
        Runnable action = supportPartRefresh ? refreshActions.get(tenantId + ":" + cacheName) : null;
        if (action != null) {
            action.run();
        }
    }
}
