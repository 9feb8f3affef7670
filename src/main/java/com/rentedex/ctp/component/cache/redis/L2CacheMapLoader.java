package com.rentedex.ctp.component.cache.redis;

import java.io.Serializable;

/**
 * A loader of an advanced cache map.
 */
public interface L2CacheMapLoader<K extends Serializable, V extends Serializable, I extends Serializable>
        extends L2CacheMapLoader_Inner<K, V, I> {
}
