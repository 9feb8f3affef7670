package com.rentedex.ctp.component.cache.redis;

import com.rentedex.ctp.util.LRUMap;

import java.util.Map;

/**
 * The LRUMap (at most maxSize entries, the least recently used dropped beyond that) that a cache
 * map shares between threads: its methods are synchronized.
 */
public class LRUCacheMap<K, V> extends LRUMap<K, V> {
    private static final long serialVersionUID = 1L;

    public LRUCacheMap(int maxSize) {
        super(maxSize);
    }

    @Override
    public synchronized V get(Object key) {
        return super.get(key);
    }

    @Override
    public synchronized V put(K key, V value) {
        return super.put(key, value);
    }

    @Override
    public synchronized void putAll(Map<? extends K, ? extends V> m) {
        super.putAll(m);
    }

    @Override
    public synchronized V remove(Object key) {
        return super.remove(key);
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        return super.containsKey(key);
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    @Override
    public synchronized int size() {
        return super.size();
    }
}
