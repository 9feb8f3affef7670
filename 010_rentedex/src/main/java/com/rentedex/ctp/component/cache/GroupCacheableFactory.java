/*
 * Keeps a registry of named caches for one group, with separate concurrent pools for plain maps,
 * advanced maps, index maps, sets and single objects, plus one combined pool keyed by name alone.
 * Each create method first returns any instance of its own kind already registered under the name.
 * Otherwise it builds a Redis-backed or a generic implementation, depending on whether Redis is
 * enabled, cluster mode is on, and a loader or the refresh flag is given. It then registers the
 * new cache through the matching add method. Lookup methods return null for unknown names, while
 * the get methods throw NoSuchCacheException. Because the combined pool is keyed only by name, the
 * last cache registered under a name, whatever its kind, is the one lookup returns.
 */
package com.rentedex.ctp.component.cache;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.generic.GenericAdvancedCacheMap;
import com.rentedex.ctp.component.cache.generic.GenericCacheMap;
import com.rentedex.ctp.component.cache.generic.GenericCacheObject;
import com.rentedex.ctp.component.cache.generic.GenericCacheSet;
import com.rentedex.ctp.component.cache.generic.GenericIndexCacheMap;
import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader_Inner;
import com.rentedex.ctp.component.cache.redis.L2IndexCacheMapLoader_Inner;
import com.rentedex.ctp.component.cache.redis.L2IndexCacheMapLoader_Integer;
import com.rentedex.ctp.component.cache.redis.L2IndexCacheMapLoader_Long;
import com.rentedex.ctp.component.cache.redis.L2IndexCacheMapLoader_String;
import com.rentedex.ctp.component.cache.redis.RedisAdvancedCacheMap;
import com.rentedex.ctp.component.cache.redis.RedisCacheMap;
import com.rentedex.ctp.component.cache.redis.RedisCacheObject;
import com.rentedex.ctp.component.cache.redis.RedisCacheSet;
import com.rentedex.ctp.component.cache.redis.RedisHandler;
import com.rentedex.ctp.component.cache.redis.RedisIndexCacheMap;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

/**
 * 获得一组缓存<br>
 * 每个缓存有一个唯一的name标识<br>
 * 缓存分为Map，Set，Object等类型<br>
 */
public class GroupCacheableFactory implements CacheAccessable {
    private static Log log = CtpLogFactory.getLog(GroupCacheableFactory.class);

    static final long serialVersionUID = 8002323971092800429L;
    /**
     * Passed to the constructor of every cache this factory builds and written into its log lines;
     * it is final, so all caches of one factory share the same group.
     */
    protected final String group;

    /**
     * Plain map pool, read by lookupCacheMap, getMap, isCacheMapExist, getCacheMapNames and
     * isLocalExistCacheName with "MAP". ConcurrentHashMap rejects null keys, so a null cacheName
     * throws NullPointerException in every add, lookup and contains on these pools.
     */
    private Map<String, CacheMap> instanceHolderMapPool = new ConcurrentHashMap<String, CacheMap>();
    
    /**
     * Advanced map pool, filled only by createAdvancedMap or addAdvancedCacheMap and read by
     * lookupAdvancedCacheMap and getAdvancedMap.
     */
    private Map<String, AdvancedCacheMap> instanceHolderAdvancedMapPool = new ConcurrentHashMap<String, AdvancedCacheMap>();
    
    /**
     * Index map pool, filled by createIndexMap or addIndexCacheMap; isLocalExistCacheName does not
     * consult it.
     */
    private Map<String, IndexCacheMap> instanceHolderIndexMapPool = new ConcurrentHashMap<String, IndexCacheMap>();

    private Map<String, CacheSet> instanceHolderSetPool = new ConcurrentHashMap<String, CacheSet>();

    private Map<String, CacheObject> instanceHolderObjectPool = new ConcurrentHashMap<String, CacheObject>();

    /**
     * Combined pool holding every registered name once; each add method writes here as well as to
     * its typed pool, so getCacheNames and lookup see caches of all five kinds.
     */
    private Map<String, GroupCacheable> instanceHolderPool = new ConcurrentHashMap<String, GroupCacheable>();
    
