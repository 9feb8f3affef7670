/*
 * Moves the ordering entries out of a Hibernate DetachedCriteria. The iterator's remove deletes
 * each entry from the underlying CriteriaImpl, so the criteria comes back unordered while its
 * Order objects are kept in a list.
 */
package org.hibernate.criterion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.impl.CriteriaImpl;

public class DetachedCriteriaConversion {

	private DetachedCriteria detachedCriteria;
	
	private List<Order> orders = new ArrayList<Order>();
	
	public DetachedCriteriaConversion(DetachedCriteria detachedCriteria) {
		this.detachedCriteria = detachedCriteria;
	}
	
	/**
	 * Orders accumulate across calls; a second call appends only the orderings added since the
	 * first.
	 */
	public DetachedCriteria getDetachedCriteria() {
		CriteriaImpl criteriaImpl = this.detachedCriteria.getCriteriaImpl();
		Iterator<CriteriaImpl.OrderEntry> i = criteriaImpl.iterateOrderings();
		if(i != null) {
			while(i.hasNext()) {
				this.orders.add(i.next().getOrder());
				i.remove();
			}
		}
		return this.detachedCriteria;
	}
	
	public List<Order> getOrders() {
		return this.orders;
	}
	
	/**
	 * Strips the orderings the same way as getDetachedCriteria, but collects them into a new list
	 * on each call.
	 */
	public static List<Order> conversion(DetachedCriteria detachedCriteria) {
		CriteriaImpl criteriaImpl = detachedCriteria.getCriteriaImpl();
		Iterator<CriteriaImpl.OrderEntry> i = criteriaImpl.iterateOrderings();
		List<Order> orders = new ArrayList<Order>();
		if(i != null) {
			while(i.hasNext()) {
				orders.add(i.next().getOrder());
				i.remove();
			}
		}
		return orders;
	}
}
