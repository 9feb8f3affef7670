/*
 * Keeps one cache per tenant and sends each operation to a lazily built L2CacheMap for the current
 * tenant, which works over a Redis pipeline connection and a shared loader. Each public method
 * first calls createTenantMapIfNecessary so that originCacheMap.get returns a map. Reads and
 * writes also keep the superclass's protect cache in step: keys found missing are marked so later
 * reads can skip the tenant map, and writes clear those marks. A timed "no check" window per
 * thread, user or whole cache lets reads skip ThreadExecuteMonitor reporting. The needCheck flag,
 * raised after writes, makes the next read inside a window count as checked.
 */
package com.rentedex.ctp.component.cache.redis;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.component.cache.AbstractCacheMap;
import com.rentedex.ctp.component.cache.CacheConfiguration;
import com.rentedex.ctp.component.cache.CacheUtil;
import com.rentedex.ctp.component.cache.MapDataLoader;
import com.rentedex.ctp.component.cache.NoCheckCacheMap;
import com.rentedex.ctp.component.cache.NoCheckRange;
import com.rentedex.ctp.component.cache.StatisticTool;
import com.rentedex.ctp.component.cache.redis.pipeline.RedisUtils;
import com.rentedex.ctp.util.concurrent.ThreadExecuteMonitor;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 单个单位可用的缓存，数据存放在缓存里一份，本机内存里一份
 */
