/*
 * Keeps every cache instance of one group in name-keyed pools, one pool per cache kind plus a
 * combined pool, and creates instances on demand. Each create method first returns any pooled
 * instance of that name. Otherwise it fills in default settings, picks a Redis-backed or generic
 * implementation from the Redis and cluster switches, and registers the instance through the
 * matching add method so that both the kind pool and the combined pool hold it. Lookup methods
 * return null for an unknown name, get methods throw NoSuchCacheException, and clearCache empties
 * all six pools together.
 */
package com.rentedex.ctp.component.cache;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.generic.GenericAdvancedCacheMap;
import com.rentedex.ctp.component.cache.generic.GenericCacheMap;
import com.rentedex.ctp.component.cache.generic.GenericCacheObject;
import com.rentedex.ctp.component.cache.generic.GenericCacheSet;
import com.rentedex.ctp.component.cache.generic.GenericIndexCacheMap;
import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader_Inner;
import com.rentedex.ctp.component.cache.redis.L2IndexCacheMapLoader_Inner;
import com.rentedex.ctp.component.cache.redis.L2IndexCacheMapLoader_Integer;
import com.rentedex.ctp.component.cache.redis.L2IndexCacheMapLoader_Long;
import com.rentedex.ctp.component.cache.redis.L2IndexCacheMapLoader_String;
import com.rentedex.ctp.component.cache.redis.RedisAdvancedCacheMap;
import com.rentedex.ctp.component.cache.redis.RedisCacheMap;
import com.rentedex.ctp.component.cache.redis.RedisCacheObject;
import com.rentedex.ctp.component.cache.redis.RedisCacheSet;
import com.rentedex.ctp.component.cache.redis.RedisHandler;
import com.rentedex.ctp.component.cache.redis.RedisIndexCacheMap;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

public class GroupCacheableFactory implements CacheAccessable {

    private static Log log = CtpLogFactory.getLog(GroupCacheableFactory.class);

    static final long serialVersionUID = 8002323971092800429L;

    /**
     * 缓存组标识
     */
    protected final String group;

    /**
     * map : cacheName -> {@link CacheMap}
     */
    @SuppressWarnings("rawtypes")
    private Map<String, CacheMap>         instanceHolderMapPool         = new ConcurrentHashMap<>();
    /**
     * map : cacheName -> {@link AdvancedCacheMap}
     */
    @SuppressWarnings("rawtypes")
    private Map<String, AdvancedCacheMap> instanceHolderAdvancedMapPool = new ConcurrentHashMap<>();
    /**
     * map : cacheName -> {@link IndexCacheMap}
     */
    @SuppressWarnings("rawtypes")
    private Map<String, IndexCacheMap>    instanceHolderIndexMapPool    = new ConcurrentHashMap<>();
    /**
     * map : cacheName -> {@link CacheSet}
     */
    @SuppressWarnings("rawtypes")
    private Map<String, CacheSet>         instanceHolderSetPool         = new ConcurrentHashMap<>();
    /**
     * map : cacheName -> {@link CacheObject}
     */
    @SuppressWarnings("rawtypes")
    private Map<String, CacheObject>      instanceHolderObjectPool      = new ConcurrentHashMap<>();

    /**
     * 汇总所有类型的缓存实例 : cacheName -> {@link GroupCacheable}
     */
    private Map<String, GroupCacheable> instanceHolderPool = new ConcurrentHashMap<>();

    /**
     * The group string is handed to every cache created here, so all instances built by one
     * factory carry the same group.
     */
    public GroupCacheableFactory(String group) {
        this.group = group;
    }

    @SuppressWarnings("rawtypes")
    public void addCacheMap(String componentName, CacheMap cacheable) {
        // Writes the same instance into the map pool and the combined pool. A name reused across
        // kinds overwrites the combined entry: addCacheMap("a", m) then addCacheSet("a", s) leaves
        // lookup("a") returning s while lookupCacheMap("a") still returns m.
        instanceHolderMapPool.put(componentName, cacheable);
        instanceHolderPool.put(componentName, cacheable);
    }

