/*
 * Fetches a whole set from a SetDataLoader and adds it to the CacheSet bound by bindCache or
 * setMap. loadCollection calls addAll rather than clearAndAddAll; with caching disabled it loads
 * nothing and returns null.
 */
package com.rentedex.ctp.component.cache;

import java.io.Serializable;
import java.util.Set;

/** 
 * 
 * @param <V> 
*/
public class CacheSetDataLoader<V extends Serializable> {

    protected CacheSet<V> set;
    /**
     * Held as a raw type, so the set it returns is passed on as Set of V without a type check.
     */
    SetDataLoader setDataLoader;

    public CacheSetDataLoader(SetDataLoader setDataLoader) {
        this.setDataLoader = setDataLoader;
    }

    public CacheSet<V> getSet() {
        return set;
    }

    public void setMap(CacheSet<V> set) {
        this.set = set;
    }
    /**
     * 批量加载Set中的对象，没有加载器时返回null。
     */
    public Set<V> load() {
        // A null loader gives null, which loadCollection returns without touching the set.
        if (setDataLoader != null) {
            return setDataLoader.load();
        }
        return null;
    }
    public void bindCache(GroupCacheable groupCacheable) {
        set = (CacheSet<V>) groupCacheable;
    }

    public Set<V> loadCollection() {
        Set<V> loadMap = null;
        if (!CacheMap.isCacheDisabled) {
            loadMap = load();
            if (loadMap != null) {
                set.addAll(loadMap);
            }
        }
        return loadMap;
    }
}
