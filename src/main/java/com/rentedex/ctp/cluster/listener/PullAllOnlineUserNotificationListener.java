/*
 * Answers a PullAllOnlineUser notification by snapshotting every online user of every account plus
 * every online admin and sending the list as PushAllOnlineUser, which the push listener applies on
 * receiving nodes. The payload is not read.
 */
package com.rentedex.ctp.cluster.listener;

import com.rentedex.ctp.cluster.beans.NotificationOnlineUser;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.ctp.login.online.OnlineUser;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;

import java.util.ArrayList;
import java.util.List;

public class PullAllOnlineUserNotificationListener extends AbstractOnlineNotificationListener {

	@Override
	public void handle(Object o) {
		try {
			List<NotificationOnlineUser> l = new ArrayList<NotificationOnlineUser>();
			// A BusinessException here or in the loops drops the whole reply and is only logged;
			// other runtime exceptions propagate to the caller.
			List<V3xOrgAccount> accounts = getOrgManager().getAllAccounts();
			for (V3xOrgAccount acc : accounts) {
				for (OnlineUser u : OnlineRecorder.getAllOnlineUser(acc.getId()).values()) {
					l.add(new NotificationOnlineUser(u));
				}
			}
			for (OnlineUser u : OnlineRecorder.getAllOnlineAdmin().values()) {
				l.add(new NotificationOnlineUser(u));
			}
			// Sent only after both loops finish, so receivers get one complete list; with no one
			// online it is empty.
			NotificationManager.getInstance().send(NotificationType.PushAllOnlineUser, l, true);
		} catch (BusinessException e) {
			logger.error(e);
		}
	}

	@Override
	public NotificationType getType() {
		return NotificationType.PullAllOnlineUser;
	}

}