    /**
     * All pools start empty; caches appear only through the add methods or the create methods that
     * call them.
     */
    public GroupCacheableFactory(String group) {
        this.group = group;
    }

    /**
     * Puts without any check, replacing an earlier cache of the same name in both pools; the
     * create methods call this only after their own lookup misses.
     */
    public void addCacheMap(String cacheName, CacheMap cacheMap) {
        instanceHolderMapPool.put(cacheName, cacheMap);
        instanceHolderPool.put(cacheName, cacheMap);
    }
    
    public void addAdvancedCacheMap(String cacheName, AdvancedCacheMap cacheMap) {
        instanceHolderAdvancedMapPool.put(cacheName, cacheMap);
        instanceHolderPool.put(cacheName, cacheMap);
    }
    
    public void addIndexCacheMap(String cacheName, IndexCacheMap cacheMap) {
        instanceHolderIndexMapPool.put(cacheName, cacheMap);
        instanceHolderPool.put(cacheName, cacheMap);
    }

    public void addCacheSet(String cacheName, CacheSet cacheSet) {
        instanceHolderSetPool.put(cacheName, cacheSet);
        instanceHolderPool.put(cacheName, cacheSet);
    }

    public void addCacheObject(String cacheName, CacheObject cacheObject) {
        instanceHolderObjectPool.put(cacheName, cacheObject);
        instanceHolderPool.put(cacheName, cacheObject);
    }

    @Override
    public String[] getCacheNames() {
        // Returns a copy sorted in natural String order, for example names user and area come back
        // as area, user; later changes to the pool do not affect the returned array.
        Set<String> cacheNames = instanceHolderPool.keySet();
        String[] result = new String[cacheNames.size()];
        result = cacheNames.toArray(result);
        Arrays.sort(result);
        return result;
    }

    @Override
    public String[] getCacheMapNames() {
        // Unlike getCacheNames this result is not sorted and follows the key set's iteration
        // order; when Strings.isEmpty reports the key set empty, result stays null and a new
        // zero-length array is returned instead.
        String[] result = null;
        Set<String> cacheNames = instanceHolderMapPool.keySet();
        if(!Strings.isEmpty(cacheNames)){
            result = new String[cacheNames.size()];
            int i = 0;
            for (String setStr : cacheNames) {
                result[i++] = setStr;
            }
        }
        return result == null ? new String[0] : result;
    }

    @Override
    public String[] getCacheSetNames() {
        // Same copy as getCacheMapNames but over the set pool; result starts as an empty array, so
        // the null check at the end never changes it.
        String[] result = new String[0];
        Set<String> cacheNames = instanceHolderSetPool.keySet();
        if(!Strings.isEmpty(cacheNames)){
            result = new String[cacheNames.size()];
            int i = 0;
            for (String setStr : cacheNames) {
                result[i++] = setStr;
            }
        }
        return result == null ? new String[0] : result;
    }

    @Override
    public String[] getCacheObjectNames() {
        // Copies the object pool's names the same way, unsorted, giving a zero-length array when
        // no objects are registered.
        String[] result = new String[0];
        Set<String> cacheNames = instanceHolderObjectPool.keySet();
        if(!Strings.isEmpty(cacheNames)){
            result = new String[cacheNames.size()];
            int i = 0;
            for (String setStr : cacheNames) {
                result[i++] = setStr;
            }
        }
        return result == null ? new String[0] : result;
    }

    @Override
    public GroupCacheable lookup(String cacheName) {
        // Searches the combined pool, so it can return a map, set, object, advanced map or index
        // map; null means no cache of any kind has this name.
        return instanceHolderPool.get(cacheName);
    }

    @Override
    public AdvancedCacheMap lookupAdvancedCacheMap(String cacheName) {
        return instanceHolderAdvancedMapPool.get(cacheName);
    }
    
    @Override
    public IndexCacheMap lookupIndexCacheMap(String cacheName) {
        return instanceHolderIndexMapPool.get(cacheName);
    }
    
    @Override
    public CacheMap lookupCacheMap(String cacheName) {
        // Only plain maps are found here; advanced and index maps live in their own pools, so a
        // name created by createAdvancedMap returns null.
        return instanceHolderMapPool.get(cacheName);
    }

