/*
 * Gives each thread its own batch of cluster notifications. beginTransaction creates the batch and
 * addNotification appends to it. commit detaches the batch and sends it through
 * NotificationManager, but only when it is non-empty, while rollback discards it. Calling begin
 * again while a batch is open reuses that batch, so the first commit sends everything added so
 * far. removeThreadLocal force-commits any leftover batch before clearing the thread-local, so it
 * belongs at the end of a thread's unit of work.
 */
package com.rentedex.ctp.cluster.notification;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotificationTransactionManager {

	private static final Log					LOG		= LogFactory.getLog(NotificationTransactionManager.class);
	private static final NotificationTransactionManager INSTANCE = new NotificationTransactionManager();
	private NotificationTransactionManager() {
	}
	public static final NotificationTransactionManager getInstance() {
		return INSTANCE;
	}
	/**
	 * Static, so it is shared by the singleton, but each thread sees only its own
	 * BatchNotification.
	 */
	private static ThreadLocal<BatchNotification> queue = new ThreadLocal<BatchNotification>();
	
	public boolean hasTransaction() {
		return queue.get() != null;
	}
	
	/**
	 * 向当前线程集群事务中添加集群通知
	 * @param type
	 * @param content
	 */
	public void addNotification(NotificationType type, Object content) {
		BatchNotification notification = queue.get();
		if (notification == null) {
			// Without an open transaction the content is lost after this warning; it is neither
			// sent at once nor queued.
			LOG.warn("当前线程不存在集群通知事务，忽略add操作。" + type);
			return;
		}
		notification.add(type, content);
	}
	
	/**
	 * 启用集群通知事务
	 */
	public void beginTransaction() {
		if (!hasTransaction()) {
			queue.set(new BatchNotification());
		}
	}
	
	/**
	 * 提交集群通知事务
	 */
	public void commit() {
		if (!hasTransaction()) {
			return;
		}
		BatchNotification notification = queue.get();
		// The batch is detached before sending, so if send throws, the notifications are gone and
		// the thread has no open transaction.
		queue.set(null);
		if (notification == null) {
			return;
		}
		int size = notification.size();
		if (size == 0) {
			return;
		}
		LOG.debug("commit batch notification:" + size);
		NotificationManager.getInstance().send(notification);
	}
	
	/**
	 * 回滚集群通知事务
	 */
	public void rollback() {
		queue.set(null);
	}
	
	/**
	 * 清理线程本地变量
	 */
	public void removeThreadLocal() {
		if (hasTransaction()) {
			LOG.warn("存在未提交的通知事务，强制提交。事务提交逻辑存在缺陷，请检查代码。");
			commit();
		}
		// remove, unlike set(null), drops the thread's entry entirely, which matters for pooled
		// threads.
		queue.remove();
	}
}