public class RedisCacheMap<K extends Serializable, V extends Serializable>
        extends AbstractCacheMap<K, V>
        implements NoCheckCacheMap, Serializable {

    /**
     * Shared logger on the "cache" channel, used to warn when a wrapped data loader call takes 100
     * ms or longer.
     */
    private static Log logger = LogFactory.getLog("cache");

    /**
     * Thread-context key whose presence marks the current thread as being in local mode. It is set
     * by startLocalMode and removed by endLocalMode.
     */
    private static final String LOCAL_MODE = "LOCAL_MODE";

    /**
     * Thread-context key for the Set of keys written by putToLocal during local mode, which
     * endLocalMode pushes to the tenant map.
     */
    private static final String LOCAL_PUTS = "LOCAL_PUTS";

    /**
     * Length in milliseconds of a no-check window. A value of zero or less turns off every
     * no-check method, because each one returns early.
     */
    private int noCheckTime;

    /**
     * Window start time for the current thread only; canNoCheckRead removes it once it has run
     * out.
     */
    private ThreadLocal<Long> threadNoCheckStartTime = new ThreadLocal<Long>();
    /**
     * Window start times keyed by user id, so every thread serving that user shares one window.
     */
    private Map<Long, Long> userNoCheckStartTime = new ConcurrentHashMap<Long, Long>();
    /**
     * Start of the cache-wide window, or null when none is open.
     */
    private Long allNoCheckStartTime;
    /**
     * Time of the last checkInValidKeysIfNecessary run; starting at 0 means the first call always
     * runs.
     */
    private long lastCheckInValidKeysTime = 0;
    /**
     * Raised by writes and pauseNoCheckOnce. Reads consume it with getAndSet(false) only when
     * canNoCheckRead is true, because && short-circuits, so outside a window the flag stays set.
     */
    private AtomicBoolean needCheck = new AtomicBoolean(false);

    /**
     * Per-tenant L2 caches keyed by tenant id, filled only through createTenantMapIfNecessary.
     */
    Map<String, L2CacheMap<K, V, String>> originCacheMap = new ConcurrentHashMap<String, L2CacheMap<K, V, String>>();
    /**
     * Loader handed to every tenant's L2CacheMap, either the caller's or a wrapper built in a
     * constructor.
     */
    private L2CacheMapLoader_Inner<K, V, String> loader; // 缓存2级
    /**
     * Both flags are set when there is no data loader or refreshFlag is true. persist turns off
     * method-invoke reporting and is passed into the L2 options; autoRefresh is what
     * needConsistent reports.
     */
    private boolean persist = false;
    private boolean autoRefresh = false;

    /**
     * Clears every known tenant, creating any missing tenant map first so the get never returns
     * null. The protect cache is cleared once after the loop, and not at all when no tenant ids
     * are returned.
     */
    public void clearAllTenantKey() {
        Set<String> allTenantIds = AppContext.getAllTenantIds();
        if (allTenantIds != null) {
            for (String tenantId : allTenantIds) {
                createTenantMapIfNecessary(tenantId);
                originCacheMap.get(tenantId).clear();
            }
            this.clearProtectCache();
        }
    }

    /**
     * Delegates with noCheckTime 0, so no-check mode stays off.
     */
    public RedisCacheMap(String group, String cacheName, CacheConfiguration cacheConfiguration, MapDataLoader<K, V> dataLoader, Boolean isRestartReload) {
        this(group, cacheName, cacheConfiguration, dataLoader, isRestartReload, 0);
    }

    /**
     * Delegates with refreshFlag false, so persist and autoRefresh depend only on whether
     * dataLoader is null.
     */
    public RedisCacheMap(String group, String cacheName, CacheConfiguration cacheConfiguration, MapDataLoader<K, V> dataLoader,
                         Boolean isRestartReload, int noCheckTime) {
        this(group, cacheName, cacheConfiguration, dataLoader, isRestartReload, false, noCheckTime);
    }


    public RedisCacheMap(String group, String cacheName, CacheConfiguration cacheConfiguration, L2CacheMapLoader_Inner<K, V, String> dataLoader, Boolean isRestartReload) {
        this(group, cacheName, cacheConfiguration, dataLoader, isRestartReload, 0);
    }

    public RedisCacheMap(String group, String cacheName, CacheConfiguration cacheConfiguration, L2CacheMapLoader_Inner<K, V, String> dataLoader,
                         Boolean isRestartReload, int noCheckTime) {
        this(group, cacheName, cacheConfiguration, dataLoader, isRestartReload, false, noCheckTime);
    }

    public RedisCacheMap(String group, String cacheName, CacheConfiguration cacheConfiguration, L2CacheMapLoader_Inner<K, V, String> dataLoader,
                         Boolean isRestartReload, Boolean refreshFlag, int noCheckTime) {
        super(group, cacheName, cacheConfiguration, dataLoader, isRestartReload);
        if (dataLoader == null || refreshFlag) {
            persist = true;
            autoRefresh = true;
        }
        this.noCheckTime = noCheckTime;
        if (Objects.nonNull(dataLoader)) {
            loader = dataLoader;
        } else {
            loader = new L2CacheMapLoader_Inner<K, V, String>() {
                @Override
                public boolean hasIndex() {
                    return false;
                }

                @Override
                public int getL2CacheSize() {
                    return 1000;
                }

                public Map loadIndexData() {
                    return null;
                }

                @Override
                public V loadDataFromDB(K aKey) {
                    return null;
                }

                @Override
                public Map<K, V> loadDatasFromDB(K... aKeys) {
                    // Because this reads only the local layer, a cache without a loader can only
                    // return values that were put earlier.
                    return getBatchFromLocal(aKeys);
                }

            };
        }
    }


    /**
     * 如果没有数据加载器说明不能用 如果设置持久化为这里要手动管理 isPersist==true
     *
     * @param group
     * @param cacheName
     * @param cacheConfiguration
     * @param dataLoader
     * @param isRestartReload
     * @param refreshFlag
     * @param noCheckTime
     */
    public RedisCacheMap(String group, String cacheName, CacheConfiguration cacheConfiguration, MapDataLoader<K, V> dataLoader,
                         Boolean isRestartReload, Boolean refreshFlag, int noCheckTime) {
        // The MapDataLoader is wrapped in an L2 loader that times each call and turns
        // UnsupportedOperationException into null, so a loader lacking load or loadBatch is
        // treated as having no data.
        super(group, cacheName, cacheConfiguration, dataLoader, isRestartReload);
        if (dataLoader == null || refreshFlag) {
            persist = true;
            autoRefresh = true;
        }
        this.noCheckTime = noCheckTime;
        loader = new L2CacheMapLoader_Inner<K, V, String>() {
            @Override
            public boolean hasIndex() {
                return false;
            }

            @Override
            public int getL2CacheSize() {
                // The L2 size comes from the caller's loader when there is one; otherwise it is
                // 1000.
                return dataLoader == null ? 1000 : dataLoader.getL2CacheSize();
            }

            public Map loadIndexData() {
                return null;
            }

            @Override
            public V loadDataFromDB(K aKey) {
                if (dataLoader == null) {
                    return null;
                }
                // Timing sits in finally, so slow calls are logged whether they return or throw.
                long startTimeMillis = System.currentTimeMillis();
                try {
                    return dataLoader.load(aKey);
                } catch (UnsupportedOperationException ue) {
                    return null;
                } finally {
                    long millis = System.currentTimeMillis() - startTimeMillis;
                    if (millis >= 100) {
                        logger.warn(cacheName + "," +dataLoader.getClass().getName() + ".load() 执行耗时: " + millis + " MS");
                    }
                }
            }

            @Override
            public Map<K, V> loadDatasFromDB(K... aKeys) {
                // With no loader, batch loads fall back to the current tenant's local values, as
                // in the other constructor.
                if (dataLoader == null) {
                    return getBatchFromLocal(aKeys);
                }
                long startTimeMillis = System.currentTimeMillis();
                try {
                    return dataLoader.loadBatch(Arrays.asList(aKeys));
                } catch (UnsupportedOperationException ue) {
                    return null;
                } finally {
                    long millis = System.currentTimeMillis() - startTimeMillis;
                    if (millis >= 100) {
                        logger.warn(cacheName + "," +dataLoader.getClass().getName() + ".loadDatasFromDB() 执行耗时: " + millis + " MS");
                    }
                }
            }
        };
    }

    /**
     * A null configuration is replaced with a default stored in the field, so later calls reuse
     * it. The expiry passed to each tenant map is getExpireAddPrecision.
     */
    private Long calculateExpire() {
        if (cacheConfiguration == null) {
            cacheConfiguration = new CacheConfiguration();
        }
        return cacheConfiguration.getExpireAddPrecision();
    }

    @Override
    public String getCacheKey() {
        // Name used in statistics and timing logs, e.g. group "ctp" and name "user" give
        // "ctp.user". Tenant maps use "ctp:user" instead.
        return this.getGroup() + "." + this.getName();
    }

    @Override
    public int put(K key, V value) {
        // The watch is stopped and logged in finally, so even the early null return is timed.
        StopWatch watch = new StopWatch();
        watch.start();
        try {
            // A null key or value is never stored, which lets get treat null as a miss.
            if ((key == null) || (value == null)) {
                return 0;
            }
            createTenantMapIfNecessary(AppContext.getCurrentTenantId());
            originCacheMap.get(AppContext.getCurrentTenantId()).put(key, value);
            // Forces the next read inside a no-check window to be checked, so it is reported.
            needCheck.set(true);
            // Drops any earlier miss mark for this key, so get does not keep returning null after
            // the value exists.
            invalidateProtectCache(key);
            statistics.write();
        } finally {
            StatisticTool.logConsumeTime(watch, "put", getCacheKey(), value);
        }
        return 1;
    }

    public V getNotUseL2Cache(K aKey) {
        return originCacheMap.get(AppContext.getCurrentTenantId()).getNotUseL2Cache(aKey);
    }

    @Override
    public V get(K key) {
        if (key == null) {
            return null;
        }
        createTenantMapIfNecessary(AppContext.getCurrentTenantId());
        // True only inside an open window with no write since the last read; only then does the
        // read skip invoke reporting.
        boolean noCheck = canNoCheckRead() && !needCheck.getAndSet(false);
        methodInvokeStatistics("get", noCheck);
        // A key marked missing returns null without touching the tenant map. When a loader exists,
        // checkCacheMiss is called on it first.
        if (checkInProtectCache(key)) {
            if (getCacheMapDataLoader() != null) {
                checkCacheMiss(key);
            }
            return null;
        }
        V data = originCacheMap.get(AppContext.getCurrentTenantId()).get(key);
        if (data == null) {
            // Marking the miss lets the next get of this key stop at the protect-cache check.
            setProtectCache(key);
        }
        if (data == null) {
            statistics.misses();
        } else {
            statistics.read();
        }
        CacheUtil.addCacheInvoke(getGroup(), getName(), "get", key);
        return data;
    }

    /**
     * Returns null for a null collection and drops null keys. Keys marked missing are left out of
     * the result, and statistics.read counts once per batch, not once per key.
     */
    @Override
    public Map<K, V> getBatch(Collection<K> keys) {
        if (keys == null) {
            return null;
        }
        keys = keys.stream().filter(Objects::nonNull).collect(Collectors.toList());
        Map<K, V> result = new HashMap<K, V>();
        Map<K, V> l2CacheResult = null;
        createTenantMapIfNecessary(AppContext.getCurrentTenantId());
        statistics.read();
        boolean noCheck = canNoCheckRead() && !needCheck.getAndSet(false);
        methodInvokeStatistics("getBatch", noCheck);
        // 检查防穿透缓存，然后检查key是否存在，避免返回空key
        Set<K> existKeys = new HashSet<>();
        // Keys already marked missing; when a loader exists they go to checkBatchCacheMiss, but
        // they are never looked up here.
        Set<K> noExistCheckCacheMiss = new HashSet<>();
        for (K key : keys) {
            if (checkInProtectCache(key)) {
                noExistCheckCacheMiss.add(key);
                continue;
            }
            existKeys.add(key);
        }

        if (CollectionUtils.isNotEmpty(noExistCheckCacheMiss) && getCacheMapDataLoader() != null) {
            checkBatchCacheMiss(noExistCheckCacheMiss);
        }
        // 防穿透的kv存在的，获取其value，即使value==null
        l2CacheResult = originCacheMap.get(AppContext.getCurrentTenantId()).getValues(false, RedisUtils.collectionToArray(existKeys));
        // Only keys that come back with a null value are marked here; keys absent from a non-empty
        // result stay unmarked. Example: for a, b, c with a marked, b found and c null, the result
        // is {b} and c is marked.
        if (MapUtils.isNotEmpty(l2CacheResult)) {
            for (K key : l2CacheResult.keySet()) {
                V value = l2CacheResult.get(key);
                if (value == null) {
                    setProtectCache(key);
                    continue;
                } else {
                    result.put(key, value);
                }
            }
        } else {
            // An empty or null result marks every looked-up key as missing.
            for (K key : existKeys) {
                setProtectCache(key);
            }
        }

        return result;
    }

    @Override
    public int remove(K key) {
        if (key == null) {
            return 0;
        }
        // Returns 1 for any non-null key, whether or not it was present.
        createTenantMapIfNecessary(AppContext.getCurrentTenantId());
        originCacheMap.get(AppContext.getCurrentTenantId()).remove(key);
        invalidateProtectCache(key);
        statistics.delete();
        return 1;
    }

    @Override
    public int putAll(Map<? extends K, ? extends V> map) {
        if (map == null) {
            return 0;
        }
        // Puts the whole map into the current tenant, raises needCheck and clears miss marks for
        // every key; the count returned is map.size().
        createTenantMapIfNecessary(AppContext.getCurrentTenantId());
        originCacheMap.get(AppContext.getCurrentTenantId()).putAll(map);
        needCheck.set(true);
        invalidateProtectCache(map.keySet());
        statistics.write(map.size());
        return map.size();
    }

    @Override
    public int clearAndPutAll(Map<? extends K, ? extends V> map) {
        if (map == null) {
            return 0;
        }
        createTenantMapIfNecessary(AppContext.getCurrentTenantId());
        // The protect cache and the tenant data are cleared before the new entries go in, so keys
        // not in map are gone afterwards.
        clearProtectCache();
        originCacheMap.get(AppContext.getCurrentTenantId()).clear();
        originCacheMap.get(AppContext.getCurrentTenantId()).putAll(map);
        invalidateProtectCache(map.keySet());
        needCheck.set(true);
        statistics.write(map.size());
        return map.size();
    }

    @Override
    public int removeAll(Collection<K> keys) {
        if (keys == null) {
            return 0;
        }
        createTenantMapIfNecessary(AppContext.getCurrentTenantId());
        // Counted through statistics.write rather than delete; the count returned is the size of
        // the collection passed in.
        originCacheMap.get(AppContext.getCurrentTenantId()).removeAll(keys);
        invalidateProtectCache(keys);
        statistics.write(keys.size());
        return keys.size();
    }

    @Override
    public void updateKey(K key) {
        if (key == null) {
            return;
        }
        createTenantMapIfNecessary(AppContext.getCurrentTenantId());
        // Hands the key to the tenant map's updateKey and treats it like a write: needCheck is
        // raised and the miss mark is cleared.
        originCacheMap.get(AppContext.getCurrentTenantId()).updateKey(key);
        needCheck.set(true);
        invalidateProtectCache(key);
    }

    @Override
    public boolean contains(K key) {
        if (key == null) {
            return false;
        }
        // Goes through get, so protect-cache marks, miss statistics and invoke reporting all
        // apply.
        return (this.get(key) != null);
    }

    @Override
    public Map<K, V> toMap() {
        createTenantMapIfNecessary(AppContext.getCurrentTenantId());
        statistics.read();
        boolean noCheck = canNoCheckRead() && !needCheck.getAndSet(false);
        methodInvokeStatistics("toMap", noCheck);
        // Returns whatever the tenant map's toMap returns for the current tenant, after the same
        // statistics and no-check handling as the other reads.
        return originCacheMap.get(AppContext.getCurrentTenantId()).toMap();
    }

    @Override
    public Set<K> keySet() {
        createTenantMapIfNecessary(AppContext.getCurrentTenantId());
        statistics.read();
        boolean noCheck = canNoCheckRead() && !needCheck.getAndSet(false);
        methodInvokeStatistics("keySet", noCheck);
        // Returns the current tenant's key set after the same statistics and no-check handling.
        return originCacheMap.get(AppContext.getCurrentTenantId()).keySet();
    }

    @Override
    public Collection<V> values() {
        createTenantMapIfNecessary(AppContext.getCurrentTenantId());
        boolean noCheck = canNoCheckRead() && !needCheck.getAndSet(false);
        methodInvokeStatistics("values", noCheck);
        // Takes values from the tenant map's toMap. Unlike toMap and keySet, this method makes no
        // statistics.read call.
        return originCacheMap.get(AppContext.getCurrentTenantId()).toMap().values();
    }

    /**
     * 以线程为单位， 仅仅使用本品本机缓存，如果不存在则使用缓存数据默认是L1+L2 eg : foo.putToLocal(xxx);
     * Object xxx=foo.getFromLocal(xxx); Object kkk=foo.getFromLocal(xxx);
     */
    @Override
    public void startLocalMode() {
        // Only sets the thread flag; putToLocal then records keys until endLocalMode.
        AppContext.putThreadContext(LOCAL_MODE, true);
    }

    @Override
    public void endLocalMode() {
        // The flag is removed before the flush; each recorded key's local value is then pushed
        // with updateValue.
        AppContext.removeThreadContext(LOCAL_MODE);
        Set<K> putKeys = (Set<K>) AppContext.getThreadContext(LOCAL_PUTS);
        if (putKeys != null) {
            for (K key : putKeys) {
                originCacheMap.get(AppContext.getCurrentTenantId()).updateValue(key, getFromLocal(key));
            }
        }
        // Clears the recorded keys so the next local-mode session starts empty.
        AppContext.removeThreadContext(LOCAL_PUTS);
    }

    @Override
    public void putToLocal(K key, V value) {
        // Null keys or values are ignored and not recorded for the flush.
        if (key == null || value == null) {
            return;
        }
        if (AppContext.getThreadContext(LOCAL_PUTS) == null) {
            // The set is created lazily under a double check, locking on the LOCAL_MODE context
            // value.
            synchronized (AppContext.getThreadContext(LOCAL_MODE)) {
                if (AppContext.getThreadContext(LOCAL_PUTS) == null) {
                    AppContext.putThreadContext(LOCAL_PUTS, new HashSet<K>());
                }
            }
        }
        ((Set<K>) AppContext.getThreadContext(LOCAL_PUTS)).add(key);
        createTenantMapIfNecessary(AppContext.getCurrentTenantId());
        originCacheMap.get(AppContext.getCurrentTenantId()).putToLocal(key, value);
        // Clears any miss mark, so a locally written key is not hidden from get.
        invalidateProtectCache(key);
    }

    @Override
    public V getFromLocal(K key) {
        if (key == null) {
            return null;
        }
        createTenantMapIfNecessary(AppContext.getCurrentTenantId());
        // Reads through the current tenant map's getFromLocal, with no statistics or protect-cache
        // check.
        return originCacheMap.get(AppContext.getCurrentTenantId()).getFromLocal(key);
    }

    public Map<K, V> getBatchFromLocal(K... keys) {
        if (keys == null) {
            return null;
        }
        // Nulls are filtered out. Arrays.copyOf(keys, 0) gives an empty array of the same runtime
        // component type, so toArray returns a K[] instead of Object[].
        keys = Stream.of(keys).filter(Objects::nonNull).collect(Collectors.toList()).toArray(Arrays.copyOf(keys, 0));
        createTenantMapIfNecessary(AppContext.getCurrentTenantId());
        return originCacheMap.get(AppContext.getCurrentTenantId()).getValues(true, keys);
    }

    @Override
    public K[] checkInValidKeys() {
        createTenantMapIfNecessary(AppContext.getCurrentTenantId());
        // Returns whatever the current tenant map reports; checkInValidKeysIfNecessary uses the
        // same call.
        return originCacheMap.get(AppContext.getCurrentTenantId()).checkInValidKeys();
    }

    @Override
    public void putNoWait(K key, V value) {
        // Same as put, including the null checks and the count being dropped.
        this.put(key, value);
    }

    @Override
    public int size() {
        createTenantMapIfNecessary(AppContext.getCurrentTenantId());
        statistics.read();
        // Counts entries in the local layer of the current tenant only.
        return originCacheMap.get(AppContext.getCurrentTenantId()).localSize();
    }


    @Override
    public void clear() {
        createTenantMapIfNecessary(AppContext.getCurrentTenantId());
        statistics.read();
        // Reported as "clear" unless persist is set; noCheck is always false here.
        methodInvokeStatistics("clear", false);
        // Clears the protect cache before the current tenant's map; other tenants keep their data.
        clearProtectCache();
        originCacheMap.get(AppContext.getCurrentTenantId()).clear();
    }


    public String getCacheInfo(K... keys) {
        createTenantMapIfNecessary(AppContext.getCurrentTenantId());
        // Passes the keys to the current tenant map's getCacheInfo and returns its text unchanged.
        return originCacheMap.get(AppContext.getCurrentTenantId()).getCacheInfo(keys);
    }

    public List<CacheEntryInfo> getCacheEntryInfo(String... keys) {
        createTenantMapIfNecessary(AppContext.getCurrentTenantId());
        // Returns the current tenant map's entry details for the given keys.
        return originCacheMap.get(AppContext.getCurrentTenantId()).getCacheEntryInfo(keys);
    }

    @Override
    public boolean allowRedisFlush() {
        // True only when the superclass's cacheMapDataLoader field is set.
        return cacheMapDataLoader != null;
    }

    @Override
    public boolean needConsistent() {
        // Reports autoRefresh, which the constructors set only when there is no loader or
        // refreshFlag is true.
        return autoRefresh;
    }

    /**
     * 在新建，查询，删除一次后打开缓存检查开关，保证读到的是最新的
     */
    @Override
    public void pauseNoCheckOnce() {
        // Makes the next read inside a no-check window be reported, as a write would.
        needCheck.set(true);
    }

    @Override
    public void startNoCheckMode(NoCheckRange range) {
        // Does nothing when noCheckTime is zero or less, so no window is ever opened.
        if (noCheckTime <= 0) {
            return;
        }
        createTenantMapIfNecessary(AppContext.getCurrentTenantId());
        // Before a window opens, invalid keys are reloaded if the throttle interval has passed, so
        // the window starts from fresh values.
        checkInValidKeysIfNecessary();
        switch (range) {
            case Thread:
                threadNoCheckStartTime.set(System.currentTimeMillis());
                break;
            case User:
                // A user id of -1 opens no user window.
                if (AppContext.currentUserId() != -1) {
                    userNoCheckStartTime.put(AppContext.currentUserId(), System.currentTimeMillis());
                }
                break;
            case All:
                allNoCheckStartTime = System.currentTimeMillis();
                break;
        }
    }

    /**
     * Runs at most once per noCheckTime. Example: with 5000 ms and a last run at t=10000, calls
     * before t=15001 do nothing. The timestamp is shared by all tenants, but only the current
     * tenant is checked.
     */
    private void checkInValidKeysIfNecessary() {
        if (noCheckTime <= 0) {
            return;
        }
        if (System.currentTimeMillis() - lastCheckInValidKeysTime > noCheckTime) {
            K[] invalidKeys = originCacheMap.get(AppContext.getCurrentTenantId()).checkInValidKeys();
            if (invalidKeys != null) {
                // Reading invalid keys with the false flag goes back through the tenant map,
                // refreshing their entries there.
                originCacheMap.get(AppContext.getCurrentTenantId()).getValues(false, invalidKeys);
            }
            lastCheckInValidKeysTime = System.currentTimeMillis();
        }
    }

    /**
     * Scopes are tried in order thread, user, all. An expired entry is removed when it is first
     * seen here rather than by a timer.
     */
    private boolean canNoCheckRead() {
        if (noCheckTime > 0) {
            long currentTime = System.currentTimeMillis();
            if (threadNoCheckStartTime.get() != null) {
                // Example: noCheckTime 3000 and a start at t=10000 give true at t=12500. At
                // t=13000 the gap equals the limit, so the start time is removed and the next
                // scope is tried.
                if (currentTime - threadNoCheckStartTime.get() < noCheckTime) {
                    return true;
                }
                threadNoCheckStartTime.remove();
            }
            if (userNoCheckStartTime.containsKey(AppContext.currentUserId())) {
                if (currentTime - userNoCheckStartTime.get(AppContext.currentUserId()) < noCheckTime) {
                    return true;
                }
                userNoCheckStartTime.remove(AppContext.currentUserId());
            }
            if (allNoCheckStartTime != null) {
                if (currentTime - allNoCheckStartTime < noCheckTime) {
                    return true;
                }
                allNoCheckStartTime = null;
            }
        }
        return false;
    }

    @Override
    public void stopNoCheckMode(NoCheckRange range) {
        // With no-check mode off, windows never open, so there is nothing to stop.
        if (noCheckTime <= 0) {
            return;
        }
        switch (range) {
            case Thread:
                threadNoCheckStartTime.remove();
                break;
            case User:
                // Mirrors startNoCheckMode: a user id of -1 is skipped.
                if (AppContext.currentUserId() != -1) {
                    userNoCheckStartTime.remove(AppContext.currentUserId());
                }
                break;
            case All:
                // Closes the shared window for every thread.
                allNoCheckStartTime = null;
                break;
        }
    }

    private void methodInvokeStatistics(String methodName, boolean noCheck) {
        // Persistent caches and reads inside a no-check window are not reported; everything else
        // reports getFullName() plus the method name.
        if (persist || noCheck) {
            return;
        }
        ThreadExecuteMonitor.cacheMethodInvoke(getFullName() + "." + methodName);
    }

    /**
     * Double-checked creation. The outer containsKey keeps the lock off the common path, and the
     * inner check under originCacheMap stops two threads from building the same tenant's map.
     */
    private void createTenantMapIfNecessary(String tenantId) {
        if (!originCacheMap.containsKey(tenantId)) {
            synchronized (originCacheMap) {
                if (!originCacheMap.containsKey(tenantId)) {
                    // The tenant id becomes the app name and "group:name" the cache name. persist,
                    // expiry and autoRefresh come from this instance, and the superclass
                    // statistics object is shared.
                    L2CacheOptions options = L2CacheOptions.defaults().setAppName(tenantId)
                            .setCacheName(this.getGroup() + ":" +this.getName())
                            .setPersist(persist).setExpire(calculateExpire()).setAutoRefresh(autoRefresh);
                    L2CacheMap originL2Map = new L2CacheMap(RedisOptFactory.getRedisPipelineConnection(),
                            loader, options,statistics);
                    // Lets the new map fall back to the loader when a key is not found.
                    originL2Map.setNeedLoadWhenNotExists(true);
                    originCacheMap.put(tenantId, originL2Map);
                }
            }
        }
    }

}
