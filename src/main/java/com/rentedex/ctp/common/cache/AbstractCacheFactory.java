/*
 * Creates and finds named caches for one group in a CachePool keyed "group:cacheName", which
 * subclasses supply. Each create method first returns any cache already registered under that
 * name. Otherwise it builds a local generic cache or LRU map, wraps it in a Redis adapter when
 * Redis is enabled, and registers the result. The get methods go through lookup, which throws
 * NoSuchCacheException for unknown names, and cast the result to the requested type. Every create
 * path is synchronized on the factory, so concurrent creates of one name on the same factory yield
 * a single instance.
 */
package com.rentedex.ctp.common.cache;

import com.rentedex.ctp.common.cache.geode.LRUCacheMap;
import com.rentedex.ctp.common.cache.redis.RedisCacheMap;
import com.rentedex.ctp.common.cache.redis.RedisCacheObject;
import com.rentedex.ctp.common.cache.redis.RedisCacheSet;
import com.rentedex.ctp.common.cache.redis.RedisHandler;
import com.rentedex.ctp.common.cache.redis.RedisLinkedCacheMap;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.LRUMap;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

public abstract class AbstractCacheFactory implements CacheAccessable {

	private static Log log = CtpLogFactory.getLog(AbstractCacheFactory.class);
	
	/**
	 * Subclasses choose the backing store through get, contains and put. register only logs a
	 * duplicate key and then still calls put.
	 */
	abstract static class CachePool{
		
		/**
		 * For example, group "a" and name "b" give "a:b". Colons are not escaped, so group "a:b"
		 * with name "c" and group "a" with name "b:c" both give "a:b:c".
		 */
		protected String buildKey(String group, String cacheName) {
			return group + ":" + cacheName;
		}
		
		/**
		 * Splits at every colon, and String.split drops trailing empty parts: "a:b:c" gives three
		 * elements and "a:" gives just ["a"].
		 */
		protected String[] parseKey(String key) {
			return key.split(":");
		}
		
		/**
		 * @param group
		 * @param cacheName
		 * @param cache
		 * @param config 可能为null, 分布式缓存用
		 */
		public void register(String group, String cacheName, GroupCacheable cache, CacheConfiguration config) {
			String key = buildKey(group, cacheName);
			if(contains(key)) {
				log.warn("cache already exist:" + key); //直接返回吗? 如果Cacheable可以get/add一放到分布式. 而且cache也对应了一个实际的存储对象, 此时再new一个, 会重复
			}
			put(key, cache);
		}
		
		public GroupCacheable get(String group, String cacheName) {
			return get(buildKey(group, cacheName));
		}
		
		/**
		 * Must return null for an unknown key, because lookup, isExist and every create method
		 * treat null as absent.
		 */
		protected abstract GroupCacheable get(String key) ;

		protected abstract boolean contains(String key) ;
		
		protected abstract void put(String key, GroupCacheable cache) ;
		
		public abstract String[] getCacheNames(String group);
		
		public abstract void clear();
		
	}
	
	protected AbstractCacheFactory(String group) {
		this.group = group;
	}
	
	/**
	 * Not assigned in this class, so a subclass must set it before any lookup or create, or those
	 * calls throw NullPointerException.
	 */
	protected CachePool pool;
	protected final String group;
	
	/**
	 * Global scope, capacity 0 and algorithm Unlimited. This single instance is handed to every
	 * cache made without an explicit config, so changing it through its setters affects later
	 * creations.
	 */
	protected CacheConfiguration DEFAULT_CONFIG = new CacheConfiguration(CacheConfiguration.CacheScope.Global);
	
	@Override
	public GroupCacheable lookup(String cacheName) {
		GroupCacheable cache = pool.get(group, cacheName);
		if (cache == null) {
			throw new NoSuchCacheException(cacheName);
		}
		return cache;
	}

	@Override
	public boolean isExist(String cacheName) {
		GroupCacheable cache = pool.get(group, cacheName);
		return cache != null;
	}
	
	protected void register(String cacheName, GroupCacheable cache, CacheConfiguration config) {
		pool.register(group, cacheName, cache, config);
	}


	/**
	 * The cast checks only the CacheMap type: a set or object under this name throws
	 * ClassCastException here, while wrong key or value types surface only when entries are used.
	 */
	@Override
	public <K extends Serializable,V extends Serializable> CacheMap<K,V> getMap(String cacheName) {
		return (CacheMap<K, V>) lookup(cacheName);
	}

	@Override
	public <K extends Serializable, V extends Serializable> CacheMap<K, V> createMap(String cacheName) {
		return createMap(cacheName, DEFAULT_CONFIG);
	}

