package com.rentedex.ctp.component.cache.redis.pipeline;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Helpers of the cache layer.
 */
public final class RedisUtils {
    private RedisUtils() {
    }

    /**
     * The elements as an array whose component type is the class of the first element (so that a
     * collection of Long gives a Long[]); an empty collection gives an empty Serializable[].
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] collectionToArray(Collection<T> c) {
        if (c == null || c.isEmpty()) {
            return (T[]) new Serializable[0];
        }
        Class<?> type = c.iterator().next().getClass();
        for (T t : c) {
            if (t != null && !type.isInstance(t)) {
                type = Serializable.class;
                break;
            }
        }
        return c.toArray((T[]) Array.newInstance(type, c.size()));
    }
}
