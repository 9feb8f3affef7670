/*
 * Orders menus by permission sort id, unless a position map is supplied, in which case menus found
 * in the map come first, in map order.
 */
package com.rentedex.ctp.portal.util;

import com.rentedex.ctp.login.bo.MenuBO;

import java.util.Comparator;
import java.util.HashMap;

public class MenuBoComparator implements Comparator<MenuBO>{
private HashMap<Long, Integer> cmenuIds;
public MenuBoComparator(HashMap<Long, Integer> cmenuIds) {
	super();
	this.cmenuIds = cmenuIds;
}

/**
 * Example: o1 mapped to 2 and o2 not in the map gives -1; when neither is mapped the privSortid
 * difference decides.
 */
public int compare(MenuBO o1, MenuBO o2) {
    int r = o1.privSortid()-o2.privSortid();
    if(cmenuIds != null){
    Integer idx1 = cmenuIds.get(o1.getId());
    Integer idx2 = cmenuIds.get(o2.getId());
    if(idx1!= null && idx2!=null){
    	r = idx1.intValue() - idx2.intValue();
    }else if(idx1!= null){
    	r = -1;
    }else if(idx2!= null){
    	r = 1;
    }
    }
    return  r;
}
}
