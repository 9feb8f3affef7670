package com.rentedex.ctp.component.cache.redis;

import com.rentedex.ctp.component.cache.redis.pipeline.RedisTaskObj;
import com.rentedex.ctp.component.cache.redis.pipeline.RedisUtils;
import com.rentedex.ctp.component.cache.serialize.L2CacheSerializeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A cache map of one tenant in two levels: a Redis hash (named by the cache name under the app
 * name, the tenant) shared by all nodes, and a copy in this JVM (the whole map when persistent,
 * else the most recently used loader.getL2CacheSize() entries). A read with noCheck trusts the
 * local copy; any other read takes Redis's value. The index (when the loader has one) is an
 * L2CacheIndex beside the map.
 */
public class L2CacheMap<K extends Serializable, V extends Serializable, I extends Serializable> {
    private static final Log logger = LogFactory.getLog("cache");
    /** Full names of caches whose loader does not load single entries (see CacheUtil). */
    private static final Set<String> notSupportedLoadFromDB = ConcurrentHashMap.newKeySet();

    private final IRedisCaller caller;
    private final L2CacheMapLoader_Inner<K, V, I> loader;
    private final L2CacheOptions options;
    private final CacheCount statistics;
    private final Map<K, V> local;
    private final L2CacheIndex<K, I> index;
    private boolean needLoadWhenNotExists;
    private volatile boolean enableLoadIndex = true;

    public L2CacheMap(IRedisCaller caller, L2CacheMapLoader_Inner<K, V, I> loader, L2CacheOptions options, CacheCount statistics) {
        this.caller = caller;
        this.loader = loader;
        this.options = options;
        this.statistics = statistics;
        this.local = options.isPersist() ? new ConcurrentHashMap<K, V>() : new LRUCacheMap<K, V>(loader.getL2CacheSize());
        this.index = new L2CacheIndex<K, I>(caller, options.getAppName(), options.getCacheName() + ":index",
                () -> enableLoadIndex && loader.hasIndex() ? loader.loadIndexData() : null);
    }

    public static boolean isInNotSupportedLoadFromDB(String fullName) {
        return notSupportedLoadFromDB.contains(fullName);
    }

    public static void registerNotSupportedLoadFromDB(String fullName) {
        notSupportedLoadFromDB.add(fullName);
    }

    public void setNeedLoadWhenNotExists(boolean needLoadWhenNotExists) {
        this.needLoadWhenNotExists = needLoadWhenNotExists;
    }

    private static String str(Object o) {
        return L2CacheSerializeUtil.serialize2String(o);
    }

    private String[] strs(Collection<?> keys) {
        String[] fields = new String[keys.size()];
        int i = 0;
        for (Object key : keys) {
            fields[i++] = str(key);
        }
        return fields;
    }

    private void run(RedisTaskObj task) {
        caller.doTasks(new RedisTaskObj[] { task });
    }

    private void write(RedisTaskObj task) {
        if (!options.isPersist() && options.getExpire() > 0) {
            task.setTTL((int) Math.min(Integer.MAX_VALUE, options.getExpire()));
        }
        caller.doTasksNoWait(new RedisTaskObj[] { task });
    }

    @SuppressWarnings("unchecked")
    private V readL2(K key) {
        RedisTaskObj task = caller.newHGet(options.getAppName(), options.getCacheName(), str(key));
        run(task);
        statistics.l2Read();
        return (V) L2CacheSerializeUtil.deserializeFromString(task.getResultString());
    }

    private V loadFromDB(K key) {
        try {
            statistics.dbLoad();
            return loader.loadDataFromDB(key);
        } catch (UnsupportedOperationException e) {
            logger.debug(e.getMessage());
            return null;
        }
    }

    public V get(K key) {
        return get(key, false);
    }

    public V get(K key, boolean noCheck) {
        if (noCheck) {
            V value = local.get(key);
            if (value != null) {
                return value;
            }
        }
        V value = readL2(key);
        if (value == null && needLoadWhenNotExists) {
            value = loadFromDB(key);
            if (value != null) {
                put(key, value);
            }
        }
        if (value == null) {
            local.remove(key);
        } else {
            local.put(key, value);
        }
        return value;
    }

    /** Redis's value, leaving this JVM's copy as it is. */
    public V getNotUseL2Cache(K key) {
        return readL2(key);
    }

    public LazyGet<V> lazyGet(K key) {
        LazyGetImpl<V> lazy = new LazyGetImpl<V>();
        lazy.set(get(key));
        return lazy;
    }

    public Map<K, V> getValues(boolean noCheck, K... keys) {
        Map<K, V> result = new LinkedHashMap<K, V>();
        for (K key : keys) {
            if (key != null) {
                V value = get(key, noCheck);
                if (value != null) {
                    result.put(key, value);
                }
            }
        }
        return result;
    }

    public boolean containsKey(K key, boolean noCheck) {
        return get(key, noCheck) != null;
    }

    public Map<K, Boolean> containsKeys(boolean noCheck, K... keys) {
        Map<K, Boolean> result = new LinkedHashMap<K, Boolean>();
        for (K key : keys) {
            result.put(key, containsKey(key, noCheck));
        }
        return result;
    }

    public void put(K key, V value) {
        write(caller.newHPutObj(options.getAppName(), options.getCacheName(), str(key), str(value)));
        local.put(key, value);
        if (index.isLoaded() && loader.supportIndexConvert()) {
            index.put(key, loader.convertToIndex(value));
        }
    }