	@Override
	public <K extends Serializable, V extends Serializable> CacheMap<K, V> createMap(String cacheName,
			CacheConfiguration config) {
		return createMap(cacheName, config, new ConcurrentHashMap<K, CacheEntry<V>>());
	}

	private synchronized <K extends Serializable, V extends Serializable> CacheMap<K, V> createMap(String cacheName,
			CacheConfiguration config, Map<K, CacheEntry<V>> map) {
		// An existing cache is returned as is, even if it was built with a different config or
		// backing map.
		GroupCacheable c = pool.get(group, cacheName); //根据group + cacheName 到缓存池子中取, 如果取不到会创建一个
		if(c != null) return (CacheMap<K, V>) c;
		
		CacheMap<K,V> cache = new GenericCacheMap<K, V>(group, cacheName, config, map);
    	// With Redis enabled, a LinkedHashMap backing gets RedisLinkedCacheMap and any other
    	// backing gets RedisCacheMap. The scope comes from the generic cache's config.
    	if(RedisHandler.isRedisEnabled()){
    		if(map instanceof LinkedHashMap){
    			cache = new RedisLinkedCacheMap<K, V>((GenericCacheMap<K, V>)cache, ((GenericCacheMap<K, V>) cache).getScope());
    		}else{
    			cache = new RedisCacheMap<K, V>((GenericCacheMap<K, V>)cache, ((GenericCacheMap<K, V>) cache).getScope());
    		}
    	}
		// Registering after wrapping stores the outermost object, which is what later lookups
		// return.
		register(cacheName, cache, config);
		return cache;
	}
	
	@Override
	public <K extends Serializable,V extends Serializable> CacheMap<K,V> createLinkedMap(String cacheName) {	
		// A LinkedHashMap replaces the default ConcurrentHashMap, which steers the Redis branch to
		// the linked wrapper.
		Map<K, CacheEntry<V>> map = new LinkedHashMap<K, CacheEntry<V>>();
		return createMap(cacheName, DEFAULT_CONFIG, map );
	}	

	@Override
	public synchronized <K extends Serializable,V extends Serializable> CacheMap<K,V> createLRUMap(String cacheName) {	
		GroupCacheable c = pool.get(group, cacheName);
		if(c != null) return (CacheMap<K, V>) c;
		
		// Capacity is fixed at 50000 entries; DEFAULT_CONFIG's capacity of 0 is not consulted.
		LRUMap<K, V> map = new LRUMap<K, V>( 50000);
		CacheMap<K, V> cache = new LRUCacheMap<K, V>(group, cacheName, map);
		if(RedisHandler.isRedisEnabled()){
			cache = new RedisCacheMap<K, V>((LRUCacheMap<K, V>)cache, DEFAULT_CONFIG.getScope());
    	}
				
		register(cacheName, cache, DEFAULT_CONFIG);
		return  cache;
	}
	
	@Override
	public <E extends Serializable> CacheObject<E> getObject(String cacheName) {
		return (CacheObject<E>) lookup(cacheName);
	}

	@Override
	public synchronized <E extends Serializable> CacheObject<E> createObject(String cacheName) {
		GroupCacheable c = pool.get(group, cacheName);
		if(c != null) return (CacheObject<E>) c;
		  
		CacheObject<E> cache = new GenericCacheObject<E>(group, cacheName, DEFAULT_CONFIG);
		if(RedisHandler.isRedisEnabled()){
			cache = new RedisCacheObject<E>((GenericCacheObject<E>)cache, ((GenericCacheObject<E>) cache).getScope());
    	}
		register(cacheName, cache, DEFAULT_CONFIG);
		return cache;
	}

	@Override
	public synchronized <E extends Serializable> CacheSet<E> createSet(String cacheName) {
		GroupCacheable c = pool.get(group, cacheName);
		if(c != null) return (CacheSet<E>) c;
		
		CacheSet<E> cache = new GenericCacheSet<E>(group, cacheName, DEFAULT_CONFIG);
		if(RedisHandler.isRedisEnabled()){
			cache = new RedisCacheSet<E>((GenericCacheSet<E>)cache, ((GenericCacheSet<E>) cache).getScope());
    	}
		register(cacheName, cache, DEFAULT_CONFIG);
		return cache;
	}

	@Override
	public <E extends Serializable> CacheSet<E> getSet(String cacheName) {
		return (CacheSet<E>) lookup(cacheName);
	}

	
	/**
	 * Empties the pool as a whole, not only names under this group; what is removed is up to the
	 * pool subclass.
	 */
	public void clear() {
		pool.clear();
	}

}
