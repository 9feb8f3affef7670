package com.rentedex.v3x.common.web.login;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;

/**
 * 当前线程的登录用户：存放在 AppContext 的线程上下文（SESSION_CONTEXT_USERINFO_KEY）中，
 * 与 AppContext.getCurrentUser() 读取的是同一个值。
 */
public class CurrentUser {

	private static final String KEY = "SESSION_CONTEXT_USERINFO_KEY";

	public static User get() {
		return (User) AppContext.getThreadContext(KEY);
	}

	public static void set(User user) {
		AppContext.putThreadContext(KEY, user);
	}

	public static void remove() {
		AppContext.removeThreadContext(KEY);
	}
}
