package com.rentedex.ctp.component.cache.redis;

import java.io.Serializable;
import java.util.Set;

/**
 * Loads the whole content of a level-2 cache set.
 */
public interface L2CacheSetLoader<E extends Serializable> {
    Set<E> load();
}
