/*
 * Holds cluster notifications that arrive before the node can process them, and replays them once.
 * offer adds to the queue while it is open. A single call to handle closes the queue for good and
 * then drains it through one of three paths, chosen once per call: Redis, Geode, or the per-type
 * handlers of the CNotificationService. A failure in one notification is logged and does not stop
 * the drain, and offers made after handle starts are dropped without a log line.
 */
package com.rentedex.ctp.cluster.notification;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.cluster.adapter.jgroups.CNotification;
import com.rentedex.ctp.cluster.adapter.jgroups.CNotificationServiceFactory;
import com.rentedex.ctp.cluster.adapter.jgroups.ICNotificationHandler;
import com.rentedex.ctp.cluster.adapter.jgroups.ICNotificationService;
import com.rentedex.ctp.common.cache.geode.GeodeService;
import com.rentedex.ctp.common.cache.redis.RedisHandler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 集群通知延迟处理队列
 */
public class PendingNotificationQueue {

	private static final Log log = LogFactory.getLog(PendingNotificationQueue.class);

	private static final PendingNotificationQueue INSTANCE = new PendingNotificationQueue();// 单例模式

	private PendingNotificationQueue() {
	}

	public static final PendingNotificationQueue getInstance() {
		return INSTANCE;
	}

	/**
	 * A concurrent queue lets handle poll without holding the monitor while other threads may
	 * still be calling offer and returning early.
	 */
	private Queue<CNotification> queue = new ConcurrentLinkedQueue<CNotification>();

	/**
	 * 是否停止加入队列
	 */
	private boolean enabled = true;

	/**
	 * 添加到队列中，延迟处理
	 * 
	 * @param notification 待处理通知
	 */
	public synchronized void offer(CNotification notification) {
		// After handle has closed the queue, a notification is discarded here silently and never
		// reaches any handler.
		if (!enabled) {
			return;
		}
		log.debug("加入延迟处理队列:" + notification);
		queue.offer(notification);
	}

	/**
	 * 处理队列中的通知
	 */
	public void handle() {
		// offer also holds this monitor, so any offer that passed the enabled check has finished
		// enqueuing before the flag flips and the drain begins.
		synchronized (this) {
			enabled = false;// 关闭队列
		}
		log.debug("开始处理队列中的通知。");
		
		// Redis takes precedence: Geode is used only when Redis is off, and the handler path only
		// when both are off.
		if (RedisHandler.isRedisEnabled()) {
			CNotification notification = null;
			do {
				try {
					notification = queue.poll();
					if (notification == null) { // 处理完毕
						break;
					}
					// The content is cast to Notification; content of any other type throws
					// ClassCastException, which the catch below logs before the loop moves on.
					RedisHandler.handleNotify((Notification) notification.getContent());
				} catch (Throwable e) {// 消息处理异常
					log.error(e.getMessage(), e);
				}
			} while (notification != null);
		} else if (ClusterConfigBean.getInstance().isGeodeEnabled()){
			CNotification notification = null;
			do {
				try {
					notification = queue.poll();
					if (notification == null) {// 处理完毕
						break;
					}
					GeodeService.handleNotify((Notification) notification.getContent());
				} catch (Throwable e) {// 消息处理异常
					log.error(e.getMessage(), e);
				}
			} while (notification != null);
		} else {
			CNotification notification = null;
			// The service is fetched once before the loop and then asked for a handler by each
			// notification's int type.
			ICNotificationService service = CNotificationServiceFactory.getCNotificationService();
			do {
				try {
					notification = queue.poll();
					if (notification == null) {// 处理完毕
						break;
					}
					int type = notification.getType();
					ICNotificationHandler handler = service.getHandler(type);
					if (handler != null) {
						log.debug("处理:" + notification);
						try {
							// Redis dispatch is paused while a handler runs and resumed in
							// finally, so it restarts even when the handler throws.
							RedisHandler.stopDispatch();// 处理期间暂停Redis分发
							handler.handler(notification);
						} finally {
							RedisHandler.continueDispatch();
						}
					} else {
						// A notification whose type has no registered handler is dropped after
						// this warning, not requeued.
						log.warn("没有注册Handler:" + type);
					}
				} catch (Throwable e) {// 消息处理异常
					log.error(e.getMessage(), e);
				}
			} while (notification != null);
		}
	}
}
