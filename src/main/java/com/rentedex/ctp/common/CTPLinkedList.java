/*
 * A List that keeps a separate LinkedList for each tenant. Every method resolves the current
 * tenant through AppContext, gets or creates that tenant's list in originMap, and then delegates
 * the call to it. Callers share one instance but each tenant sees only its own elements. Only the
 * creation of a tenant's list is locked; the LinkedList itself has no locking.
 */
package com.rentedex.ctp.common;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CTPLinkedList<V> implements List<V> {

	/**
	 * Maps tenant id to that tenant's list. A null tenant id makes the ConcurrentHashMap lookup
	 * throw NullPointerException.
	 */
	public Map<String, List<V>> originMap = new ConcurrentHashMap<String, List<V>>();

	/**
	 * The unlocked first lookup serves existing tenants. The second lookup, under the lock on this
	 * instance, stops two threads from each putting a new list for the same tenant, which would
	 * lose one thread's elements.
	 */
	private List<V> checkExistAndInit() {
		String currTenantId = AppContext.getCurrentTenantId();
		List<V> currTenantList = originMap.get(currTenantId);
		if (currTenantList == null) {
			synchronized (this) {
				// 再次判断，防止并发
				currTenantList = originMap.get(currTenantId);
				if (currTenantList == null) {
					currTenantList = new LinkedList<V>();
					originMap.put(currTenantId, currTenantList);
				}
			}
		}
		return currTenantList;
	}

	/**
	 * A first read for a new tenant also creates its empty list.
	 */
	public int size() {
		List<V> currTenantList = checkExistAndInit();
		return currTenantList.size();
	}

	public boolean isEmpty() {
		List<V> currTenantList = checkExistAndInit();
		return currTenantList.isEmpty();
	}

	public boolean contains(Object o) {
		List<V> currTenantList = checkExistAndInit();
		return currTenantList.contains(o);
	}

	/**
	 * Iterators and list iterators stay tied to the list of the tenant current at the call.
	 */
	public Iterator<V> iterator() {
		List<V> currTenantList = checkExistAndInit();
		return currTenantList.iterator();
	}

	public Object[] toArray() {
		List<V> currTenantList = checkExistAndInit();
		return currTenantList.toArray();
	}

	public <T> T[] toArray(T[] a) {
		List<V> currTenantList = checkExistAndInit();
		return currTenantList.toArray(a);
	}

	public boolean add(V v) {
		List<V> currTenantList = checkExistAndInit();
		return currTenantList.add(v);
	}

	public boolean remove(Object o) {
		List<V> currTenantList = checkExistAndInit();
		return currTenantList.remove(o);
	}

	public boolean containsAll(Collection<?> c) {
		List<V> currTenantList = checkExistAndInit();
		return currTenantList.containsAll(c);
	}

	@Override
	public boolean addAll(Collection<? extends V> c) {
		List<V> currTenantList = checkExistAndInit();
		return currTenantList.addAll(c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends V> c) {
		List<V> currTenantList = checkExistAndInit();
		return currTenantList.addAll(index, c);
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		List<V> currTenantList = checkExistAndInit();
		return currTenantList.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		List<V> currTenantList = checkExistAndInit();
		return currTenantList.retainAll(c);
	}

	@Override
	public void clear() {
		List<V> currTenantList = checkExistAndInit();
		currTenantList.clear();
	}

	/**
	 * LinkedList walks its nodes to reach an index, so get, set, add and remove by index take time
	 * that grows with the list size.
	 */
	@Override
	public V get(int index) {
		List<V> currTenantList = checkExistAndInit();
		return currTenantList.get(index);
	}

	@Override
	public V set(int index, V element) {
		List<V> currTenantList = checkExistAndInit();
		return currTenantList.set(index, element);
	}

	@Override
	public void add(int index, V element) {
		List<V> currTenantList = checkExistAndInit();
		currTenantList.add(index, element);
	}

	@Override
	public V remove(int index) {
		List<V> currTenantList = checkExistAndInit();
		return currTenantList.remove(index);
	}

	@Override
	public int indexOf(Object o) {
		List<V> currTenantList = checkExistAndInit();
		return currTenantList.indexOf(o);
	}

	@Override
	public int lastIndexOf(Object o) {
		List<V> currTenantList = checkExistAndInit();
		return currTenantList.lastIndexOf(o);
	}

	@Override
	public ListIterator<V> listIterator() {
		List<V> currTenantList = checkExistAndInit();
		return currTenantList.listIterator();
	}

	@Override
	public ListIterator<V> listIterator(int index) {
		List<V> currTenantList = checkExistAndInit();
		return currTenantList.listIterator(index);
	}

	/**
	 * Returns a view backed by the tenant's list, so changes show in both.
	 */
	@Override
	public List<V> subList(int fromIndex, int toIndex) {
		List<V> currTenantList = checkExistAndInit();
		return currTenantList.subList(fromIndex, toIndex);
	}

}
