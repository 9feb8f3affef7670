/*
 * Fills a CacheMap from data the subclass supplies: load() replaces the whole map's content with
 * loadLocal(), and load(key) refreshes a single entry.
 */
package com.rentedex.ctp.common.cache.loader;

import com.rentedex.ctp.common.cache.CacheMap;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractMapDataLoader<K extends Serializable,V extends Serializable> implements DataLoader<K> {
    private static final Log clusterLog = LogFactory.getLog(AbstractMapDataLoader.class);

    protected CacheMap<K, V> map;

    public AbstractMapDataLoader(CacheMap<K, V> map) {
        super();
        this.map = map;
    }

    protected abstract Map<K, V> loadLocal();

    protected abstract V loadLocal(K key);

    @Override
    public void load() {
        map.replaceAll(loadLocal());
    }

    @Override
    public void load(K key) {
        V t = loadLocal(key);
        if(t != null) {
            map.put(key, t);
        }
        else {
            clusterLog.warn("key not found:"+key+" at "+map.getGroup()+"::"+map.getName());
            map.remove(key);
        }
    }
}
