/*
 * Dispatches incoming cluster notifications to one listener per NotificationType, held in a static
 * synchronized map shared by all instances. handleNotify switches sending off for the thread,
 * calls the listener with the notification content, and logs any exception instead of passing it
 * on. While NotificationAnnotationAware reports registration unfinished, a notification whose type
 * has no listener is queued in PendingNotificationQueue. After registration, such a type is only
 * logged, once per type.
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

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

public class RedisNotificationListener {

	private static Log logger = CtpLogFactory.getLog(RedisNotificationListener.class);
	/**
	 * Registering a second listener for the same type replaces the first one.
	 */
	private static final Map<NotificationType, NotificationListener> handlersMap = Collections.synchronizedMap(new LinkedHashMap<NotificationType, NotificationListener>());
	private static final Set<NotificationType> noHandlers = new HashSet<NotificationType>();


	public void register(NotificationType type, NotificationListener listener) {
		if (listener == null) {
			return;
		}
		handlersMap.put(type, listener);
	}

	public void handleNotify(NotificationType type, Notification notification) {
		NotificationListener handler = handlersMap.get(type);
		if (handler != null) {
			try {
				// Switching sending off keeps the handler's own sends from going out while it
				// processes a received notification. The finally block turns sending back on even
				// after an exception.
				NotificationManager.getInstance().enableSend(false);
				handler.handle(notification.getContent());
			} catch (Exception e) {
				logger.error("处理集群消息出错", e);
			} finally {
				NotificationManager.getInstance().enableSend(true);
			}
		} else {
			if (NotificationAnnotationAware.isRegisterFinished()) {
				if (!noHandlers.contains(type)) {
					// The type is checked again under the lock, so two threads cannot both log the
					// same type.
					synchronized (noHandlers) {
						if (!noHandlers.contains(type)) {
							logger.warn("未注册集群事件处理器，NotificationType：" + type.name());
							noHandlers.add(type);
						}
					}
				}
			} else {
				// 处理器尚未注册完成，将消息放入“待处理集群消息队列”
				CNotification n = new CNotification();
				n.setType(notification.getType().ordinal());
				n.setContent(notification);
				PendingNotificationQueue.getInstance().offer(n);
			}
		}
	}

}
