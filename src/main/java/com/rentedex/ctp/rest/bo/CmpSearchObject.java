/*
 * Groups search results under one type string as a list of CmpOrgEntitySub items. addChild creates
 * the list on first use, so getItems returns null until an item is added or a list is set.
 */
package com.rentedex.ctp.rest.bo;

import java.util.ArrayList;
import java.util.List;

public class CmpSearchObject {
	String type;
	List<CmpOrgEntitySub> items;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public List<CmpOrgEntitySub> getItems() {
		return items;
	}
	public void setItems(List<CmpOrgEntitySub> items) {
		this.items = items;
	}
	public void addChild(CmpOrgEntitySub children){
		if(this.items == null){
			this.items = new ArrayList<CmpOrgEntitySub>();
		}
		this.items.add(children);
	}

}
