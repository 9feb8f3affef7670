package com.rentedex.ctp.common.microserver;

import com.rentedex.ctp.event.Event;

/**
 * 微服务上线或下线（MicroServiceManagerImpl 发出并监听）：事件源为服务标识。
 */
public class MicroServiceOnlineEvent extends Event {
	private static final long serialVersionUID = 1L;

	private String serviceId;
	private boolean online;

	public MicroServiceOnlineEvent(Object source) {
		super(source);
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}
}
