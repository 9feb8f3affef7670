/*
 * Extends the enumeration definition with the list of its items and a maxDepth value, and getItem
 * finds an item in that list by its enumvalue.
 */
package com.rentedex.ctp.common.po.ctpenumnew;

import java.util.ArrayList;
import java.util.List;

public class CtpEnumBean extends CtpEnum {
	private static final long serialVersionUID = -1656023625062968207L;
	/**
	 * Starts as an empty list, but setItems can replace it with null; getItem handles both cases.
	 */
	private List<CtpEnumItem> items = new ArrayList<CtpEnumItem>();
	private Integer maxDepth;
	public List<CtpEnumItem> getItems() {
		return items;
	}
	public void setItems(List<CtpEnumItem> items) {
		this.items = items;
	}
	
	public Integer getMaxDepth() {
		return maxDepth;
	}

	public void setMaxDepth(Integer maxDepth) {
		this.maxDepth = maxDepth;
	}
	
	/**
	 * Scans the items in list order and returns the first whose enumvalue equals itemValue. It
	 * returns null for a null or empty list or when nothing matches, and each item's enumvalue
	 * must be non-null because equals is called on it.
	 */
	public CtpEnumItem getItem(String itemValue){
		if(this.items == null || this.items.isEmpty()){
			return null;
		}
		for(CtpEnumItem item : this.items){
			if(item.getEnumvalue().equals(itemValue)){
				return item;
			}
		}
		
		return null;
	}
}
