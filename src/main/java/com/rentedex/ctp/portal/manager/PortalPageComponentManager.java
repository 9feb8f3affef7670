/*
 * Declares a manager interface with no methods to implement.
 */
package com.rentedex.ctp.portal.manager;

public interface PortalPageComponentManager {

	
	
}
