/*
 * Keeps one L2CacheSet per tenant in a concurrent map and sends each per-tenant operation to the
 * current tenant's set, which is created on first use. Every tenant set is built from the group
 * and name, a Redis pipeline connection and one shared loader. That loader calls the supplied
 * SetDataLoader, or returns the current tenant's local set when no data loader was given; in that
 * case the cache is also marked persistent. Write methods catch exceptions, log them and return 0;
 * when nothing is thrown they return 1 or the size of the input collection.
 */
package com.rentedex.ctp.component.cache.redis;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.AbstractCacheSet;
import com.rentedex.ctp.component.cache.CacheConfiguration;
import com.rentedex.ctp.component.cache.SetDataLoader;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

public class RedisCacheSet<E extends Serializable> extends AbstractCacheSet<E> {

    private static final Log    logger            = CtpLogFactory.getLog(RedisCacheSet.class);

    /**
     * Keyed by tenant id; entries are only ever added, under the lock in
     * createTenantSetIfNecessary.
     */
    Map<String, L2CacheSet<E>>   originCacheMap    = new ConcurrentHashMap<String, L2CacheSet<E>>();
    
    private L2CacheSetLoader<E> loader;
    /**
     * True only when the constructor got a null data loader; handed to every tenant set created
     * afterwards.
     */
    boolean persist;
	/**
	 * Creates any missing tenant set before clearing it, so every tenant AppContext reports is
	 * cleared; clearProtectCache then runs once, and nothing at all happens when the tenant id set
	 * is null.
	 */
	public void clearAllTenantKey() {
		Set<String> allTenantIds = AppContext.getAllTenantIds();
		if(allTenantIds != null) {
			for (String tenantId : allTenantIds) {
				createTenantSetIfNecessary(tenantId);
				originCacheMap.get(tenantId).clear();
			}
			
			clearProtectCache();
		}
		
	}
	
	public RedisCacheSet(String group, String name,final CacheConfiguration cacheConfiguration, final SetDataLoader<E> dataLoader, Boolean isRestartReload) {
	        super(group, name, cacheConfiguration, dataLoader, isRestartReload);
	        if(dataLoader == null){
	        	persist = true;
	        }
	        
	        // One loader instance is shared by all tenant sets of this cache.
	        loader = new L2CacheSetLoader<E>() {

				@Override
				public Set<E> load() {
					if(dataLoader == null) {
						// Reads through getLocalSet, which uses AppContext's current tenant and
						// calls toSet(true).
						return getLocalSet();
					}else {
						long startTime = System.currentTimeMillis();
		                try {
		                    return dataLoader.load();
		                } finally {
		                    long execTime = (System.currentTimeMillis() - startTime);
		                    // Runs in finally, so a slow load is logged even when it throws; for
		                    // example 150 ms logs a warning and 99 ms does not.
		                    if (execTime >= 100L) {
		                        logger.warn(dataLoader.getClass().getName() + ".load() 执行耗时: " + execTime + " MS");
		                    }
		                }
					}
					
				}
	        	
	        };
	 }

	@Override
	public boolean contains(E o) {
		// Every per-tenant method ensures the set exists first, because the following map get
		// would otherwise return null.
		createTenantSetIfNecessary(AppContext.getCurrentTenantId());
		return originCacheMap.get(AppContext.getCurrentTenantId()).contains(o);
	}

	@Override
	public Iterator<E> iterator() {
		createTenantSetIfNecessary(AppContext.getCurrentTenantId());
		return originCacheMap.get(AppContext.getCurrentTenantId()).toSet().iterator();
	}

	@Override
	public Set<E> toSet() {
		createTenantSetIfNecessary(AppContext.getCurrentTenantId());
		return originCacheMap.get(AppContext.getCurrentTenantId()).toSet();
	}
	
	private Set<E> getLocalSet() {
		createTenantSetIfNecessary(AppContext.getCurrentTenantId());
		return originCacheMap.get(AppContext.getCurrentTenantId()).toSet(true);
	}

	@Override
	public int add(E o) {
		try {
			createTenantSetIfNecessary(AppContext.getCurrentTenantId());
            originCacheMap.get(AppContext.getCurrentTenantId()).add(o);
			// Returns 1 whenever no exception occurs, whether or not the element was already
			// present.
			return 1;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return 0;
		}
	}

