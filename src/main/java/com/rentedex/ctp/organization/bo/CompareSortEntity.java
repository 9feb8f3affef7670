package com.rentedex.ctp.organization.bo;

import java.util.Comparator;

/**
 * Orders entities by sort id; nulls last.
 */
public class CompareSortEntity implements Comparator<V3xOrgEntity> {
	private static final CompareSortEntity INSTANCE = new CompareSortEntity();

	public static CompareSortEntity getInstance() {
		return INSTANCE;
	}

	public int compare(V3xOrgEntity o1, V3xOrgEntity o2) {
		Long k1 = o1.getSortId();
		Long k2 = o2.getSortId();
		if (k1 == null || k2 == null) {
			return k1 == k2 ? 0 : (k1 == null ? 1 : -1);
		}
		return k1.compareTo(k2);
	}
}
