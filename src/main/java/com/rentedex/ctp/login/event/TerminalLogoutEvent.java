/*
 * Event carrying one UserLogoutEvent.LogoutUser, reusing that nested type; the source goes to the
 * Event base and the user is attached afterwards through setUser.
 */
package com.rentedex.ctp.login.event;

import com.rentedex.ctp.event.Event;

/**
 * Desc   : 被另一端踢下线事件
 */
@Deprecated
public class TerminalLogoutEvent extends Event {
	
	
	private static final long serialVersionUID = 9113856897228455685L;
	
	private UserLogoutEvent.LogoutUser user;

	public UserLogoutEvent.LogoutUser getUser() {
		return user;
	}

	public void setUser(UserLogoutEvent.LogoutUser user) {
		this.user = user;
	}

	public TerminalLogoutEvent(Object source) {
		super(source);
	}

	

}
