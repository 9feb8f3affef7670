/*
 * Applies a ServerStateShutdown notification to the local ServerState, reading the payload as an
 * array of minute count, comment text and auto-exit flag.
 */
package com.rentedex.ctp.cluster.listener;

import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.ServerState;
import com.rentedex.ctp.util.annotation.HandleNotification;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysConfigNotificationHandler {

    protected final static Log logger = LogFactory.getLog(SysConfigNotificationHandler.class);

    @HandleNotification(type = NotificationType.ServerStateShutdown)
    public void setStateShutdown(Object obj) {
        if (obj instanceof Object[]) {
            try {
                Object[] arr = (Object[]) obj;
                // The Integer and Boolean casts unbox, so a null or differently typed element
                // throws here before setStateShutdown is called, and the catch logs it with its
                // stack trace.
                int minute = (Integer) arr[0];
                String comment = (String) arr[1];
                boolean _autoExit = (Boolean) arr[2];
                ServerState.getInstance().setStateShutdown(minute, comment, _autoExit);
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder().append("setStateShutdown:").append(obj).toString());
                }
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage(), e);
            }
        }
    }
}
