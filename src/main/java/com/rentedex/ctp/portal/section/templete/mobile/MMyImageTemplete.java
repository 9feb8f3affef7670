/*
 * Carries no data of its own and only reports the fixed resolve key mMyImageTemplete.
 */
package com.rentedex.ctp.portal.section.templete.mobile;

import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;

public  class MMyImageTemplete extends BaseSectionTemplete{

	
	@Override
	public  String getResolveFunction(){
		return "mMyImageTemplete";
	}
		
}
