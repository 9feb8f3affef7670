/*
 * Map cache that wraps each value in a CacheEntry inside a backing map (a ConcurrentHashMap by
 * default) and sends a CacheNotification after each change. Writes go through updateLocal, reads
 * unwrap the entry, and toMap and keySet hand out copies while values gives a read-only live view.
 * Reloading is delegated to a DataLoader installed with setDataLoader; without one, reload logs an
 * error and changes nothing.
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

/**
 * 缓存辅助工具
 */
class GenericCacheMap<K extends Serializable, V extends Serializable> extends AbstractGroupCache implements CacheMap<K, V> {
	private static final Log log = LogFactory.getLog(GenericCacheMap.class);

	private Map<K, CacheEntry<V>> data;
	private DataLoader<K> loader;


	public GenericCacheMap(String group, String name, CacheConfiguration config) {
		// With the default ConcurrentHashMap a null key makes put throw, while get returns null
		// for it.
		this(group, name, config, new ConcurrentHashMap<K, CacheEntry<V>>());
	}
	public GenericCacheMap(String group, String name, CacheConfiguration config, Map<K, CacheEntry<V>> map) {
		super(group, name, config);
		this.data = map;
	}


	public int size() {
		return data.size();
	}


	public void clear() {
		data.clear();
		//CLUSTER: 在集群环境中对缓存操作同步到每台服务器
		sendNotification(null, null, CacheNotification.Action.Clear);
	}


	public void put(K key, V value) {
		updateLocal(key, value);

		//CLUSTER: 在集群环境中对缓存操作同步到每台服务器
		notifyUpdate(key);
	}


	/**
	 * An existing CacheEntry is updated in place and stored again; a new entry is created only for
	 * a key not yet present.
	 */
	private void updateLocal(K key, V value) {
		CacheEntry<V> entry = data.get(key);
		if (entry==null) {
			entry = new CacheEntry<V>(this);
		}
		entry.setValue(value);
		data.put(key, entry);
	}


	/**
	 * With a loader set, only the key is sent and the value is null; without one, the current
	 * local value goes with it.
	 */
	public void notifyUpdate(K key) {
		V value = null;
		if (loader==null) {
			value = get(key);
		}
		sendNotification(key, value, CacheNotification.Action.Put);
	}


	/**
	 * Sends one PutAll carrying each key with its current local value in key order; a key with no
	 * entry maps to null.
	 */
	public void notifyUpdate(K[] keys) {
		if (keys==null || keys.length==0) {
			return;
		}
		Map<K, V> map = new LinkedHashMap<K, V>();
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], get(keys[i]));
		}
		sendNotification((Serializable)map, null, CacheNotification.Action.PutAll);
	}
	
	public void notifyUpdate(Collection<K> keys) {
		if (keys==null || keys.size()==0) {
			return;
		}
		Map<K, V> map = new LinkedHashMap<K, V>();
		Iterator<K> iterator = keys.iterator();
		while (iterator.hasNext()) {
			K k = iterator.next();
			map.put(k, get(k));
		}
		sendNotification((Serializable)map, null, CacheNotification.Action.PutAll);
	}


	public V get(K key) {
		// Returns before touching the map, which a ConcurrentHashMap needs because it rejects null
		// lookups.
		if (key==null) {
			return null;
		}
		CacheEntry<V> entry = data.get(key);
		if (entry!=null) {
			return entry.getValue();
		}
		return null;
	}


	/**
	 * The Remove notification is sent even when the key had no entry.
	 */
	public V remove(K key) {
		V result = null;
		CacheEntry<V> entry = data.remove(key);
		if (entry!=null) {
			result = entry.getValue();
		}

		//CLUSTER: 在集群环境中对缓存操作同步到每台服务器
		sendNotification(key, null, CacheNotification.Action.Remove);

		return result;
	}
	
	/**
	 * Returns true if at least one key had an entry; the notification carries a copy of every
	 * given key, present or not.
	 */
	public boolean removeAll(Collection<K> keys) {
		if(keys == null || keys.size()==0){
			return false;
		}
		boolean result = false;
		Iterator<K> iterator = keys.iterator();
		while(iterator.hasNext()){
			if(data.remove(iterator.next()) != null)
			    result = true;
		}

		//CLUSTER: 在集群环境中对缓存操作同步到每台服务器
		sendNotification(new ArrayList<K>(keys), null, CacheNotification.Action.RemoveAll);

		return result;
	}
	
	public boolean contains(K key) {
		return data.containsKey(key);
	}


	/**
	 * A snapshot: later changes to the cache do not show in the returned map.
	 */
	public Map<K, V> toMap() {
		Map<K, V> result = new LinkedHashMap<K, V>();
		for (Map.Entry<K, CacheEntry<V>> entry : data.entrySet()) {
			result.put(entry.getKey(), entry.getValue().getValue());
		}
		return result;
	}


	public Set<K> keySet() {
		return new LinkedHashSet<K>(data.keySet());
	}


	/**
	 * Backed by the live map, so iteration and size follow later changes rather than a snapshot.
	 */
	public Collection<V> values() {
        return new AbstractCollection<V>(){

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
            throw new UnsupportedOperationException("CacheMap\u7684values\u662f\u53ea\u8bfb\u7684\uff0c\u4e0d\u5141\u8bb8\u4fee\u6539\u3002");
        }
    }


	/**
	 * The argument map itself is cast to Serializable and sent after the local writes, so a
	 * non-serializable map type fails only once the local cache has changed.
	 */
	@SuppressWarnings("unchecked")
	public void putAll(Map<? extends K, ? extends V> map) {
		for (Map.Entry<? extends K, ? extends V> ent : map.entrySet()) {
			updateLocal(ent.getKey(), ent.getValue());
		}
		
		sendNotification((Serializable)map, null, CacheNotification.Action.PutAll);
	}
	/**
	 * Writes every given entry before pruning, so keys present in the argument stay in the cache
	 * throughout.
	 */
	@SuppressWarnings("unchecked")
	public void replaceAll(Map<? extends K, ? extends V> map) {
		for (Map.Entry<? extends K, ? extends V> ent : map.entrySet()) {
			updateLocal(ent.getKey(), ent.getValue());
		}
		// Then drops every local key missing from the map, so those keys are gone afterwards.
		data.keySet().retainAll(map.keySet());
		
		sendNotification((Serializable)map, null, CacheNotification.Action.ReplaceAll);
	}
	public void reload() {
		if (loader==null) {
			log.error("\u7f13\u5b58\u6ca1\u6709\u8bbe\u7f6eDataLoader\uff0c\u4e0d\u80fdreload\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u4ee3\u7801\u3002");
			return;
		}
		// Holding this instance's lock keeps two full reloads of the same cache from running at
		// once; the notification is sent after the lock is released.
		synchronized (this) {
			loader.load();
		}

		//CLUSTER: 在集群环境中对缓存操作同步到每台服务器
		sendNotification(null, null, CacheNotification.Action.Reload);
	}
	/**
	 * Not synchronized with reload(); because a loader is set, notifyUpdate(k) sends only the key.
	 */
	public void reload(K k) {
		if (loader==null) {
			log.error("\u7f13\u5b58\u6ca1\u6709\u8bbe\u7f6eDataLoader\uff0c\u4e0d\u80fdload\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u4ee3\u7801\u3002");
			return;
		}
		loader.load(k);

		//CLUSTER: 在集群环境中对缓存操作同步到每台服务器
		notifyUpdate(k);
	}
	


	public void setDataLoader(DataLoader<K> loader) {
		this.loader = loader;
	}
	public DataLoader<K> getDataLoader() {
		return this.loader;
	}

}
