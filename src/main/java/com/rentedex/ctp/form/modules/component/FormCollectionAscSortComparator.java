package com.rentedex.ctp.form.modules.component;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 按 getSort 升序排列；没有排序号的排在最后。
 */
public class FormCollectionAscSortComparator implements Comparator<FormCollectionSortInterface>, Serializable {

	private static final long serialVersionUID = 1L;

	private static final FormCollectionAscSortComparator INSTANCE = new FormCollectionAscSortComparator();

	public static FormCollectionAscSortComparator getInstance() {
		return INSTANCE;
	}

	@Override
	public int compare(FormCollectionSortInterface o1, FormCollectionSortInterface o2) {
		Integer s1 = o1.getSort();
		Integer s2 = o2.getSort();
		if (s1 == null) {
			return s2 == null ? 0 : 1;
		}
		return s2 == null ? -1 : s1.compareTo(s2);
	}
}
