/*
 * Common base for named caches in a group, adding per-thread miss tracking and a short-lived
 * protect cache of keys. The constructor builds the dotted full name and creates statistics. It
 * registers the protect cache and the ThreadLocal miss tracker with CacheFactory under that name,
 * and setProtectDataExpire repeats that registration after replacing the cache. Callers mark keys
 * with setProtectCache, test them with checkInProtectCache and unmark them with the invalidate
 * methods. Misses are reported through the check methods, which may log or throw once the thread's
 * tracker signals.
 */
package com.rentedex.ctp.component.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.CacheAccessException;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("serial")
public abstract class AbstractGroupCacheable<K> implements GroupCacheable {

	private Log logger = CtpLogFactory.getLog(AbstractGroupCacheable.class);
	private Log cacheLogger = LogFactory.getLog("cache");
	protected transient CacheStatistics statistics;

	private String group;

	private String name;

	private String fullName;
	
	/**
	 * One tracker per thread, created lazily by the check methods. The ThreadLocal object itself
	 * is shared with CacheFactory.
	 */
	private ThreadLocal<PrvCheckObj> cacheMissStatistics = new ThreadLocal<PrvCheckObj>();

	/**
	 * Only key presence matters. Values are the placeholder "data", and entries vanish 30 seconds
	 * after their write.
	 */
	private Cache<Object, Object> protectDataCache = CacheBuilder.newBuilder().expireAfterWrite(30, TimeUnit.SECONDS).build();

	public AbstractGroupCacheable(String group, String name) {
		super();
		this.group = group;
		this.name = name;
		// For example, group org and name users give org.users, the name used for CacheFactory
		// registration and in miss messages.
		this.fullName = group + "." + name;
		this.statistics = new CacheStatistics(this);
		CacheFactory.setInstanceCacheProtectMap(this.getFullName(), protectDataCache);
		CacheFactory.setInstanceCacheMissLimitMap(this.getFullName(), cacheMissStatistics);
	}
	
	/**
	 * The new cache replaces the old one, so every marked key is dropped, and re-registering keeps
	 * CacheFactory pointing at the live instance. A non-positive value builds a cache with no
	 * expiry.
	 */
	public void setProtectDataExpire(int expireTime){
		if(expireTime<=0){
			this.protectDataCache = CacheBuilder.newBuilder().build();
		}else{
			this.protectDataCache = CacheBuilder.newBuilder().expireAfterWrite(30, TimeUnit.SECONDS).build();
		}
		CacheFactory.setInstanceCacheProtectMap(this.getFullName(), protectDataCache);
	}
	

	public void checkCacheMiss(K objKey ){
		if(objKey == null)	return;
		String cacheMissKey = this.getFullName();
		String threadName = Thread.currentThread().getName();
		
		PrvCheckObj prvCheckObj = cacheMissStatistics.get();
		if(prvCheckObj == null){
			prvCheckObj = new PrvCheckObj();
			cacheMissStatistics.set(prvCheckObj);
		}
		
		// The decision rests on PrvCheckObj.checkNullCount, given the key's string form. The 10
		// and 3000 ms in the messages are text only and are not passed to it.
		boolean success = prvCheckObj.checkNullCount(null , objKey.toString());
		
		if(success){
			String detail = prvCheckObj.missKeyMap.toString();
			this.cacheLogger.error("", new Exception(cacheMissKey+":"+threadName+" ,out of limit num:"+10+" in "+3000L +" ms! detail:" + detail ));
			// Throwing is opt-in. Only the system property error.cache.protect.throw set to
			// exactly "true" turns the logged error into a CacheAccessException, and the default
			// is "false".
			if("true".equals(SystemProperties.getInstance().getProperty("error.cache.protect.throw","false"))){
				throw new CacheAccessException(cacheMissKey+":"+threadName+" ,out of limit num:"+10+" in "+3000L +" ms! detail:" + detail );
			}
		}
		
		return;
	}
	
	public void checkBatchCacheMiss(Collection<K> keys){
		if(CollectionUtils.isEmpty(keys))	return;
		String cacheMissKey = this.getFullName();
		String threadName = Thread.currentThread().getName();
		
		PrvCheckObj prvCheckObj = cacheMissStatistics.get();
		if(prvCheckObj == null){
			prvCheckObj = new PrvCheckObj();
			cacheMissStatistics.set(prvCheckObj);
		}
		
		// The whole collection goes in as one string, for example [a, b], not key by key.
		boolean success = prvCheckObj.checkNullCount(null , keys.toString());
		
		if(success){
			String detail = prvCheckObj.missKeyMap.toString();
			this.cacheLogger.error("", new Exception(cacheMissKey+":"+threadName+" ,out of limit num:"+10+" in "+3000L +" ms! detail:" + detail ));
			if("true".equals(SystemProperties.getInstance().getProperty("error.cache.protect.throw","false"))){
				throw new CacheAccessException(cacheMissKey+":"+threadName+" ,out of limit num:"+10+" in "+3000L +" ms! detail:" + detail );
			}
		}
		
		return;
	}

	public boolean checkInProtectCache(K objKey ){
		if(objKey == null)	return false;
		Object temp = protectDataCache.getIfPresent(objKey);
		if(temp == null){
			return false;
		}
		return true;
	}

	/**
	 * Returns the keys that are not marked: [1, 2, 3] with 2 marked gives {1, 3}, and null or
	 * empty input gives null. ConcurrentSkipListSet orders its elements, so keys must be
	 * Comparable or adding one throws ClassCastException.
	 */
	public Set<K> checkBatchInProtectCache(Collection<K> keys ){
		if(CollectionUtils.isEmpty(keys))	return null;
		Set<K> result = new ConcurrentSkipListSet<K>();
		for(K key : keys){
			Object temp = protectDataCache.getIfPresent(key);
			if(temp == null){
				result.add(key);
			}
		}
		return result;
	}
	public void setProtectCache(K objKey ){
		if(objKey == null)	return ;
		// Any non-null value would do, since only getIfPresent finding the key is checked.
		protectDataCache.put(objKey, "data");
	}
	
	public void setBatchProtectCache(Collection<K> keys ){
		if(CollectionUtils.isEmpty(keys))	return ;
		for(K k : keys){
			// Null keys are skipped, as in setProtectCache.
			if(k != null){
				protectDataCache.put(k, "data");
			}
		}
	}
	
	/**
	 * Unmarking lets the key count as unprotected before its 30-second expiry.
	 */
	public void invalidateProtectCache(K objKey ){
		protectDataCache.invalidate(objKey);
	}
	
	public void invalidateProtectCache(Collection<K> keys ){
		protectDataCache.invalidateAll(keys);
	}
	
	public void clearProtectCache(){
		protectDataCache.invalidateAll();
	}

	/**
	 * 获取缓存的Key
	 * 
	 * @return
	 */
	protected String getCacheKey() {
		// Uses a colon, unlike the dotted fullName: group org and name users give org:users. This
		// is the group:name form that AdvancedCacheMapReloader splits.
		return group + ":" + name;
	}

	/**
	 * 获取缓存分组名
	 * @return
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * 获取缓存名
	 * @return
	 */
	public String getName() {
		return name;
	}

	public CacheStatistics getStatistics() {
		return statistics;
	}

	public String getFullName() {
		return this.fullName;
	}

}
