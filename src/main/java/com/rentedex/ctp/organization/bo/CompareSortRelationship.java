package com.rentedex.ctp.organization.bo;

import java.util.Comparator;

/**
 * Orders relations by sort id; nulls last.
 */
public class CompareSortRelationship implements Comparator<V3xOrgRelationship> {
	private static final CompareSortRelationship INSTANCE = new CompareSortRelationship();

	public static CompareSortRelationship getInstance() {
		return INSTANCE;
	}

	public int compare(V3xOrgRelationship o1, V3xOrgRelationship o2) {
		Long k1 = o1.getSortId();
		Long k2 = o2.getSortId();
		if (k1 == null || k2 == null) {
			return k1 == k2 ? 0 : (k1 == null ? 1 : -1);
		}
		return k1.compareTo(k2);
	}
}
