package com.rentedex.ctp.component.cache.redis;

/**
 * A key and its value, e.g. a key still waiting for the lock of another loader.
 */
public class EntryObj<K, V> {
    private final K key;
    private final V value;

    public EntryObj(K key, V value) {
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
