package com.rentedex.ctp.component.cache.redis;

import java.io.Serializable;

/**
 * What a level-2 cache holds for one key: the value in this JVM and the value in Redis.
 */
public class CacheEntryInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String key;
    private final Object localValue;
    private final Object l2Value;

    public CacheEntryInfo(String key, Object localValue, Object l2Value) {
        this.key = key;
        this.localValue = localValue;
        this.l2Value = l2Value;
    }

    public String getKey() {
        return key;
    }

    public Object getLocalValue() {
        return localValue;
    }

    public Object getL2Value() {
        return l2Value;
    }

    @Override
    public String toString() {
        return key + "[local=" + localValue + ", l2=" + l2Value + "]";
    }
}
