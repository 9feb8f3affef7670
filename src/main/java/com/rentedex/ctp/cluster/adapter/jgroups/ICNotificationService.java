package com.rentedex.ctp.cluster.adapter.jgroups;

import org.jgroups.JChannel;

public interface ICNotificationService {
    static final int UNKOWN_TYPE = -100;
	/**
	 * 集群初始化
	 * 
	 * @param protocol 协议名，用于定位 cluster/{protocol}2.xml 配置
	 */
	public void init(String protocol);
	
	/**
	 * 注册集群任务处理类
	 * @param type  different type has different handler.
	 * @param handler
	 */
	public void registerCNotificationHandler(int type, ICNotificationHandler handler);
	
	/**
	 * 根据类型获取处理器，未注册时返回 UNKOWN_TYPE 的处理器
	 * @param type
	 */
	public ICNotificationHandler getHandler(int type);
	
	public void sendCNotification(CNotification cnotification);

	public String getLocalAddress();

	public JChannel getChannel();
}
