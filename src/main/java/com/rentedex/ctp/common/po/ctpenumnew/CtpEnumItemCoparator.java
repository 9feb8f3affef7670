/*
 * Orders enum items by ascending sort value; if either sort value is null the pair compares as
 * equal.
 */
package com.rentedex.ctp.common.po.ctpenumnew;

import java.util.Comparator;

public class CtpEnumItemCoparator implements Comparator<CtpEnumItem>{

	@Override
	public int compare(CtpEnumItem o1, CtpEnumItem o2) {
		int result = 0;
		Integer id1 = o1.getSort();
        Integer id2 = o2.getSort();
        if(id1!=null && id2!=null){
			result = id1 > id2 ? 1 : (id1 < id2 ? -1 : 0);
        }
		return result;
	}

}
