/*
 * Set cache backed by a CopyOnWriteArraySet, so iterators work on a snapshot and do not throw on
 * concurrent change. Single add and remove notify only when the set actually changed, carrying the
 * element. addAll and removeAll notify with a HashSet copy of the whole argument whenever anything
 * changed, and replaceAll notifies unconditionally.
 */
package com.rentedex.ctp.common.cache;

import com.rentedex.ctp.common.cache.cluster.CacheNotification;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class GenericCacheSet<E extends Serializable> extends AbstractGroupCache implements CacheSet<E> {
	private static Log log = LogFactory.getLog(GenericCacheSet.class);

	private Set<E> set = new CopyOnWriteArraySet<E>();

	public GenericCacheSet(String group, String name, CacheConfiguration config) {
    	super(group, name, config);
	}

	public int size() {
		return set.size();
	}

	/**
	 * Snapshot iterator of the CopyOnWriteArraySet; its remove is unsupported.
	 */
	public Iterator<E> iterator() {
		return set.iterator();
	}

	public boolean contains(E o) {
		return set.contains(o);
	}

	public Set<E> toSet() {
		return new HashSet<E>(set);
	}

	public void clear() {
		set.clear();

		//CLUSTER: 在集群环境中对缓存操作同步到每台服务器
		sendNotification(null, null, CacheNotification.Action.Clear);
	}

	public boolean add(E o) {
		boolean result = set.add(o);
		
		if(result) {
			//CLUSTER: 在集群环境中对缓存操作同步到每台服务器
			sendNotification(null, o, CacheNotification.Action.Add);
		}
		return result;
	}

	public boolean remove(E o) {
		boolean result = set.remove(o);
		
		if(result) {
			//CLUSTER: 在集群环境中对缓存操作同步到每台服务器
			sendNotification(null, o, CacheNotification.Action.Remove);
		}
		return result;
	}

	/**
	 * An element not in the set produces no notification.
	 */
	public void notifyUpdate(E e) {
		if(contains(e)) {
			sendNotification(null, e, CacheNotification.Action.Add);
		}
	}

	public boolean addAll(Collection<? extends E> c) {
		boolean result = set.addAll(c);
		
		if(result) {
			// Sends the full argument, including elements that were already present.
			sendNotification(null, new HashSet<E>(c), CacheNotification.Action.AddAll);
		}
		return result;
	}

	public boolean removeAll(Collection<? extends E> c) {
		boolean result = set.removeAll(c);
		
		if(result) {
		    sendNotification(null, new HashSet<E>(c), CacheNotification.Action.RemoveAll);
		}
		return result;
	}

	/**
	 * Clearing and refilling are two steps, so a reader in between can see an empty set.
	 */
	public void replaceAll(Collection<? extends E> c) {
		set.clear();
		set.addAll(c);
		
		sendNotification(null, new HashSet<E>(c), CacheNotification.Action.ReplaceAll);
	}

}
