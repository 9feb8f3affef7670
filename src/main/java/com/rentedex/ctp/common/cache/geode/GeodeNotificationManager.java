/*
 * Publishes cluster notifications by putting them into a Geode region keyed by NotificationType,
 * so each put for a type replaces the previous entry for that type. Sending can be muted per
 * thread through enableSend. While a NotificationTransactionManager transaction is open,
 * notifications are buffered instead of put. Listener registration is delegated to GeodeService,
 * and the constructor registers a handler that unpacks BatchNotification lists into single
 * notifications.
 */
package com.rentedex.ctp.common.cache.geode;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.cluster.notification.Notification;
import com.rentedex.ctp.cluster.notification.NotificationListener;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationTransactionManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.geode.cache.Region;

public class GeodeNotificationManager extends NotificationManager {
	private static final Log logger = CtpLogFactory.getLog(GeodeNotificationManager.class);

	private Region eventRegion;

	/**
	 * A per-thread switch read by isSendEnabled. An unset value means sending is allowed, so only
	 * threads that called enableSend(false) are muted.
	 */
	private ThreadLocal<Boolean> canSend = new ThreadLocal<Boolean>();

	public GeodeNotificationManager(Region eventRegion) {
		this.eventRegion = eventRegion;
		this.initNotificationHandlers();
	}

	private void initNotificationHandlers() {

		NotificationListener listener = new NotificationListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void handle(Object o) {
				if (o == null)
					return;
				// A batch arrives as a List of Notification, and each element is passed to
				// GeodeService one by one. Any other content is only logged.
				if (o instanceof List<?>) {
					List<Notification> nl = (List<Notification>) o;
					for (Notification n : nl) {
						handleNotify(n);
					}
				} else {
					logger.warn("不可识别的复合通知数据。期待：BatchNotification；实际：" + o);
				}
			}

			@Override
			public NotificationType getType() {
				return NotificationType.BatchNotification;
			}
		};
		this.register(NotificationType.BatchNotification, listener);
	}

	private void handleNotify(Notification n) {
		GeodeService.handleNotify(n);
	}

	public void setEventRegion(Region eventRegion) {
		this.eventRegion = eventRegion;
	}

	@Override
	public void send(NotificationType type, Object content) {
		this.send(type, content, false);
	}
	
	@Override
	public void send(final NotificationType type, final Object content, boolean force) {
		Notification notification = new Notification();
		notification.setType(type);
		notification.setContent(content);
		this.send(notification, force);
	}

	@Override
	public void send(Notification notification) {
		send(notification, false);
	}

	@Override
	public void send(final Notification notification, boolean force) {
		// A muted thread drops the notification silently; nothing is buffered.
		if (!isSendEnabled())
			return;

		NotificationTransactionManager transManager = NotificationTransactionManager.getInstance();
		/**
		 * 当有消息事务时，消息不推送，而是缓存，补丁更新时不要事务管理
		 */
		if (transManager.hasTransaction() && !NotificationType.ProductInfo.equals(notification.getType())) {
			logger.debug("add notification to batch:" + notification.getType().name());
			transManager.addNotification(notification.getType(), notification.getContent());
			return;
		}
		// The type is the region key, the same key GeodeEventHandler reads back as a
		// NotificationType to find its listener.
		eventRegion.put(notification.getType(), notification);
	}

	
	@Override
	public void register(NotificationType type, NotificationListener listener) {
		if (listener == null)
			return;
		GeodeService.register(type, listener);
	}

	@Override
	public void register(NotificationListener listener) {
		register(listener.getType(), listener);
	}

	@Override
	public String getLocalAddress() {
		return ClusterConfigBean.getInstance().getLocalhost();
	}

	@Override
	public void enableSend(boolean enable) {
		// The value stays on this thread until it is changed again, so callers that disable
		// sending must re-enable it, as GeodeEventHandler does in its finally block.
		canSend.set(enable);
	}

	@Override
	public boolean isSendEnabled() {
		return canSend.get() == null ? true: canSend.get();
	}
}