    @Override
    public CacheSet lookupCacheSet(String cacheName) {
        return instanceHolderSetPool.get(cacheName);
    }

    @Override
    public CacheObject lookupCacheObject(String cacheName) {
        return instanceHolderObjectPool.get(cacheName);
    }

    @Override
    public boolean isCacheMapExist(String cacheName) {
        // Checks the plain map pool only, so it is false for advanced or index maps of the same
        // name.
        return lookupCacheMap(cacheName) != null;
    }

    @Override
    public boolean isCacheSetExist(String cacheName) {
        return lookupCacheSet(cacheName) != null;
    }

    @Override
    public boolean isCacheObjectExist(String cacheName) {
        return lookupCacheObject(cacheName) != null;
    }

    @Override
    @Deprecated
    public <K extends Serializable, V extends Serializable> CacheMap<K, V> createMap(String cacheName, MapDataLoader<K, V> mapDataLoader) {
        // Delegates with null config and null restart flag, so the main overload picks a default
        // configuration from whether the loader is null and treats the flag as false.
        return createMap(cacheName, null, mapDataLoader, null);
    }

    /**
	 * L2Cache Map
	 */
	@Override
	public <K extends Serializable, V extends Serializable> CacheMap<K, V> createMap(L2CacheMapLoader_Inner<K, V, String> dataLoader,String cacheName) {
		// Passes null config and null restart flag, leaving both defaults to the four-argument
		// overload below.
		return createMap(dataLoader, cacheName, null, null);
    }
    /**
	 * L2Cache Map
	 */
    @Override
	public synchronized <K extends Serializable, V extends Serializable> CacheMap<K, V> createMap(L2CacheMapLoader_Inner<K, V, String> mapDataLoader,
            String cacheName, CacheConfiguration config, Boolean isRestartReload) {
        // Returning before the arguments are normalized means a second call with another loader or
        // config still gets the first instance unchanged. The method is synchronized on the
        // factory, so two threads asking for the same new name get one instance.
        CacheMap<K, V> cacheMap = instanceHolderMapPool.get(cacheName);
        if (cacheMap != null) {
            return cacheMap;
        }
        // A null flag counts as false from here on, and the cache constructors receive a non-null
        // value.
        if (isRestartReload == null) {
            isRestartReload = false;
        }
        // Only logs the mismatch; creation continues with the flag still true and no loader.
        if (isRestartReload && mapDataLoader == null) {
            log.error("if isRestartReload == true, then cache must bind dataload !");
        }
        // Without a loader the default is the UNLINIMITED algorithm with its two other settings
        // null; with a loader the no-argument CacheConfiguration is used.
        if (config == null) {
            if (mapDataLoader == null) {
                config = new CacheConfiguration(CacheConfiguration.CacheAlgorithm.UNLINIMITED, null, null);
            } else {
                config = new CacheConfiguration();
            }
        }
        log.debug("create cache group:" + group + " cacheName:" + cacheName);
        CacheMap<K, V> cacheable;
        // Example: with Redis enabled and cluster mode off, a null loader gives GenericCacheMap
        // while a bound loader gives RedisCacheMap; with Redis disabled it is always
        // GenericCacheMap.
        if(RedisHandler.isRedisEnabled() && (ClusterConfigBean.getInstance().isClusterEnabled() || mapDataLoader != null)){
        	//启用redis时，集群模式或绑定了加载器才使用redis，否则使用genericCache
        	cacheable = new RedisCacheMap<K, V>(group, cacheName, config, mapDataLoader, isRestartReload);
        }else{
        	cacheable = new GenericCacheMap<K, V>(group, cacheName, config, mapDataLoader, isRestartReload);
        }
        // Registration happens only after construction, so a constructor that throws leaves no
        // entry and a later call retries.
        addCacheMap(cacheName, cacheable);
        // Logs the loader's class name, or an empty string when there is no loader.
        log.info("[createMap] group=" + group + ",name=" + cacheName + ",loader=" + (mapDataLoader == null?"":mapDataLoader.getClass().getName()));
        return cacheable;
    }
    
