package com.rentedex.ctp.component.cache;

/**
 * A cache that can be reloaded from the database on request. Each Spring bean of this type is
 * registered by DefaultGroupCacheableReloader under the cache name of its Define.
 */
public interface CacheReloader {

    /** Which cache a reloader reloads, and the title shown for it. */
    class Define {
        private final String cacheName;
        private final String title;

        public Define(String cacheName, String title) {
            this.cacheName = cacheName;
            this.title = title;
        }

        public String getCacheName() {
            return cacheName;
        }

        public String getTitle() {
            return title;
        }
    }

    /** What a reload is asked for; a reload of the whole cache needs nothing more. */
    class RelaodContext {
    }

    Define getDefine();

    CacheReloadResult doReloadCache(RelaodContext context);
}
