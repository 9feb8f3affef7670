/*
 * Answers a PullAllOnlineUser notification by collecting every online user of every account, then
 * every online administrator, into one list of NotificationOnlineUser snapshots. It sends that
 * list back as PushAllOnlineUser and ignores the incoming payload.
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

public class PullAllOnlineUserNotificationListener  extends AbstractOnlineNotificationListener {
    @Override
    public void handle(Object obj) {
        try {
            List<NotificationOnlineUser> l = new ArrayList<NotificationOnlineUser>();
            List<V3xOrgAccount> accounts = this.getOrgManager().getAllAccounts();
            for (V3xOrgAccount acc : accounts) {
                for (OnlineUser u : OnlineRecorder.getAllOnlineUser(acc.getId()).values()) {
                    l.add(new NotificationOnlineUser(u));
                }
            }
            for (OnlineUser u : OnlineRecorder.getAllOnlineAdmin().values()) {
                l.add(new NotificationOnlineUser(u));
            }
            // Only BusinessException is caught and logged; any other exception from the org
            // manager, OnlineRecorder or the send leaves handle. An empty list is still sent when
            // nobody is online.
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
