/*
 * Contract for a named key-value cache of serializable entries: bulk put, replace and remove,
 * change notification by key, map, key and value views, a settable DataLoader, and reload of all
 * entries or one key.
 */
package com.rentedex.ctp.common.cache;

import com.rentedex.ctp.common.cache.loader.DataLoader;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface CacheMap <K extends Serializable,V extends Serializable> extends GroupCacheable {

	void put(K key, V value);

	void putAll(Map<? extends K, ? extends V> map);

	void replaceAll(Map<? extends K, ? extends V> map);
	
	void notifyUpdate(K key);
	void notifyUpdate(K[] keys);
	void notifyUpdate(Collection<K> keys);
	
	V get(K key);

	V remove(K key);

	boolean removeAll(Collection<K> keys);

	boolean contains(K key);

	Map<K, V> toMap();

	Set<K> keySet();

	Collection<V> values();
	
	void setDataLoader(DataLoader<K> loader);
	
	DataLoader<K> getDataLoader();
	
	void reload();
	
	void reload(K key);
}
