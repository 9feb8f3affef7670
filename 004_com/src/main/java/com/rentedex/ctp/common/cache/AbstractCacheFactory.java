/*
 * Creates and finds named caches inside one group. Each create method builds a map,
 * insertion-ordered map, set or single-object cache, registers it in the pool under the key
 * group:cacheName and returns it; the get methods fetch it again through lookup and cast it to the
 * requested kind. The pool field is not set here, so a subclass constructor must assign it before
 * any call, or lookup and register throw NullPointerException. Creating a name twice only logs a
 * warning and still hands the new cache to put.
 */
package com.rentedex.ctp.common.cache;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractCacheFactory implements CacheAccessable{
	
	private static Log log = LogFactory.getLog(AbstractCacheFactory.class);
	
	protected final String group;

	protected CachePool pool;
	
	/**
	 * Global scope, capacity 0 and the Unlimited algorithm; this one instance goes to every cache
	 * created without an explicit configuration, so changing it through a setter affects all of
	 * them.
	 */
	protected CacheConfiguration DEFAULT_CONFIG = new CacheConfiguration(CacheConfiguration.CacheScope.Global);
	
	/**
	 * Holds the caches of all groups under flat keys, with storage supplied by the subclass. A
	 * colon inside a name breaks the two-part key: group "a:b" with cache "c" gives "a:b:c", which
	 * parseKey returns as three parts.
	 */
	abstract static class CachePool{
		
		protected String buildKey(String group, String cacheName){
			return group+":"+cacheName;
		}
		
		protected String[] parseKey(String key) {
			return key.split(":");
		}
		
		public void register(String group, String cacheName, GroupCacheable cache, CacheConfiguration config) {
			String key = buildKey(group, cacheName);
			if(contains(key)) {
				log.warn("cache already exist:"+key);
			}
			put(key, cache);
		}
		
		public GroupCacheable get(String group, String cacheName) {
			return get(buildKey(group, cacheName));
		}
		
		protected abstract GroupCacheable get(String key);
		
		protected abstract boolean contains(String key);
		
		protected abstract void put(String key, GroupCacheable cache);
		
		public abstract String[] getCacheNames(String group);
		
		public abstract void clear();
	}
	
	
	protected AbstractCacheFactory(String group) {
		this.group = group;
	}
	
	@Override
	public GroupCacheable lookup(String cacheName) {
		GroupCacheable cache = pool.get(group, cacheName);
		// A missing cache is reported as NoSuchCacheException rather than null; isExist tests for
		// it without throwing.
		if(cache==null) {
			throw new NoSuchCacheException(cacheName);
		}
		return cache;
	}

	@Override
	public boolean isExist(String cacheName) {
		GroupCacheable cache = pool.get(group, cacheName);
		if(cache!=null) {
			return true;
		}
		return false;
	}

	protected void register(String cacheName, GroupCacheable cache, CacheConfiguration config) {
		pool.register(group, cacheName, cache, config);
	}
	
	@Override
	public <K extends Serializable,V extends Serializable> CacheMap<K,V> getMap(String cacheName) {
		// K and V are not checked at runtime, so they must match the types used when the map was
		// created.
		return (CacheMap<K,V>)lookup(cacheName);
	}
	
	@Override
	public < K extends Serializable,V extends Serializable> CacheMap<K,V> createMap(String cacheName){
		return createMap(cacheName, DEFAULT_CONFIG);
	}
	
	@Override
	public <K extends Serializable,V extends Serializable> CacheMap<K,V> createMap(String cacheName, CacheConfiguration config){
		return createMap(cacheName, config, new ConcurrentHashMap<K,CacheEntry<V>>());
	}
	
	private <K extends Serializable,V extends Serializable> CacheMap<K,V> createMap(String cacheName, CacheConfiguration config, Map<K,CacheEntry<V>> map){
		GenericCacheMap<K,V> cache = new GenericCacheMap<K,V>(group, cacheName, config, map);
		register(cacheName, cache, config);
		return cache;
	}

	@Override
	public < K extends Serializable,V extends Serializable> CacheMap<K,V> createLinkedMap(String cacheName){
		// LinkedHashMap keeps insertion order but, unlike the ConcurrentHashMap used by createMap,
		// has no internal synchronization.
		Map<K,CacheEntry<V>> map = new LinkedHashMap<K,CacheEntry<V>>();
		return createMap(cacheName, DEFAULT_CONFIG, map);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <E extends Serializable> CacheObject<E> getObject(String cacheName){
		return (CacheObject<E>)lookup(cacheName);
	}
	
	@Override
	public <E extends Serializable> CacheObject<E> createObject(String cacheName){
		CacheObject<E> cache = new GenericCacheObject<E>(group, cacheName, DEFAULT_CONFIG);
		register(cacheName, cache, DEFAULT_CONFIG);
		return cache;
	}
	
	@Override
	public <E extends Serializable> CacheSet<E> createSet(String cacheName){
		CacheSet<E> cache = new GenericCacheSet<E>(group, cacheName, DEFAULT_CONFIG);
		register(cacheName, cache, DEFAULT_CONFIG);
		return cache;
	}
	
	@Override
	public <E extends Serializable> CacheSet<E> getSet(String cacheName){
		return (CacheSet<E>)lookup(cacheName);
	}
	
	public void clear(){
		pool.clear();
	}
	
}