	@Override
	public int remove(E o) {
		try {
			createTenantSetIfNecessary(AppContext.getCurrentTenantId());
			originCacheMap.get(AppContext.getCurrentTenantId()).remove(o);
			return 1;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return 0;
	}

	@Override
	public int addAll(Collection<? extends E> c) {
		// Null or empty input returns 0 without touching or creating the tenant set.
		if (c == null || c.size() == 0) {
			return 0;
		}
		try {
			createTenantSetIfNecessary(AppContext.getCurrentTenantId());
            originCacheMap.get(AppContext.getCurrentTenantId()).addAll(c);
			// Reports the input size, not the number of elements actually added; a list holding
			// the same element twice still returns 2.
			return c.size();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return 0;
		}
	}
	
	@Override
	public int clearAndAddAll(Collection<? extends E> c){
		if (c == null || c.size() == 0) {
			return 0;
		}
		try {
			createTenantSetIfNecessary(AppContext.getCurrentTenantId());
			// Clearing before adding leaves the set holding exactly the elements of c.
			originCacheMap.get(AppContext.getCurrentTenantId()).clear();
			originCacheMap.get(AppContext.getCurrentTenantId()).addAll(c);
			return c.size();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return 0;
		}
	}


	@Override
	public int removeAll(Collection<? extends E> c) {
		if (c == null || c.size() == 0) {
			return 0;
		}
		try {
			createTenantSetIfNecessary(AppContext.getCurrentTenantId());
            originCacheMap.get(AppContext.getCurrentTenantId()).removeAll(c);
			// As in addAll, the count is c's size, even for elements that were not in the set.
			return c.size();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return 0;
		}
	}

	@Override
	public int size() {
		createTenantSetIfNecessary(AppContext.getCurrentTenantId());
		return originCacheMap.get(AppContext.getCurrentTenantId()).size();
	}

	@Override
	public void clear() {
		createTenantSetIfNecessary(AppContext.getCurrentTenantId());
		originCacheMap.get(AppContext.getCurrentTenantId()).clear();
		
	}

	/**
	 * An empty set returns true untouched. Otherwise the set is cleared as a probe: if toSet is
	 * empty afterwards, the old entries are added back and false is returned. If data is still
	 * there, the old entries are added back and true is returned.
	 */
	@Override
	public boolean allowRedisFlush() {
		Set<E> oldSet = this.toSet();
		if(oldSet != null && oldSet.size() != 0) {
			//当前set有数据
			this.clear();
			Set<E> newSet = this.toSet();
			if(newSet == null || newSet.size() == 0) {
				this.addAll(oldSet);
				return false;
			}else {
				//将set重新填充回去
				this.addAll(oldSet);
				return true;
			}
		}
		return true;
	}

	@Override
	public boolean needConsistent() {
		return false;
	}
	
	private Long calculateExpire() {
    	// A null configuration is replaced by a default one and stored, so later calls reuse it.
    	if(cacheConfiguration == null) {
    		cacheConfiguration = new CacheConfiguration();
    	}
    	return cacheConfiguration.getExpireAddPrecision();
    } 

    private void createTenantSetIfNecessary(String tenantId){
    	// The unlocked check keeps the usual path free of locking; the check repeated inside the
    	// lock stops two threads from both building a set for the same tenant.
    	if(!originCacheMap.containsKey(tenantId)){
    		synchronized (originCacheMap){
    			if(!originCacheMap.containsKey(tenantId)){
    				// Sets the shared default options (tenant, "group:name", persist flag, expiry)
    				// right before the set is built with the same name and persist flag.
    				L2CacheOptions.defaults().setAppName(tenantId).setCacheName(this.getGroup() + ":" +this.getName()).setPersist(persist).setExpire(calculateExpire());
    				originCacheMap.put(tenantId, new L2CacheSet<E>(tenantId,this.getGroup() + ":" +this.getName(), 
	                		RedisOptFactory.getRedisPipelineConnection(),loader, false, persist));
    			}
    		}
    	}
    }

	@Override
	public E pop() {
		createTenantSetIfNecessary(AppContext.getCurrentTenantId());
		// Delegates to the current tenant's set, creating it first if needed.
		return originCacheMap.get(AppContext.getCurrentTenantId()).pop();
	}


}
