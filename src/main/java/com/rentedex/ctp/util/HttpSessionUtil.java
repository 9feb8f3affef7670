package com.rentedex.ctp.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 会话的辅助方法。
 */
public final class HttpSessionUtil {

	private HttpSessionUtil() {
	}

	/** 请求所属会话的 id；没有会话时为请求带来的会话 id（可为 null） */
	public static String getSessionId(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		return session != null ? session.getId() : request.getRequestedSessionId();
	}
}
