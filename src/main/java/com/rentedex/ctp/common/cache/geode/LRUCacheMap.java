/*
 * Wraps a caller-supplied LRUMap as a named cache within a group. It counts reads, writes, misses
 * and deletes in the inherited statistics, and after each local change it publishes an
 * LRUCacheMapChange describing that change to a Geode region. The region is looked up on every
 * call and is null when the cluster config has Geode disabled, in which case changes stay local.
 * needNotify, true by default, gates publishing from the mutating methods. The notifyUpdate
 * variants publish regardless of it, so a caller can update silently and then push the current
 * values explicitly.
 */
package com.rentedex.ctp.common.cache.geode;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cache.MapIndex;
import com.rentedex.ctp.common.cache.cluster.CacheNotification.Action;
import com.rentedex.ctp.common.cache.loader.DataLoader;
import com.rentedex.ctp.util.LRUMap;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.geode.cache.Region;

public class LRUCacheMap<K extends Serializable,V extends Serializable> extends AbstractGeodeCache implements CacheMap<K,V> {

  private static final Log               log      = LogFactory.getLog(LRUCacheMap.class);

  private String                         group;
  private String                         cacheName;
  /**
   * Caller-owned backing map; every read and write goes straight to it, and this wrapper keeps no
   * copy of its own.
   */
  private LRUMap<K, V>                   originMap;
  private boolean                        needNotify;
  private DataLoader<K>                  loader;

  public LRUCacheMap(String group,String cacheName,LRUMap<K, V> originMap) {
    this.group = group;
    this.cacheName = cacheName;
    this.originMap=originMap;
    // Publishing is on unless a caller turns it off through setNeedNotify.
    this.needNotify = true;
  }

  public void setNeedNotify(boolean needNotify) {
    this.needNotify = needNotify;
  }

  @Override
  public void put(K key, V value) {
      statistics.write();
      // The local map is updated before publishing, so the new value is visible here even when
      // Geode is off or needNotify is false.
      this.originMap.put(key, value);
      if (this.needNotify) {
        Region region=getRegion();
        if(region!=null) {
          // Every change is put under the group key, so each new change replaces whatever change
          // was last stored for that group in the region; the cache name inside the change
          // identifies the target cache.
          region.put(group, new LRUCacheMapChange(cacheName, key, Action.Put, value));
        }
      }
  }

@Override
public void putAll(Map<? extends K, ? extends V> map) {
    statistics.write();
    this.originMap.putAll(map);
    if (this.needNotify) {
      Region region=getRegion();
      if(region!=null) {
        // A bulk put is sent as one change carrying the caller's whole map and a null key.
        region.put(group, new LRUCacheMapChange(cacheName, null, Action.PutAll, map));
      }
    }
}

@Override
public void replaceAll(Map<? extends K, ? extends V> map) {
    // A null map returns before counting a write or clearing, so the cache is left as it was; an
    // empty map, by contrast, empties it.
    if (map == null) {
        return;
    }      
    statistics.write();
    // Clear, then copy entry by entry: with the cache holding {a=1, b=2} and the map {b=3}, the
    // result is {b=3}.
    this.originMap.clear();
    for (Map.Entry<? extends K, ? extends V> t : map.entrySet()) {
        originMap.put(t.getKey(), t.getValue());
    }
    if (this.needNotify) {
      Region region=getRegion();
      if(region!=null) {
        region.put(group, new LRUCacheMapChange(cacheName, null, Action.ReplaceAll, map));
      }
    }
}

  @Override
  public void notifyUpdate(K key) {
      if (key == null) {
          return;
      }
      statistics.write();
      Region region=getRegion();
      if(region!=null) {
        // Publishes the value currently held for the key, whatever needNotify says; an absent key
        // is sent as a Put with a null value.
        region.put(group, new LRUCacheMapChange(cacheName, key, Action.Put, this.originMap.get(key)));
      }     
  }

