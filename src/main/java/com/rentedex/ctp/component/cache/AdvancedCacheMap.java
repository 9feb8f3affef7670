package com.rentedex.ctp.component.cache;

import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader_Inner;
import com.rentedex.ctp.component.cache.redis.LazyGet;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface AdvancedCacheMap<K extends Serializable, V extends Serializable, I extends Serializable> extends NoCheckCacheMap {

	/**
	 * 获取值的懒加载
	 * @param key
	 * @return
	 */
	LazyGet<V> lazyGet(K key);

	/**
	 * 获取索引实体
	 * @param key
	 * @return
	 */
	I getIndexEntity(K key);

	/**
	 * 获取索引
	 * @param keys
	 * @return
	 */
	Map<K, I> getIndexBatch(K... keys);

	Map<K, I> getIndexMap();

	/**
	 * 放入值
	 * @param key
	 */
	void put(K key, V value);

	/**
	 * 批量放入值
	 * @param keyValues
	 */
	void putAll(Map<K, V> keyValues);

	/**
	 * 更新索引
	 * @param key
	 */
	void updateKey(K key);

	/**
	 * 获取值
	 * @param key
	 * @return
	 */
	V get(K key);

	/**
	 * 获取值
	 * @param key
	 * @param toDB
	 * @return
	 */
	V get(K key,boolean toDB);

	/**
	 * 批量获取
	 * @param keys
	 * @return
	 */
	Map<K, V> getBatch(K... keys);

	/**
	 * 批量获取
	 * @param keys
	 * @return
	 */
	Map<K, V> doGetBatch(K... keys);

	void remove(K key);

	void removeAll(Collection<K> keys);

	void clear();

	boolean contains(K key);

	Map<K, Boolean> containsKeys(K... keys);

	Set<K> keySet();

	/**
	 * 开启当前Map本地操作模式，此模式下，所有操作方法都只对Local的数据进行操作
	 */
	void startLocalMode();

	/**
	 * 结束当前Map本地操作模式
	 */
	void endLocalMode();

	/**
	 * Local-only operations. They act on local data just as every method does in local mode.
	 */
	void putToLocal(K key, V value);

	V getFromLocal(K key);

	Map<K, V> getBatchFromLocal(K... keys);

	Map<K, V> getAllFromLocal();

	/**
	 * Returns the keys the map regards as invalid.
	 */
	K[] checkInValidKeys();

	/**
	 * put key,value，不考虑新的并发问题
	 * @param key
	 * @param value
	 */
	void putNoWait(K key, V value);

	/**
	 * update key，value，不考虑新的并发问题
	 * @param key
	 * @param value
	 */
	void updateValue(K key, V value);

	AdvancedCacheMap setAutoNoCheckRange(NoCheckRange range);

	boolean isAutoRefresh() ;

	L2CacheMapLoader_Inner getCacheMapLoader();

	/**
	 * hasInitedData reports whether finishInitData has marked the initial load as done.
	 */
	boolean hasInitedData();

	void finishInitData();

}