    public void putNoWait(K key, V value) {
        put(key, value);
    }

    public void updateValue(K key, V value) {
        put(key, value);
    }

    public void putAll(Map<? extends K, ? extends V> map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        write(caller.newHMSet(options.getAppName(), options.getCacheName(), L2CacheSerializeUtil.serializeHashMap(map)));
        local.putAll(map);
        if (index.isLoaded() && loader.supportIndexConvert()) {
            for (Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
                index.put(e.getKey(), loader.convertToIndex(e.getValue()));
            }
        }
    }

    public void putToLocal(K key, V value) {
        local.put(key, value);
    }

    public V getFromLocal(K key) {
        return local.get(key);
    }

    public int localSize() {
        return local.size();
    }

    public void remove(K key) {
        write(caller.newHDel(options.getAppName(), options.getCacheName(), new String[] { str(key) }));
        local.remove(key);
        if (index.isLoaded()) {
            index.remove(key);
        }
    }

    public void removeAll(Collection<K> keys) {
        if (keys == null || keys.isEmpty()) {
            return;
        }
        write(caller.newHDel(options.getAppName(), options.getCacheName(), strs(keys)));
        for (K key : keys) {
            local.remove(key);
            if (index.isLoaded()) {
                index.remove(key);
            }
        }
    }

    /** Loads the entry again from the database: stored when found, removed when gone. */
    public void updateKey(K key) {
        V value = loadFromDB(key);
        if (value == null) {
            remove(key);
        } else {
            put(key, value);
        }
    }

    public void clear() {
        caller.doTasksNoWait(new RedisTaskObj[] { caller.newDelKeysObj(options.getAppName(), new String[] { options.getCacheName() }) });
        local.clear();
        index.clear();
    }

    /** All entries that Redis holds. */
    @SuppressWarnings("unchecked")
    public Map<K, V> toMap() {
        RedisTaskObj task = caller.newHGetAll(options.getAppName(), options.getCacheName());
        run(task);
        Map<K, V> all = L2CacheSerializeUtil.deserializeHashMap((Map<String, String>) task.getResult());
        if (options.isPersist()) {
            local.putAll(all);
        }
        return all;
    }

    /** The keys: those of the index when the loader has one, else those Redis holds. */
    @SuppressWarnings("unchecked")
    public Set<K> keySet() {
        if (loader.hasIndex()) {
            return getIndexMap(false).keySet();
        }
        RedisTaskObj task = caller.newHKeys(options.getAppName(), options.getCacheName());
        run(task);
        return L2CacheSerializeUtil.deserializeSet((Set<String>) task.getResult());
    }

    /** The keys whose copy in this JVM differs from Redis's value; null when there are none. */
    @SuppressWarnings("unchecked")
    public K[] checkInValidKeys() {
        List<K> keys = new ArrayList<K>(local.keySet());
        if (keys.isEmpty()) {
            return null;
        }
        RedisTaskObj[] tasks = new RedisTaskObj[keys.size()];
        for (int i = 0; i < tasks.length; i++) {
            tasks[i] = caller.newHGet(options.getAppName(), options.getCacheName(), str(keys.get(i)));
        }
        caller.doTasks(tasks);
        List<K> invalid = new ArrayList<K>();
        for (int i = 0; i < tasks.length; i++) {
            V localValue = local.get(keys.get(i));
            if (localValue != null && !Objects.equals(str(localValue), tasks[i].getResultString())) {
                invalid.add(keys.get(i));
            }
        }
        return invalid.isEmpty() ? null : RedisUtils.collectionToArray(invalid);
    }

    public String getCacheInfo(K... keys) {
        StringBuilder info = new StringBuilder(options.getAppName()).append('/').append(options.getCacheName())
                .append(" local size ").append(local.size());
        for (K key : keys) {
            info.append('\n').append(key).append(": local=").append(local.get(key)).append(", l2=").append(readL2(key));
        }
        return info.toString();
    }

    @SuppressWarnings("unchecked")
    public List<CacheEntryInfo> getCacheEntryInfo(String... keys) {
        List<CacheEntryInfo> infos = new ArrayList<CacheEntryInfo>();
        for (String key : keys) {
            infos.add(new CacheEntryInfo(key, local.get(key), readL2((K) key)));
        }
        return infos;
    }

    public I getIndexEntity(K key, boolean noCheck) {
        return getIndexMap(noCheck).get(key);
    }

    public Map<K, I> getIndexBatch(boolean noCheck, K... keys) {
        Map<K, I> all = getIndexMap(noCheck);
        Map<K, I> result = new HashMap<K, I>();
        for (K key : Arrays.asList(keys)) {
            I value = key == null ? null : all.get(key);
            if (value != null) {
                result.put(key, value);
            }
        }
        return result;
    }

    public Map<K, I> getIndexMap(boolean noCheck) {
        return index.getAll(noCheck);
    }

    /** Drops the index, so that the next read loads it again. */
    public void updateIndex() {
        index.clear();
    }

    public L2CacheIndex<K, I> getL2CacheIndex() {
        return index;
    }

    public boolean isEnableLoadIndex() {
        return enableLoadIndex;
    }

    public void setEnableLoadIndex(boolean enableLoadIndex) {
        this.enableLoadIndex = enableLoadIndex;
    }
}
