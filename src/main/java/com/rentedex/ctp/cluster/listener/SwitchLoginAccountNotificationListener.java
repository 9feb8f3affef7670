/*
 * Handles SwitchLoginAccount notifications by passing the first two array elements, cast to Long,
 * and the third element's string form to OnlineRecorder.swithAccount.
 */
package com.rentedex.ctp.cluster.listener;

import com.rentedex.ctp.cluster.notification.NotificationListener;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.login.online.OnlineRecorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.util.Arrays;

/***
 * 切换单位清除在线用户listener
 *
 */
public class SwitchLoginAccountNotificationListener implements NotificationListener {
	protected static final Log logger = LogFactory.getLog(SwitchLoginAccountNotificationListener.class);
	
	@Override
	public NotificationType getType() {
		return NotificationType.SwitchLoginAccount;
	}

	@Override
	public void handle(Object o) {
		// Any other payload type is ignored; an array shorter than three, or with non-Long leading
		// elements, throws inside the try and is only logged.
		if (o instanceof Object[]) {
			try {
				Object[] array = (Object[])o;
				OnlineRecorder.swithAccount((Long)array[0],(Long)array[1],array[2].toString());
				if(logger.isDebugEnabled()){
					logger.debug("switch login account："+Arrays.toString(array));
				}
			} catch (Exception e) {
				logger.error(e);;
			}
		}
	}

}
