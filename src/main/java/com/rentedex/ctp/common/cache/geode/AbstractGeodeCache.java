/*
 * Base for the Geode-backed caches that gives each instance its own CacheStatistics counter and a
 * loadFromCacheCenter that does nothing.
 */
package com.rentedex.ctp.common.cache.geode;

import com.rentedex.ctp.common.cache.CacheStatistics;
import com.rentedex.ctp.common.cache.GroupCacheable;

abstract class AbstractGeodeCache implements GroupCacheable {
    protected final transient CacheStatistics statistics = new CacheStatistics(this);

    public AbstractGeodeCache() {
    }

    public CacheStatistics getStatistics() {
        return this.statistics;
    }

    public void loadFromCacheCenter() {
    }
}
