/*
 * Applies a PushAllOnlineUser list on this node: each NotificationOnlineUser is turned into User
 * objects by NotificationBeanParser using the OrgManager, and each User's online state is updated.
 * Payloads that are not a List are ignored.
 */
package com.rentedex.ctp.cluster.listener;

import com.rentedex.ctp.cluster.beans.NotificationOnlineUser;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.cluster.util.NotificationBeanParser;
import com.rentedex.ctp.common.authenticate.domain.User;

import java.util.List;
import java.util.Set;

public class PushAllOnlineUserNotificationListener extends AbstractOnlineNotificationListener {

	@Override
	public void handle(Object o) {
		if (o instanceof List) {
			// The catch wraps both loops, so one failing entry stops the rest of the list.
			try {
				@SuppressWarnings("unchecked")
				List<NotificationOnlineUser> l = (List<NotificationOnlineUser>) o;
				for (NotificationOnlineUser onlineUser : l) {
					Set<User> users = NotificationBeanParser.getInstance().parseUsers(onlineUser, getOrgManager());
					for (User user : users) {
						getOnlineManager().updateOnlineState(user);
					}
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
