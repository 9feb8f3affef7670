/*
 * Sorts customized menus by ascending sort number, placing entries without one first; for example
 * 3 against 5 compares as -2.
 */
package com.rentedex.ctp.portal.util;

import com.rentedex.ctp.portal.po.PortalCustomizeMenu;

import java.util.Comparator;

public class PortalCustomizeMenuComparator implements Comparator<PortalCustomizeMenu>{

	@Override
	public int compare(PortalCustomizeMenu o1, PortalCustomizeMenu o2) {
		if(o1.getSortNo() == null && o2.getSortNo() == null){
			return 0;
		}
		if(o1.getSortNo() == null){
			return -1;
		}
		if(o2.getSortNo() == null){
			return 1;
		}
		return o1.getSortNo().intValue() - o2.getSortNo().intValue();
	}
}
