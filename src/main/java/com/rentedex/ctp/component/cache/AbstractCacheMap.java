/*
 * Base for map-shaped caches, adding a configuration and an optional data loader to the group and
 * name kept by AbstractGroupCacheable. The constructor replaces a null configuration with a
 * default CacheConfiguration. It wraps a non-null MapDataLoader in a CacheMapDataLoader bound back
 * to this cache. isEmpty relies on the subclass's size().
 */
package com.rentedex.ctp.component.cache;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("serial")
public abstract class AbstractCacheMap<K extends Serializable, V extends Serializable> extends AbstractGroupCacheable implements CacheMap<K, V> {
	
	protected static final Log logger = LogFactory.getLog("cache");

	protected CacheConfiguration cacheConfiguration;
	
	/**
	 * Stays null when the constructor gets no loader, and with no setter it is fixed at
	 * construction.
	 */
	protected CacheMapDataLoader<K, V> cacheMapDataLoader = null;

	public AbstractCacheMap(String group, String name, CacheConfiguration cacheConfiguration, MapDataLoader dataLoader) {
		// Passes false for the flag, which the deprecated constructor never reads.
		this(group, name, cacheConfiguration, dataLoader, false);
	}
	/**
	 * @param isRestartReload 是否启动时触发加载 已经无效
	 */
	@Deprecated
	public AbstractCacheMap(String group, String name, CacheConfiguration cacheConfiguration, MapDataLoader dataLoader,Boolean isRestartReload) {	
		super(group, name);	
		this.cacheConfiguration = cacheConfiguration;
		if (this.cacheConfiguration == null) {
			this.cacheConfiguration = new CacheConfiguration();
		}	
		if (dataLoader != null) {
			this.cacheMapDataLoader = new CacheMapDataLoader<K, V>(dataLoader);
			// Binding happens while the superclass constructor is still running, so fields set in
			// a subclass constructor are not yet assigned at this point.
			this.cacheMapDataLoader.bindCache(this);
		}	
	}

	public CacheConfiguration getCacheConfiguration() {
		return cacheConfiguration;
	}

	public void setCacheConfiguration(CacheConfiguration cacheConfiguration) {
		this.cacheConfiguration = cacheConfiguration;
	}	

	public boolean isEmpty() {
		return this.size() == 0;
	}
	
	/**
	 * @return the cacheMapDataLoader
	 */
	public CacheMapDataLoader<K, V> getCacheMapDataLoader() {
		return cacheMapDataLoader;
	}
	
	
}
