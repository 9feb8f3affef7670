/*
 * Exposes one Geode region as a CacheMap and counts reads, writes, misses and deletes in the
 * inherited statistics. Writes go straight to the region, and the key-based notifyUpdate variants
 * write current values back under their keys. The four-argument notifyUpdate and both reloads
 * instead post a CacheMapChange to the shared notify region, keyed by this map's group. Reloading
 * delegates to an optional DataLoader.
 */
package com.rentedex.ctp.common.cache.geode;

import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cache.CacheMapChange;
import com.rentedex.ctp.common.cache.MapIndex;
import com.rentedex.ctp.common.cache.cluster.CacheNotification;
import com.rentedex.ctp.common.cache.loader.DataLoader;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.geode.cache.Region;

public class GeodeCacheMap<K extends Serializable, V extends Serializable> extends AbstractGeodeCache implements CacheMap<K, V> {
    private static final Log log = LogFactory.getLog(GeodeCacheMap.class);
    private Region<K, V> region;
    private DataLoader<K> loader;

    public GeodeCacheMap(Region<K, V> region) {
        this.region = region;
    }

    public void setRegion(Region<K, V> region) {
        this.region = region;
    }

    public void put(K key, V value) {
        // Null values are dropped without error, so put cannot clear a key; use remove for that.
        if (value == null) {
            return;
        }
        this.region.put(key, value);
        this.statistics.write();
    }

    public void putAll(Map<? extends K, ? extends V> map) {
        this.region.putAll(map);
        this.statistics.write();
    }

    public void replaceAll(Map<? extends K, ? extends V> map) {
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            // Region.replace writes only keys already present, so entries whose keys are absent
            // are skipped rather than added.
            this.region.replace(entry.getKey(), entry.getValue());
        }
        this.statistics.write();
    }

    public void notifyUpdate(K key) {
        // Writes the current value back unchanged, so the region records a write for the key
        // without altering it.
        this.region.put(key, region.get(key));
        this.statistics.write();
    }

    public void notifyUpdate(K[] keys) {
        Map<K, V> map = new HashMap();
        for (K key : keys) {
            map.put(key, region.get(key));
        }
        this.region.putAll(map);
        this.statistics.write();
    }

    public void notifyUpdate(Collection<K> keys) {
        Map<K, V> map = new HashMap();
        for (K key : keys) {
            map.put(key, region.get(key));
        }
        this.region.putAll(map);
        this.statistics.write();
    }

    public void notifyUpdate(Serializable key, Serializable updateKey, CacheNotification.Action operation, Serializable content) {
        if (key == null || updateKey == null) {
            return;
        }
        Object dataCache = region.get(key);
        // Posts only when the value under key is itself a Map; otherwise nothing is written and no
        // write is counted.
        if (dataCache instanceof Map) {
            CacheMapChange mapChange = new CacheMapChange(getName(), key, updateKey, operation, content);
            // The notify region is keyed by group, so a later change from any map in the same
            // group replaces this entry.
            GeodeService.getCacheNotifyRegion().put(getGroup(), mapChange);
            this.statistics.write();
        }
    }

    public V get(K key) {
        // The read is counted before the null check, so a null key counts as a read but not as a
        // miss.
        this.statistics.read();
        if (key == null) {
            return null;
        }

        Region.Entry<K, V> entry = this.region.getEntry(key);
        V result = entry == null ? null : entry.getValue();
        // An absent entry and an entry holding null both count as a miss.
        if (result == null) {
            this.statistics.misses();
        }
        return result;
    }

    public V remove(K key) {
        if (key == null) {
            return null;
        }
        // Counted even when the key is absent; the region's previous value, or null, is returned.
        this.statistics.delete();
        return this.region.remove(key);
    }

    public boolean removeAll(Collection<K> keys) {
        try {
            this.region.removeAll(keys);
        } catch (Exception e) {
            return false;
        }
        this.statistics.delete();
        return true;
    }

    public boolean contains(K key) {
        return this.region.containsKey(key);
    }

    public Map<K, V> toMap() {
        // Copies into a LinkedHashMap in the region's iteration order, giving a detached snapshot,
        // unlike keySet and values, which return the region's own views.
        Map<K, V> result = new LinkedHashMap();
        for (Map.Entry<K, V> entry : this.region.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    public Set<K> keySet() {
        return this.region.keySet();
    }

    public Collection<V> values() {
        return this.region.values();
    }

    public void setDataLoader(DataLoader<K> loader) {
        this.loader = loader;
    }

    public DataLoader<K> getDataLoader() {
        return this.loader;
    }

    public void reload() {
        if (this.loader != null) {
            // Synchronized on this map so two full reloads don't overlap; the single-key reload(k)
            // doesn't take this lock.
            synchronized (this) {
                this.loader.load();
                // The reload notice is posted only when GeodeEventHandler.canDispatch() allows it,
                // and carries a null key where reload(k) passes k.
                if (GeodeEventHandler.canDispatch()) {
                    CacheMapChange mapChange = new CacheMapChange(getName(), null, null, CacheNotification.Action.Reload, null);
                    GeodeService.getCacheNotifyRegion().put(getGroup(), mapChange);
                }
            }
        } else {
            log.error("缓存没有设置DataLoader，不能reload，请检查您的代码。");
        }
    }

    public void reload(K k) {
        if (this.loader != null) {
            this.loader.load(k);
            if (GeodeEventHandler.canDispatch()) {
                CacheMapChange mapChange = new CacheMapChange(getName(), k, null, CacheNotification.Action.Reload, null);
                GeodeService.getCacheNotifyRegion().put(getGroup(), mapChange);
            }
        } else {
            log.error("缓存没有设置DataLoader，不能load，请检查您的代码。");
        }
    }

    @Override
    public void index(MapIndex<V> idx) {

    }

    @Override
    public Collection<V> values(String indexName, Object o) {
        return null;
    }

    public String getGroup() {
        // The group is the parent region's name, which for maps made by GeodeCacheAccessable is
        // the region that accessor was built with.
        return this.region.getParentRegion().getName();
    }

    public String getName() {
        return this.region.getName();
    }

    public int size() {
        return this.region.size();
    }

    public boolean isEmpty() {
        return this.region.isEmpty();
    }

    public void clear() {
        // Returns early on an empty region, so statistics are reset only when something was
        // actually cleared.
        if (this.region.isEmpty()) {
            return;
        }
        this.region.clear();
        this.statistics.clear();
    }

    public Region getRegion() {
        return this.region;
    }
}
