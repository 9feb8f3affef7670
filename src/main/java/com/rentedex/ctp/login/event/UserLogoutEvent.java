/*
 * Event carrying a list of LogoutUser entries, each pairing an OnlineUser with a
 * Constants.LoginOfflineOperation state and the HTTP session id captured when the entry is
 * created. Producers build entries, set user and state through setters, then attach the list with
 * setUsers.
 */
package com.rentedex.ctp.login.event;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.login.online.OnlineUser;

import java.io.Serializable;
import java.util.List;

import javax.servlet.http.HttpSession;

@Deprecated
public class UserLogoutEvent extends Event {

	private static final long serialVersionUID = -1047515184168682047L;

	private List<LogoutUser> users;

	public List<LogoutUser> getUsers() {
		return users;
	}

	public void setUsers(List<LogoutUser> users) {
		this.users = users;
	}

	public static class LogoutUser implements Serializable {
		
		/**
		 * 当前用户的JsessionId
		 */
	    private final String currentHttpSessionId;

		private OnlineUser user;
		
		private Constants.LoginOfflineOperation state;

		public LogoutUser() {
		    // 只保存session id，不保存HttpSession引用
			HttpSession httpSession = AppContext.getRawSession();
			// Read once at construction from the current raw session; when none is available the
			// id stays null.
			this.currentHttpSessionId = httpSession == null ? null : httpSession.getId();
		}

		public Constants.LoginOfflineOperation getState() {
			return state;
		}

		public void setState(Constants.LoginOfflineOperation state) {
			this.state = state;
		}

		public OnlineUser getUser() {
			return user;
		}

		public String getCurrentHttpSessionId() {
			return currentHttpSessionId;
		}

		public void setUser(OnlineUser user) {
			this.user = user;
		}
		
	}

	public UserLogoutEvent(Object source) {
		super(source);
	}
}