    @SuppressWarnings("rawtypes")
    public void addAdvancedCacheMap(String componentName, AdvancedCacheMap cacheable) {
        // Same two-pool registration as addCacheMap, applied to the advanced map pool.
        instanceHolderAdvancedMapPool.put(componentName, cacheable);
        instanceHolderPool.put(componentName, cacheable);
    }

    @SuppressWarnings("rawtypes")
    public void addIndexCacheMap(String componentName, IndexCacheMap cacheable) {
        instanceHolderIndexMapPool.put(componentName, cacheable);
        instanceHolderPool.put(componentName, cacheable);
    }

    @SuppressWarnings("rawtypes")
    public void addCacheSet(String componentName, CacheSet cacheable) {
        instanceHolderSetPool.put(componentName, cacheable);
        instanceHolderPool.put(componentName, cacheable);
    }

    @SuppressWarnings("rawtypes")
    public void addCacheObject(String componentName, CacheObject cacheable) {
        instanceHolderObjectPool.put(componentName, cacheable);
        instanceHolderPool.put(componentName, cacheable);
    }

    @Override
    public String[] getCacheNames() {
        // Names come from the combined pool, so this covers every kind, including advanced and
        // index maps, which have no name getter of their own.
        Set<String> cacheNames = instanceHolderPool.keySet();
        String[] result = new String[cacheNames.size()];
        result = cacheNames.toArray(result);
        // Sorting gives a stable order, e.g. names {"b","a"} come back as ["a","b"]; the per-kind
        // getters below return key-set order instead.
        Arrays.sort(result);
        return result;
    }

    @Override
    public String[] getCacheMapNames() {
        String[] result = null;
        Set<String> cacheNames = instanceHolderMapPool.keySet();
        // When the pool is reported empty the array is never built, and the final line turns the
        // null result into a zero-length array.
        if (!Strings.isEmpty(cacheNames)) {
            result = new String[cacheNames.size()];
            int i = 0;
            for (String setStr : cacheNames) {
                result[i++] = setStr;
            }
        }
        return result == null ? new String[0] : result;
    }

    @Override
    public String[] getCacheSetNames() {
        // Starts from an empty array, so an empty pool returns it unchanged.
        String[] result = new String[0];
        Set<String> cacheNames = instanceHolderSetPool.keySet();
        if (!Strings.isEmpty(cacheNames)) {
            result = new String[cacheNames.size()];
            int i = 0;
            for (String setStr : cacheNames) {
                result[i++] = setStr;
            }
        }
        return result == null ? new String[0] : result;
    }

    @Override
    public String[] getCacheObjectNames() {
        String[] result = new String[0];
        Set<String> cacheNames = instanceHolderObjectPool.keySet();
        if (!Strings.isEmpty(cacheNames)) {
            result = new String[cacheNames.size()];
            int i = 0;
            for (String setStr : cacheNames) {
                result[i++] = setStr;
            }
        }
        return result == null ? new String[0] : result;
    }

