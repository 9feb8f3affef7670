/*
 * Wraps a caller-supplied LinkedHashMap as a named cache within a group, counting reads, writes,
 * misses and deletes in the inherited statistics. Each local change is published as a
 * LinkedCacheMapChange to the region returned by GeodeService.getLinkedCacheMapRegion, fetched on
 * every publish with no cluster-config check around it. needNotify, true by default, gates
 * publishing from the mutating methods, while the notifyUpdate variants always publish. toMap
 * hands out an order-preserving copy, and reloads go through an optional DataLoader.
 */
package com.rentedex.ctp.common.cache.geode;

import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cache.MapIndex;
import com.rentedex.ctp.common.cache.cluster.CacheNotification.Action;
import com.rentedex.ctp.common.cache.loader.DataLoader;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LinkedCacheMap<K extends Serializable,V extends Serializable> extends AbstractGeodeCache implements CacheMap<K,V>  {
	
	private static final Log log = LogFactory.getLog(LinkedCacheMap.class);
 
	private String group;
	private String cacheName;
	/**
	 * Caller-owned backing map whose insertion order is what keySet, values and toMap iterate in.
	 */
	private LinkedHashMap<K, V> originMap;
	private boolean needNotify;
	private DataLoader<K> loader;
    
	public LinkedCacheMap(String group, String cacheName, LinkedHashMap<K, V> originMap) {
		this.group = group;
		this.cacheName = cacheName;
		this.originMap = originMap;
		this.needNotify = true;
	}
	
	public void setNeedNotify(boolean needNotify) {
		this.needNotify = needNotify;
	}
	
	@Override
	public void put(K key, V value) {
        statistics.write();
        // The local map changes first; the change is then stored under the group key, so it
        // replaces the previous change held for that group in the region.
        this.originMap.put(key, value);
        if(this.needNotify){
            GeodeService.getLinkedCacheMapRegion().put(group ,new LinkedCacheMapChange(cacheName, key, Action.Put, value));
        }
    }
	
  @Override
  public void putAll(Map<? extends K, ? extends V> map) {
      statistics.write();
      this.originMap.putAll(map);
      if(this.needNotify){
          // A bulk put goes out as one change carrying the caller's whole map with a null key.
          GeodeService.getLinkedCacheMapRegion().put(group ,new LinkedCacheMapChange(cacheName, null, Action.PutAll, map));
      }        
  }
	
  @Override
  public void replaceAll(Map<? extends K, ? extends V> map) {
      // A null map is ignored entirely, but an empty map clears the cache.
      if (map == null) {
          return;
      }
      statistics.write();
      // Clearing before copying makes the cache hold exactly the given entries, in the given map's
      // iteration order.
      this.originMap.clear();
      for (Map.Entry<? extends K, ? extends V> t : map.entrySet()) {
          originMap.put(t.getKey(), t.getValue());
      }
      if(this.needNotify){
          GeodeService.getLinkedCacheMapRegion().put(group ,new LinkedCacheMapChange(cacheName, null, Action.ReplaceAll, map));
      }        
  }
	
	
	@Override
    public void notifyUpdate(K key) {
        if (key == null) {
            return;
        }
        statistics.write();
        // Sends the value currently held for the key, or null if it is absent, regardless of
        // needNotify.
        GeodeService.getLinkedCacheMapRegion().put(group ,new LinkedCacheMapChange(cacheName, key, Action.Put, this.originMap.get(key)));
    }

  @Override
  public void notifyUpdate(K[] keys) {
      if (keys == null || keys.length == 0) {
          return;
      }
      statistics.write();
      // Builds a snapshot of current values; duplicate keys collapse, absent keys map to null, and
      // one write is counted per call.
      Map<K, V> map = new HashMap<K, V>();
      for (K key : keys) {
          map.put(key, this.originMap.get(key));
      }
      GeodeService.getLinkedCacheMapRegion().put(group ,new LinkedCacheMapChange(cacheName, null, Action.PutAll, map));
  }

  @Override
  public void notifyUpdate(Collection<K> keys) {
      if (keys == null || keys.size() == 0) {
          return;
      }
      statistics.write();                
      Map<K, V> map = new HashMap<K, V>();
      for (K key : keys) {
          map.put(key, this.originMap.get(key));
      }
      GeodeService.getLinkedCacheMapRegion().put(group ,new LinkedCacheMapChange(cacheName, null, Action.PutAll, map));
  }

  @Override
  public void notifyUpdate(K key, Serializable mapKey, Action operation, Serializable content) {
      // The key is only a null guard; the change carries mapKey, operation and content as given.
      if (key == null) {
          return;
      }        
      statistics.write();
      GeodeService.getLinkedCacheMapRegion().put(group ,new LinkedCacheMapChange(cacheName, mapKey, operation, content));
  }

    @Override
    public V get(K key) {
        if (key == null) {
            return null;
        }

        statistics.read();
        V r= this.originMap.get(key);
        // A miss is also counted for a key stored with a null value.
        if(r == null) {
            statistics.misses();
        }
        return r;
    }
    
    @Override
    public V remove(K key) {
        if (key == null) {
            return null;
        }
        // The delete is counted and the removal published even if the key was absent.
        statistics.delete();
        V rtn= this.originMap.remove(key);
        if (this.needNotify) {
          GeodeService.getLinkedCacheMapRegion().put(group, new LinkedCacheMapChange(cacheName, key, Action.Remove, null));
      }
      return rtn;    
    }

    @Override
    public boolean removeAll(Collection<K> keys) {
        // One delete is counted per batch, the keys collection itself is published, and the result
        // is always true.
        for (K key : keys) {
            this.originMap.remove(key);
        }
        statistics.delete();
        if (this.needNotify) {
          GeodeService.getLinkedCacheMapRegion().put(group, new LinkedCacheMapChange(cacheName, null, Action.RemoveAll, keys));
        }
        return true;
    }

    @Override
    public boolean contains(K key) {
        // Counts a read, never a miss.
        statistics.read();
        return this.originMap.containsKey(key);
    }

    @Override
    public Map<K, V> toMap() {
        // Copies into a new LinkedHashMap so the caller gets the same order but cannot alter the
        // cache through the result; no statistics are recorded.
        Map<K, V> result = new LinkedHashMap<K, V>();
        for (Map.Entry<? extends K, ? extends V> entry :  this.originMap.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    @Override
    public Set<K> keySet() {
        // Returns the backing map's own view, so removals through it bypass statistics and
        // publishing.
        statistics.read();
        return this.originMap.keySet();
    }

    @Override
    public Collection<V> values() {
        statistics.read();
        return this.originMap.values();
    }

    @Override
    public void setDataLoader(DataLoader<K> loader) {
        this.loader = loader;
    }
    
    @Override
    public DataLoader<K> getDataLoader() {
        return this.loader;
    }
    
    @Override
    public void reload() {
        if(loader != null){
            // Synchronizing on this instance serializes full reloads; the single-key reload runs
            // unlocked.
            synchronized (this) {
                loader.load();
            }
        }else{
            // Without a loader, the error is logged and the call returns having loaded nothing.
            log.error("缓存没有设置DataLoader，不能reload，请检查您的代码。");
        }
    }
    
    @Override
    public void reload(K k) {
        if(loader != null){
            loader.load(k);
        }else{
            log.error("缓存没有设置DataLoader，不能load，请检查您的代码。");
        }
    }

    @Override
    public void index(MapIndex<V> idx) {

    }

    @Override
    public Collection<V> values(String indexName, Object index) {
        return Collections.emptyList();
    }

    @Override
    public String getGroup() {
        return this.group;
    }

    @Override
    public String getName() {
        return this.cacheName;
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
        this.originMap.clear();
        // Statistics are cleared along with the data, then a Clear is published if notifying.
        statistics.clear();
        if (this.needNotify) {
            GeodeService.getLinkedCacheMapRegion().put(group, new LinkedCacheMapChange(cacheName, null, Action.Clear, null));
        }
    }
}
