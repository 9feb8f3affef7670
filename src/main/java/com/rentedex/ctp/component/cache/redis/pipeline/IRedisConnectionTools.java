package com.rentedex.ctp.component.cache.redis.pipeline;

import com.rentedex.ctp.component.cache.redis.IRedisAccess;

/**
 * Hands out Redis connections and passes keyspace refresh signals on to the caches that listen.
 */
public interface IRedisConnectionTools {

    /** A connection; the caller closes it. */
    IRedisAccess getRedisAccess(boolean readOnly);

    void setSupportPartRefresh(boolean supportPartRefresh);

    /** A cache of the tenant (named "group:name") was changed on another node. */
    void wakeUpRefreshThread(String tenantId, String cacheName);
}
