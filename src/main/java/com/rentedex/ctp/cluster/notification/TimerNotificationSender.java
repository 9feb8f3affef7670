/*
 * Collects type and content pairs from any thread and sends them as one BatchNotification each
 * period. The timer task swaps in a fresh stack under the object's lock and then builds the batch
 * from the old one outside the lock. Within one batch, repeated String contents of the same type
 * are sent only once, while other contents are always sent. If NotificationManager is disabled at
 * construction, no timer is scheduled, and add discards pairs while it stays disabled.
 */
package com.rentedex.ctp.cluster.notification;

import com.rentedex.ctp.common.timer.TimerHolder;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

public class TimerNotificationSender {

	private Stack<Object[]> current = new Stack<Object[]>();
	
	public TimerNotificationSender(long period) {
		if (NotificationManager.getInstance().isEnabled()) {
			TimerHolder.newTimer(new Runnable() {
				@Override
				public void run() {
					Stack<Object[]> queue;
					// The swap holds the same lock as add, so each pair lands in exactly one
					// batch: none is lost or sent twice.
					synchronized (TimerNotificationSender.this) {
						queue = current;
						current = new Stack<Object[]>();
					}
					BatchNotification notification = new BatchNotification();
					Set<String> keys = new HashSet<String>();
					for (Object[] o : queue) {
						// Iterating sends items oldest first.
						if (o != null) {
							// 同类型同内容的字符串通知只发送一次
							if (o.length == 2 && o[1] instanceof String) {
								// For example, type ProductInfo with content "x" gives the key
								// "ProductInfox"; the key set is rebuilt every run, so duplicates
								// are only collapsed within one period.
								String key = String.valueOf(o[0]) + String.valueOf(o[1]);
								if (keys.contains(key)) {
									continue;
								} else {
									keys.add(key);
								}
							}
							notification.add((NotificationType) o[0], o[1]);
						}
					}
					// An empty period sends nothing.
					if (notification.size() > 0) {
						NotificationManager.getInstance().send(notification);
					}
				}
			}, period);
		}
		}
		
	public synchronized void add(NotificationType type, Object content) {
		if (NotificationManager.getInstance().isEnabled()) {
			current.add(new Object[]{type, content});
	}
	}
}
