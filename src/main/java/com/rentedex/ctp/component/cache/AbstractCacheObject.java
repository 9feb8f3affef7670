/*
 * Base for single-value caches, holding a configuration, the tenant current at construction and an
 * optional loader. A null configuration becomes a default one, and a non-null ObjectDataLoader is
 * wrapped in a CacheObjectDataLoader bound to this cache. isEmpty relies on the subclass's size().
 */
package com.rentedex.ctp.component.cache;

import com.rentedex.ctp.common.AppContext;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("serial")
public abstract class AbstractCacheObject<V extends Serializable> extends AbstractGroupCacheable implements CacheObject<V> {
	
	protected static final Log logger = LogFactory.getLog("cache");
	
	protected CacheConfiguration cacheConfiguration;	
	
	/**
	 * Initialised after super(group, name) returns, from the tenant current on the constructing
	 * thread. Being final, it keeps that value for all later callers.
	 */
	protected final String tenantId = AppContext.getCurrentTenantId();
	
	protected CacheObjectDataLoader<V> cacheObjectDataLoader;

	
	/**
	 * @param group
	 * @param name
	 * @param cacheConfiguration
	 * @param isRestartReload 是否启动时触发加载 已经无效
	 */
	public AbstractCacheObject(String group, String name, CacheConfiguration cacheConfiguration,ObjectDataLoader<V> dataLoader,Boolean isRestartReload) {		
		super(group, name);
		this.cacheConfiguration = cacheConfiguration;
		if (this.cacheConfiguration == null) {
			this.cacheConfiguration = new CacheConfiguration();
		}
		if (dataLoader != null) {
			this.cacheObjectDataLoader = new CacheObjectDataLoader<V>(dataLoader);
			this.cacheObjectDataLoader.bindCache(this);
		}
	}	

	public boolean isEmpty() {
		return this.size() == 0;
	}

		
	/**
	 * Replaces any existing loader with a fresh wrapper bound to this cache. The raw
	 * ObjectDataLoader parameter lets a loader of any element type through unchecked.
	 */
	public void setObjectDataLoader(ObjectDataLoader dataLoader) {
		this.cacheObjectDataLoader = new CacheObjectDataLoader<V>(dataLoader);
		this.cacheObjectDataLoader.bindCache(this);
	}
	
	
	/**
	 * @return the cacheObjectDataLoader
	 */
	public CacheObjectDataLoader<V> getCacheObjectDataLoader() {
		return cacheObjectDataLoader;
	}
	
}
