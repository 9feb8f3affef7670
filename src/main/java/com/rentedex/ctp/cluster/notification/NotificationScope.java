package com.rentedex.ctp.cluster.notification;

/**
 * 广播范围
 */
public enum NotificationScope {
	/**
	 * 发送到所有节点
	 */
	ALL,
	/**
	 * 发送到除本节点的所有节点
	 */
	OTHER;
}
