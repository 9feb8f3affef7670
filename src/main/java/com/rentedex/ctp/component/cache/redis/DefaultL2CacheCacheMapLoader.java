package com.rentedex.ctp.component.cache.redis;

import java.io.Serializable;
import java.util.Map;

/**
 * The loader an advanced cache map works through: it hands each call on to the map's own loader.
 */
public class DefaultL2CacheCacheMapLoader<K extends Serializable, V extends Serializable, I extends Serializable>
        implements L2CacheMapLoader_Inner<K, V, I> {
    private final L2CacheMapLoader_Inner<K, V, I> loader;

    public DefaultL2CacheCacheMapLoader(L2CacheMapLoader_Inner<K, V, I> loader) {
        this.loader = loader;
    }

    @Override
    public Map<K, V> loadAllDatasFromDB() {
        return loader.loadAllDatasFromDB();
    }

    @Override
    public V loadDataFromDB(K key) {
        return loader.loadDataFromDB(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<K, V> loadDatasFromDB(K... keys) {
        return loader.loadDatasFromDB(keys);
    }

    @Override
    public Map<K, I> loadIndexData() {
        return loader.loadIndexData();
    }

    @Override
    public boolean hasIndex() {
        return loader.hasIndex();
    }

    @Override
    public int getL2CacheSize() {
        return loader.getL2CacheSize();
    }

    @Override
    public boolean supportIndexConvert() {
        return loader.supportIndexConvert();
    }

    @Override
    public I convertToIndex(V value) {
        return loader.convertToIndex(value);
    }
}
