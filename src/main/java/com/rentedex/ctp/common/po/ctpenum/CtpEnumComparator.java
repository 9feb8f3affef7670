/*
 * Orders CtpEnum objects by ascending sort; a null sort or a non-CtpEnum argument makes the pair
 * compare as equal.
 */
package com.rentedex.ctp.common.po.ctpenum;

import java.util.Comparator;

public class CtpEnumComparator implements Comparator {

	@Override
    public int compare(Object o1, Object o2) {
    	int result = 0;
    	if (o1 instanceof CtpEnum && o2 instanceof CtpEnum) {
        	//添加自己的排序规则
    		Integer id1 = ((CtpEnum) o1).getSort();
    		Integer id2 = ((CtpEnum) o2).getSort();
    		
    		if(id1 != null && id2 != null)
    			result = id1 > id2 ? 1 : (id1 < id2 ? -1 : 0);
    	}
    	return result;
    }

}
