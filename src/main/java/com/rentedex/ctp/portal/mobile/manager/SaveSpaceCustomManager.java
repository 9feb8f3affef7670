/*
 * Declares one operation: add a space to the stored mobile-space customizations of a portal.
 */
package com.rentedex.ctp.portal.mobile.manager;

import com.rentedex.ctp.portal.po.PortalSpaceFix;

public interface SaveSpaceCustomManager {
	
	public void saveSpaceCustom(String portalId, PortalSpaceFix space);
	
}
