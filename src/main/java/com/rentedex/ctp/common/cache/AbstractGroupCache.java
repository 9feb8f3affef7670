/*
 * Base for named caches in a group that keeps their group, name, config and statistics. At
 * construction it decides whether the cache is distributed, meaning Global scope with clustering
 * enabled. Subclasses call sendNotification after a change. It broadcasts a CacheChanged
 * notification only for distributed caches, only while Redis is off and the cluster is still
 * enabled, and copies HashMap and ArrayList values before sending.
 */
package com.rentedex.ctp.common.cache;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.cache.cluster.CacheNotification;
import com.rentedex.ctp.common.cache.redis.RedisHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class AbstractGroupCache implements GroupCacheable{

    private final String group;
    private final String name;
    protected final CacheConfiguration config;
    protected final transient CacheStatistics statistics;
    private boolean distributed;

    public AbstractGroupCache(String group, String name, CacheConfiguration config) {
        super();
        this.group = group;
        this.name = name;
        this.config = config;
        // Fixed here and never recomputed. A null scope makes it false, because
        // Global.equals(null) is false.
        this.distributed = CacheConfiguration.CacheScope.Global.equals(config.getScope()) && ClusterConfigBean.getInstance().isClusterEnabled();
    	// Built after the other fields are set, since it receives this.
    	statistics = new CacheStatistics(this);

    }

    public String getGroup() {
    	return this.group;
    }
	
	public String getName() {
		return this.name;
	}

	public CacheConfiguration.CacheScope getScope() {
		return this.config.getScope();
	}
	
    @Override
    public boolean isEmpty() {
        return size()==0;
    }
    
    protected void sendNotification(Serializable key, Serializable value, CacheNotification.Action action){
    	// Redis mode never sends cluster notifications. The cluster flag is checked again at send
    	// time because distributed only reflects the state at construction.
    	if(this.distributed && !RedisHandler.isRedisEnabled()){
    		if(!CacheFactory.isClusterEnabled()) return;
    		boolean mapUpdate = false;
    		//先进行拷贝，保证缓存不会被修改
    		if(value instanceof HashMap){
    			HashMap<Serializable,Serializable> m = new HashMap<Serializable,Serializable>();
    			m.putAll((Map<? extends Serializable,? extends Serializable>)value);
    			value = m;
    		}else if(value instanceof ArrayList){
    			ArrayList<? extends Serializable> l = new ArrayList<Serializable>((List<? extends Serializable>)value);
    			value = l;
    		}else if(value instanceof CacheMapChange){ 
    			mapUpdate = true;
    		}
    		this.sendCacheChangedNotification(key, value, action, mapUpdate);
    		
    	}
    	
    }
    

	private void sendCacheChangedNotification(Serializable key, Serializable value, CacheNotification.Action action, boolean mapUpdate){
		CacheNotification notification = new CacheNotification();
    	notification.setGroup(this.getGroup());
    	notification.setCacheName(this.getName());
    	notification.setKey(key);
    	notification.setValue(value);
    	// The action travels as its ordinal, so receivers decode it by position; reordering the
    	// Action constants changes what other nodes read.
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
