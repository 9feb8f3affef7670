/*
 * Gives each named category constant a fixed long key, exposed through getKey() and the identical
 * key(); only personRoot is negative.
 */
package com.rentedex.ctp.common.template.enums;

public enum CommonCategoryId{

	
	edocRoot(4L),
	
	edocSendRoot(19L),
	edocRecRoot(20L),
	edocSignRoot(21L),
	
	
	 publicRoot(1L),
	
	  personRoot(-1l),

     recentDeal(10L),

     recentCall(11l);
	
	private long key;
	
	CommonCategoryId(long key){
		this.key = key;
	}
	public long getKey(){
		return key;
	}
	public long key() {
		return key;
	}
}
