package com.rentedex.ctp.organization.bo;

import java.util.Comparator;

/**
 * Orders units by their path in the tree; nulls last.
 */
public class CompareUnitPath implements Comparator<V3xOrgUnit> {
	private static final CompareUnitPath INSTANCE = new CompareUnitPath();

	public static CompareUnitPath getInstance() {
		return INSTANCE;
	}

	public int compare(V3xOrgUnit o1, V3xOrgUnit o2) {
		String k1 = o1.getPath();
		String k2 = o2.getPath();
		if (k1 == null || k2 == null) {
			return k1 == k2 ? 0 : (k1 == null ? 1 : -1);
		}
		return k1.compareTo(k2);
	}
}
