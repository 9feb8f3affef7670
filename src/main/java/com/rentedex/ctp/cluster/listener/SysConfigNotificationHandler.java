/*
 * Applies a ServerStateShutdown notification to this node's ServerState; the handler is found
 * through its HandleNotification annotation rather than a listener interface.
 */
package com.rentedex.ctp.cluster.listener;

import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.ServerState;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.annotation.HandleNotification;

import org.apache.commons.logging.Log;

public class SysConfigNotificationHandler {
	protected static final Log logger = CtpLogFactory.getLog(SysConfigNotificationHandler.class);
	
	@HandleNotification(type=NotificationType.ServerStateShutdown)
	public void setStateShutdown(Object o) {
		if (o instanceof Object[]) {
			try {
				Object[] arr = (Object[])o;
				// The casts unbox, so the array must hold an Integer, a String and a Boolean in
				// that order; anything else is caught and logged.
				int minute = (int)arr[0];
				String comment = (String)arr[1];
				boolean _autoExit = (boolean)arr[2];
				ServerState.getInstance().setStateShutdown(minute, comment, _autoExit);
				if(logger.isDebugEnabled()){
					logger.debug("setStateShutdown:"+o);
				}
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage(), e);;
			}
		}
	}

}
