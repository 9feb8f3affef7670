/*
 * Wraps a CacheMap so that writes go to the wrapped map and, outside portal mode, are also passed
 * to RedisHandler under the map's group and name. Reads, indexing, reloading and notifications
 * pass straight through to the wrapped map. Each mutating method first checks RedisHandler. In
 * portal mode after loading has finished, it skips the write entirely. In portal mode before that,
 * it changes only the local map. The constructor calls RedisHandler.initialize before any of these
 * checks can run.
 */
package com.rentedex.ctp.common.cache.redis;

import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cache.CacheStatistics;
import com.rentedex.ctp.common.cache.MapIndex;
import com.rentedex.ctp.common.cache.cluster.CacheNotification;
import com.rentedex.ctp.common.cache.loader.DataLoader;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class CacheMapProxy<K extends Serializable, V extends Serializable> implements CacheMap<K, V>{

	/**
	 * Every call is delegated to this map; the proxy keeps no cache data of its own.
	 */
	private CacheMap<K, V> originMap = null;
	
	public CacheMapProxy(CacheMap map){
		this.originMap = map;
		RedisHandler.initialize();
	}
	
	@Override
	public void put(K key, V value) {
	    // Portal mode with loading finished: the write is dropped, so both the local map and Redis
	    // stay as they were.
	    if(RedisHandler.isPortalModel() && RedisHandler.isLoadFinish()){
            return;
        }
	    // The local map is updated first and the Redis call follows. In portal mode before loading
	    // finishes, this local update is the only change made.
	    originMap.put(key, value);
	    if(!RedisHandler.isPortalModel()){
	        RedisHandler.put(originMap.getGroup(), originMap.getName(), key, value);
	    }
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
	    if(RedisHandler.isPortalModel() && RedisHandler.isLoadFinish()){
            return;
        }
	    originMap.putAll(map);
	    if(!RedisHandler.isPortalModel()){
	        RedisHandler.putAll(originMap.getGroup(), originMap.getName(), map);
	    }
	}

	@Override
	public void replaceAll(Map<? extends K, ? extends V> map) {
        if(RedisHandler.isPortalModel() && RedisHandler.isLoadFinish()){
            return;
        }
        // Uses the same guard and order as put: skipped after loading in portal mode, local-only
        // before it, and otherwise mirrored to Redis.
        originMap.replaceAll(map);
        if(!RedisHandler.isPortalModel()){
            RedisHandler.replaceAll(originMap.getGroup(), originMap.getName(), map);
        }
    }
	
	@Override
	public void notifyUpdate(K key) {
		originMap.notifyUpdate(key);
	}

	@Override
	public void notifyUpdate(K[] keys) {
		originMap.notifyUpdate(keys);
	}

	@Override
	public void notifyUpdate(Collection<K> keys) {
		originMap.notifyUpdate(keys);
	}
	
	@Override
	public void notifyUpdate(K key, Serializable updateKey, CacheNotification.Action operation, Serializable content) {
		originMap.notifyUpdate(key, updateKey, operation, content);
	}
	
	@Override
	public V get(K key) {
		// Reads never consult Redis; they see only what the wrapped map holds.
		return originMap.get(key);		
	}

	@Override
	public V remove(K key) {
        // In portal mode after loading, nothing is removed and the caller gets the value still
        // held locally, so the result looks like a normal removal.
        if(RedisHandler.isPortalModel() && RedisHandler.isLoadFinish()){
            return originMap.get(key);
        }
        V v = originMap.remove(key);
        if(!RedisHandler.isPortalModel()){
            RedisHandler.remove(originMap.getGroup(), originMap.getName(), key);
        }
		return v;
	}

	@Override
	public boolean removeAll(Collection<K> keys) {
        if(RedisHandler.isPortalModel() && RedisHandler.isLoadFinish()){
            // Returns true without removing anything, so true here does not mean the keys were
            // removed.
            return true;
        }
        // The returned flag comes from the local map alone; the Redis call below does not affect
        // it.
        boolean flag = originMap.removeAll(keys);
        if(!RedisHandler.isPortalModel()){
            RedisHandler.removeAll(originMap.getGroup(), originMap.getName(), keys);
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
		 originMap.reload();
	}
	
	@Override
	public void reload(K k) {
		 originMap.reload(k);
	}

	@Override
	public void index(MapIndex<V> idx) {
		originMap.index(idx);
	}

	@Override
	public Collection<V> values(String indexName, Object indexKey) {
		return originMap.values(indexName, indexKey);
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
		// Follows the same guard as the other writes: skipped in portal mode after loading,
		// local-only before it.
		if(RedisHandler.isPortalModel() && RedisHandler.isLoadFinish()){
			return;
		}
		originMap.clear();
		if(!RedisHandler.isPortalModel()){
		    RedisHandler.clear(originMap.getGroup(), originMap.getName());
		}
	}

	@Override
	public CacheStatistics getStatistics() {
		return originMap.getStatistics();
	}

}