    @Override
    @Deprecated
    public synchronized <K extends Serializable, V extends Serializable> CacheMap<K, V> createMap(String cacheName,
                                                                                    CacheConfiguration config, MapDataLoader<K, V> mapDataLoader, Boolean isRestartReload) {
        // Same steps as the L2 loader overload above, with a MapDataLoader in its place; the early
        // return again ignores the new arguments for an existing name.
        CacheMap<K, V> cacheMap = instanceHolderMapPool.get(cacheName);
        if (cacheMap != null) {
            return cacheMap;
        }
        if (isRestartReload == null) {
            isRestartReload = false;
        }
        if (isRestartReload && mapDataLoader == null) {
            log.error("if isRestartReload == true, then cache must bind dataload !");
        }
        if (config == null) {
            if (mapDataLoader == null) {
                config = new CacheConfiguration(CacheConfiguration.CacheAlgorithm.UNLINIMITED, null, null);
            } else {
                config = new CacheConfiguration();
            }
        }
        log.debug("create cache group:" + group + " cacheName:" + cacheName);
        CacheMap<K, V> cacheable;
        // The same Redis rule applies: Redis must be enabled, and either cluster mode is on or a
        // loader is bound.
        if(RedisHandler.isRedisEnabled() && (ClusterConfigBean.getInstance().isClusterEnabled() || mapDataLoader != null)){
        	//启用redis时，集群模式或绑定了加载器才使用redis，否则使用genericCache
        	cacheable = new RedisCacheMap<K, V>(group, cacheName, config, mapDataLoader, isRestartReload);
        }else{
        	cacheable = new GenericCacheMap<K, V>(group, cacheName, config, mapDataLoader, isRestartReload);
        }
        addCacheMap(cacheName, cacheable);
        log.info("[createMap] group=" + group + ",name=" + cacheName + ",loader=" + (mapDataLoader == null?"":mapDataLoader.getClass().getName()));
        return cacheable;
    }

    @Override
    public <V extends Serializable> CacheSet createSet(String cacheName, CacheConfiguration config, SetDataLoader<V> setDataLoader, Boolean isRestartReload) {
        // Unlike the createMap overloads this method is not synchronized; it follows the same
        // lookup, default, choose, register steps for sets.
        CacheSet<V> cacheSet = instanceHolderSetPool.get(cacheName);
        if (cacheSet != null) {
            return cacheSet;
        }
        if (isRestartReload == null) {
            isRestartReload = false;
        }
        if (isRestartReload && setDataLoader == null) {
            log.error("if isRestartReload == true, then cache must bind dataload !");
        }
        if (config == null) {
            if (setDataLoader == null) {
                config = new CacheConfiguration(CacheConfiguration.CacheAlgorithm.UNLINIMITED, null, null);
            } else {
                config = new CacheConfiguration();
            }
        }
        CacheSet cacheable = null;
        // Chooses RedisCacheSet under the same rule as maps, otherwise GenericCacheSet, with the
        // already normalized config and flag.
        if(RedisHandler.isRedisEnabled() && (ClusterConfigBean.getInstance().isClusterEnabled() || setDataLoader != null)){
        	cacheable = new RedisCacheSet<V>(group, cacheName, config, setDataLoader, isRestartReload);
        }else{
        	cacheable = new GenericCacheSet<V>(group, cacheName, config, setDataLoader, isRestartReload);
        }
        addCacheSet(cacheName, cacheable);
        log.info("[createSet] group=" + group + ",name=" + cacheName + ",loader=" + (setDataLoader == null?"":setDataLoader.getClass().getName()));
        return cacheable;
    }

