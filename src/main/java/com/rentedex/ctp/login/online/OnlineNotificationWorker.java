/*
 * Batches login names and sends them as one cluster notification every three minutes through a
 * single background thread. addNotification drops each name into a concurrent set, and the thread
 * drains that set into a BatchNotification of ClearOfflineCount entries for NotificationManager.
 * The one instance is created eagerly, and its thread runs only after start. stop clears the
 * running flag and interrupts the wait, after which new names are ignored.
 */
package com.rentedex.ctp.login.online;

import com.rentedex.ctp.cluster.notification.BatchNotification;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 批量通知处理线程
 */
public class OnlineNotificationWorker {

	private static final Log log = LogFactory.getLog(OnlineNotificationWorker.class);

	private static OnlineNotificationWorker INSTANCE = new OnlineNotificationWorker();

	/**
	 * Being a set, a name queued several times between two sends goes out only once. Being
	 * concurrent, it lets callers add while the thread removes, without locking.
	 */
	private final Set<String> loginNames = new ConcurrentSkipListSet<String>();
	
	private OnlineNotificationThread thread = null;

	class OnlineNotificationThread extends Thread {
		volatile boolean running = true;
		/**
		 * 3 × 60 × 1000 = 180000 ms between passes.
		 */
		long millis = (long)3 * 60 * 1000;

		public OnlineNotificationThread(){
			super.setName("OnlineNotificationWorker");
		}

		@Override
		public synchronized void start() {
			super.start();
			log.info("异步集群在线通知守护进程启动");
		}
		
		public void run() {
			while (running) {
				try {
					if(loginNames.size() > 0) {
						BatchNotification notification = new BatchNotification();
						for (Object loginName : loginNames) {
							// A name goes into the batch only if this call is the one that removed
							// it. A name added during the loop is sent now or in the next pass.
							if (loginNames.remove(loginName)) {
								notification.add(NotificationType.ClearOfflineCount, loginName);
							}
						}
						NotificationManager.getInstance().send(notification);
					}
				} catch (Exception e) {
					log.error(e.getLocalizedMessage(), e);
				}
				
				try {
					// An interrupt from stop ends the wait early with an exception, which is
					// logged, and the loop then checks running and exits.
					sleep(millis);
				} catch (Exception e) {
					log.error(e.getLocalizedMessage(), e);
				}
			}
		}
	}
	
	private OnlineNotificationWorker(){
		thread = new OnlineNotificationThread();
	}

	/**
	 * Java allows a thread to be started only once, so a second call throws
	 * IllegalThreadStateException.
	 */
	public void start(){
		thread.start();
	}
	
	public void stop(){
		thread.running = false;

		try {
			thread.interrupt();
		} catch(Exception e){}
	}	
	
	/**
	 * 更新在线批量通知
	 */
	public void addNotification(NotificationType type, Object content) {
		
		if(thread.running) {
			// The content must be a String, or the cast throws ClassCastException.
			loginNames.add((String)content);
		}
	}
	
	public static OnlineNotificationWorker getInstance(){
		return INSTANCE;
	}
}
