package com.rentedex.ctp.component.cache.redis;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * An index cache map of one tenant (key to index entity): an L2CacheIndex named "group:name",
 * loaded whole through the loader when Redis holds nothing.
 */
public class L2IndexCacheMap<K extends Serializable, I extends Serializable> {
    private final L2IndexCacheMapLoader_Inner<K, I> loader;
    private final L2CacheIndex<K, I> index;

    public L2IndexCacheMap(String tenantId, String name, IRedisCaller caller, L2IndexCacheMapLoader_Inner<K, I> loader,
            boolean autoRefresh, boolean onlyFlag) {
        this.loader = loader;
        this.index = new L2CacheIndex<K, I>(caller, tenantId, name, loader::loadIndexData);
    }

    public Map<K, I> toMap(boolean noCheck) {
        return index.getAll(noCheck);
    }

    public I get(K key, boolean noCheck) {
        return index.getAll(noCheck).get(key);
    }

    public Map<K, I> getValues(boolean noCheck, K... keys) {
        Map<K, I> all = index.getAll(noCheck);
        Map<K, I> result = new LinkedHashMap<K, I>();
        for (K key : keys) {
            I value = key == null ? null : all.get(key);
            if (value != null) {
                result.put(key, value);
            }
        }
        return result;
    }

    public boolean containsKey(K key, boolean noCheck) {
        return index.getAll(noCheck).containsKey(key);
    }

    public Map<K, Boolean> containsKeys(boolean noCheck, K... keys) {
        Map<K, I> all = index.getAll(noCheck);
        Map<K, Boolean> result = new LinkedHashMap<K, Boolean>();
        for (K key : keys) {
            result.put(key, all.containsKey(key));
        }
        return result;
    }

    public Set<K> keySet(boolean noCheck) {
        return index.getAll(noCheck).keySet();
    }

    public Collection<I> values(boolean noCheck) {
        return index.getAll(noCheck).values();
    }

    public int size(boolean noCheck) {
        return index.getAll(noCheck).size();
    }

    public void put(K key, I value) {
        index.put(key, value);
    }

    /** Takes the entries of the keys again from the loader: stored when found, removed when gone. */
    public void updateKeys(K... keys) {
        Map<K, I> all = loader.loadIndexData();
        for (K key : keys) {
            I value = all == null ? null : all.get(key);
            if (value == null) {
                index.remove(key);
            } else {
                index.put(key, value);
            }
        }
    }

    /** Drops the index, so that the next read loads it again. */
    public void updateEmpty() {
        index.clear();
    }

    public void clear() {
        index.clear();
    }

    /** Loads the index into this JVM when it is not there yet. */
    public void checkAndLoad() {
        if (!index.isLoaded()) {
            index.getAll(false);
        }
    }

    /** A read must check Redis while this JVM holds no copy of the index. */
    public boolean needCheckForNoFlag() {
        return !index.isLoaded();
    }

    public L2CacheIndex<K, I> getL2CacheIndex() {
        return index;
    }
}
