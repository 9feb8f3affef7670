/*
 * A List that keeps a separate ArrayList for each tenant. Every method first resolves the current
 * tenant through AppContext, gets or creates that tenant's list in originMap, and then delegates
 * the call to it. Callers share one instance but only ever see the current tenant's elements. Only
 * the creation of a tenant's list is locked; the ArrayList itself has no locking.
 */
package com.rentedex.ctp.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CTPArrayList<V> implements List<V> {

	/**
	 * Maps tenant id to that tenant's list. Because it is a ConcurrentHashMap, a null tenant id
	 * makes get throw NullPointerException.
	 */
	public Map<String, List<V>> originMap = new ConcurrentHashMap<String, List<V>>();

	/**
	 * Checks twice: the first, unlocked lookup serves tenants that already exist, and the locked
	 * second lookup stops two threads from each putting a new list for the same tenant, which
	 * would lose the first one's adds.
	 */
	private List<V> checkExistAndInit() {
		String currTenantId = AppContext.getCurrentTenantId();
		List<V> currTenantList = originMap.get(currTenantId);
		if (currTenantList == null) {
			// The lock is on this instance and is held only while a new tenant's list is created.
			synchronized (this) {
				// 再次判断，防止并发
				currTenantList = originMap.get(currTenantId);
				if (currTenantList == null) {
					currTenantList = new ArrayList<V>();
					originMap.put(currTenantId, currTenantList);
				}
			}
		}
		return currTenantList;
	}

	/**
	 * Even a read creates an empty list for a tenant seen for the first time, so size is 0 rather
	 * than an error.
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
	 * The iterator stays tied to the list of the tenant current at this call, even if it is used
	 * later under another tenant.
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

	@Override
	public List<V> subList(int fromIndex, int toIndex) {
		List<V> currTenantList = checkExistAndInit();
		return currTenantList.subList(fromIndex, toIndex);
	}

}
