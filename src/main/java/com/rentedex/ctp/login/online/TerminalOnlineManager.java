/*
 * Declares per-terminal checks: whether the current user holds a given client sign, and which sign
 * is theirs.
 */
package com.rentedex.ctp.login.online;

import com.rentedex.ctp.common.constants.Constants;

public interface TerminalOnlineManager {

	/**
	 * 当前用户是否已经登陆了此客户端类型
	 */
	public boolean isOnline(long loginSign);
	/**
	 * 获取当前用户的客户端控制sign
	 */
	public Constants.login_sign getLoginSign();
	
}
