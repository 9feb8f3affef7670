/*
 * Sends incoming cluster notifications to the listener registered for their NotificationType.
 * handleNotify looks up the handler and runs it with sending turned off on the
 * NotificationManager. When no handler exists, it either logs a warning or queues the
 * notification, depending on whether annotation-driven registration has finished. Queued
 * notifications wait in PendingNotificationQueue, so messages that arrive during startup are not
 * lost.
 */
package com.rentedex.ctp.common.cache.redis;

import com.rentedex.ctp.cluster.NotificationAnnotationAware;
import com.rentedex.ctp.cluster.adapter.jgroups.CNotification;
import com.rentedex.ctp.cluster.notification.Notification;
import com.rentedex.ctp.cluster.notification.NotificationListener;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.cluster.notification.PendingNotificationQueue;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class RedisNotificationListener {

    private static Log logger = CtpLogFactory.getLog(RedisNotificationListener.class);

    /**
     * Static, so every instance shares one registry. A second register call for the same type
     * replaces the earlier listener, and LinkedHashMap keeps insertion order.
     */
    private static final Map<NotificationType, NotificationListener> handlersMap = new LinkedHashMap<NotificationType, NotificationListener>();

    public void register(NotificationType type, NotificationListener listener) {
        if (listener == null) {
            return;
        }
        handlersMap.put(type, listener);
    }

    void handleNotify(NotificationType type, Notification notification) {
        NotificationListener handler = handlersMap.get(type);
        if (handler != null) {
            try {
                // Sending is turned off while the handler runs, so notifications it triggers are
                // not published again. The finally block turns sending back on even if the handler
                // throws; the exception is only logged.
                NotificationManager.getInstance().enableSend(false);
                handler.handle(notification.getContent());
            } catch (Exception e) {
                logger.error("处理集群消息出错", e);
            }
            finally {
                NotificationManager.getInstance().enableSend(true);
            }
        }
        else {
            if (NotificationAnnotationAware.isRegisterFinished()) {
                logger.warn("未注册集群事件处理器，NotificationType：" + type.name());
            }
            else {
                // Before registration finishes, a missing handler is expected. The notification is
                // wrapped with its type's ordinal and queued instead of being dropped.
                CNotification n = new CNotification();
                n.setType(notification.getType().ordinal());
                n.setContent(notification);
                PendingNotificationQueue.getInstance().offer(n);
                return;
            }
        }
    }
}
