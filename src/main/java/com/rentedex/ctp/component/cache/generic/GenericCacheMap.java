/*
 * Keeps key/value entries in an in-memory map, a new ConcurrentHashMap unless a constructor is
 * given one, and sends reads that miss that map to the configured data loader through
 * BatchLoadLocks. Single-key misses go through lockAndLoadData and batch misses through
 * lockAndLoadDatas, each with a callback that re-reads the map or calls the loader. A protect
 * cache from the superclass marks keys already sent to the loader; writes, removes and updateKey
 * clear that mark. Statistics counters record reads, misses, writes and deletes, and
 * ThreadExecuteMonitor logs calls only when a loader is set.
 */
package com.rentedex.ctp.component.cache.generic;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.component.cache.AbstractCacheMap;
import com.rentedex.ctp.component.cache.CacheConfiguration;
import com.rentedex.ctp.component.cache.CacheUtil;
import com.rentedex.ctp.component.cache.MapDataLoader;
import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader_Inner;
import com.rentedex.ctp.component.cache.redis.pipeline.RedisUtils;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.concurrent.ThreadExecuteMonitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("rawtypes")
public class GenericCacheMap<K extends Serializable, V extends Serializable> extends
        AbstractCacheMap<K, V> {
    private static final Log log = LogFactory.getLog(GenericCacheMap.class);
    //存储的结构体：type为创建时传入的ConcurrentMap
    private Map<K, V> data = new ConcurrentHashMap<K, V>();

    /**
     * Runs the miss handling for get and getBatch: the anonymous callbacks passed to it either
     * call the loader (doLoadData/doLoadDatas) or read data again (getFromOther), and the lock
     * object hands back their result.
     */
    private BatchLoadLocks<K,V> flocks ;

    /**
     * Uses a loader whose load gives null, whose loadBatch gives an empty map and whose L2 size is
     * 1000, with a null isRestartReload, so misses come back empty unless values were put first.
     */
    public GenericCacheMap(String group, String name, CacheConfiguration config) {
        this(group, name, config, new MapDataLoader<K, V>() {
            @Override
            public V load(K key) {
                return null;
            }

            @Override
            public Map<K, V> loadBatch(Collection<K> keys) {
                return Collections.emptyMap();
            }

            @Override
            public int getL2CacheSize() {
                return 1000;
            }
        }, null, new ConcurrentHashMap<K, V>());
    }

    public GenericCacheMap(String group, String name, CacheConfiguration config, MapDataLoader<K, V> dataLoader,
            Boolean isRestartReload) {
        this(group, name, config, dataLoader, isRestartReload, new ConcurrentHashMap<K, V>());
    }
    /**
     * The map given here replaces the field's default ConcurrentHashMap, so a caller can pass a
     * prefilled map. Each instance gets its own BatchLoadLocks.
     */
    public GenericCacheMap(String group, String name, CacheConfiguration config, MapDataLoader<K, V> dataLoader,
            Boolean isRestartReload, ConcurrentHashMap<K,V> map) {
        super(group, name, config, dataLoader, isRestartReload);
        this.data = map;
        this.flocks = new BatchLoadLocks<K,V>();
    }
    
    public GenericCacheMap(String group, String name, CacheConfiguration config, L2CacheMapLoader_Inner<K, V,String> dataLoader,
            Boolean isRestartReload) {
        this(group,name,config,dataLoader,isRestartReload,new ConcurrentHashMap<K, V>());
    }
    
    /**
     * Same as the MapDataLoader form, but the superclass is given an L2CacheMapLoader_Inner.
     */
    public GenericCacheMap(String group, String name, CacheConfiguration config, L2CacheMapLoader_Inner<K, V,String> dataLoader,
            Boolean isRestartReload, ConcurrentHashMap<K,V> map) {
        super(group, name, config, dataLoader, isRestartReload);
        this.data = map;
        this.flocks = new BatchLoadLocks<K,V>();
    }



    @Override
    public int size() {
        return data.size();
    }

    /**
     * Empties the stored entries, the protect markers and the statistics together, so later reads
     * all miss and go back to the loader.
     */
    @Override
    public void clear() {
        if (data != null) {
            data.clear();
        }
        methodInvokeStatistics("clear");
        clearProtectCache();
        statistics.clear();
    }

    /**
     * A null key stores nothing and returns 0. A null value is treated as a remove, so the map
     * never holds null values written through this method. Returns the number of entries written
     * (0 or 1).
     */
    @Override
    public int put(K key, V value) {
        if (key == null) {
            return 0;
        }
        if (value == null) {
            this.remove(key);
            return 0;
        }
        // The protect marker is cleared before the new value is stored.
        invalidateProtectCache(key);
        this.data.put(key, value);
        this.statistics.write();
        return 1;
    }

    @Override
    public V get(final K key) {
        if (key == null) {
            return null;
        }
        methodInvokeStatistics("get");

        // Fast path: a value already in data is returned with no lock and no read or miss counted.
        V value = this.data.get(key);
        if (value != null) {
            return value;
        }
        
        value = flocks.lockAndLoadData(key, new BatchLoadLocks.ILoadDataByKey<K,V>() {
            
            //用于辅助数据返回
            private V  result = null;
            
            @Override
            public V getResult() {
                return result;
            }

            @Override
            public void getFromOther(K aKey) {
                result = data.get(aKey);
            }

            @Override
            public void doLoadData(K key){
                
                // A key that is already marked gets checkCacheMiss when a loader exists. An
                // unmarked key is marked now. Both branches still go on to the loader call below.
                if (checkInProtectCache(key)) {
                    if (getCacheMapDataLoader() != null) {
                        checkCacheMiss(key);
                    }
                    result = null;
                }else{
                    setProtectCache(key);
                }

                if (getCacheMapDataLoader() != null) {
                    result = getCacheMapDataLoader().loadObject(key);
                }
                
                // Only keys that reach the loader are counted here; fast-path hits above are not.
                if (result != null) {
                    statistics.read();
                } else {
                    statistics.misses();
                }
            }
            
        });
        return value;
    }

    @Override
    public Map<K, V> getBatch(final Collection<K> keys) {
        // Null or empty keys give null, not an empty map.
        if (Strings.isEmpty(keys)) {
            return null;
        }
        methodInvokeStatistics("getBatch");
        
        Map<K, V> result = new HashMap<K, V>();

        List<K> notExistKeys = new ArrayList<K>();

        // First pass counts each key found in data as a read and each absent key as a miss. For
        // example, keys [a, b, c] with only a stored give result {a} and notExistKeys [b, c],
        // which go to the locks as an array.
        for (K key : keys) {
            V value = this.data.get(key);
            if (value != null) {
                result.put(key, value);
                statistics.read();
            }else{
                notExistKeys.add(key);
                statistics.misses();
            }
        }
        
        if(CollectionUtils.isNotEmpty(notExistKeys)){
            Map<K, V> notExistValMap = flocks.lockAndLoadDatas(RedisUtils.collectionToArray(notExistKeys), new BatchLoadLocks.ILoadDataByKeys<K,V>() {
                
                private HashMap<K,V> resultMap= new HashMap<>();
                
                @Override
                public Map<K, V> getResultMap() {
                    return resultMap;
                }

                @Override
                public void doLoadDatas(List<K> aKeys) {
                    List<K> notExistsKeys = new ArrayList<K>();
                    
                    Set<K> existNullKeys = new HashSet<K>();
                    // Each key is read from data again inside the locked load. An absent key goes
                    // to the loader only if it has no protect marker, but every absent key goes
                    // into existNullKeys for checkBatchCacheMiss.
                    for (K key : aKeys) {
                        V value = data.get(key);
                        if (value != null) {
                            resultMap.put(key, value);
                        }else{
                            if (!checkInProtectCache(key)) {
                                notExistsKeys.add(key);
                            }
                            existNullKeys.add(key);
                        }
                    }
                    
                    if (CollectionUtils.isNotEmpty(existNullKeys) && getCacheMapDataLoader() != null) {
                        checkBatchCacheMiss(existNullKeys);
                    }
                    
                    if (getCacheMapDataLoader() != null) {
                        if (Strings.isNotEmpty(notExistsKeys)) {
                            // Only unmarked keys are sent to loadCollection. An empty or null
                            // result adds nothing.
                            Map<K, V> loadData = getCacheMapDataLoader().loadCollection(notExistsKeys);
                            if (MapUtils.isNotEmpty(loadData)) {
                                resultMap.putAll(loadData);
                            }
                        }
                    }
                }

                @Override
                public void getFromOther(K aKey) {
                    // A key still absent from data is stored with a null value, so the map
                    // getBatch returns can hold null values for such keys.
                    resultMap.put(aKey, data.get(aKey));
                }
            });
            
            // Loaded entries are merged over the hits from the first pass.
            result.putAll(notExistValMap);
        }

        return result;
    }

    /**
     * The protect marker is cleared even when the key is absent. Returns 1 and counts a delete
     * only when a value was removed; otherwise it logs the tenant, group and name at debug level.
     */
    @Override
    public int remove(K key) {    
        invalidateProtectCache(key);
        V value = this.data.remove(key);
        if (value != null) {
            this.statistics.delete();
            return 1;
        }
        log.debug("remove不存在的key："+AppContext.getCurrentTenantId()+"_"+getGroup()+"_"+getName());
        return 0;

    }

    /**
     * Returns how many keys had a value; one delete is counted per removed entry, and absent keys
     * count nothing.
     */
    @Override
    public int removeAll(Collection<K> keys) {
        if (keys == null || keys.size()==0) {
            return 0;
        }
        invalidateProtectCache(keys);
        int result = 0;
        for (K k : keys) {
            V value = this.data.remove(k);
            if (value != null) {
                this.statistics.delete();
                result++;
            }
        }
        return result;
    }

    /**
     * Drops the entry and its protect marker without counting a delete, so the next get for this
     * key goes back to the loader.
     */
    @Override
    public void updateKey(K key) {
        if (key == null) {
            return;
        }
        
        this.data.remove(key);
        invalidateProtectCache(key);
    }

    @Override
    public boolean contains(K key) {
        // Throws whenever the superclass reports a data loader, so this check only suits maps with
        // no loader.
        if (getCacheMapDataLoader() != null) {
            throw new RuntimeException("MapDataLoader could not use collection method");
        }
        methodInvokeStatistics("contains");
        return this.data.containsKey(key);
    }

    @Override
    public Map<K, V> toMap() {
        // Counts one read for the whole copy, not one per entry.
        this.statistics.read();
        methodInvokeStatistics("toMap");
        return CacheUtil.shallowCopyConcurrentHashMap(data);
    }

    @Override
    public Set<K> keySet() {
        methodInvokeStatistics("keySet");
        // Returns a HashSet snapshot, so changes to it do not reach the cache.
        return new HashSet<K>(this.data.keySet());
    }

    @Override
    public Collection<V> values() {
        this.statistics.read();
        methodInvokeStatistics("values");
        return CacheUtil.shallowCopyCollection(this.data.values());
    }

    @Override
    public void startLocalMode() {
    }

    @Override
    public void endLocalMode() {
    }

    /**
     * Writes straight into data with no write counted. A null key or value is passed to data.put
     * as given.
     */
    @Override
    public void putToLocal(K key, V value) {
        data.put(key, value);
        invalidateProtectCache(key);
    }

    @Override
    public V getFromLocal(K key) {
        return this.data.get(key);
    }

    @Override
    public K[] checkInValidKeys() {
        
        return null;
    }

    /**
     * Delegates to put, which already clears the marker; the second invalidation only repeats
     * that.
     */
    @Override
    public void putNoWait(K key, V value) {
        put(key, value);
        invalidateProtectCache(key);
    }

    /**
     * Null keys and null values are skipped. The write statistic still counts map.size(): for
     * {a:1, b:null} it returns 1 but records 2 writes.
     */
    @Override
    public int putAll(Map<? extends K, ? extends V> map) {
        int putNum=0;
        if(MapUtils.isEmpty(map)){
            return 0;
        }
        for(K key:map.keySet()){
            if(key == null) continue;
            V value= map.get(key);
            if(value == null) continue;
            this.data.put(key, value);
            putNum++;
        }
        invalidateProtectCache(map.keySet());
        this.statistics.write(map.size());
        return putNum;
    }

    /**
     * An empty or null map returns 0 and leaves the current entries in place. Otherwise the old
     * entries and statistics are cleared before the copy, which skips null keys and values the
     * same way putAll does.
     */
    @Override
    public int clearAndPutAll(Map<? extends K, ? extends V> map) {
        int putNum = 0;
        if (MapUtils.isEmpty(map)) {
            return 0;
        }
        this.data.clear();
        this.statistics.clear();
        for (K key : map.keySet()) {
            if (key == null)
                continue;
            V value = map.get(key);
            if (value == null)
                continue;
            this.data.put(key, value);
            putNum++;
        }
        invalidateProtectCache(map.keySet());
        this.statistics.write(map.size());
        return putNum;
    }

    @Override
    public boolean allowRedisFlush() {
        return true;
    }

    @Override
    public boolean needConsistent() {
        return false;
    }
    
    
    private void methodInvokeStatistics(String methodName){
        // Calls are only recorded for maps that have a data loader set.
        if(this.cacheMapDataLoader==null){
            return;
        }
        ThreadExecuteMonitor.cacheMethodInvoke(getFullName()+"."+methodName);
    }
}
