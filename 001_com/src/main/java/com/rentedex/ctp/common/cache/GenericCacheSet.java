/*
 * Keeps a set of serializable elements for one cache group and name, backed by a copy-on-write set
 * so reads need no locking. Each change that really alters the set updates the inherited
 * statistics and then calls sendNotification with a null key, the element or a HashSet copy of the
 * argument as value, and the matching CacheNotification action. iterator, contains and toSet each
 * count a read; size counts nothing.
 */
package com.rentedex.ctp.common.cache;

import com.rentedex.ctp.common.cache.cluster.CacheNotification;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.logging.Log;

class GenericCacheSet<E extends Serializable> extends AbstractGroupCache implements CacheSet<E> {

    private static Log log = CtpLogFactory.getLog(GenericCacheSet.class);
    
    /** 存放数据的容器 */
    private Set<E> set = new CopyOnWriteArraySet<E>();

    public GenericCacheSet(String group, String name, CacheConfiguration config) {
        super(group, name, config);
    }

    @Override
    public int size() {
        return set.size();
    }

    @Override
    public Iterator<E> iterator() {
        statistics.read();
        return set.iterator();
    }

    @Override
    public boolean contains(E o) {
    	statistics.read();
        return set.contains(o);
    }

    @Override
    public Set<E> toSet() {
    	statistics.read();
    	// Returns a HashSet copy, so callers may change it without touching the cache.
    	return new HashSet<E>(set);
    }

    @Override
    public void clear() {
    	set.clear();
    	statistics.clear();
        sendNotification(null, null, CacheNotification.Action.Clear);
    }

    @Override
    public boolean add(E o) {
    	// A duplicate makes add return false, and then nothing is counted or sent.
    	boolean result = set.add(o);
    	if(result) {
    		statistics.write();
    		sendNotification(null, o, CacheNotification.Action.Add);
    	}
        return result;
    }

    @Override
    public boolean remove(E o) {
    	boolean result = set.remove(o);
    	if(result) {
    		statistics.delete();
    		sendNotification(null, o, CacheNotification.Action.Remove);
    	}
        return result;
    }

    @Override
    public void notifyUpdate(E e) {
        // Re-sends an Add for an element already held; an absent element sends nothing, though
        // contains still counts a read.
        if(contains(e)) {
        	sendNotification(null, e, CacheNotification.Action.Add);
        }
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
    	boolean result = set.addAll(c);
    	if(result) {
    		statistics.write();
    		// The notification carries the whole argument, including elements that were already
    		// present.
    		sendNotification(null, new HashSet<E>(c), CacheNotification.Action.AddAll);
    	}
    	return result;
    }

    @Override
    public boolean removeAll(Collection<? extends E> c) {
    	boolean result = set.removeAll(c);
    	if(result) {
    		statistics.delete();
    		sendNotification(null, new HashSet<E>(c), CacheNotification.Action.RemoveAll);
    	}
    	return result;
    }

    @Override
    public void replaceAll(Collection<? extends E> c) {
        set.clear();
        statistics.clear();
        set.addAll(c);
        statistics.write();
        sendNotification(null, new HashSet<E>(c), CacheNotification.Action.ReplaceAll);
    }
    
    
}
