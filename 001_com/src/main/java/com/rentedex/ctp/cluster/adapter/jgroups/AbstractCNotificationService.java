/*
 * Keeps a registry from integer notification type to handler that concrete notification services
 * inherit. Registration rejects type -1 and any type already present. Lookup falls back to the
 * handler stored under -100 when a type has none. Because the map is a LinkedHashMap, entries keep
 * their registration order.
 */
package com.rentedex.ctp.cluster.adapter.jgroups;

import java.util.LinkedHashMap;
import java.util.Map;

abstract class AbstractCNotificationService implements ICNotificationService{

	Map<Integer,ICNotificationHandler> handlersMap=new LinkedHashMap<Integer, ICNotificationHandler>();
	
	@Override
	public void registerCNotificationHandler(int cnotificationType,ICNotificationHandler handler) {
        if (cnotificationType==-1) {
            throw new RuntimeException("cnotification type:"+cnotificationType+" is null");
        }
        // The first handler for a type wins; registering the same type again throws rather than
        // replacing it.
        if (!handlersMap.containsKey(cnotificationType)) {
        	handlersMap.put(cnotificationType, handler);
            return;
        }else {
        	throw new RuntimeException("cnotification type:"+cnotificationType+" already registed");
		}	
	}
    /* (non-Javadoc)
     * @see com.rentedex.ctp.cluster.adapter.jgroups.ICNotificationService#getHandler(int)
     */
    @Override
    public ICNotificationHandler getHandler(int cnotificationType) {
        ICNotificationHandler handler = handlersMap.get(cnotificationType);
        if(handler == null) {
            // -100 is the fallback handler for unregistered notification types
            handler = handlersMap.get(-100);
        }
        // This is null only when neither the requested type nor -100 has a handler.
        return handler;
    }

}
