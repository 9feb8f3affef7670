/*
 * Base for group caches: holds the group, name and configuration, derives isEmpty from the
 * subclass's size, and broadcasts changes to other cluster nodes. sendNotification sends only when
 * notifications and clustering are both enabled and the scope is Global; otherwise it returns
 * quietly.
 */
package com.rentedex.ctp.common.cache;

import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.cache.cluster.CacheNotification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class AbstractGroupCache implements GroupCacheable{
	
	private final String group;
	private final String name;
	
	protected final CacheConfiguration config;
	
	public AbstractGroupCache(String group, String name, CacheConfiguration config) {
		this.group = group;
		this.name = name;
		this.config = config;
	}
	
	@Override
	public String getGroup() {
		return group;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public boolean isEmpty() {
		if(size()==0){
			return true;
		}
		return false;
	}
	
	protected void sendNotification(Serializable key, Serializable value, CacheNotification.Action action){
		if(!NotificationManager.getInstance().isEnabled()){
			return;
		}
		if(!CacheFactory.isClusterEnabled()) {
			return;
		}
		if(config.getScope()==CacheConfiguration.CacheScope.Global){
			CacheNotification notification = new CacheNotification();
			notification.setGroup(getGroup());
			notification.setCacheName(getName());
			notification.setKey(key);
			// HashMap and ArrayList values are copied before sending, so later changes to the
			// caller's collection do not alter the payload; any other value is sent as given.
			if(value instanceof HashMap){
				HashMap m = new HashMap();
				m.putAll((Map)value);
				value = m;
			}else if(value instanceof ArrayList){
				ArrayList l = new ArrayList((List)value);
				value = l;
			}
			notification.setValue(value);
			// The action travels as its ordinal, so reordering the Action constants changes what
			// receivers decode.
			notification.setAction(action.ordinal());
			NotificationManager.getInstance().send(NotificationType.CacheChanged, notification);
		}
	}
}
