/*
 * Static helpers for portal pages: the cache manager is fetched from the application context on
 * first use and kept in a static field, and the skin path key is always harmony, whatever user is
 * passed.
 */
package com.rentedex.ctp.portal.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.portal.manager.PortalCacheManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortalFunctions {

	private final static Log log = LogFactory.getLog(PortalFunctions.class);
	
	private static final String DEFAULT_SKIN_PATH = "harmony";
	
	private static PortalCacheManager portalCacheManager;

	public static PortalCacheManager getPortalCacheManager() {
		if (portalCacheManager == null) {
			portalCacheManager = (PortalCacheManager)AppContext.getBean("portalCacheManager");
		}
		return portalCacheManager;
	}
	
	public static String getSkinPathKey(User user){
		return DEFAULT_SKIN_PATH;
	}
	
}
