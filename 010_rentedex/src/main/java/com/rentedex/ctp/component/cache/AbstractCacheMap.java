/*
 * Base for map caches that belong to a named group. Each constructor passes the group and name to
 * the parent and substitutes a default CacheConfiguration when none is given. If a loader is
 * supplied, it is wrapped in a CacheMapDataLoader, which is then bound back to this cache. A
 * loader of the L2 kind is first adapted into a MapDataLoader, so both constructor paths end with
 * the same wrapper type. Subclasses supply the storage and size(), and isEmpty() is derived from
 * size().
 */
package com.rentedex.ctp.component.cache;

import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader_Inner;
import com.rentedex.ctp.util.array.ArrayBase;

import edu.emory.mathcs.backport.java.util.Collections;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractCacheMap<K extends Serializable, V extends Serializable> extends AbstractGroupCacheable implements CacheMap<K, V> {
    protected static final Log     logger    = LogFactory.getLog("cache");
  
    protected CacheConfiguration   cacheConfiguration;
  
    /**
     * Stays null when the constructor received a null loader, so callers of
     * getCacheMapDataLoader() must handle null.
     */
    protected CacheMapDataLoader<K, V> cacheMapDataLoader = null;
  
    public AbstractCacheMap( String group, String name,CacheConfiguration cacheConfiguration, MapDataLoader<K, V> dataLoader) {
        // The short constructor forms pass false for isRestartReload and otherwise behave like the
        // full forms.
        this(group, name, cacheConfiguration, dataLoader, false);
    }

    public AbstractCacheMap( String group, String name,CacheConfiguration cacheConfiguration,L2CacheMapLoader_Inner<K, V,String> dataLoader) {
        this(group, name, cacheConfiguration, dataLoader, false);
    }
    @Deprecated
    public AbstractCacheMap( String group, String name,CacheConfiguration cacheConfiguration, MapDataLoader<K, V> dataLoader,Boolean isRestartReload) {
        super(group, name);
        this.cacheConfiguration = cacheConfiguration;
        // A null configuration is replaced by the defaults: algorithm DEFAULT_EXPIRE, expire
        // 259200 and precision 10.
        if (this.cacheConfiguration == null) {
            this.cacheConfiguration = new CacheConfiguration();
        }
        if (dataLoader != null) {//构建map loader
            cacheMapDataLoader = new CacheMapDataLoader<K, V>(dataLoader);
            cacheMapDataLoader.bindCache(this);
        }
    }

    public AbstractCacheMap( String group, String name,CacheConfiguration cacheConfiguration,L2CacheMapLoader_Inner<K, V,String> dataLoader,Boolean isRestartReload) {
        super(group, name);
        this.cacheConfiguration = cacheConfiguration;
        if (this.cacheConfiguration == null) {
            this.cacheConfiguration = new CacheConfiguration();
        }
        if (dataLoader != null) {//构建map loader
            // Adapts the L2 loader to the MapDataLoader interface: single loads, batch loads and
            // the L2 cache size are each forwarded to the matching dataLoader method.
            cacheMapDataLoader = new CacheMapDataLoader<K, V>(new MapDataLoader<K,V>(){
				@Override
				public V load(K key) {
					 // Unchecked cast of whatever loadDataFromDB returns; a value of the wrong
					 // type fails only when the caller uses it as V.
					 return (V) dataLoader.loadDataFromDB(key);
				}

				@Override
				public Map<K, V> loadBatch(Collection<K> keys) {
                    // A null array from the conversion yields an empty map without calling
                    // loadDatasFromDB.
                    K[] arr = (K[]) ArrayBase.collection2Array(keys);
                    if(Objects.isNull(arr)){
                        return Collections.emptyMap();
                    }
					return dataLoader.loadDatasFromDB(arr);
				}

				@Override
				public int getL2CacheSize() {
					return dataLoader.getL2CacheSize();
				}
            });
            cacheMapDataLoader.bindCache(this);
        }
    }
  
    public CacheConfiguration getCacheConfiguration() {
        return cacheConfiguration;
    }
  
    public void setCacheConfiguration(CacheConfiguration cacheConfiguration) {
        // Unlike the constructors, this setter stores the argument as given, including null.
        this.cacheConfiguration = cacheConfiguration;
    }

    @Override
    public boolean isEmpty() {
        return this.size() == 0;
    }

    public CacheMapDataLoader<K, V> getCacheMapDataLoader() {
        return cacheMapDataLoader;
    }
}
