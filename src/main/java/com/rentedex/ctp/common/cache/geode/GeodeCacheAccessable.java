/*
 * Hands out named caches backed by Apache Geode, creating each on first request and keeping it in
 * one of five pools keyed by cache name. Plain maps and sets get their own Geode subregion under
 * the region given to the constructor, and all cached objects share one extra subregion, while
 * linked and LRU maps wrap in-process maps tagged with the region's name. The create methods
 * return the pooled instance when the name already exists, and the get and lookup methods only
 * read the pools. A static notify flag, shared by every instance, sets whether newly built linked
 * and LRU maps report changes.
 */
package com.rentedex.ctp.common.cache.geode;

import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheConfiguration;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cache.CacheObject;
import com.rentedex.ctp.common.cache.CacheSet;
import com.rentedex.ctp.common.cache.GroupCacheable;
import com.rentedex.ctp.common.cache.TimeRing;
import com.rentedex.ctp.util.LRUMap;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.geode.cache.Region;

public class GeodeCacheAccessable implements CacheAccessable {
    private Region region;
    private Map<String, GeodeCacheMap> cacheMapPool;
    private Map<String, GeodeCacheSet> cacheSetPool;
    private Map<String, GeodeCacheObject> cacheObjectPool;
    private Map<String, LinkedCacheMap> linkedCacheMapPool;
    private Map<String, LRUCacheMap> lruCacheMapPool;
    /**
     * Static, so enabling or disabling notification on one instance changes what every instance
     * passes to the linked and LRU maps it creates afterwards.
     */
    private static boolean cacheNotify = false;
    /**
     * Created by the first createObject call and then reused for every cached object; null until
     * then.
     */
    private GeodeCacheMap objectMap;
    /**
     * Name of the subregion that holds all cached objects, each stored under its own cache name.
     */
    final static String OBJECT_REGION_NAME = "OBJECT_REGION_NAME";

