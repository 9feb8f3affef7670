package com.rentedex.ctp.event;

/**
 * 令牌绑定了用户（ServiceManager 绑定后发出）：事件源为令牌，另带所绑定的用户。
 */
public class TokenBindUserEvent extends Event {
	private static final long serialVersionUID = -3725410869125390372L;

	private final transient Object user;

	public TokenBindUserEvent(Object user, Object token) {
		super(token);
		this.user = user;
	}

	/** 所绑定的用户（com.rentedex.ctp.common.authenticate.domain.User） */
	@SuppressWarnings("unchecked")
	public <U> U getUser() {
		return (U) user;
	}
}
