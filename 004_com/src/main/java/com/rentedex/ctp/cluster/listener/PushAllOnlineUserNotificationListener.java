/*
 * Applies a PushAllOnlineUser payload: each NotificationOnlineUser in the list is turned into a
 * User with the inherited org manager and recorded through the online manager's updateOnlineState.
 * Payloads that are not a List are ignored.
 */
package com.rentedex.ctp.cluster.listener;

import com.rentedex.ctp.cluster.beans.NotificationOnlineUser;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.cluster.util.NotificationBeanParser;
import com.rentedex.ctp.common.authenticate.domain.User;

import java.util.List;

public class PushAllOnlineUserNotificationListener   extends AbstractOnlineNotificationListener {
    @Override
    public void handle(Object obj) {
        if (obj instanceof List) {
            // One try surrounds the whole loop, so the first entry that fails to parse or update
            // stops the rest of the list, and the error is only logged.
            try {
                List<NotificationOnlineUser> l = (List<NotificationOnlineUser>) obj;
                for (NotificationOnlineUser onlineUser : l) {
                    User user = NotificationBeanParser.getInstance().parseUser(onlineUser, this.getOrgManager());
                    getOnlineManager().updateOnlineState(user);
                }
            } catch (Exception e) {
                logger.error(e);
            }
        }
    }
    @Override
    public NotificationType getType() {
        return NotificationType.PushAllOnlineUser;
    }
}
