/*
 * Wraps a local CacheMap and copies its writes to Redis through RedisHandler. Each write first
 * checks whether the cache's group is read-only; if it is, the local map is left untouched, and
 * read-only groups are instead filled from Redis when the wrapper is built. Otherwise the local
 * map changes first. The same change goes to Redis only for Global scope and only when
 * RedisHandler.canDispatch() allows it. Reads, indexes and the data loader go straight to the
 * wrapped map. reload also broadcasts a CacheChanged notification naming the group, cache and
 * action.
 */
package com.rentedex.ctp.common.cache.redis;

import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.cache.CacheConfiguration;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cache.CacheStatistics;
import com.rentedex.ctp.common.cache.MapIndex;
import com.rentedex.ctp.common.cache.cluster.CacheNotification;
import com.rentedex.ctp.common.cache.loader.DataLoader;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RedisCacheMap<K extends Serializable, V extends Serializable> implements CacheMap<K, V> {

    /**
     * Holds the actual data; all reads, and the group and name used to address Redis, come from
     * this map.
     */
    private CacheMap<K, V> originMap = null;
    /**
     * True only for CacheScope.Global; in every other scope, writes stay local and never reach
     * Redis.
     */
    private boolean distributed;

    public RedisCacheMap(CacheMap<K, V> originMap, CacheConfiguration.CacheScope scope) {
        this.originMap = originMap;
        // Runs before initDataIfNeed, because that step queries RedisHandler state for this group.
        RedisHandler.initializeIfNecessary();
        this.distributed = CacheConfiguration.CacheScope.Global.equals(scope);
        initDataIfNeed();
    }

    private void initDataIfNeed() {
        // Seeds from Redis at construction only when Redis is enabled and the group is read-only;
        // writable groups start with whatever the wrapped map holds.
        if (RedisHandler.isRedisEnabled() && RedisHandler.isReadOnly(this.getGroup())) {
            RedisHandler.initCacheFromRedis(this);
        }
    }

    /**
     * Loads from Redis without the enabled and read-only checks that initDataIfNeed applies;
     * loadFromCacheCenter does the same.
     */
    public void initDataFromRedis() {
        RedisHandler.initCacheFromRedis(this);
    }

    @Override
    public void put(K key, V value) {
        // In a read-only group the write is silently ignored, so local content changes only
        // through loading from Redis.
        if (RedisHandler.isReadOnly(this.getGroup())) {
            return;
        }
        originMap.put(key, value);
        if (this.distributed) {
            if (RedisHandler.canDispatch()) {
                // Redis receives the same key and value as the local map, addressed by the wrapped
                // map's group and name.
                RedisHandler.put(originMap.getGroup(), originMap.getName(), key, value);
            }
        }
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        if (RedisHandler.isReadOnly(this.getGroup())) {
            return;
        }
        originMap.putAll(map);
        if (this.distributed) {
            if (RedisHandler.canDispatch()) {
                RedisHandler.putAll(originMap.getGroup(), originMap.getName(), map);
            }
        }
    }

    @Override
    public void replaceAll(Map<? extends K, ? extends V> map) {
        if (RedisHandler.isReadOnly(this.getGroup())) {
            return;
        }
        originMap.replaceAll(map);
        if (this.distributed) {
            if (RedisHandler.canDispatch()) {
                RedisHandler.replaceAll(originMap.getGroup(), originMap.getName(), map);
            }
        }
    }

    @Override
    public void notifyUpdate(K key) {
        if (RedisHandler.isReadOnly(this.getGroup())) {
            return;
        }
        if (this.distributed) {
            if (RedisHandler.canDispatch()) {
                // Republishes the current local value. put writes the same value back locally and,
                // because this map is distributed, pushes it to Redis.
                this.put(key, this.get(key));
            }
        }
    }

    @Override
    public void notifyUpdate(K[] keys) {
        if (RedisHandler.isReadOnly(this.getGroup())) {
            return;
        }
        if (this.distributed) {
            if (RedisHandler.canDispatch()) {
                // Gathers the keys into one map so that a single putAll sends them all. HashMap
                // does not keep the array's order, whereas the Collection overload uses
                // LinkedHashMap and does. Duplicate keys collapse into one entry.
                Map<K, V> map = new HashMap<K, V>();
                for (K key : keys) {
                    map.put(key, this.get(key));
                }
                this.putAll(map);
            }
        }
    }

    @Override
    public void notifyUpdate(Collection<K> keys) {
        if (RedisHandler.isReadOnly(this.getGroup())) {
            return;
        }
        if (this.distributed) {
            if (RedisHandler.canDispatch()) {
                Map<K, V> map = new LinkedHashMap<K, V>();
                for (K key : keys) {
                    map.put(key, this.get(key));
                }
                this.putAll(map);
            }
        }
    }

    @Override
    public void notifyUpdate(K key, Serializable updateKey, CacheNotification.Action operation, Serializable content) {
        if (RedisHandler.isReadOnly(this.getGroup())) {
            return;
        }
        // Unlike the other writes, this publishes the change description whatever the scope and
        // without asking canDispatch; only the read-only check applies.
        RedisHandler.publishMapChange(this.getGroup(), this.getName(), key, updateKey, operation, content);
    }

    @Override
    public V get(K key) {
        return originMap.get(key);
    }

    @Override
    public V remove(K key) {
        if (RedisHandler.isReadOnly(this.getGroup())) {
            // In a read-only group nothing is removed, and the current local value is returned as
            // if it had been.
            return originMap.get(key);
        }
        V v = originMap.remove(key);
        if (this.distributed) {
            if (RedisHandler.canDispatch()) {
                RedisHandler.remove(originMap.getGroup(), originMap.getName(), key);
            }
        }
        return v;
    }

    @Override
    public boolean removeAll(Collection<K> keys) {
        if (RedisHandler.isReadOnly(this.getGroup())) {
            // A read-only group returns true without removing anything.
            return true;
        }
        boolean flag = originMap.removeAll(keys);
        if (this.distributed) {
            if (RedisHandler.canDispatch()) {
                RedisHandler.removeAll(originMap.getGroup(), originMap.getName(), keys);
            }
        }
        return flag;
    }

    @Override
    public boolean contains(K key) {
        return originMap.contains(key);
    }

    @Override
    public Map<K, V> toMap() {
        return originMap.toMap();
    }

    @Override
    public Set<K> keySet() {
        return originMap.keySet();
    }

    @Override
    public Collection<V> values() {
        return originMap.values();
    }

    @Override
    public void setDataLoader(DataLoader<K> loader) {
        originMap.setDataLoader(loader);
    }

    @Override
    public DataLoader<K> getDataLoader() {
        return originMap.getDataLoader();
    }

    @Override
    public void reload() {
        // Without a data loader, reload does nothing: no local reload and no notification. The
        // notification is sent only after the local reload returns.
        if (getDataLoader() != null) {
            originMap.reload();
            sendReloadNotification();
        }
    }

    @Override
    public void reload(K k) {
        if (getDataLoader() != null) {
            originMap.reload(k);
            // The ReloadKey notification carries the key, so receivers can refresh just that
            // entry.
            sendReloadKeyNotification(k);
        }
    }

    @Override
    public void index(MapIndex<V> idx) {
        originMap.index(idx);
    }

    @Override
    public Collection<V> values(String indexName, Object o) {
        return originMap.values(indexName, o);
    }

    @Override
    public String getGroup() {
        return originMap.getGroup();
    }

    @Override
    public String getName() {
        return originMap.getName();
    }

    @Override
    public int size() {
        return originMap.size();
    }

    @Override
    public boolean isEmpty() {
        return originMap.isEmpty();
    }

    @Override
    public void clear() {
        if (RedisHandler.isReadOnly(this.getGroup())) {
            return;
        }
        originMap.clear();
        if (this.distributed) {
            if (RedisHandler.canDispatch()) {
                RedisHandler.clear(originMap.getGroup(), originMap.getName());
            }
        }
    }

    @Override
    public CacheStatistics getStatistics() {
        return originMap.getStatistics();
    }

    @Override
    public void loadFromCacheCenter() {
        RedisHandler.initCacheFromRedis(this);
    }

    private void sendReloadNotification() {
        CacheNotification notification = new CacheNotification();
        notification.setGroup(this.getGroup());
        notification.setCacheName(this.getName());
        // The action is sent as the enum's ordinal, so receivers must decode it with the same
        // Action ordering.
        notification.setAction(CacheNotification.Action.Reload.ordinal());

        NotificationManager.getInstance().send(NotificationType.CacheChanged, notification);
    }

    private void sendReloadKeyNotification(K k) {
        CacheNotification notification = new CacheNotification();
        notification.setGroup(this.getGroup());
        notification.setCacheName(this.getName());
        notification.setAction(CacheNotification.Action.ReloadKey.ordinal());
        notification.setKey(k);

        NotificationManager.getInstance().send(NotificationType.CacheChanged, notification);
    }
}
