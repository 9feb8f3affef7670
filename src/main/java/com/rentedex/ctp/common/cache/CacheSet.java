/*
 * Contract for a named set cache of serializable elements, with single and bulk add and remove,
 * whole-set replacement, iteration, a Set view and per-element change notification.
 */
package com.rentedex.ctp.common.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public interface CacheSet <E extends Serializable> extends GroupCacheable {

	boolean contains(E element);

	Iterator<E> iterator();

	Set<E> toSet();

	boolean add(E element);

	boolean remove(E element);

	boolean addAll(Collection<? extends E> elements);

	void replaceAll(Collection<? extends E> elements);
	
	boolean removeAll(Collection<? extends E> elements);
	
	void notifyUpdate(E element);
}