    @Override
    public <V extends Serializable> CacheObject<V> createObject(String cacheName, CacheConfiguration config, ObjectDataLoader<V> objectDataLoader, Boolean isRestartReload) {
        // Same flow for single cached objects: reuse by name, default the flag and config, pick
        // Redis or generic, register, log.
        CacheObject<V> cacheObject = instanceHolderObjectPool.get(cacheName);
        if (cacheObject != null) {
            return cacheObject;
        }
        if (isRestartReload == null) {
            isRestartReload = false;
        }
        if (isRestartReload && objectDataLoader == null) {
            log.error("if isRestartReload == true, then cache must bind dataload !");
        }
        if (config == null) {
            if (objectDataLoader == null) {
                config = new CacheConfiguration(CacheConfiguration.CacheAlgorithm.UNLINIMITED, null, null);
            } else {
                config = new CacheConfiguration();
            }
        }
        CacheObject cacheable = null;
        // With Redis enabled but cluster mode off, only a bound ObjectDataLoader selects
        // RedisCacheObject.
        if(RedisHandler.isRedisEnabled() && (ClusterConfigBean.getInstance().isClusterEnabled() || objectDataLoader != null)){
        	cacheable = new RedisCacheObject<V>(group, cacheName, config, objectDataLoader, isRestartReload);
        }else{
        	cacheable = new GenericCacheObject<V>(group, cacheName, config, objectDataLoader, isRestartReload);
        }
        addCacheObject(cacheName, cacheable);
        log.info("[createObject] group=" + group + ",name=" + cacheName + ",loader=" + (objectDataLoader == null?"":objectDataLoader.getClass().getName()));
        return cacheable;
    }



    @Override
    public <K extends Serializable, V extends Serializable> CacheMap<K, V> getMap(String cacheName) throws NoSuchCacheException {
        // The lookup result is returned unchecked as CacheMap<K, V>, so a caller's wrong type
        // arguments surface only when values are read.
        CacheMap result = lookupCacheMap(cacheName);

        if (result == null) {
            throw new NoSuchCacheException();
        }
        return result;
    }
    
    @Override
	public <K extends Serializable,V extends Serializable,I extends Serializable> AdvancedCacheMap<K,V,I> createAdvancedMap(String cacheName,L2CacheMapLoader_Inner<K,V,I> dataLoader){
		// Defaults autoRefresh to false and noCheckTime to 0; with autoRefresh false, Redis is
		// chosen whenever it is enabled.
		return createAdvancedMap(cacheName,dataLoader,false,0);
	}

    @Override
    public <K extends Serializable,V extends Serializable,I extends Serializable> AdvancedCacheMap<K,V,I> createAdvancedMap(String cacheName,L2CacheMapLoader_Inner<K,V,I> dataLoader,boolean autoRefresh){
    	return createAdvancedMap(cacheName,dataLoader,autoRefresh,0);
    }
    
