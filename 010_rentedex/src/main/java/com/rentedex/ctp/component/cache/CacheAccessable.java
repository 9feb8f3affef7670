/*
 * Contract for a registry of named caches in five kinds: map, advanced map, index map, set and
 * object. Implementations list cache names per kind, look caches up or test that they exist by
 * name, create them with optional loaders, configurations and refresh settings, and clear the
 * local copies. The create methods build a cache, while the get methods fetch one created earlier
 * under that name. A few overloads are default methods that only throw
 * UnsupportedOperationException, so an implementation supports them only by overriding them.
 */
package com.rentedex.ctp.component.cache;

import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader_Inner;
import com.rentedex.ctp.component.cache.redis.L2IndexCacheMapLoader_Inner;

import java.io.Serializable;

/**
 * 分布式缓存代理接口
 */
public interface CacheAccessable extends Serializable {
    /**
     * 获得所有缓存名称列表.
     */
    String[] getCacheNames();

    /**
     * 获得所有Map缓存名称列表.
     */
    String[] getCacheMapNames();

    /**
     * 获得所有Set缓存名称列表.
     */
    String[] getCacheSetNames();

    /**
     * 获得所有Object缓存名称列表.
     */
    String[] getCacheObjectNames();

    /**
     * cluster获得到某个缓存
     * 
     * @param name
     * @return
     */
    GroupCacheable lookup(String name);

    /**
     * The typed lookups by name return raw types, so callers either cast or work with unchecked
     * keys and values.
     */
    AdvancedCacheMap lookupAdvancedCacheMap(String name);

    IndexCacheMap lookupIndexCacheMap(String name);
  
    CacheMap lookupCacheMap(String name);
  
    CacheSet lookupCacheSet(String name);
  
    CacheObject lookupCacheObject(String name);


    /**
     * There is one existence check for each of map, set and object; advanced and index maps have
     * no such check in this interface.
     */
    boolean isCacheMapExist(String name);
  
    boolean isCacheSetExist(String name);
  
    boolean isCacheObjectExist(String name);
  
    /**
     * <B>创建Map缓存</B><br>
     * 集群名称:默认集群(自动根据本地配置来获得)
     * 过期算法:默认过期算法
     * 
     * @param <K>
     * @param <V>
     * @param name
     * @return
     */
    <K extends Serializable, V extends Serializable> CacheMap<K, V> createMap(String name);

    /** 高级缓存类型，使用此类型，会保存缓存的刷新记录信息并且支持获取指定更新号码之后的数据 **/
    <K extends Serializable, V extends Serializable,I extends Serializable> AdvancedCacheMap<K, V, I> createAdvancedMap(String name, L2CacheMapLoader_Inner<K, V, I> dataLoader);

    <K extends Serializable, V extends Serializable,I extends Serializable> AdvancedCacheMap<K, V, I> createAdvancedMap(String name, L2CacheMapLoader_Inner<K, V, I> dataLoader,
            boolean isSyncAutoRefresh);

    <K extends Serializable, V extends Serializable,I extends Serializable> AdvancedCacheMap<K, V, I> createAdvancedMap(String name, L2CacheMapLoader_Inner<K, V, I> dataLoader,
            boolean isSyncAutoRefresh, int refreshMinute);

    /**
     * The five-argument form, which adds a CacheConfiguration, has only this throwing default, so
     * callers get UnsupportedOperationException unless the implementation overrides it.
     */
    default <K extends Serializable, V extends Serializable, I extends Serializable> AdvancedCacheMap<K, V, I> createAdvancedMap(String cacheName, L2CacheMapLoader_Inner<K, V, I> dataLoader,
                                                                                                                                 boolean autoRefresh, int noCheckTime, CacheConfiguration configuration){
        throw new UnsupportedOperationException("Current cache do not support this method.");
    }

    /**
     * 获取已否在 create过的高级缓存
     * @param name
     * @param <K>
     * @param <V>
     * @param <I>
     * @return
     */
    <K extends Serializable, V extends Serializable,I extends Serializable> AdvancedCacheMap<K, V, I> getAdvancedMap(String name);

    /**
     * 索引缓存，会保存缓存的刷新记录信息并且支持获取指定更新号码之后的数据
     * @param name
     * @param dataLoader
     * @param <K>
     * @param <I>
     * @return
     */
    <K extends Serializable,I extends Serializable> IndexCacheMap<K, I> createIndexMap(String name,L2IndexCacheMapLoader_Inner<K,I> dataLoader);

