/*
 * Event carrying one login's LoginInfo. The constructor passes it to the base Event as the source
 * and also keeps it in its own field, which has accessors.
 */
package com.rentedex.ctp.login.event;

import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.login.online.OnlineUser;

/**
 * 登录信息事件，携带登录人员的LoginInfo。
 */
public class LoginInfoEvent extends Event{

	private static final long serialVersionUID = -9063213291629064115L;

	private OnlineUser.LoginInfo loginInfo;

	public OnlineUser.LoginInfo getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(OnlineUser.LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}


	public LoginInfoEvent(OnlineUser.LoginInfo loginInfo) {
		super(loginInfo);
		this.loginInfo = loginInfo;
	}

}
