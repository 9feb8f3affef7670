/*
 * Declares the operations of a cached set of serializable values that also belongs to a cache
 * group through GroupCacheable; each write returns an int whose meaning the implementation
 * decides.
 */
package com.rentedex.ctp.component.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public interface CacheSet<V extends Serializable> extends GroupCacheable {

    boolean contains(V o);

    Iterator<V> iterator();

    Set<V> toSet();

    int add(V o);

    int remove(V o);

    int addAll(Collection<? extends V> collection);

    int clearAndAddAll(Collection<? extends V> collection);
    
    int removeAll(Collection<? extends V> collection);

}
