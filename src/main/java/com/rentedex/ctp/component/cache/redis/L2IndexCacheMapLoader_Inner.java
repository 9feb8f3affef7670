package com.rentedex.ctp.component.cache.redis;

import java.io.Serializable;
import java.util.Map;

/**
 * Loads the whole content of an index cache map (key to index entity) from the database.
 */
public interface L2IndexCacheMapLoader_Inner<K extends Serializable, I extends Serializable> {
    Map<K, I> loadIndexData();
}
