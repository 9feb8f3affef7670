/*
 * Contract for a portlet source: its id, its layouts, lookup of one layout by portlet id, and
 * per-entity counts and usage checks.
 */
package com.rentedex.ctp.portal.portlet;

import java.util.List;

public interface BasePortlet {
	
	public String getId();

	public List<ImagePortletLayout> getData();
	
	public ImagePortletLayout getPortlet(String portletId);
	
	public int getDataCount(String entityName);
	
	public boolean isAllowDataUsed(String entityName);
	
	public boolean isAllowUsed();
	

}