    @Override
    public <K extends Serializable,V extends Serializable,I extends Serializable> AdvancedCacheMap<K,V,I> createAdvancedMap(String cacheName, L2CacheMapLoader_Inner<K,V,I> dataLoader,boolean autoRefresh,int noCheckTime){
    	// Passes a null configuration; this factory does not replace it with a default for
    	// advanced maps.
    	return createAdvancedMap(cacheName, dataLoader, autoRefresh, noCheckTime, null);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
    public <K extends Serializable,V extends Serializable,I extends Serializable> AdvancedCacheMap<K,V,I> createAdvancedMap(String cacheName, L2CacheMapLoader_Inner<K,V,I> dataLoader, boolean autoRefresh, int noCheckTime, CacheConfiguration configuration) {
		// Returns the existing advanced map for this name without comparing loader, refresh flag
		// or configuration.
		AdvancedCacheMap result = lookupAdvancedCacheMap(cacheName);

    	if(result != null) {
    		return result;
    	}
    	AdvancedCacheMap cacheable;
    	// Here the loader does not decide; autoRefresh does. Example: Redis enabled, cluster off,
    	// autoRefresh true gives GenericAdvancedCacheMap, and autoRefresh false gives
    	// RedisAdvancedCacheMap.
    	if(RedisHandler.isRedisEnabled() && (ClusterConfigBean.getInstance().isClusterEnabled() || !autoRefresh)){
    		cacheable= new RedisAdvancedCacheMap<K,V,I>(group,cacheName,dataLoader, autoRefresh,noCheckTime,configuration);
    	}else{
    		// The generic variant receives only group, name, loader and autoRefresh; noCheckTime
    		// and configuration reach the Redis variant only.
    		cacheable=new GenericAdvancedCacheMap<K,V,I>(group,cacheName,dataLoader,autoRefresh);
    	}
    	addAdvancedCacheMap(cacheName, cacheable);
    	log.info("[createAdvancedMap] group=" + group + ",name=" + cacheName + ",loader=" + (dataLoader == null?"":dataLoader.getClass().getName()));
    	return cacheable;
	}
    
    @Override
    public <K extends Serializable,V extends Serializable,I extends Serializable> AdvancedCacheMap<K,V,I> getAdvancedMap(String cacheName){
    	// Throws NoSuchCacheException instead of returning null, and only the advanced map pool is
    	// searched.
    	AdvancedCacheMap result = lookupAdvancedCacheMap(cacheName);

        if (result == null) {
            throw new NoSuchCacheException();
        }
        
        return result;
    }


	@Override
	public <K extends Serializable,I extends Serializable> IndexCacheMap<K, I> createIndexMap(String cacheName, L2IndexCacheMapLoader_Inner<K,I> dataLoader) {
    	// Delegates with autoRefresh false and noCheckTime 0, and the next overload adds onlyFlag
    	// false.
    	return createIndexMap(cacheName, dataLoader, false, 0);
	}
	
    @Override
    public <K extends Serializable,I extends Serializable> IndexCacheMap<K, I> createIndexMap(String cacheName,
			L2IndexCacheMapLoader_Inner<K,I> dataLoader, boolean autoRefresh, int noCheckTime) {
    	return createIndexMap(cacheName, dataLoader, autoRefresh, noCheckTime, false);
    }

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public <K extends Serializable,I extends Serializable> IndexCacheMap<K, I> createIndexMap(String cacheName,
			L2IndexCacheMapLoader_Inner<K,I> dataLoader, boolean autoRefresh, int noCheckTime, boolean onlyFlag) {

    	// Returns the registered index map for the name, ignoring the new loader and flags; like
    	// createAdvancedMap, this path is not synchronized.
    	IndexCacheMap<K, I> result = instanceHolderIndexMapPool.get(cacheName);
    	
    	if(result != null) {
    		return result;
    	}
    		
    	IndexCacheMap cacheable;
    	// The same rule as advanced maps: Redis is used when enabled and either cluster mode is on
    	// or autoRefresh is false.
    	if(RedisHandler.isRedisEnabled() && (ClusterConfigBean.getInstance().isClusterEnabled() || !autoRefresh)){
    		// Picks the RedisIndexCacheMap constructor by loader subtype. For Long and Integer
    		// loaders the casts end at L2IndexCacheMapLoader_Inner<K, I>, the type the last branch
    		// passes. The String branch passes L2IndexCacheMapLoader_String<K>, and the compiler
    		// binds the constructor from that static type.
    		if(dataLoader instanceof L2IndexCacheMapLoader_Long) {
    			cacheable = new RedisIndexCacheMap<K, I>(group,cacheName,(L2IndexCacheMapLoader_Inner<K, I>)(L2IndexCacheMapLoader_Inner<K, Long>)(L2IndexCacheMapLoader_Long<K>)dataLoader,autoRefresh,onlyFlag, noCheckTime);
    		} else if(dataLoader instanceof L2IndexCacheMapLoader_Integer) {
    			cacheable = new RedisIndexCacheMap<K, I>(group,cacheName,(L2IndexCacheMapLoader_Inner<K, I>)(L2IndexCacheMapLoader_Inner<K, Integer>)(L2IndexCacheMapLoader_Integer<K>)dataLoader,autoRefresh,onlyFlag, noCheckTime);
    		} else if(dataLoader instanceof L2IndexCacheMapLoader_String) {
    			cacheable = new RedisIndexCacheMap<K, I>(group,cacheName,(L2IndexCacheMapLoader_String<K>)dataLoader,autoRefresh,onlyFlag, noCheckTime);
    		} else {
    			cacheable = new RedisIndexCacheMap<K, I>(group,cacheName,dataLoader,autoRefresh,onlyFlag, noCheckTime);
    		}
    	} else {
    		// The generic index map gets neither noCheckTime nor onlyFlag.
    		cacheable = new GenericIndexCacheMap<K, I>(group, cacheName, dataLoader, autoRefresh);
    	}
    	
    	addIndexCacheMap(cacheName, cacheable);
    	log.info("[createIndexMap] group=" + group + ",name=" + cacheName + ",loader=" + (dataLoader == null?"":dataLoader.getClass().getName()));
    	return cacheable;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <K extends Serializable,I extends Serializable> IndexCacheMap<K, I> getIndexMap(String cacheName) {
    	// Searches the index pool only and throws NoSuchCacheException when the name is absent.
    	IndexCacheMap result = lookupIndexCacheMap(cacheName);

        if (result == null) {
            throw new NoSuchCacheException();
        }
        return result;
	}

    @SuppressWarnings("unchecked")
    @Override
    public <E extends Serializable> CacheSet<E> getSet(String cacheName) {
        // Unchecked cast of the stored raw CacheSet to the caller's element type.
        CacheSet result = lookupCacheSet(cacheName);

        if (result == null) {
            throw new NoSuchCacheException();
        }
        return result;
    }

    @SuppressWarnings("unchecked")
	@Override
    public <E extends Serializable> CacheObject<E> getObject(String cacheName) {
        // Throws NoSuchCacheException for a missing name; the element type is not checked here.
        CacheObject result = lookupCacheObject(cacheName);

        if (result == null) {
            throw new NoSuchCacheException();
        }
        return result;
    }

    @Override
	public <K extends Serializable,V extends Serializable> CacheMap<K,V> createMap(String cacheName) {
		// Binds a loader that never finds data: load returns null and loadBatch an empty map.
		// Because a loader is bound, the default config is the no-argument one, and Redis is used
		// whenever enabled, even with cluster mode off.
		return this.createMap(cacheName, null,new MapDataLoader<K,V>() {
			@Override
			public V load(K key) {
				return null;
			}

			@Override
			public Map<K, V> loadBatch(Collection<K> keys) {
				return Collections.emptyMap();
			}

			@Override
			public int getL2CacheSize() {
				// Reported to the cache as its L2 size; this factory itself does not read the
				// value.
				return 1000;
			}
        },null);
	}

	@Override
    public <V extends Serializable> CacheSet<V> createSet(String cacheName) {
        // No loader, so the config defaults to UNLINIMITED and Redis is chosen only when both
        // Redis and cluster mode are on.
        return this.createSet(cacheName, null,null,null);
    }

    @Override
    public <V extends Serializable> CacheSet<V> createSet(String cacheName, SetDataLoader<V> setDataLoader) {
        // Config and restart flag default inside createSet; passing a loader makes Redis eligible
        // outside cluster mode.
        return this.createSet(cacheName, null, setDataLoader, null);
    }

    @Override
    public <V extends Serializable> CacheObject<V> createObject(String cacheName) {
        // Same defaults as createSet(cacheName): unlimited config, flag false, generic unless
        // Redis and cluster mode are both on.
        return this.createObject(cacheName, null,null,null);
    }

    @Override
    public <V extends Serializable> CacheObject<V> createObject(String cacheName, ObjectDataLoader<V> objectDataLoader) {
        return this.createObject(cacheName, null, objectDataLoader, null);
    }
    
    @Override
    public void clearCache() {
        // Only drops the factory's references; no method is called on the caches, and later create
        // calls build new instances.
        instanceHolderMapPool.clear();
        instanceHolderSetPool.clear();
        instanceHolderObjectPool.clear();
        
        instanceHolderIndexMapPool.clear();
        instanceHolderAdvancedMapPool.clear();
        instanceHolderPool.clear();
    }

    @Override
    public boolean isLocalExistCacheName(String cacheName, String type) {
        // The type is compared case-sensitively with MAP, SET and OBJECT; any other value,
        // including null, returns false, and advanced or index maps are never reported.
        if("MAP".equals(type)){
            return instanceHolderMapPool.keySet().contains(cacheName);
        }else if("SET".equals(type)){
            return instanceHolderSetPool.keySet().contains(cacheName);
        }else if("OBJECT".equals(type)){
            return instanceHolderObjectPool.keySet().contains(cacheName);
        }
        return false;
    }
}
