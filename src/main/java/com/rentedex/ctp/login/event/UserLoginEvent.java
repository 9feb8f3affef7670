package com.rentedex.ctp.login.event;

import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.login.online.OnlineUser;

/**
 * Fired by OnlineRecorder.loginUser once a user (not a guest) is recorded online; carries that
 * user's online record.
 */
public class UserLoginEvent extends Event {

	private static final long serialVersionUID = 4807359561723410652L;

	private OnlineUser user;

	public UserLoginEvent(Object source) {
		super(source);
	}

	public OnlineUser getUser() {
		return user;
	}

	public void setUser(OnlineUser user) {
		this.user = user;
	}
}
