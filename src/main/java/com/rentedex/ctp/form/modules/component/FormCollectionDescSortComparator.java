/*
 * A single shared comparator that orders FormCollectionSortInterface items by getSort() from
 * highest to lowest. The private constructor leaves getInstance() as the only way to obtain it.
 */
package com.rentedex.ctp.form.modules.component;

import java.util.Comparator;

public class FormCollectionDescSortComparator implements Comparator<FormCollectionSortInterface> {

	private static FormCollectionDescSortComparator comparator = new FormCollectionDescSortComparator();
	
	private FormCollectionDescSortComparator(){
		
	}
	
	public static FormCollectionDescSortComparator getInstance(){
		return comparator;
	}
	
	@Override
	public int compare(FormCollectionSortInterface o1,FormCollectionSortInterface o2) {
		Integer sort1 = o1.getSort();
    	Integer sort2 = o2.getSort();
    	// The operands are swapped to get descending order, so sorts 5 and 1 put 5 first. A null
    	// sort value throws NullPointerException.
    	return sort2.compareTo(sort1);
	}

}
