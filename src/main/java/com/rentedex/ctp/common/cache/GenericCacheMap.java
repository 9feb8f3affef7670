/*
 * Stores entries as CacheEntry wrappers in a ConcurrentHashMap, unless a map is passed in. Each
 * local change is mirrored to the IndexManager indexes and to the cluster through
 * sendNotification. Writes go through updateLocal, which stores and indexes the value, and then a
 * notification names the action. Reads count hits and misses. When a DataLoader is set, single-key
 * put notices leave out the value.
 */
package com.rentedex.ctp.common.cache;

import com.rentedex.ctp.common.cache.cluster.CacheNotification;
import com.rentedex.ctp.common.cache.loader.DataLoader;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class GenericCacheMap<K extends Serializable, V extends Serializable> extends IndexManager<K, V> implements CacheMap<K, V> {
	private static final Log log = LogFactory.getLog(GenericCacheMap.class);

	private Map<K, CacheEntry<V>> data;
	private DataLoader<K> loader;

	/**
	 * 使用默认的ConcurrentHashMap存放数据。
	 * 
	 * @param group
	 * @param name
	 * @param config
	 */
	public GenericCacheMap(final String group, final String name, CacheConfiguration config) {
		super(group, name, config);
		data = new ConcurrentHashMap();
	}

	/**
	 * 当程序员自己指定Map的类型，使用这个构造方法。
	 * 
	 * @param group
	 * @param name
	 * @param config
	 * @param map
	 */
	public GenericCacheMap(final String group, final String name, CacheConfiguration config, Map<K, CacheEntry<V>> map) {
		super(group, name, config);
		data = map;
	}

	public int size() {
		return data.size();
	}

	public void clear() {
		data.clear();
		super.statistics.clear();
		sendNotification(null, null, CacheNotification.Action.Clear);
		clearIndex();
	}

	public void put(K key, V value) {
		updateLocal(key, value);
		notifyUpdate(key);
	}

	/**
	 * 只更新本地数据和索引，不发送通知。
	 * 
	 * @param key
	 * @param value
	 */
	private void updateLocal(K key, V value) {
		// Null keys are dropped without error, so putAll and replaceAll skip them while still
		// sending the whole map in their notification.
		if (key == null) {
			return;
		}

		CacheEntry<V> entry = this.data.get(key);
		if (entry == null) {
			entry = new CacheEntry<V>(this);
		}

		entry.setValue(value);
		this.data.put(key, entry);
		createIndex(key, value);
	}

	public void notifyUpdate(K key) {
		V value = null;

		/*
		 * 数据加载器是空的，需要传送对象。否则只传送key和操作类型，把自己加载数据的事情交给别的接收者。
		 */
		if (loader == null) {
			// Without a loader the current value travels with the notice; this get also counts a
			// read or a miss.
			value = get(key);
		}
		sendNotification(key, value, CacheNotification.Action.Put);

		// 统计信息增加。
		statistics.write();
	}

	/**
	 * Both bulk notices send a map of each key to its current value, in the given order, even when
	 * a loader is set. A missing key maps to null, and no write is counted.
	 */
	public void notifyUpdate(K[] keys) {
		if (keys == null || keys.length == 0) {
			return;
		}

		Map<K, V> map = new LinkedHashMap<K, V>();
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], get(keys[i]));
		}

		sendNotification((Serializable)map, null, CacheNotification.Action.PutAll);
	}

	public void notifyUpdate(Collection<K> keys) {
		if (keys == null || keys.size() == 0) {
			return;
		}

		Map<K, V> map = new LinkedHashMap<K, V>();
		for (K key : keys) {
			map.put(key, get(key));
		}

		sendNotification((Serializable)map, null, CacheNotification.Action.PutAll);
	}

	public void notifyUpdate(Serializable key, Serializable updateKey, CacheNotification.Action operation, Serializable content) {
		// With either key null, no CacheMapChange is built or sent. Otherwise the change is sent
		// under the given action.
		if (key == null || updateKey == null) {
			return;
		}

		CacheMapChange mapChange = new CacheMapChange(getName(), key, updateKey, operation, content);

		sendNotification(key, mapChange, operation);
	}

	public V get(K key) {
		// A null key returns null without counting a read or a miss.
		if (key == null) {
			return null;
		}

		CacheEntry<V> entry = data.get(key);
		if (entry != null) {
			// 统计信息增加。
			statistics.read();
			return entry.getValue();
		} else {
			// 统计信息增加。
			statistics.misses();
			return null;
		}
	}

	public V remove(K key) {
		V result = null;

		// The Remove notice is sent even when the key was absent locally. Only an actual removal
		// updates the indexes and the delete count.
		CacheEntry<V> entry = data.remove(key);
		if (entry != null) {
			result = entry.getValue();
			removeIndex(key, result);

			// 统计信息增加。
			statistics.delete();
		}else{
			log.debug("remove不存在的key：" +getGroup()+":"+getName());
		}

		sendNotification(key, null, CacheNotification.Action.Remove);
		return result;
	}

	public boolean removeAll(Collection<K> keys) {
		if (keys == null || keys.size() == 0) {
			return false;
		}

		boolean result = false;
		CacheEntry<V> value;
		// For example, removing [a, x] when only a exists returns true and counts one delete.
		for (K k : keys) {
			value = data.remove(k);
			if (value != null) {
				removeIndex(k, value.getValue());
				result = true;

				// 统计信息增加。
				statistics.delete();
			}
		}
		// The notice carries a copy of all requested keys, present or not.
		sendNotification(new ArrayList<K>(keys), null, CacheNotification.Action.RemoveAll);
		return result;
	}

	public boolean contains(K key) {
		return data.containsKey(key);
	}

	public Map<K, V> toMap() {
		Map<K, V> result = new LinkedHashMap<K, V>();

		for (Map.Entry<K, CacheEntry<V>> entry : data.entrySet()) {
			result.put(entry.getKey(), entry.getValue().getValue());
		}
		return result;
	}

	public Set<K> keySet() {
		// keySet and toMap return copies, so changing them does not touch the cache.
		return new LinkedHashSet<K>(data.keySet());
	}

	public Collection<V> values() {
		// A live read-only view: iteration walks the current entries, and remove throws.
		return new AbstractCollection<V>() {
			public Iterator<V> iterator() {
				return new ValueIterator();
			}

			public int size() {
				return GenericCacheMap.this.size();
			}
		};
	}

	class ValueIterator implements Iterator<V> {
		private Iterator<CacheEntry<V>> itr;

		ValueIterator() {
			itr = data.values().iterator();
		}

		public boolean hasNext() {
			return itr.hasNext();
		}

		public V next() {
			return itr.next().getValue();
		}

		public void remove() {
			throw new UnsupportedOperationException("CacheMap的values是只读的，不允许修改。");
		}
	}

	public void putAll(Map<? extends K, ? extends V> map) {
		for (Map.Entry<? extends K, ? extends V> ent : map.entrySet()) {
			updateLocal(ent.getKey(), ent.getValue());
		}
		// The caller's map itself is cast and sent, so it must be serializable.
		sendNotification((Serializable)map, null, CacheNotification.Action.PutAll);

		// 统计信息增加。
		statistics.write();
	}

	public void replaceAll(Map<? extends K, ? extends V> newMap) {
		// The indexes are cleared first, then rebuilt by updateLocal for each new pair.
		clearIndex();
		for (Map.Entry<? extends K, ? extends V> ent : newMap.entrySet()) {
			updateLocal(ent.getKey(), ent.getValue());
		}
		// Then drops every local key missing from the new map, so keys in both stay readable.
		data.keySet().retainAll(newMap.keySet());
		sendNotification((Serializable)newMap, null, CacheNotification.Action.ReplaceAll);
	}

	public void reload() {
		if (loader != null) {
			// Full loads on this map are serialized by its monitor; reload(firstKey) takes no
			// lock.
			synchronized (this) {
				loader.load();
			}
			sendNotification(null, null, CacheNotification.Action.Reload);
		} else {
			log.error("缓存没有设置DataLoader，不能reload，请检查您的代码。");
		}
	}

	public void reload(K firstKey) {
		if (loader != null) {
			loader.load(firstKey);
			// Since a loader is set here, this notice carries only the key.
			notifyUpdate(firstKey);
		} else {
			log.error("缓存没有设置DataLoader，不能load，请检查您的代码。");
		}
	}

	public void setDataLoader(DataLoader<K> loader) {
		this.loader = loader;
	}

	public DataLoader<K> getDataLoader() {
		return this.loader;
	}
}
