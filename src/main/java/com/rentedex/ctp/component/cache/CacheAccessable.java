/*
 * Declares access to one cache group. It covers listing cache names by kind, looking caches up by
 * name, existence checks, clearing, and creating or fetching the cache types: plain maps, advanced
 * and index maps built on L2 loaders, cache objects and sets. It extends Serializable, so
 * implementations must be serializable. AdvancedCacheMapReloader gets an instance per group from
 * CacheFactory.getInstance and calls getAdvancedMap with only the part of the name after the
 * colon.
 */
package com.rentedex.ctp.component.cache;

import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader_Inner;
import com.rentedex.ctp.component.cache.redis.L2IndexCacheMapLoader_Inner;

import java.io.Serializable;

/**
 * 缓存访问接口
 * 
 */
public interface CacheAccessable extends Serializable {



	/**
	 * 返回所有缓存名
	 * 
	 * @return
	 */
	public String[] getCacheNames();

	/**
	 * Names of one cache kind each, alongside the all-kinds getCacheNames above.
	 */
	public String[] getCacheMapNames();

	public String[] getCacheSetNames();

	public String[] getCacheObjectNames();

	/**
	 * 根据名字获取缓存对象
	 * 
	 * @param cacheName
	 * @return
	 */
	public GroupCacheable lookup(String cacheName);
	/**
	 * These lookups return raw types, so any generic parameters the caller assumes go unchecked.
	 */
	public AdvancedCacheMap lookupAdvancedCacheMap(String cacheName);
	public IndexCacheMap lookupIndexCacheMap(String cacheName);
	public CacheMap lookupCacheMap(String cacheName);
	public CacheSet lookupCacheSet(String cacheName);
	public CacheObject lookupCacheObject(String cacheName);

	
	
	//判断这个名字的缓存是否存在，存在返回true，不存在返回false
	public boolean isCacheMapExist(String cacheName);
	
	public boolean isCacheSetExist(String cacheName);
	
	public boolean isCacheObjectExist(String cacheName);
	
	/**
	 * 创建一个通用的，没有二级缓存支持的MAP
	 * @param cacheName
	 * @return
	 */
	public <K extends Serializable, V extends Serializable> CacheMap<K, V> createMap(String cacheName);
	
	/**
	 * 创建高级Map，需要基于Redis
	 * @param cacheName
	 * @param cacheMapLoader
	 * @return
	 */
	public <K extends Serializable, V extends Serializable, I extends Serializable> AdvancedCacheMap<K, V, I> createAdvancedMap(String cacheName, L2CacheMapLoader_Inner cacheMapLoader);

	/**
	 * Each overload adds a parameter to the form before it, first up2Db and then l1CacheMaxSize.
	 */
	public <K extends Serializable, V extends Serializable, I extends Serializable> AdvancedCacheMap<K, V, I> createAdvancedMap(String cacheName, L2CacheMapLoader_Inner cacheMapLoader, boolean up2Db);

	public <K extends Serializable, V extends Serializable, I extends Serializable> AdvancedCacheMap<K, V, I> createAdvancedMap(String cacheName, L2CacheMapLoader_Inner cacheMapLoader, boolean up2Db, int l1CacheMaxSize);

	/**
	 * 获取高级MAP
	 * @param cacheName
	 * @return
	 */
	public <K extends Serializable, V extends Serializable, I extends Serializable> AdvancedCacheMap<K, V, I> getAdvancedMap(String cacheName);

	/**
	 * 创建索引Map
	 * @param cacheName
	 * @param cacheMapLoader
	 * @return
	 */
	public <K extends Serializable, I extends Serializable> IndexCacheMap<K, I> createIndexMap(String cacheName, L2IndexCacheMapLoader_Inner cacheMapLoader);

	public <K extends Serializable, I extends Serializable> IndexCacheMap<K, I> createIndexMap(String cacheName, L2IndexCacheMapLoader_Inner cacheMapLoader, boolean up2Db, int l1CacheMaxSize);

	/**
	 * Adds saveIndex2Map to the longest createIndexMap form.
	 */
	public <K extends Serializable, I extends Serializable> IndexCacheMap<K, I> createIndexMap(String cacheName, L2IndexCacheMapLoader_Inner cacheMapLoader, boolean up2Db, int l1CacheMaxSize, boolean saveIndex2Map);

	/**
	 * 获取一个索引Map
	 * @param cacheName
	 * @return
	 */
	public <K extends Serializable, I extends Serializable> IndexCacheMap<K, I> getIndexMap(String cacheName);
	
	/**
	 * 创建一个二级缓存map
	 * 
	 * @param cacheName cacheName的直接名字，无需加前准会分组
	 * @param cacheMapLoader
	 * @return
	 */
	public <K extends Serializable, V extends Serializable> CacheMap<K, V> createMap(String cacheName, MapDataLoader cacheMapLoader);

	/**
	 * 创建一个二级缓存map
	 * 
	 * @param cacheName
	 * @param cacheConfiguration
	 * @param cacheMapLoader
	 * @return
	 */
	public <K extends Serializable, V extends Serializable> CacheMap<K, V> createMap(String cacheName, CacheConfiguration cacheConfiguration, MapDataLoader cacheMapLoader,
			Boolean isRestartReload);

	/**
	 * 创建一个二级缓存对象
	 * 
	 * @param cacheName
	 * @return
	 */
	public <V extends Serializable> CacheObject<V> createObject(String cacheName);

	/**
	 * 创建一个二级缓存对象
	 * 
	 * @param cacheName
	 * @return
	 */
	public <V extends Serializable> CacheObject<V> createObject(String cacheName, ObjectDataLoader dataLoader);

	/**
	 * 创建一个二级缓存对象
	 * 
	 * @param cacheName
	 * @return
	 */
	public <V extends Serializable> CacheObject<V> createObject(String cacheName, CacheConfiguration cacheConfiguration, ObjectDataLoader dataLoader,
			Boolean isRestartReload);

	
	/**
	 * In the get methods the type parameters appear only in the return type, so the caller's
	 * assignment picks them with no runtime check. AdvancedCacheMapReloader, for instance,
	 * receives getAdvancedMap into a map typed Serializable throughout.
	 */
	public <K extends Serializable, V extends Serializable> CacheMap<K, V> getMap(String cacheName);

	public <V extends Serializable> CacheSet getSet(String cacheName);

	public <E extends Serializable> CacheObject<E> getObject(String cacheName);
	
	/**
	 * The only createSet form that is not deprecated, taking just the name.
	 */
	public <V extends Serializable> CacheSet<V> createSet(String cacheName);

	/**
	 * @param cacheName
	 * @param dataLoader
	 * @return
	 */
	@Deprecated
	public <V extends Serializable> CacheSet<V> createSet(String cacheName , SetDataLoader dataLoader);
	
	
	/**
	 * @param cacheName
	 * @param cacheConfiguration
	 * @param dataLoader
	 * @param isRestartReload 是否启动时触发加载 已经无效
	 * @return
	 */
	public <V extends Serializable> CacheSet<V> createSet(String cacheName, CacheConfiguration cacheConfiguration ,SetDataLoader dataLoader,Boolean isRestartReload);

	/**
	 * Unlike the per-cache clear and invalidate methods elsewhere, this acts on the accessor as a
	 * whole.
	 */
	public void clearCache();

	/**
	 * The meaning of optType is left to the implementation.
	 */
	public boolean isLocalExistCacheName(String cacheName, String optType);
}
