/*
 * Base cache that stores each value wrapped in a CacheObj inside cacheMap. The concrete subclass
 * must assign cacheMap in its constructor before any method is called. put replaces any earlier
 * entry for the key. containsKey tests for a wrapper, not for a non-null value.
 */
package com.rentedex.ctp.cache;

import java.util.Map;
import java.util.Set;

public abstract class AbstractCache<K, V> implements Cache<K, V> {
	private static final long serialVersionUID = 1L;

	protected Map<K, CacheObj<K, V>> cacheMap;

	@Override
    public void put(K key, V object) {
	    CacheObj<K, V> co = new CacheObj<K, V>(key, object);
        cacheMap.put(key, co);
    }
	@Override
    public boolean containsKey(K key) {
        CacheObj<K, V> co = cacheMap.get(key);
        if(co != null) {
            return true;
        }
        else {
            return false;
        }
    }
	@Override
    public V get(K key) {
        CacheObj<K, V> co = cacheMap.get(key);
        if(co != null) {
            return co.getValue();
        }
        else {
            return null;
        }
    }
	
	@Override
    public Set<K> keySet() {
        return cacheMap.keySet();
    }
	
	@Override
	public void remove(K key) {
        // Removing a key that is absent does nothing.
        if(this.containsKey(key)) {
            cacheMap.remove(key);
        }
    }
}
