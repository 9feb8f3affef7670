/*
 * Adds key ordering on top of RedisCacheMap. Keys new to the local map are recorded with
 * RedisHandler.zadd before the usual put. Removals and clear call RedisHandler.zrem. Values and
 * all other behaviour come from the parent.
 */
package com.rentedex.ctp.common.cache.redis;

import com.rentedex.ctp.common.cache.CacheConfiguration;
import com.rentedex.ctp.common.cache.CacheMap;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RedisLinkedCacheMap<K extends Serializable, V extends Serializable> extends RedisCacheMap<K, V> implements CacheMap<K, V> {
    public RedisLinkedCacheMap(CacheMap<K, V> originMap, CacheConfiguration.CacheScope scope) {
        super(originMap, scope);
    }

    @Override
    public void put(K key, V value) {
        // contains must be checked before super.put, because afterwards the key is always present.
        // Replacing an existing key's value does not record it again.
        if (RedisHandler.canDispatch() && !contains(key)) {
            RedisHandler.zadd(getGroup(), getName(), key);
        }
        super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        if (RedisHandler.canDispatch()) {
            Set<? extends K> keys = map.keySet();
            // LinkedHashSet keeps the new keys in the map's iteration order, and zadd is called
            // once per key.
            Set newItemKeySet = new LinkedHashSet();
            for (K key : keys) {
                if (!contains(key)) {
                    newItemKeySet.add(key);
                }
            }
            for (Object newItem : newItemKeySet) {
                RedisHandler.zadd(getGroup(), getName(), (Serializable) newItem);
            }
        }
        super.putAll(map);
    }

    @Override
    public V remove(K key) {
        // zrem runs before super.remove and without the read-only and canDispatch checks that the
        // parent applies.
        RedisHandler.zrem(getGroup(), getName(), key);
        return super.remove(key);
    }

    @Override
    public boolean removeAll(Collection<K> keys) {
        RedisHandler.zrem(getGroup(), getName(), keys.toArray());
        return super.removeAll(keys);
    }

    @Override
    public void clear() {
        RedisHandler.zrem(this.getGroup(), this.getName());
        super.clear();
    }
}
