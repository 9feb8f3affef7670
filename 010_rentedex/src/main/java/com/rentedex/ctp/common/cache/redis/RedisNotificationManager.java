/*
 * Sends cluster notifications over Redis and routes incoming ones to the listeners kept by
 * RedisHandler. Every send overload ends in send(Notification, boolean). That method does nothing
 * when sending is switched off for the current thread; otherwise it adds the notification to the
 * open NotificationTransactionManager transaction or publishes it at once. The constructor
 * registers a BatchNotification listener that unpacks a list of notifications and hands each one
 * to RedisHandler.notificationListener under its own type. isEnabled always reports true.
 */
package com.rentedex.ctp.common.cache.redis;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.cluster.notification.Notification;
import com.rentedex.ctp.cluster.notification.NotificationListener;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationTransactionManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.redis.RedisHandler;

import java.util.List;

import org.apache.commons.logging.Log;

public class RedisNotificationManager extends NotificationManager {

	private static final Log logger = CtpLogFactory.getLog(RedisNotificationManager.class);

	/**
	 * Per-thread send switch. A thread that never called enableSend reads null, which counts as
	 * enabled.
	 */
	private ThreadLocal<Boolean> canSend = new ThreadLocal<Boolean>();


	public RedisNotificationManager() {
		initNotificationHandlers();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	private void initNotificationHandlers() {
		register(NotificationType.BatchNotification, new NotificationListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void handle(Object o) {
				if (o == null) {
					return;
				}
				// A batch arrives as a List of Notification, and each item is dispatched under its
				// own type, so a batch of three items triggers three handler calls.
				if (o instanceof List) {
					List<Notification> nl = (List<Notification>) o;
					for (Notification n : nl) {
						RedisHandler.notificationListener.handleNotify(n.getType(), n);
					}
				} else {
					logger.warn("不可识别的复合通知数据。期待：BatchNotification；实际：" + o);
				}
			}

			@Override
			public NotificationType getType() {
				return NotificationType.BatchNotification;
			}
		});
	}

	@Override
	public void send(NotificationType type, Object content) {
		send(type, content, false);
	}

	@Override
	public void send(NotificationType type, Object content, boolean force) {
		Notification notification = new Notification();
		notification.setType(type);
		notification.setContent(content);
		send(notification, force);
	}

	@Override
	public void send(Notification notification) {
		send(notification, false);
	}

	@Override
	public void send(Notification notification, boolean force) {
		if(!isSendEnabled()) return;
		NotificationTransactionManager transManager = NotificationTransactionManager.getInstance();
		// Inside a transaction, ProductInfo notifications skip the batch and are published
		// immediately; every other type is added to the transaction instead of being published.
		if (transManager.hasTransaction() && !NotificationType.ProductInfo.equals(notification.getType())) {
			logger.debug("add notification to batch:" + notification.getType().name());
			transManager.addNotification(notification.getType(), notification.getContent());
		} else {
			RedisHandler.pubNotification(notification);
		}
	}

	public void register(NotificationType type, NotificationListener listener) {
		// A null listener is ignored rather than passed to RedisHandler.
		if (listener == null) {
			return;
		}
		RedisHandler.register(type, listener);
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
		this.canSend.set(enable);
	}

	public boolean isSendEnabled() {
		return this.canSend.get() == null ? true : canSend.get();
	}

}
