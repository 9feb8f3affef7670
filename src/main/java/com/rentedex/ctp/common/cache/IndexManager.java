/*
 * Adds secondary indexes to a cache map: each registered MapIndex extracts a value from an entry,
 * and per index name a table maps that value to the set of keys whose entries gave it. createIndex
 * and removeIndex update every table for one entry, clearIndex empties them all, and values
 * returns the entries still in the cache for one index value.
 */
package com.rentedex.ctp.common.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 索引管理基类
 *
 */
abstract class IndexManager<K extends Serializable, V extends Serializable> extends AbstractGroupCache implements CacheMap<K, V> {

	public IndexManager(String group, String name, CacheConfiguration config) {
		super(group, name, config);
	}

	private Map<String, MapIndex<V>> indexes = new ConcurrentHashMap<String, MapIndex<V>>();
	
	private Map<String, Map<Object, Collection<K>>> index = new ConcurrentHashMap<String, Map<Object, Collection<K>>>();

	@Override
	public void index(MapIndex<V> idx) {
		// Re-registering a name replaces the MapIndex but keeps its key table; entries already
		// cached are not indexed here.
		indexes.put(idx.getName(), idx);
		synchronized(index) {
			if(!index.containsKey(idx.getName())) {
				index.put(idx.getName(), new ConcurrentHashMap<Object, Collection<K>>());
			}
		}
	}

	private static final String NULL_KEY = "null_key_ctp_null_@#￥%key";
	/**
	 * Null index values become a fixed sentinel, since ConcurrentHashMap rejects null keys.
	 */
	public static Object indexKey(Object v) {
	    Object key = v;
        if(v == null) key = NULL_KEY;
        return key;
	}
	
	protected void createIndex(K key, V value) {
		for(MapIndex<V> idx : indexes.values()) {
			Map<Object, Collection<K>> map = index.get(idx.getName());
			Object indexKey = indexKey(idx.getValue(value));

			Collection<K> list = map.get(indexKey);
			if(list == null) {
			    list = Collections.newSetFromMap(new ConcurrentHashMap<K, Boolean>());
				map.put(indexKey, list);
			}
			list.add(key);
		}
	}

	/**
	 * Needs the value that was indexed, as the bucket is found from it.
	 */
	protected void removeIndex(K key, V result) {
		for(MapIndex<V> idx : indexes.values()) {
			Map<Object, Collection<K>> map = index.get(idx.getName());
			Object indexKey = indexKey(idx.getValue(result));

			Collection<K> list = map.get(indexKey);
			if(list != null) {
				list.remove(key);
			}
		}
	}

	protected void clearIndex() {
		for(Map<Object, Collection<K>> idx : index.values()) {
			idx.clear();
		}
	}

	@Override
	public Collection<V> values(String indexName, Object o) {
		MapIndex<V> idx = indexes.get(indexName);
		if(idx == null) return Collections.emptyList();

		Collection<V> result = new ArrayList<V>();
		Map<Object, Collection<K>> map = index.get(idx.getName());
		Collection<K> collection = map.get(indexKey(o));
		if(collection != null) {
			for(K k : collection) {
				// Keys whose entries have left the cache are skipped.
				if(contains(k)) { result.add(get(k)); }
			}
		}
		return result;
	}

}
