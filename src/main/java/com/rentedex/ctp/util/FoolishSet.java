/*
 * Answers membership over zero, one or many elements, keeping one element in a field and several
 * in a HashSet. length records the input size, not the distinct count, so a list [a, a] reports
 * size 2.
 */
package com.rentedex.ctp.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FoolishSet<T> {

	private int length = 0;
	private T object = null;
	private Set<T> set = null;
	
	public FoolishSet(T t0) {
		if (t0 != null) {
			if (t0 instanceof Collection<?>) {
				Collection<T> t = Collection.class.cast(t0);
				if (t != null && t.size() > 0) {
					length = t.size();
					if (length == 1) {
						object = t.iterator().next();
					} else {
						set = new HashSet<T>(t);
					}
				}
			} else {
				object = t0;
				length = 1;
			}
		}
	}
	
	public FoolishSet(List<T> t) {
		if (t != null && t.size() > 0) {
			length = t.size();
			if (length == 1) {
				object = t.get(0);
			} else {
				set = new HashSet<T>(t);
			}
		}
	}
	
	public boolean contains(T t) {
		if (length == 0) {
			return false;
		} else if (length == 1) {
			// A null single element never matches, even when t is null.
			return object != null && object.equals(t);
		} else {
			return set.contains(t);
		}
	}
	
	public boolean isEmpty() {
		return length == 0;
	}
	
	public int size() {
		return length;
	}
	
}