    @Override
    public GroupCacheable lookup(String cacheName) {
        // Returns null when no cache of any kind is registered under the name.
        return instanceHolderPool.get(cacheName);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public AdvancedCacheMap lookupAdvancedCacheMap(String cacheName) {
        // Advanced and index maps are reachable only through their own lookups; the existence
        // checks below cover maps, sets and objects only.
        return instanceHolderAdvancedMapPool.get(cacheName);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public IndexCacheMap lookupIndexCacheMap(String cacheName) {
        return instanceHolderIndexMapPool.get(cacheName);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public CacheMap lookupCacheMap(String cacheName) {
        return instanceHolderMapPool.get(cacheName);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public CacheSet lookupCacheSet(String cacheName) {
        return instanceHolderSetPool.get(cacheName);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public CacheObject lookupCacheObject(String cacheName) {
        return instanceHolderObjectPool.get(cacheName);
    }

    @Override
    public boolean isCacheMapExist(String cacheName) {
        // Existence checks delegate to the kind lookups, so each one tests only that kind's pool
        // and not the combined pool.
        return lookupCacheMap(cacheName) != null;
    }

    @Override
    public boolean isCacheSetExist(String cacheName) {
        return lookupCacheSet(cacheName) != null;
    }

    @Override
    public boolean isCacheObjectExist(String cacheName) {
        return lookupCacheObject(cacheName) != null;
    }

    @Override
    public <K extends Serializable, V extends Serializable>
    CacheMap<K, V> createMap(String cacheName, MapDataLoader mapDataLoader) {
        // Delegates with a null config and a null restart flag, which the full overload turns into
        // defaults.
        return createMap(cacheName, null, mapDataLoader, null);
    }

    /**
     * Synchronized on the factory, so two createMap calls for the same name cannot both miss the
     * pool check and build separate instances.
     */
    @Override
    public synchronized <K extends Serializable, V extends Serializable>
    CacheMap<K, V> createMap(String cacheName, CacheConfiguration config, MapDataLoader mapDataLoader, Boolean isRestartReload) {
        @SuppressWarnings("unchecked")
        CacheMap<K, V> cacheMap = instanceHolderMapPool.get(cacheName);
        // An existing instance is returned as is, and the config, loader and flag of this call are
        // ignored; a second createMap("x", cfg2, loader2, true) yields the first "x" map
        // unchanged.
        if (cacheMap != null) {
            return cacheMap;
        }
        // A null restart flag means no reload on restart.
        if (isRestartReload == null) {
            isRestartReload = false;
        }
        // A restart reload with no loader is only logged; creation still goes ahead with the flag
        // left true.
        if (isRestartReload.booleanValue() && mapDataLoader == null) {
            log.error("if isRestartReload == true, then cache must bind dataload !");
        }
        // The default config depends on the loader: without one the cache gets the UNLINIMITED
        // algorithm with null further settings, and with one it gets the no-argument
        // CacheConfiguration.
        if (config == null) {
            if (mapDataLoader == null) {
                config = new CacheConfiguration(CacheConfiguration.CacheAlgorithm.UNLINIMITED, null, null);
            } else {
                config = new CacheConfiguration();
            }
        }
        log.debug("create cache group:" + group + " cacheName:" + cacheName);
        CacheMap<K, V> cacheable;
        // Redis is used only when Redis is enabled and either clustering is on or a loader is
        // bound. For example, Redis on, cluster off and no loader gives a GenericCacheMap, while
        // binding a loader switches it to RedisCacheMap.
        if (RedisHandler.isRedisEnabled() && (ClusterConfigBean.getInstance().isClusterEnabled() || mapDataLoader != null)) {
            cacheable = new RedisCacheMap<K, V>(group, cacheName, config, mapDataLoader, isRestartReload);
        } else {
            cacheable = new GenericCacheMap<K, V>(group, cacheName, config, mapDataLoader, isRestartReload);
        }
        // Registering through addCacheMap makes the instance visible to later create calls, to
        // lookups and to the combined pool.
        addCacheMap(cacheName, cacheable);
        return cacheable;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public <V extends Serializable> CacheSet createSet(String cacheName, CacheConfiguration config,
                                                       SetDataLoader setDataLoader, Boolean isRestartReload) {
        // Applies the same lookup, default-config and backend rules as createMap to the set pool,
        // with the set loader as the deciding loader.
        CacheSet<V> cacheSet = instanceHolderSetPool.get(cacheName);
        if (cacheSet != null) {
            return cacheSet;
        }
        if (isRestartReload == null) {
            isRestartReload = false;
        }
        // As with maps, this is only logged and the set is still created.
        if (isRestartReload.booleanValue() && setDataLoader == null) {
            log.error("if isRestartReload == true, then cache must bind dataload !");
        }
        if (config == null) {
            if (setDataLoader == null) {
                config = new CacheConfiguration(CacheConfiguration.CacheAlgorithm.UNLINIMITED, null, null);
            } else {
                config = new CacheConfiguration();
            }
        }
        CacheSet<V> cacheable = null;
        if (RedisHandler.isRedisEnabled() && (ClusterConfigBean.getInstance().isClusterEnabled() || setDataLoader != null)) {
            cacheable = new RedisCacheSet<V>(group, cacheName, config, setDataLoader, isRestartReload);
        } else {
            cacheable = new GenericCacheSet<V>(group, cacheName, config, setDataLoader, isRestartReload);
        }
        addCacheSet(cacheName, cacheable);
        return cacheable;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V extends Serializable> CacheObject<V> createObject(String cacheName, CacheConfiguration config, ObjectDataLoader objectDataLoader,
                                                                Boolean isRestartReload) {
        // Applies the createMap rules to the object pool, with the object loader deciding both the
        // default config and the backend.
        CacheObject<V> cacheObject = instanceHolderObjectPool.get(cacheName);
        if (cacheObject != null) {
            return cacheObject;
        }
        if (isRestartReload == null) {
            isRestartReload = false;
        }
        if (isRestartReload.booleanValue() && objectDataLoader == null) {
            log.error("if isRestartReload == true, then cache must bind dataload !");
        }
        if (config == null) {
            if (objectDataLoader == null) {
                config = new CacheConfiguration(CacheConfiguration.CacheAlgorithm.UNLINIMITED, null, null);
            } else {
                config = new CacheConfiguration();
            }
        }
        CacheObject<V> cacheable = null;
        if (RedisHandler.isRedisEnabled() && (ClusterConfigBean.getInstance().isClusterEnabled() || objectDataLoader != null)) {
            cacheable = new RedisCacheObject<V>(group, cacheName, config, objectDataLoader, isRestartReload);
        } else {
            cacheable = new GenericCacheObject<V>(group, cacheName, config, objectDataLoader, isRestartReload);
        }
        addCacheObject(cacheName, cacheable);
        return cacheable;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <K extends Serializable, V extends Serializable>
    CacheMap<K, V> getMap(String cacheName) throws NoSuchCacheException {
        // Unlike lookupCacheMap, this raises NoSuchCacheException for a missing name instead of
        // returning null.
        CacheMap<K, V> result = lookupCacheMap(cacheName);
        if (result == null) {
            throw new NoSuchCacheException();
        }
        return result;
    }

    /**
     * 创建L1和L2同时缓存的缓存数据结构
     */
    @SuppressWarnings("unchecked")
    @Override
    public <K extends Serializable, V extends Serializable, I extends Serializable>
    AdvancedCacheMap<K, V, I> createAdvancedMap(String cacheName, L2CacheMapLoader_Inner dataLoader) {
        // Defaults to no auto refresh and a noCheckTime of 0.
        return createAdvancedMap(cacheName, dataLoader, false, 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <K extends Serializable, V extends Serializable, I extends Serializable>
    AdvancedCacheMap<K, V, I> createAdvancedMap(String cacheName, L2CacheMapLoader_Inner dataLoader, boolean autoRefresh) {
        // Keeps noCheckTime at 0.
        return createAdvancedMap(cacheName, dataLoader, autoRefresh, 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <K extends Serializable, V extends Serializable, I extends Serializable>
    AdvancedCacheMap<K, V, I> createAdvancedMap(String cacheName,
                                                L2CacheMapLoader_Inner dataLoader, boolean autoRefresh, int noCheckTime) {
        // An existing advanced map is returned, and the loader and flags of this call are ignored.
        AdvancedCacheMap<K, V, I> result = lookupAdvancedCacheMap(cacheName);
        if (result != null) {
            return result;
        }
        AdvancedCacheMap<K, V, I> cacheable;
        // Here the switch is autoRefresh, not the loader. With Redis enabled and clustering off,
        // autoRefresh false gives RedisAdvancedCacheMap and autoRefresh true gives
        // GenericAdvancedCacheMap; with clustering on, Redis is used either way.
        if (RedisHandler.isRedisEnabled() && (ClusterConfigBean.getInstance().isClusterEnabled() || !autoRefresh)) {
            cacheable = new RedisAdvancedCacheMap<K, V, I>(group, cacheName, dataLoader, autoRefresh, noCheckTime);
        } else {
            // The generic implementation is not given noCheckTime, so that value has an effect
            // only on the Redis path.
            cacheable = new GenericAdvancedCacheMap<K, V, I>(group, cacheName, dataLoader, autoRefresh);
        }
        addAdvancedCacheMap(cacheName, cacheable);
        return cacheable;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <K extends Serializable, V extends Serializable, I extends Serializable>
    AdvancedCacheMap<K, V, I> getAdvancedMap(String cacheName) {
        AdvancedCacheMap<K, V, I> result = lookupAdvancedCacheMap(cacheName);
        // A missing name throws instead of returning null, as in getMap.
        if (result == null) {
            throw new NoSuchCacheException();
        }
        return result;
    }

    /**
     * 创建L1和L2同时缓存的索引缓存数据结构
     */
    @SuppressWarnings("unchecked")
    @Override
    public <K extends Serializable, I extends Serializable>
    IndexCacheMap<K, I> createIndexMap(String cacheName, L2IndexCacheMapLoader_Inner dataLoader) {
        // Defaults to autoRefresh false and noCheckTime 0; the next overload adds onlyFlag false.
        return createIndexMap(cacheName, dataLoader, false, 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <K extends Serializable, I extends Serializable>
    IndexCacheMap<K, I> createIndexMap(String cacheName,
                                       L2IndexCacheMapLoader_Inner dataLoader, boolean autoRefresh, int noCheckTime) {
        return createIndexMap(cacheName, dataLoader, autoRefresh, noCheckTime, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <K extends Serializable, I extends Serializable>
    IndexCacheMap<K, I> createIndexMap(String cacheName,
                                       L2IndexCacheMapLoader_Inner dataLoader, boolean autoRefresh, int noCheckTime, boolean onlyFlag) {
        // Reads the index pool directly, which gives the same result as lookupIndexCacheMap.
        IndexCacheMap<K, I> result = instanceHolderIndexMapPool.get(cacheName);
        if (result != null) {
            return result;
        }
        IndexCacheMap<K, I> cacheable;
        // Uses the same Redis rule as createAdvancedMap: Redis enabled and either clustering on or
        // autoRefresh false.
        if (RedisHandler.isRedisEnabled() && (ClusterConfigBean.getInstance().isClusterEnabled() || !autoRefresh)) {
            // Long and Integer loaders are cast back to L2IndexCacheMapLoader_Inner and so reach
            // the same constructor as the final branch. The String loader keeps its own static
            // type, which lets overload resolution pick the most specific RedisIndexCacheMap
            // constructor for it.
            if (dataLoader instanceof L2IndexCacheMapLoader_Long) {
                cacheable = new RedisIndexCacheMap<K, I>(group, cacheName, (L2IndexCacheMapLoader_Inner) (L2IndexCacheMapLoader_Long) dataLoader, autoRefresh, onlyFlag, noCheckTime);
            } else if (dataLoader instanceof L2IndexCacheMapLoader_Integer) {
                cacheable = new RedisIndexCacheMap<K, I>(group, cacheName, (L2IndexCacheMapLoader_Inner) (L2IndexCacheMapLoader_Integer) dataLoader, autoRefresh, onlyFlag, noCheckTime);
            } else if (dataLoader instanceof L2IndexCacheMapLoader_String) {
                cacheable = new RedisIndexCacheMap<K, I>(group, cacheName, (L2IndexCacheMapLoader_String) dataLoader, autoRefresh, onlyFlag, noCheckTime);
            } else {
                cacheable = new RedisIndexCacheMap<K, I>(group, cacheName, dataLoader, autoRefresh, onlyFlag, noCheckTime);
            }
        } else {
            // The generic index map receives neither onlyFlag nor noCheckTime.
            cacheable = new GenericIndexCacheMap<K, I>(group, cacheName, dataLoader, autoRefresh);
        }
        addIndexCacheMap(cacheName, cacheable);
        return cacheable;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <K extends Serializable, I extends Serializable>
    IndexCacheMap<K, I> getIndexMap(String cacheName) {
        IndexCacheMap<K, I> result = lookupIndexCacheMap(cacheName);
        if (result == null) {
            throw new NoSuchCacheException();
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends Serializable> CacheSet<E> getSet(String cacheName) {
        CacheSet<E> result = lookupCacheSet(cacheName);
        if (result == null) {
            throw new NoSuchCacheException();
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends Serializable> CacheObject<E> getObject(String cacheName) {
        CacheObject<E> result = lookupCacheObject(cacheName);
        if (result == null) {
            throw new NoSuchCacheException();
        }
        return result;
    }

    @Override
    public <K extends Serializable, V extends Serializable> CacheMap<K, V> createMap(String cacheName) {
        // With no loader the default config is the UNLINIMITED one, and the map is generic unless
        // Redis is enabled with clustering on.
        return createMap(cacheName, null, null, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V extends Serializable> CacheSet<V> createSet(String cacheName) {
        return createSet(cacheName, null, null, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V extends Serializable> CacheSet<V> createSet(String cacheName, SetDataLoader setDataLoader) {
        // Passing only a loader makes the default config the no-argument one and, when Redis is
        // enabled, selects the Redis set.
        return createSet(cacheName, null, setDataLoader, null);
    }

    @Override
    public <V extends Serializable> CacheObject<V> createObject(String cacheName) {
        return createObject(cacheName, null, null, null);
    }

    @Override
    public <V extends Serializable> CacheObject<V> createObject(String cacheName, ObjectDataLoader objectDataLoader) {
        // Passing only a loader makes the default config the no-argument one and, when Redis is
        // enabled, selects the Redis object.
        return createObject(cacheName, null, objectDataLoader, null);
    }


    /**
     * 删除所有缓冲数据。
     */
    @Override
    public void clearCache() {
        // Removes the cache instances from all pools without calling clear() on them, so
        // callers still holding a cache keep its data.
        instanceHolderMapPool.clear();
        instanceHolderSetPool.clear();
        instanceHolderObjectPool.clear();
        instanceHolderIndexMapPool.clear();
        instanceHolderAdvancedMapPool.clear();
        // The combined pool is cleared along with the kind pools, so lookup and getCacheNames stay
        // consistent with the per-kind lookups afterwards.
        instanceHolderPool.clear();
    }

    /**
     * 判断该实例中是否存在指定类型的缓存
     */
    @Override
    public boolean isLocalExistCacheName(String cacheName, String type) {
        // Matching is case-sensitive and covers only MAP, SET and OBJECT; any other value, such as
        // "map" or a name for the advanced or index kinds, returns false.
        if ("MAP".equals(type)) {
            return instanceHolderMapPool.keySet().contains(cacheName);
        } else if ("SET".equals(type)) {
            return instanceHolderSetPool.keySet().contains(cacheName);
        } else if ("OBJECT".equals(type)) {
            return instanceHolderObjectPool.keySet().contains(cacheName);
        } else {
            return false;
        }
    }

}
