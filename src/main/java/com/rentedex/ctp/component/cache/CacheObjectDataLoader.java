/*
 * Fetches one value from an ObjectDataLoader and stores it in the CacheObject bound through
 * bindCache, so bindCache must come first when caching is enabled. With caching disabled nothing
 * is loaded and null is returned.
 */
package com.rentedex.ctp.component.cache;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * 
 * @param <V> 
*/
public class CacheObjectDataLoader<V extends Serializable> {
	
	private static final Log clusterLog = LogFactory.getLog("cache");

    protected CacheObject<V> obj;
    ObjectDataLoader<V> objectDataLoader;

    public CacheObjectDataLoader(ObjectDataLoader<V> objectDataLoader) {
        this.objectDataLoader = objectDataLoader;
    }

    /**
     * 通过objectDataLoader加载对象。
     */
    protected V load() {
        return objectDataLoader.load();
    }

    public void bindCache(GroupCacheable groupCacheable) {
        obj = (CacheObject<V>) groupCacheable;
    }
    
    public V loadObject() {
        V loadObj = null;
        if (!CacheMap.isCacheDisabled) {
            loadObj = load();
            // A null result leaves the cached value unchanged and is still returned to the caller.
            if (loadObj != null) {
                obj.set(loadObj);
            }
        }
        return loadObj;
    }
}
