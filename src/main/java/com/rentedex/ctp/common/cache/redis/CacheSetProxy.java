/*
 * Wraps a CacheSet so that each change is applied to the wrapped set and then passed to
 * RedisHandler under the set's group and name. Lookups, iteration and loading from the cache
 * center go only to the wrapped set. Unlike the map and object proxies, there is no portal-mode
 * check, so every write call reaches both the local set and RedisHandler. The constructor calls
 * initializeIfNecessary rather than initialize.
 */
package com.rentedex.ctp.common.cache.redis;

import com.rentedex.ctp.common.cache.CacheSet;
import com.rentedex.ctp.common.cache.CacheStatistics;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class CacheSetProxy<E extends Serializable> implements CacheSet<E>{

	private CacheSet<E> origin = null;
	
	public CacheSetProxy(CacheSet<E> origin){
		this.origin = origin;
		RedisHandler.initializeIfNecessary();
	}
	
	@Override
	public boolean contains(E value) {
		return origin.contains(value);
	}

	@Override
	public Iterator<E> iterator() {
		return origin.iterator();
	}

	@Override
	public Set<E> toSet() {
		return origin.toSet();
	}

	@Override
	public boolean add(E value) {
		// The returned flag reflects only the local set; the Redis call runs whether or not the
		// element was already present.
		boolean flag = origin.add(value);
		RedisHandler.add(origin.getGroup(), origin.getName(), value);
		return flag;
	}

	@Override
	public boolean remove(E value) {
		boolean flag = origin.remove(value);
		RedisHandler.removeSet(origin.getGroup(), origin.getName(), value);
		return flag;
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		boolean flag = origin.addAll(c);
		RedisHandler.addAll(origin.getGroup(), origin.getName(), c);
		return flag;
	}

	@Override
	public void replaceAll(Collection<? extends E> set) {
	    origin.replaceAll(set);
        // Replaces the local contents first, then passes the same collection to Redis.
        RedisHandler.replaceAllSet(origin.getGroup(), origin.getName(), set);
    }
	
	@Override
	public boolean removeAll(Collection<? extends E> c) {
		boolean flag = origin.removeAll(c);
		RedisHandler.removeAllSet(origin.getGroup(), origin.getName(), c);
		return flag;
	}

	@Override
	public void notifyUpdate(E key) {
		origin.notifyUpdate(key);
	}

	@Override
	public String getGroup() {
		return origin.getGroup();
	}
	
	@Override
	public String getName() {
		return origin.getName();
	}
	
	@Override
	public int size() {
		return origin.size();
	}

	@Override
	public boolean isEmpty() {
		return origin.isEmpty();
	}

	@Override
	public void clear() {
	    // The local set is cleared before the Redis copy, the same order used by every other write
	    // here.
	    origin.clear();
        RedisHandler.clearSet(origin.getGroup(), origin.getName());
	}

	@Override
	public CacheStatistics getStatistics() {
		return origin.getStatistics();
	}

	@Override
	public void loadFromCacheCenter() {
		// Loading is left to the wrapped set; nothing is sent to RedisHandler from here.
		origin.loadFromCacheCenter();
	}

}
