/*
 * Declares a single cached serializable value in a cache group, read with get and written with
 * set.
 */
package com.rentedex.ctp.component.cache;

import java.io.Serializable;

public interface CacheObject<V extends Serializable> extends GroupCacheable {
    int set(V o);

    V get();
}
