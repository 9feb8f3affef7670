package com.rentedex.ctp.component.cache.redis;

/**
 * Settings of one level-2 cache: its app name (the tenant), its name ("group:name"), whether it is
 * persistent (kept whole in memory, no expiry in Redis), its Redis expiry in seconds (none when 0
 * or below) and whether it refreshes itself.
 */
public class L2CacheOptions {
    private String appName = "";
    private String cacheName;
    private boolean persist;
    private long expire = -1;
    private boolean autoRefresh;

    public static L2CacheOptions defaults() {
        return new L2CacheOptions();
    }

    public L2CacheOptions setAppName(String appName) {
        this.appName = appName == null ? "" : appName;
        return this;
    }

    public L2CacheOptions setCacheName(String cacheName) {
        this.cacheName = cacheName;
        return this;
    }

    public L2CacheOptions setPersist(boolean persist) {
        this.persist = persist;
        return this;
    }

    public L2CacheOptions setExpire(Long expire) {
        this.expire = expire == null ? -1 : expire;
        return this;
    }

    public L2CacheOptions setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
        return this;
    }

    public String getAppName() {
        return appName;
    }

    public String getCacheName() {
        return cacheName;
    }

    public boolean isPersist() {
        return persist;
    }

    public long getExpire() {
        return expire;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }
}
