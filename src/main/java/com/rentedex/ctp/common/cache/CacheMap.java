package com.rentedex.ctp.common.cache;

import com.rentedex.ctp.common.cache.cluster.CacheNotification;
import com.rentedex.ctp.common.cache.loader.DataLoader;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * 缓存接口。
 *
 * @param <K>
 *            Key
 * @param <V>
 *            Value
 */
public interface CacheMap<K extends Serializable, V extends Serializable> extends GroupCacheable {
	/**
	 * 放入对象。
	 * 
	 * @param key
	 * @param value
	 */
	public void put(K key, V value);

	/**
	 * 如果原来的Set中有不在newMap中的存在，将被保留。
	 * 
	 * @param newMap
	 */
	public void putAll(Map<? extends K, ? extends V> newMap);

	/**
	 * 用newMap中的所有entry，完全替换原Map。
	 * 
	 * @param newMap
	 */
	public void replaceAll(Map<? extends K, ? extends V> newMap);

	/**
	 * 用于不用通过CacheMap.put方式更新了内容时，通知CacheMap更新中。
	 * 
	 * @param key
	 */
	public void notifyUpdate(K key);

	/**
	 * 用于不用通过CacheMap.putAll方式更新了内容时，通知CacheMap更新中。
	 * 
	 * @param keys
	 */
	public void notifyUpdate(K[] keys);

	/**
	 * 用于不用通过CacheMap.put方式更新了内容时，通知CacheMap更新中。
	 * 
	 * @param keys
	 */
	public void notifyUpdate(Collection<K> keys);

	/**
	 * 用于更新CacheMap内容时，通知CacheMap更新中。
	 * 
	 * @param key
	 */
	public void notifyUpdate(K key, Serializable updateKey, CacheNotification.Action action, Serializable content);

	/**
	 * 获得缓存对象，不存在返回null。
	 * 
	 * @param key
	 * @return
	 */
	public V get(K key);

	/**
	 * 删除缓存对象，返回被删除的对象。 缓存不保证有这个Key的对象，你可能需要先用get(key)确认一下。
	 * 
	 * @param key
	 * @return
	 */
	public V remove(K key);

	/**
	 * 多删除缓存对象，返回值表明本次删除，缓存内容是否发生变化。
	 * 
	 * @param keys
	 * @return
	 */
	public boolean removeAll(Collection<K> keys);

	/**
	 * 检查是否存在某个key，key参与hash计算，需要重写equals方法哦。
	 * 
	 * @param key
	 * @return
	 */
	public boolean contains(K key);

	/**
	 * 返回Map类型的数据。
	 * 
	 * @return
	 */
	public Map<K, V> toMap();

	/**
	 * key的集合。
	 * 
	 * @return
	 */
	public Set<K> keySet();


	/**
	 * values的集合。
	 * 
	 * @return
	 */
	public Collection<V> values();
	
	/**
	 * 设置加载数据的对象实现，通过reload()来调用。
	 * 
	 * @param loader
	 *            CacheLoader的实现。
	 */
	public void setDataLoader(DataLoader<K> loader);

	/**
	 * 返回设置的加载数据的对象实现。
	 * 
	 * @return
	 */
	public DataLoader<K> getDataLoader();
	
	/**
	 * 缓存对象的加载和update通知。
	 */
	public void reload();

	/**
	 * 加载一部分Key对应的数据。
	 * 
	 * @param firstKey
	 */
	public void reload(K firstKey);

	/**
	 * 添加索引。
	 * 
	 * @param index
	 */
	public void index(MapIndex<V> index); 
	
	/**
	 * 根据属性值返回集合。
	 * @param propertyName
	 * @param Object
	 * @return
	 */
	public Collection<V> values(String propertyName, Object Object);
}