    /** 定时刷新的 索引缓存 **/
    <K extends Serializable,I extends Serializable> IndexCacheMap<K, I> createIndexMap(String name,L2IndexCacheMapLoader_Inner<K,I> dataLoader,
            boolean isSyncAutoRefresh,int refreshMinute);

    <K extends Serializable,I extends Serializable> IndexCacheMap<K, I> createIndexMap(String name,L2IndexCacheMapLoader_Inner<K,I> dataLoader,
            boolean isSyncAutoRefresh,int refreshMinute,boolean isRestartReload);

    /**
     * 获取在create 过的索引缓存
     * @param name
     * @param <K>
     * @param <I>
     * @return
     */
    <K extends Serializable,I extends Serializable> IndexCacheMap<K, I> getIndexMap(String name);


    /**
     * Older way to create a map with a MapDataLoader. The functional overload below takes an
     * L2CacheMapLoader_Inner whose third type is fixed to String, the same loader type that
     * AbstractCacheMap adapts into a MapDataLoader.
     */
    @Deprecated
    <K extends Serializable, V extends Serializable> CacheMap<K, V> createMap(String name,MapDataLoader<K, V> dataLoader);

    /**
     * map 的重载方法,函数式编程
     * 
     * @param dataLoader
     * @param cacheName
     * @return
     */
    default <K extends Serializable, V extends Serializable> CacheMap<K, V> createMap(L2CacheMapLoader_Inner<K, V,String>  dataLoader, String cacheName) {
        // Reached only when an implementation does not override this overload.
        throw new UnsupportedOperationException("create map use default implementation is not unsupported!");
    }
    
    /**
     * <B>创建Map缓存</B><br>
     * 集群名称:默认集群(自动根据本地配置来获得)
     * 过期算法:自定义过期算法
     * 
     * @param <K>
     * @param <V>
     * @param name
     */
    @Deprecated
    <K extends Serializable, V extends Serializable> CacheMap<K, V> createMap(String name,CacheConfiguration cacheConfiguration,MapDataLoader<K, V> dataLoader,Boolean isRestartReload);

    /**
     * Counterpart of the deprecated four-argument createMap, taking the L2 loader instead; it also
     * throws unless overridden.
     */
    default <K extends Serializable, V extends Serializable> CacheMap<K, V> createMap(L2CacheMapLoader_Inner<K, V,String> dataLoader,String cacheName,CacheConfiguration config,Boolean isRestartReload){
        throw new UnsupportedOperationException("create map use default implementation is not unsupported!");
    }
    
    <V extends Serializable> CacheObject<V> createObject(String name);
    
    <V extends Serializable> CacheObject<V> createObject(String name,ObjectDataLoader<V> dataLoader);
    
    /**
     * 自定义过期的缓存
     * @param name
     * @param cacheConfiguration
     * @param isRestartReload
     * @param <V>
     * @return
     */
    <V extends Serializable> CacheObject<V> createObject(String name,CacheConfiguration cacheConfiguration,ObjectDataLoader<V> dataLoader,Boolean isRestartReload);
    /**
     * <B>获得Map缓存</B>
     * 
     * @param <K>
     * @param <V>
     * @param name
     * @return
     */
    <K extends Serializable, V extends Serializable> CacheMap<K, V> getMap(String name);
    
    <V extends Serializable> CacheSet getSet(String name);
    
    <E extends Serializable> CacheObject<E> getObject(String name);
    
    <V extends Serializable> CacheSet<V> createSet(String name);
    
    /**
     * Deprecated in favour of the four-argument form below, which also takes a configuration and
     * isRestartReload.
     */
    @Deprecated
    <V extends Serializable> CacheSet<V> createSet(String name,SetDataLoader<V> dataLoader);

    <V extends Serializable> CacheSet<V> createSet(String name,CacheConfiguration cacheConfiguration ,SetDataLoader<V> dataLoader,Boolean isRestartReload);

    /**
     * 清除本地缓存
     */
    void clearCache();

    /**
     * 判断本地是否已经创建了该缓存（1， 若创建了该缓存但无数据也是true； 2, 若未创建直接返回false；）
     * @param groupName
     * @param cacheName
     * @return
     */
    boolean isLocalExistCacheName(String groupName, String cacheName);
}
