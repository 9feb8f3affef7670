/*
 * Base for set-shaped caches with a configuration, the tenant current at construction and an
 * optional loader. A null configuration becomes a default one, and a non-null SetDataLoader is
 * wrapped in a CacheSetDataLoader bound to this cache. isEmpty relies on the subclass's size().
 */
package com.rentedex.ctp.component.cache;

import com.rentedex.ctp.common.AppContext;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("serial")
public abstract class AbstractCacheSet<V extends Serializable> extends AbstractGroupCacheable implements CacheSet<V> {
	
	protected static final Log logger = LogFactory.getLog("cache");

	protected CacheConfiguration cacheConfiguration;	
	
	protected final String tenantId = AppContext.getCurrentTenantId();
	
	/**
	 * Being transient, it is skipped by Java serialization and is null on a deserialized copy.
	 * Nothing here sets it again.
	 */
	protected transient CacheSetDataLoader<V> cacheSetDataLoader;

	/**
	 * @param group
	 * @param name
	 * @param cacheConfiguration
	 * @param isRestartReload 是否启动时触发加载 已经无效
	 */
	public AbstractCacheSet(String group, String name, CacheConfiguration cacheConfiguration,SetDataLoader<V> dataLoader,Boolean isRestartReload) {
		super(group, name);
		this.cacheConfiguration = cacheConfiguration;
		if (this.cacheConfiguration == null) {
			this.cacheConfiguration = new CacheConfiguration();
		}
		if (dataLoader != null) {
			this.cacheSetDataLoader = new CacheSetDataLoader<V>(dataLoader);
			this.cacheSetDataLoader.bindCache(this);
		}
	}

	public boolean isEmpty() {
		return this.size() == 0;
	}
	
	
	/**
	 * @return the cacheSetDataLoader
	 */
	public CacheSetDataLoader<V> getCacheSetDataLoader() {
		return cacheSetDataLoader;
	}
	
	
	
	
	
}
