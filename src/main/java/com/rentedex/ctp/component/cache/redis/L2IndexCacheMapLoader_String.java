package com.rentedex.ctp.component.cache.redis;

import java.io.Serializable;

/**
 * A loader of an index cache map keyed by String values.
 */
public interface L2IndexCacheMapLoader_String<K extends Serializable, I extends Serializable>
        extends L2IndexCacheMapLoader_Inner<K, I> {
}
