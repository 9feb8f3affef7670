/*
 * Carries one cache change: group and cache name pick the cache, key and value hold the data, and
 * action holds a CacheNotification.Action ordinal. mapUpdate marks a value that describes a change
 * to a map stored inside a map entry.
 */
package com.rentedex.ctp.common.cache.cluster;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * 缓存更新通知
 *
 */
public class CacheNotification implements Serializable {

	/**
	 * Fixed, so serialized notifications stay readable by other copies of this class.
	 */
	private static final long serialVersionUID = 1877838025876239120L;

	/**
	 * action
	 */
	public static enum Action {
		Put, PutAll, Remove, NotifyUpdate, Clear,
		
		Add, AddAll, Sort, Set, ReplaceAll, RemoveAll,
		
		Reload, ReloadKey,
	}
	
	private String group;
	
	private String cacheName;
	
	private Serializable key;
	
	private Serializable value;
	
	/**
	 * Stored as the ordinal, so reordering or inserting Action constants changes what
	 * notifications from other nodes mean.
	 */
	private int action;
	
	private boolean mapUpdate = false;

    @Override
    public String toString() {
        Object v = value;
        // Collections and maps are logged by class name only, keeping the line short.
        if(v != null && (v instanceof Collection || v instanceof Map)) {
            v = v.getClass().getName();
        }
        return "CacheNotification [g=" + group + ", n=" + cacheName + ", k=" + key + ", v=" + v + ", a=" + action +  "]";
    }

    public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getCacheName() {
		return cacheName;
	}

	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	public Serializable getKey() {
		return key;
	}

	public void setKey(Serializable key) {
		this.key = key;
	}

	public Serializable getValue() {
		return value;
	}

	public void setValue(Serializable value) {
		this.value = value;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public boolean isMapUpdate() {
		return mapUpdate;
	}

	public void setMapUpdate(boolean mapUpdate) {
		this.mapUpdate = mapUpdate;
	}

    /**
     * @return the serialversionuid
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
	
}
