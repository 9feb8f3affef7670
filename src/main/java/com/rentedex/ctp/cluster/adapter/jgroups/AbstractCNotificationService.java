/*
 * Holds the type-to-handler map that notification service implementations share, allowing one
 * handler per type plus a catch-all handler under UNKOWN_TYPE.
 */
package com.rentedex.ctp.cluster.adapter.jgroups;

import java.util.LinkedHashMap;
import java.util.Map;

abstract class AbstractCNotificationService implements ICNotificationService {
	Map<Integer, ICNotificationHandler> handlersMap = 
			new LinkedHashMap<Integer, ICNotificationHandler>();

	
	@Override
	public void registerCNotificationHandler(int cnotificationType, ICNotificationHandler handler) {
		// -1 is the default type of a CNotification, so an unset type can never get a handler. A
		// second registration for the same type also throws.
		if (cnotificationType == -1) {
			throw new RuntimeException("cnotification type:" + cnotificationType + " is null");
		}
		if (!handlersMap.containsKey(cnotificationType)) {
			handlersMap.put(cnotificationType, handler);
		} else {
			throw new RuntimeException("cnotification type:" + cnotificationType + " already registed");
		}
	}

	@Override
	public ICNotificationHandler getHandler(int cnotificationType) {
		ICNotificationHandler handler = handlersMap.get(cnotificationType);
		if(handler == null){
			handler = handlersMap.get(UNKOWN_TYPE);
		}
		return handler;
	}
}