  @Override
  public void notifyUpdate(K[] keys) {
    if (keys == null || keys.length == 0) {
        return;
    }
    statistics.write();        
    // Snapshot of current values: keys {a, b, a} give two entries, keys absent from the cache map
    // to null, and one write is counted per call.
    Map<K, V> map = new HashMap<K, V>();
    for (K key : keys) {
        map.put(key, this.originMap.get(key));
    }
    Region region=getRegion();
      if(region!=null) {
        region.put(group, new LRUCacheMapChange(cacheName, null, Action.PutAll, map));
      }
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

    Region region=getRegion();
    if(region!=null) {
        region.put(group, new LRUCacheMapChange(cacheName, null, Action.PutAll, map));
    }
  }

  @Override
  public void notifyUpdate(K key, Serializable mapKey, Action operation, Serializable content) {
      // The key serves only as a null guard; mapKey, operation and content are passed into the
      // change unchanged.
      if (key == null) {
          return;
      }        
      statistics.write();
      Region region=getRegion();
      if(region!=null) {
        region.put(group, new LRUCacheMapChange(cacheName, mapKey, operation, content));
      } 
      
  }

    @Override
    public V get(K key) {
        // A null key returns without counting a read.
        if (key == null) {
            return null;
        }

        statistics.read();
        
        V r= this.originMap.get(key);
        // A miss is counted whenever the value is null, including a key stored with a null value.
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
          // A delete is counted and the removal published even when the key was not present.
          statistics.delete();
          V rtn= this.originMap.remove(key);
          if (this.needNotify) {
            Region region=getRegion();
            if(region!=null) {
              region.put(group, new LRUCacheMapChange(cacheName, key, Action.Remove, null));
            } 
          }
          return rtn;
      }

      /**
       * Returns null when Geode is disabled, which makes every caller skip publishing.
       */
      private Region getRegion() {
        if(ClusterConfigBean.getInstance().isGeodeEnabled()) {
          return GeodeService.getLRUCacheMapRegion();
        }else {
          return null;
        }
    }

      @Override
      public boolean removeAll(Collection<K> keys) {
          // Removes key by key, counts one delete per batch, always returns true, and sends the
          // keys collection itself in the change.
          for (K key : keys) {
              this.originMap.remove(key);
          }
          statistics.delete();
          if (this.needNotify) {
            Region region=getRegion();
            if(region!=null) {
              region.put(group, new LRUCacheMapChange(cacheName, null, Action.RemoveAll, keys));
            } 
          }
          return true;
      }

      @Override
      public boolean contains(K key) {
          // Counts a read but never a miss.
          statistics.read();
          return this.originMap.containsKey(key);
      }

      @Override
      public Map<K, V> toMap() {
          return null;
      }

      @Override
      public Set<K> keySet() {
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
          if (this.loader != null) {
              // Locking on this instance keeps full reloads of the same cache from running at
              // once; the single-key reload takes no lock.
              synchronized (this) {
                  this.loader.load();
              }
          }
          else {
              // With no loader set, the error is logged and nothing is loaded.
              log.error("\u7f13\u5b58\u6ca1\u6709\u8bbe\u7f6eDataLoader\uff0c\u4e0d\u80fdreload\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u4ee3\u7801\u3002");
          }
      }

      @Override
      public void reload(K k) {
          if (this.loader != null) {
              this.loader.load(k);
          }
          else {
              log.error("\u7f13\u5b58\u6ca1\u6709\u8bbe\u7f6eDataLoader\uff0c\u4e0d\u80fdload\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u4ee3\u7801\u3002");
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
          return this.originMap.size();
      }

      @Override
      public boolean isEmpty() {
          return this.originMap.isEmpty();
      }

      @Override
      public void clear() {
        // Empties the local map and clears the statistics, then publishes a Clear if notifying.
        this.originMap.clear();
        statistics.clear();
        if (this.needNotify) {
          Region region=getRegion();
          if(region!=null) {
            region.put(group, new LRUCacheMapChange(cacheName, null, Action.Clear, null));
          }
        }
    }

  }
