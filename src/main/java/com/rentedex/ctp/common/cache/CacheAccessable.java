package com.rentedex.ctp.common.cache;

import java.io.Serializable;

/**
 * 提供对缓存信息的某些操作<br/>
 * 所有操作都看作为:lookup、create、get这样的方法进行操作<br/>
 * 
 *
 */
public interface CacheAccessable {
	/**
	 * 获取缓存，如果不存在则抛出NoSuchCacheException<br/>
	 * lookup的cacheName会以当前应用所属的组为根路经<br>
	 * @param cacheName
	 * @return
	 */
	public <K extends Serializable,V extends Serializable> CacheMap<K,V> getMap(String cacheName);
	
	/**
	 * @param cacheName
	 * @return
	 */
	public <E extends Serializable> CacheSet<E> getSet(String cacheName);

	/**
	 * 获取缓存，如果不存在则抛出NoSuchCacheException<br/>
	 * lookup的cacheName会以当前应用所属的组为根路经<br>
	 * @param cacheName
	 * @return
	 */
	public GroupCacheable lookup(String cacheName);
	/**
	 * 判断cacheName对应的缓存是否存在
	 * 注意：当前应用所属的所有组跟路径都加入。
	 * @param cacheName
	 * @return
	 */
	public boolean isExist(String cacheName);
	
	/**
	 * 创建一个普通的缓存， 超期时间无效，容量限制无效，请使用HashCacheMap.
	 * lookup的cacheName会以当前应用所属的组为根路经<br>
	 * @param cacheName
	 * @return
	 */
	@SuppressWarnings("unused")
	public <K extends Serializable,V extends Serializable> CacheMap<K,V> createMap(String cacheName);	
	
	/**
	 * 最普通的缓存
	 * 超期时间无效，容量限制无效，因为内部使用HashMap实现，请使用以下类<br/>
	 * HashCacheMap,LRUCacheMap,LFUCacheMap<br/>
	 * 也可不管超期时间和容量限制(两个都是0或负数)直接使用本方法.<br/>
	 * lookup的cacheName会以当前应用所属的组为根路经<br>
	 * @param cacheName
	 * @param config
	 * @return
	 */
	public <K extends Serializable,V extends Serializable> CacheMap<K,V> createMap(String cacheName, CacheConfiguration config);
	
	/**
	 * Like createMap, but entries are kept in insertion order.
	 */
	@SuppressWarnings("unused")
	public <K extends Serializable,V extends Serializable> CacheMap<K,V> createLinkedMap(String cacheName);
	
	/**
	 * Bounded map that evicts least recently used entries; the shown factory fixes the capacity at
	 * 50000.
	 */
	@SuppressWarnings("unused")
	public <K extends Serializable,V extends Serializable> CacheMap<K,V> createLRUMap(String cacheName);
	
	/**
	 * 创建一个线程安全的Set
	 * @param cacheName
	 * @return
	 */
	public <E extends Serializable> CacheSet<E> createSet(String cacheName);
	
	/**
	 * 获取缓存Object类型，如果不存在则抛出NoSuchCacheException<br/>
	 * lookup的cacheName会以当前应用所属的组为根路经<br>
	 * @param cacheName
	 * @return
	 */
	public <E extends Serializable> CacheObject<E> getObject(String cacheName);

	/**
	 * 创建一个CacheObject<br/>
	 * lookup的cacheName会以当前应用所属的组为根路经<br>
	 * @param cacheName
	 * @return
	 */
	public <E extends Serializable> CacheObject<E>  createObject(String cacheName);
	
	/**
	 * 创建一个TimeRing<br/>
	 * lookup的cacheName会以当前应用所属的组为根路经<br>
	 * @param cacheName
	 * @return
	 */
	public <E extends Serializable> TimeRing<E> createTimeRing(String cacheName);
	
	/**
	 * Returns the names of the caches available through this accessor.
	 */
	public String[] getCacheNames();
}
