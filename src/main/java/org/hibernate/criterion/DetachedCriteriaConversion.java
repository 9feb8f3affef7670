/*
 * Moves the sort orders out of a DetachedCriteria: each ordering entry of its CriteriaImpl is read
 * in sequence, its Order collected, and the entry removed through the iterator, leaving the
 * criteria without orders.
 */
package org.hibernate.criterion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.impl.CriteriaImpl;

/**
 * 取出DetachedCriteria中的排序条件，并将其从DetachedCriteria中清除。
 *
 */
public class DetachedCriteriaConversion {
    private DetachedCriteria d;
    private List<Order> orders = new ArrayList<Order>();

    public DetachedCriteriaConversion(DetachedCriteria detachedCriteria) {
        d = detachedCriteria;
    }

    /**
     * Mutates d and fills the orders field, so getOrders is only useful after this call; a second
     * call finds no entries and adds nothing.
     */
    public DetachedCriteria getDetachedCriteria() {
        CriteriaImpl criteriaImpl = d.getCriteriaImpl();
        //获取d的Orderings,遍历排序条件

        Iterator i = criteriaImpl.iterateOrderings();
        if (i != null) {
            while (i.hasNext()) {
                Order order = ((CriteriaImpl.OrderEntry) i.next()).getOrder();
                // init orders
                orders.add(order);
                // clear order
                i.remove();
            }
        }
        return d;
    }

    public List<Order> getOrders() {
        return orders;
    }

    /**
     * Same removal as getDetachedCriteria, but it returns a fresh list and leaves no state behind.
     */
    public static List<Order> conversion(DetachedCriteria detachedCriteria) {
        CriteriaImpl criteriaImpl = detachedCriteria.getCriteriaImpl();
        //获取d的Orderings,遍历排序条件

        Iterator i = criteriaImpl.iterateOrderings();
        List<Order> orders = new ArrayList<Order>();
        if (i != null) {
            while (i.hasNext()) {
                Order order = ((CriteriaImpl.OrderEntry) i.next()).getOrder();
                // init orders
                orders.add(order);
                // clear order
                i.remove();
            }
        }else{
        	return orders;
        }
        return orders;
    }
}
