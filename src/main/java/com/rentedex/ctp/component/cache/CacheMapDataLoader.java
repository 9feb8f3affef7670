/*
 * Pulls values from a MapDataLoader and writes them into the CacheMap bound by bindCache, either
 * one key at a time or in groups of keys. bindCache must run before loadObject or loadCollection
 * when caching is enabled, since both write to the bound map. When the CacheMap disabled flag is
 * set, nothing is loaded and both return null. A loader that throws UnsupportedOperationException
 * is treated as having no data for that key or group, and the exception is only logged at debug
 * level.
 */
package com.rentedex.ctp.component.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.component.cache.util.CacheProcessUtils;

import edu.emory.mathcs.backport.java.util.Collections;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * 
 * @param <K> 
 * @param <V> 
*/
public class CacheMapDataLoader<K extends Serializable, V extends Serializable> {

	private static Log clusterLog = LogFactory.getLog("cache");
    CacheMap<K, V> map;
    MapDataLoader<K, V> mapDataLoader;

    private boolean defaultLoadAllData = false;
    /**
     * Entries expire a fixed time after they are written, read in seconds from the system property
     * cache.protect.time with 30 if unset; a non-numeric value makes construction fail with
     * NumberFormatException.
     */
    private Cache<String,String> protectDataCache= CacheBuilder.newBuilder().expireAfterWrite(Integer.valueOf(SystemProperties.getInstance().getProperty("cache.protect.time","30")), TimeUnit.SECONDS).build();

    public CacheMapDataLoader(MapDataLoader<K, V> mapDataLoader) {
        this.mapDataLoader = mapDataLoader;
    }

    public CacheMapDataLoader() {
    }

    public MapDataLoader<K, V> getMapDataLoader() {
        return mapDataLoader;
    }

    public void setMapDataLoader(MapDataLoader<K, V> mapDataLoader) {
        this.mapDataLoader = mapDataLoader;
    }

    /**
     * 加载单个对象，加载器抛出UnsupportedOperationException时返回null。
     */
    private V load(K k) {
        V v = null;
        // Only UnsupportedOperationException is caught; any other exception from the loader
        // reaches the caller, and a null result is returned as is.
        try {
            v = mapDataLoader.load(k);
        } catch (UnsupportedOperationException ex) {
        	if (clusterLog.isDebugEnabled()) {
        		clusterLog.debug(ex.getMessage());
        	}
        }
        return v;
    }

    /**
     * 分组加载多个对象，某一组抛出UnsupportedOperationException时跳过该组。
     */
    private Map<K, V> loadBatch(Collection<K> keys) {
        // splitKeySet breaks the keys into groups, each sent to the loader in its own call; a null
        // result means there is nothing to load and gives an empty map.
        Collection<K>[] keyGroup = CacheProcessUtils.splitKeySet(keys);
        if (keyGroup == null) {
            return Collections.emptyMap();
        }
        // ConcurrentHashMap rejects null keys and values, so a group result holding either makes
        // putAll throw NullPointerException; a key returned by two groups keeps the later value.
        Map<K, V> rtMap = new ConcurrentHashMap<K, V>();
        for (int i = 0; i < keyGroup.length; i++) {
            Map<K, V> map = null;
            try {
                map = mapDataLoader.loadBatch(keyGroup[i]);
            } catch (UnsupportedOperationException ex) {
            	if (clusterLog.isDebugEnabled()) {
            		clusterLog.debug(ex.getMessage());
            	}
            }
            if (map != null) {
                rtMap.putAll(map);
            }
        }
        return rtMap;
    }

    /**
     * 对CacheMap进行预加载
     */
    public Map<K, V> loadCollection(Collection<K> keys) {
        Map<K, V> loadMap = null;
        // When enabled, loadBatch yields the loaded values or an empty map, so map.putAll runs
        // even when nothing was loaded.
        if (!CacheMap.isCacheDisabled) {
            loadMap = loadBatch(keys);
            if (loadMap != null) {
                map.putAll(loadMap);
            }
        }
        return loadMap;
    }

    /**
     * 对CacheMap预加载单个对象
     * @param key
     * @return
     */
    public V loadObject(K key) {
        V v = null;
        if (!CacheMap.isCacheDisabled) {
            v = load(key);
            // A null value is not cached, so a key the loader cannot supply is asked of it again
            // on the next call.
            if (v != null) {
                map.put(key, v);
            }
        }
        return v;
    }

    public void bindCache(CacheMap groupCacheable) {
        // The raw CacheMap is cast without a type check, so a map with other key or value types
        // fails only later, where its values are used.
        map = (CacheMap<K, V>) groupCacheable;
    }

}