    GeodeCacheAccessable(Region region) {
        this.region = region;

        cacheMapPool = new ConcurrentHashMap<String, GeodeCacheMap>();
        cacheSetPool = new ConcurrentHashMap<String, GeodeCacheSet>();
        cacheObjectPool = new ConcurrentHashMap<String, GeodeCacheObject>();

        linkedCacheMapPool = new ConcurrentHashMap<String, LinkedCacheMap>();
        lruCacheMapPool = new ConcurrentHashMap<String, LRUCacheMap>();
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public Set<String> mapKeySet() {
        return cacheMapPool != null ? cacheMapPool.keySet() : Collections.<String>emptySet();
    }

    public Set<String> setKeySet() {
        return cacheSetPool != null ? cacheSetPool.keySet() : Collections.<String>emptySet();
    }

    public Set<String> objectKeySet() {
        return cacheObjectPool != null ? cacheObjectPool.keySet() : Collections.<String>emptySet();
    }

    public GeodeCacheMap getObjectMap() {
        return objectMap;
    }

    @Override
    public <K extends java.io.Serializable, V extends java.io.Serializable> CacheMap<K, V> getMap(String cacheName) {
        // Looks in the plain map pool, then the linked pool, then the LRU pool, and returns the
        // first hit, or null if no pool holds the name.
        CacheMap cacheMap = cacheMapPool.get(cacheName);
        return cacheMap != null ? cacheMap :
                linkedCacheMapPool.get(cacheName) != null ? linkedCacheMapPool.get(cacheName) : lruCacheMapPool.get(cacheName);
    }

    public <K extends java.io.Serializable, V extends java.io.Serializable> GeodeCacheMap<K, V> getGeodeMap(String cacheName) {
        return cacheMapPool.get(cacheName);
    }

    public <K extends java.io.Serializable, V extends java.io.Serializable> LinkedCacheMap<K, V> getLinkdedMap(String cacheName) {
        return linkedCacheMapPool.get(cacheName);
    }

    public <K extends java.io.Serializable, V extends java.io.Serializable> LRUCacheMap<K, V> getLRUMap(String cacheName) {
        return lruCacheMapPool.get(cacheName);
    }

    @Override
    public <E extends java.io.Serializable> GeodeCacheSet<E> getSet(String cacheName) {
        return cacheSetPool.get(cacheName);
    }

    @Override
    public GroupCacheable lookup(String cacheName) {
        // Search order is plain maps, linked maps, sets, objects, then LRU maps; a name used in
        // more than one pool resolves to the first match in that order.
        GroupCacheable cache = cacheMapPool.get(cacheName);
        if (cache == null) {
            cache = linkedCacheMapPool.get(cacheName);
        }
        if ( cache == null ) {
            cache = cacheSetPool.get(cacheName);
        }
        if ( cache == null ) {
            cache = cacheObjectPool.get(cacheName);
        }
        if ( cache == null ) {
            cache = lruCacheMapPool.get(cacheName);
        }
        return cache;
    }


    public boolean isExist(String cacheName) {
        // Checks the map pools only, so a name used only by a set or an object reports false.
        return cacheMapPool.containsKey(cacheName) || linkedCacheMapPool.containsKey(cacheName) || lruCacheMapPool.containsKey(cacheName);
    }

    @Override
    public synchronized <K extends java.io.Serializable, V extends java.io.Serializable> CacheMap<K, V> createMap(String cacheName) {
        // This method is synchronized, as are createLocalMap, createSet and createObject, so the
        // existence check and the subregion creation happen together for a given name.
        if (!cacheMapPool.containsKey(cacheName)) {
            cacheMapPool.put(cacheName, new GeodeCacheMap(GeodeService.getRegionFactory().createSubregion(region, cacheName)));
        }

        return (CacheMap) cacheMapPool.get(cacheName);
    }

    @Override
    public <K extends Serializable, V extends Serializable> CacheMap<K, V> createMap(String cacheName, CacheConfiguration config) {
        // A null config or Global scope gets a region from the shared region factory; any other
        // scope goes to the local region factory. If the name is already pooled, the existing map
        // comes back whatever its scope.
        if (config != null && !config.getScope().equals(CacheConfiguration.CacheScope.Global)) {
            return createLocalMap(cacheName);
        }
        return createMap(cacheName);
    }

    private synchronized <K extends Serializable, V extends Serializable> CacheMap<K, V> createLocalMap(String cacheName) {
        if (!cacheMapPool.containsKey(cacheName)) {
            // Shares cacheMapPool with createMap, so getMap and lookup find local maps the same
            // way as global ones.
            cacheMapPool.put(cacheName, new GeodeCacheMap(GeodeService.getLocalRegionFactory().createSubregion(region, cacheName)));
        }
        return (CacheMap) cacheMapPool.get(cacheName);
    }

    @Override
    /**
     * 使用有序MAP
     */
    public <K extends java.io.Serializable, V extends java.io.Serializable> CacheMap<K, V> createLinkedMap(String cacheName) {
        if (!linkedCacheMapPool.containsKey(cacheName)) {
            // Not backed by Geode: entries go into an in-process LinkedHashMap, with the region's
            // name passed in alongside the cache name.
            LinkedCacheMap linkedCacheMap = new LinkedCacheMap(region.getName(), cacheName, new LinkedHashMap<K, V>());
            //设置是否通知map变化
            linkedCacheMap.setNeedNotify(cacheNotify);
            linkedCacheMapPool.put(cacheName, linkedCacheMap);

        }

        return (CacheMap) linkedCacheMapPool.get(cacheName);
    }


    @Override
    /**
     * 使用LRU
     */
    public <K extends java.io.Serializable, V extends java.io.Serializable> CacheMap<K, V> createLRUMap(String cacheName) {
        if (!lruCacheMapPool.containsKey(cacheName)) {
            // Same pattern as the linked map, but backed by an LRUMap created with 50000.
            LRUCacheMap lruCacheMap = new LRUCacheMap(region.getName(), cacheName, new LRUMap<K, V>(50000));
            lruCacheMap.setNeedNotify(cacheNotify);
            lruCacheMapPool.put(cacheName, lruCacheMap);
        }
        return (CacheMap) lruCacheMapPool.get(cacheName);
    }


    @Override
    public synchronized <E extends java.io.Serializable> CacheSet<E> createSet(String cacheName) {
        if (!cacheSetPool.containsKey(cacheName)) {
            cacheSetPool.put(cacheName,new GeodeCacheSet(GeodeService.getRegionFactory().createSubregion(region, cacheName)));
        }
        return cacheSetPool.get(cacheName);
    }

    @Override
    public <E extends Serializable> GeodeCacheObject<E> getObject(String cacheName) {
        return cacheObjectPool.get(cacheName);
    }

    @Override
    public synchronized <E extends Serializable> CacheObject<E> createObject(String cacheName) {
        if (!cacheObjectPool.containsKey(cacheName)) {
            if (objectMap == null) {
                objectMap = new GeodeCacheMap(GeodeService.getRegionFactory().createSubregion(region, OBJECT_REGION_NAME));
            }
            // Each GeodeCacheObject stores its value in objectMap under its own cache name, with
            // this accessor's region name as its group.
            cacheObjectPool.put(cacheName, new GeodeCacheObject(objectMap, region.getName(), cacheName));
        }
        return cacheObjectPool.get(cacheName);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends Serializable> TimeRing<E> createTimeRing(String cacheName) {
        return null;
    }

    @Override
    public String[] getCacheNames() {
        // Names of cached objects are left out; the set merges names shared across pools, and the
        // result is sorted for a stable order.
        Set<String> cacheNameSet = new HashSet<String>();
        cacheNameSet.addAll(cacheMapPool.keySet());
        cacheNameSet.addAll(cacheSetPool.keySet());
        cacheNameSet.addAll(linkedCacheMapPool.keySet());
        cacheNameSet.addAll(lruCacheMapPool.keySet());
        String[] result = new String[cacheNameSet.size()];
        result = cacheNameSet.toArray(result);
        Arrays.sort(result);
        return result;
    }

    public void enableLinkedCacheMapNotify() {
        // The flag is shared with createLRUMap, so LRU maps created after this call also get
        // notification on, while existing LRU maps keep their setting.
        cacheNotify = true;
        if (linkedCacheMapPool == null) {
            return;
        }
        for (Map.Entry<String, LinkedCacheMap> cacheMapEntry : linkedCacheMapPool.entrySet()) {
            cacheMapEntry.getValue().setNeedNotify(true);
        }
    }

    public void enableLRUCacheMapNotify() {
        // Likewise, this sets the shared flag for linked maps created later, but updates only the
        // existing LRU maps.
        cacheNotify = true;
        if (lruCacheMapPool == null) {
            return;
        }
        for (Map.Entry<String, LRUCacheMap> cacheMapEntry : lruCacheMapPool.entrySet()) {
            cacheMapEntry.getValue().setNeedNotify(true);
        }
    }

    public void disableLinkedCacheMapNotify() {
        // Clears the shared flag for maps of both kinds created later; only the existing linked
        // maps are switched off here.
        cacheNotify = false;
        if (linkedCacheMapPool == null) {
            return;
        }
        for (Map.Entry<String, LinkedCacheMap> cacheMapEntry : linkedCacheMapPool.entrySet()) {
            cacheMapEntry.getValue().setNeedNotify(false);
        }

    }

    public void disableLRUCacheMapNotify() {
        cacheNotify = false;
        if (lruCacheMapPool == null) {
            return;
        }
        for (Map.Entry<String, LRUCacheMap> cacheMapEntry : lruCacheMapPool.entrySet()) {
            cacheMapEntry.getValue().setNeedNotify(false);
        }
    }

}
