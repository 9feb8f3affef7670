/*
 * Buffers CNotification messages that NotificationManager receives under type -100 until handle is
 * called once. handle permanently turns off queuing, then drains the queue in one of three ways.
 * With Redis enabled, each payload goes to RedisHandler.handleNotify. With plain JGroups, each
 * message goes to its registered handler while Redis dispatch is paused. In Geode mode, the queued
 * messages are simply discarded.
 */
package com.rentedex.ctp.cluster.notification;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.cluster.adapter.jgroups.CNotification;
import com.rentedex.ctp.cluster.adapter.jgroups.CNotificationServiceFactory;
import com.rentedex.ctp.cluster.adapter.jgroups.ICNotificationHandler;
import com.rentedex.ctp.cluster.adapter.jgroups.ICNotificationService;
import com.rentedex.ctp.common.queue.CTPLinkedQueue;
import com.rentedex.ctp.component.cache.redis.RedisHandler;

import java.util.Queue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PendingNotificationQueue {

	private static final Log log = LogFactory.getLog(PendingNotificationQueue.class);
	private static final PendingNotificationQueue INSTANCE = new PendingNotificationQueue();

	private Queue<CNotification> queue = new CTPLinkedQueue<CNotification>();
	
	/**
	 * Starts true and is only ever switched to false, by handle. After that, offer drops every
	 * message.
	 */
	private boolean enabled = true;

	private PendingNotificationQueue() {
	}

	public static final PendingNotificationQueue getInstance() {
		return INSTANCE;
	}

	/**
	 * Synchronized with the first block of handle, so a message is either queued before the
	 * switch-off or dropped.
	 */
	public synchronized void offer(CNotification notification) {
		if(!enabled){
			return;
		}
		log.debug("加入延迟处理队列:" + notification);
		queue.offer(notification);
	}

	public void handle() {
		synchronized (this) {
			enabled = false;
		}
		log.debug("开始处理队列中的通知。");
		// Each queued content must be a Notification in this branch; anything else fails the cast,
		// is logged, and the loop moves on to the next entry.
		if(RedisHandler.isRedisEnabled()){
			CNotification notification = null;
			do {
				try {
					notification = queue.poll();
					if (notification == null) {
						// The loop ends only when poll returns null. A failing entry is logged,
						// and draining continues.
						return;
					}
					RedisHandler.handleNotify((Notification) notification.getContent());
				} catch (Throwable e) {
					log.error(e.getMessage(), e);
				}
			} while (notification != null);
		}else{
			if(!ClusterConfigBean.getInstance().isGeodeEnabled()){
				CNotification notification = null;
				ICNotificationService service = CNotificationServiceFactory.getCNotificationService();
				do{
					try {
						notification = queue.poll();
						if(notification == null){
							return;
						}
						int type = notification.getType();
						ICNotificationHandler handler = service.getHandler(type);
						if (handler != null) {
							if (log.isDebugEnabled()) {
								log.debug("处理:" + notification);
							}
							try{
								// Redis dispatch is paused only while the handler runs. The
								// finally block resumes it even when the handler throws.
								RedisHandler.stopDispatch();
								handler.handler(notification);
							}finally{
								RedisHandler.continueDispatch();
							}
						} else {
							// A message whose type has no handler is logged and discarded rather
							// than requeued.
							log.warn("没有注册Handler:" + type);
						}
					} catch (Throwable e) {
						log.error(e.getMessage(), e);
					}
				}while(notification != null);
			}else{
				// Geode 模式下只清空队列
				CNotification notification = null;
				do{
					try {
						// Polling without handling removes the parked messages so the queue does
						// not retain them.
						notification = queue.poll();
						if(notification == null){
							return;
						}
					}catch (Throwable e) {
						log.error(e.getMessage(), e);
					}						
				}while(notification != null);
			}
		}
	}
}
