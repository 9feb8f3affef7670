/*
 * Handles SwitchLoginAccount notifications by passing the payload's first two Long elements and
 * the string form of its third to OnlineRecorder.swithAccount.
 */
package com.rentedex.ctp.cluster.listener;

import com.rentedex.ctp.cluster.notification.NotificationListener;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.login.online.OnlineRecorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.util.Arrays;

public class SwitchLoginAccountNotificationListener implements NotificationListener {
    protected final static Log logger = LogFactory.getLog(SwitchLoginAccountNotificationListener.class);

    @Override
    public NotificationType getType() {
        return NotificationType.SwitchLoginAccount;
    }

    @Override
    public void handle(Object obj) {
        if (obj instanceof Object[]) {
            // A payload of the wrong shape throws inside the try and is only logged: fewer than
            // three elements, non-Long values in the first two slots, or a null third element.
            try {
                Object array[] = (Object[]) obj;
                OnlineRecorder.swithAccount((Long) array[0], (Long) array[1], array[2].toString());
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder().append("switch login account：").append(Arrays.toString(array)).toString());
                }
            } catch (Exception e) {
                logger.error(e);
            }
        }
    }
}
