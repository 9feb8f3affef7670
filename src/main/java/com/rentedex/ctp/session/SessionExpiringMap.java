package com.rentedex.ctp.session;

import java.util.concurrent.ConcurrentHashMap;

import org.springframework.session.ExpiringSession;

/**
 * 会话 id 到会话的映射；取出时已过期的会话被移除并返回 null。
 */
public class SessionExpiringMap extends ConcurrentHashMap<String, ExpiringSession> {
	private static final long serialVersionUID = 1L;

	@Override
	public ExpiringSession get(Object id) {
		ExpiringSession session = super.get(id);
		if (session != null && session.isExpired()) {
			remove(id, session);
			return null;
		}
		return session;
	}
}
