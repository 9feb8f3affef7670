/*
 * A Map that keeps a separate ConcurrentHashMap for each tenant. Every method resolves the current
 * tenant through AppContext, gets or creates that tenant's map in originMap, and delegates to it.
 * Only the creation of a tenant's map is locked.
 */
package com.rentedex.ctp.common;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CTPConcurrentHashMap<K, V> implements Map<K, V>{

	public Map<String, Map<K,V>> originMap = new ConcurrentHashMap<String, Map<K,V>>();

	/**
	 * Uses a double check so the same tenant never gets two maps. A null tenant id throws
	 * NullPointerException from the outer map.
	 */
	private Map<K,V> checkExistAndInit() {
		String currTenantId = AppContext.getCurrentTenantId();
		Map<K,V> currTenantMap = originMap.get(currTenantId);
		if (currTenantMap == null) {
			synchronized (this) {
				// 再次判断，防止并发
				currTenantMap = originMap.get(currTenantId);
				if (currTenantMap == null) {
					currTenantMap = new ConcurrentHashMap<K,V>();
					originMap.put(currTenantId, currTenantMap);
				}
			}
		}
		return currTenantMap;
	}

	@Override
	public int size() {
		Map<K,V> currTenantMap = checkExistAndInit();
		return currTenantMap.size();
	}

	@Override
	public boolean isEmpty() {
		Map<K,V> currTenantMap = checkExistAndInit();
		return currTenantMap.isEmpty();
	}

	@Override
	public boolean containsKey(Object key) {
		Map<K,V> currTenantMap = checkExistAndInit();
		return currTenantMap.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		Map<K,V> currTenantMap = checkExistAndInit();
		return currTenantMap.containsValue(value);
	}

	@Override
	public V get(Object key) {
		Map<K,V> currTenantMap = checkExistAndInit();
		return currTenantMap.get(key);
	}

	@Override
	public V put(K key, V value) {
		Map<K,V> currTenantMap = checkExistAndInit();
		// A null key or value is skipped without error: null is returned and any existing mapping
		// is left unchanged.
		if(key != null && value != null){
			return currTenantMap.put(key, value);
		} else {
			return null;
		}
	}

	@Override
	public V remove(Object key) {
		Map<K,V> currTenantMap = checkExistAndInit();
		return currTenantMap.remove(key);
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		Map<K,V> currTenantMap = checkExistAndInit();
		currTenantMap.putAll(m);
	}

	@Override
	public void clear() {
		Map<K,V> currTenantMap = checkExistAndInit();
		currTenantMap.clear();
	}

	@Override
	public Set<K> keySet() {
		Map<K,V> currTenantMap = checkExistAndInit();
		return currTenantMap.keySet();
	}

	@Override
	public Collection<V> values() {
		Map<K,V> currTenantMap = checkExistAndInit();
		return currTenantMap.values();
	}

	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		Map<K,V> currTenantMap = checkExistAndInit();
		return currTenantMap.entrySet();
	}

}
