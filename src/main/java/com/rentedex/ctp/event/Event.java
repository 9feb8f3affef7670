package com.rentedex.ctp.event;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.EventObject;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 事件的基类。创建时记下时间、唯一号、当前用户与本服务的 appId（分布式事件据此跳过自己发出的事件），
 * 由 EventDispatcher 发给监听器；count 为尚未执行完的监听器数，为 0 时 clear 释放携带的数据。
 */
public class Event extends EventObject {
	private static final long serialVersionUID = -2296587418325451370L;

	/** 空事件（占位用） */
	public static final Event EmptyEvent = new Event("");

	private final Long uuid = UUID.randomUUID().getMostSignificantBits();
	private final long timestamp = System.currentTimeMillis();
	private final AtomicInteger count = new AtomicInteger(0);
	private Serializable currentUser;
	private String appId;
	private String sessionId;
	private Map<String, Object> requestAttributesMap;
	private long fireTime;
	private long txCommitTime;
	private long startExecuteTime;
	private long endExecuteTime;

	public Event(Object source) {
		super(source == null ? "" : source);
		// AppContext and SystemEnvironment are looked up by reflection, as JSONUtil does for
		// TimeZoneUtil; without them (tools, tests) the event carries no user and no appId.
		this.currentUser = (Serializable) callStatic("com.rentedex.ctp.common.AppContext", "getCurrentUser");
		this.appId = (String) callStatic("com.rentedex.ctp.common.SystemEnvironment", "getAppId");
	}

	private static Object callStatic(String className, String method) {
		try {
			Method m = Class.forName(className).getMethod(method);
			return m.invoke(null);
		} catch (Throwable e) {
			return null;
		}
	}

	public Long getUuid() {
		return uuid;
	}

	/** 创建时间（毫秒） */
	public long getTimestamp() {
		return timestamp;
	}

	public AtomicInteger getCount() {
		return count;
	}

	/** 创建事件时的当前用户（com.rentedex.ctp.common.authenticate.domain.User），可为 null */
	@SuppressWarnings("unchecked")
	public <U> U getCurrentUser() {
		return (U) currentUser;
	}

	public String getAppId() {
		return appId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Map<String, Object> getRequestAttributesMap() {
		return requestAttributesMap;
	}

	public void setRequestAttributesMap(Map<String, Object> requestAttributesMap) {
		this.requestAttributesMap = requestAttributesMap;
	}

	public long getFireTime() {
		return fireTime;
	}

	public void setFireTime(long fireTime) {
		this.fireTime = fireTime;
	}

	public long getTxCommitTime() {
		return txCommitTime;
	}

	public void setTxCommitTime(long txCommitTime) {
		this.txCommitTime = txCommitTime;
	}

	public long getStartExecuteTime() {
		return startExecuteTime;
	}

	public void setStartExecuteTime(long startExecuteTime) {
		this.startExecuteTime = startExecuteTime;
	}

	public long getEndExecuteTime() {
		return endExecuteTime;
	}

	public void setEndExecuteTime(long endExecuteTime) {
		this.endExecuteTime = endExecuteTime;
	}

	public String simpleName() {
		return getClass().getSimpleName();
	}

	public String getSimpleName() {
		return simpleName();
	}

	/** 所有监听器执行完后释放携带的请求数据 */
	public void clear() {
		requestAttributesMap = null;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[uuid=" + uuid + ", timestamp=" + timestamp + "]";
	}
}
