package com.rentedex.ctp.cluster.adapter.jgroups;

public interface ICNotificationHandler {
	/**
	 * 处理收到的集群通知
	 * @param cnotification 集群通知
	 */
	public void handler(CNotification cnotification);
}
