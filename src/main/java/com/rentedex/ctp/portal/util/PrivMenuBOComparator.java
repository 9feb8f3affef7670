/*
 * Sorts permission menus by ascending sort id, with null ids first and two nulls treated as equal.
 */
package com.rentedex.ctp.portal.util;

import com.rentedex.ctp.privilege.bo.PrivMenuBO;

import java.util.Comparator;

public class PrivMenuBOComparator implements Comparator<PrivMenuBO>{

	@Override
	public int compare(PrivMenuBO o1, PrivMenuBO o2) {
		if(o1.getSortid() == null && o2.getSortid() == null){
			return 0;
		}
		if(o1.getSortid() == null){
			return -1;
		}
		if(o2.getSortid() == null){
			return 1;
		}
		return o1.getSortid().intValue() - o2.getSortid().intValue();
	}
}
