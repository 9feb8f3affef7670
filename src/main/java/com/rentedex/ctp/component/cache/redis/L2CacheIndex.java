package com.rentedex.ctp.component.cache.redis;

import com.rentedex.ctp.component.cache.redis.pipeline.RedisTaskObj;
import com.rentedex.ctp.component.cache.serialize.L2CacheSerializeUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * The index of a level-2 cache (key to index entity), kept whole: a Redis hash shared by the
 * nodes and a copy in this JVM. When Redis holds nothing the whole index is loaded through the
 * loader; clear() drops both, so the next read loads it again.
 */
public class L2CacheIndex<K extends Serializable, I extends Serializable> {
    private final IRedisCaller caller;
    private final String appName;
    private final String redisKey;
    private final Supplier<Map<K, I>> fullLoader;
    private volatile Map<K, I> local;

    public L2CacheIndex(IRedisCaller caller, String appName, String redisKey, Supplier<Map<K, I>> fullLoader) {
        this.caller = caller;
        this.appName = appName;
        this.redisKey = redisKey;
        this.fullLoader = fullLoader;
    }

    /** The whole index: this JVM's copy when noCheck and it is loaded, else Redis's (loaded when empty). */
    @SuppressWarnings("unchecked")
    public Map<K, I> getAll(boolean noCheck) {
        Map<K, I> copy = local;
        if (noCheck && copy != null) {
            return copy;
        }
        RedisTaskObj task = caller.newHGetAll(appName, redisKey);
        caller.doTasks(new RedisTaskObj[] { task });
        Map<String, String> stored = (Map<String, String>) task.getResult();
        Map<K, I> all;
        if (stored == null || stored.isEmpty()) {
            Map<K, I> loaded = fullLoader.get();
            all = loaded == null ? new HashMap<K, I>() : loaded;
            if (!all.isEmpty()) {
                caller.doTasksNoWait(new RedisTaskObj[] { caller.newHMSet(appName, redisKey, L2CacheSerializeUtil.serializeHashMap(all)) });
            }
        } else {
            all = L2CacheSerializeUtil.deserializeHashMap(stored);
        }
        local = new ConcurrentHashMap<K, I>(all);
        return local;
    }

    public boolean isLoaded() {
        return local != null;
    }

    public void put(K key, I index) {
        caller.doTasksNoWait(new RedisTaskObj[] { caller.newHPutObj(appName, redisKey,
                L2CacheSerializeUtil.serialize2String(key), L2CacheSerializeUtil.serialize2String(index)) });
        Map<K, I> copy = local;
        if (copy != null) {
            copy.put(key, index);
        }
    }

    public void remove(K key) {
        caller.doTasksNoWait(new RedisTaskObj[] { caller.newHDel(appName, redisKey, new String[] { L2CacheSerializeUtil.serialize2String(key) }) });
        Map<K, I> copy = local;
        if (copy != null) {
            copy.remove(key);
        }
    }

    public void clear() {
        caller.doTasksNoWait(new RedisTaskObj[] { caller.newDelKeysObj(appName, new String[] { redisKey }) });
        local = null;
    }
}
