package com.rentedex.ctp.component.cache.redis;

/**
 * A value fetched from a cache map.
 */
public interface LazyGet<V> {
    V get();
}
