/*
 * A Set that keeps a separate HashSet for each tenant, chosen by AppContext's current tenant id.
 * Every method gets or creates the current tenant's set in originMap and delegates to it. Only the
 * creation of a tenant's set is locked; the HashSet itself has no locking.
 */
package com.rentedex.ctp.common;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CTPHashSet<V> implements Set<V> {

	public Map<String, Set<V>> originMap = new ConcurrentHashMap<String, Set<V>>();

	/**
	 * The locked second lookup stops two threads from each creating a set for the same new tenant.
	 * A null tenant id throws NullPointerException from the outer map.
	 */
	private Set<V> checkExistAndInit() {
		String currTenantId = AppContext.getCurrentTenantId();
		Set<V> currTenantList = originMap.get(currTenantId);
		if (currTenantList == null) {
			synchronized (this) {
				// 再次判断，防止并发
				currTenantList = originMap.get(currTenantId);
				if (currTenantList == null) {
					// A HashSet accepts a null element, unlike the ConcurrentHashMap used for
					// tenant keys.
					currTenantList = new HashSet<V>();
					originMap.put(currTenantId, currTenantList);
				}
			}
		}
		return currTenantList;
	}

	@Override
	public int size() {
		Set<V> currTenantList = checkExistAndInit();
		return currTenantList.size();
	}

	@Override
	public boolean isEmpty() {
		Set<V> currTenantList = checkExistAndInit();
		return currTenantList.isEmpty();
	}

	@Override
	public boolean contains(Object o) {
		Set<V> currTenantList = checkExistAndInit();
		return currTenantList.contains(o);
	}

	/**
	 * The iterator is bound to the tenant current at this call and has no defined order.
	 */
	@Override
	public Iterator<V> iterator() {
		Set<V> currTenantList = checkExistAndInit();
		return currTenantList.iterator();
	}

	@Override
	public Object[] toArray() {
		Set<V> currTenantList = checkExistAndInit();
		return currTenantList.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		Set<V> currTenantList = checkExistAndInit();
		return currTenantList.toArray(a);
	}

	@Override
	public boolean add(V v) {
		Set<V> currTenantList = checkExistAndInit();
		return currTenantList.add(v);
	}

	@Override
	public boolean remove(Object o) {
		Set<V> currTenantList = checkExistAndInit();
		return currTenantList.remove(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		Set<V> currTenantList = checkExistAndInit();
		return currTenantList.containsAll(c);
	}

	@Override
	public boolean addAll(Collection<? extends V> c) {
		Set<V> currTenantList = checkExistAndInit();
		return currTenantList.addAll(c);
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		Set<V> currTenantList = checkExistAndInit();
		return currTenantList.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		Set<V> currTenantList = checkExistAndInit();
		return currTenantList.retainAll(c);
	}

	/**
	 * Clears only the current tenant's set; other tenants' entries stay in originMap.
	 */
	@Override
	public void clear() {
		Set<V> currTenantList = checkExistAndInit();
		currTenantList.clear();
	}

}
