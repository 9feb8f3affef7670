package com.rentedex.ctp.component.cache.redis;

import com.rentedex.ctp.component.cache.MapDataLoader;
import com.rentedex.ctp.component.cache.redis.pipeline.RedisUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the data of an advanced cache map from the database: all of it, one or some entries by
 * key, and the index (key to index entity) when the map has one. A method a loader does not
 * implement (but the full load) throws UnsupportedOperationException, which the cache layer takes as "not supported".
 * As a MapDataLoader (the local maps take it so) it loads through loadDataFromDB/loadDatasFromDB.
 */
public interface L2CacheMapLoader_Inner<K extends Serializable, V extends Serializable, I extends Serializable>
        extends MapDataLoader<K, V> {

    @Override
    default V load(K key) {
        return loadDataFromDB(key);
    }

    @Override
    default Map<K, V> loadBatch(Collection<K> keys) {
        return loadDatasFromDB(RedisUtils.collectionToArray(keys));
    }

    /** a map without a table of its own (filled as it is used) loads nothing at the start */
    default Map<K, V> loadAllDatasFromDB() {
        return new LinkedHashMap<K, V>();
    }

    default V loadDataFromDB(K key) {
        throw new UnsupportedOperationException(getClass().getName() + ".loadDataFromDB");
    }

    /** The entries of the given keys, loaded one by one; keys without data are left out. */
    @SuppressWarnings("unchecked")
    default Map<K, V> loadDatasFromDB(K... keys) {
        Map<K, V> result = new LinkedHashMap<K, V>();
        for (K key : keys) {
            V value = loadDataFromDB(key);
            if (value != null) {
                result.put(key, value);
            }
        }
        return result;
    }

    Map<K, I> loadIndexData();

    boolean hasIndex();

    /** How many entries a map that is not refreshed in full keeps in memory. */
    int getL2CacheSize();

    /** Whether convertToIndex can make the index entity of a value (else the index is reloaded). */
    default boolean supportIndexConvert() {
        return false;
    }

    default I convertToIndex(V value) {
        throw new UnsupportedOperationException(getClass().getName() + ".convertToIndex");
    }
}
