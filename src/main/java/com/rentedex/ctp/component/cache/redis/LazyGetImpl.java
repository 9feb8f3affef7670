package com.rentedex.ctp.component.cache.redis;

/**
 * A LazyGet holding the value that was already read.
 */
public class LazyGetImpl<V> implements LazyGet<V> {
    private V value;

    public void set(V value) {
        this.value = value;
    }

    @Override
    public V get() {
        return value;
    }
}
