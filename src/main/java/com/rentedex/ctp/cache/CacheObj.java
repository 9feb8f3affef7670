package com.rentedex.ctp.cache;

import java.io.Serializable;

/**
 * One entry of a global cache: the key and the value stored under it.
 */
public class CacheObj<K, V> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final K key;
    private final V value;

    public CacheObj(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
