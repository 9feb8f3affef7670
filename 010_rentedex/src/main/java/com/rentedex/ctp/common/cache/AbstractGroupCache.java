/*
 * Base for group caches that keeps a group, a name, the configuration and a statistics object
 * bound to this cache. It decides once, at construction, whether the cache is distributed.
 * Subclasses supply size() and the storage operations, and isEmpty is derived from size(). A
 * notification builder packs group, name, key, value, action and a map-update flag, then sends
 * them to the notification manager under the cache-changed type.
 */
package com.rentedex.ctp.common.cache;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.cache.cluster.CacheNotification;

import java.io.Serializable;

/**
 * 缓存抽象类。子类可以通过重写 sendNotification 发送集群通知。
 */
@Deprecated
abstract class AbstractGroupCache implements GroupCacheable {

	private final String group;
	private final String name;
	protected final CacheConfiguration config;
	protected final transient CacheStatistics statistics;
	
	/**
	 * 是否是分布式缓存。
	 */
	private boolean distributed;

    public AbstractGroupCache(String group, String name, CacheConfiguration config) {
    	
    	this.group = group;
    	this.name  = name;
    	this.config = config;    	
    	// Distributed only when the scope is Global and clustering is enabled. A Local or null
    	// scope, or a disabled cluster, gives false. The config must not be null, and the flag
    	// does not change after construction.
    	this.distributed = CacheConfiguration.CacheScope.Global.equals(config.getScope()) && ClusterConfigBean.getInstance().isClusterEnabled();
    	// This is passed out before construction ends. The statistics object only stores the
    	// reference and calls size() later, when the subclass is ready.
    	this.statistics = new CacheStatistics(this);
    }

    @Override
    public String getGroup() {
    	return this.group;
    }
    
    @Override
    public String getName() {
    	return this.name;
    }
    
    public CacheConfiguration.CacheScope getScope() {
		return this.config.getScope();
	}
    
	@Override
	public boolean isEmpty() {    
		return size() == 0; 
	}   

	/**
	 * 发送通知，默认不做任何处理，子类可以重写这个方法。
	 * @param key
	 * @param value
	 * @param action
	 */
    protected void sendNotification(Serializable key, Serializable value, CacheNotification.Action action) {
    }
    
    /**
     * 这里不考虑此缓存的 Scope属性，由调用本方法的客户程序来保证。
     * @param key
     * @param value
     * @param action
     */
	private void sendCacheChangedNotification(Serializable key, Serializable value, CacheNotification.Action action, boolean mapUpdate) {
		CacheNotification notification = new CacheNotification();
		
		notification.setGroup(getGroup());
		notification.setCacheName(getName());
		notification.setKey(key);
		notification.setValue(value);
		// The action is sent as its ordinal, so receivers must map the integer back using the same
		// enum order.
		notification.setAction(action.ordinal()); 
		notification.setMapUpdate(mapUpdate);
		
		NotificationManager.getInstance().send(NotificationType.CacheChanged, notification);
	}
	
	@Override
    public CacheStatistics getStatistics() {
		return this.statistics;
	}

	@Override
	public void loadFromCacheCenter() {
	}
}
