/*
 * Extends the mobile list template and overrides its more-link accessors with ones backed by this
 * class's own field, which is null until set.
 */
package com.rentedex.ctp.portal.section.templete;

import com.rentedex.ctp.portal.section.templete.mobile.MListTemplete;

public class MBullScrollTemplete extends MListTemplete {

	private static final long serialVersionUID = 4059880152770758550L;
	
	private String moreLink;

	public String getResolveFunction() {
		return "bulScrollTemplate";
	}

	@Override
	public String getMoreLink() {
		return moreLink;
	}

	@Override
	public void setMoreLink(String moreLink) {
		this.moreLink = moreLink;
	}
	
}
