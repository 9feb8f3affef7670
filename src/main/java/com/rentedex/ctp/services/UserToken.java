/*
 * Serializable token binding a user name to a fresh random session id, with an optional User
 * attached later and a shared empty token available through getNullToken.
 */
package com.rentedex.ctp.services;

import com.rentedex.ctp.common.authenticate.domain.User;

import java.io.Serializable;
import java.util.UUID;

public class UserToken implements Serializable {

	private static final long serialVersionUID = 7657905579791210119L;

	private String sessionId;

	private User bindingUser;

	private String userName;

	public User getBindingUser() {
		return bindingUser;
	}

	public void setBindingUser(User bindingUser) {
		this.bindingUser = bindingUser;
	}

	/**
	 * @param userName 用户登录名
	 */
	public UserToken(String userName) {
		this.userName = userName;

		// A random UUID per construction means two tokens for the same user name get different
		// ids; getId returns this value.
		this.sessionId = UUID.randomUUID().toString();
	}

	public String getId() {
		return this.sessionId;
	}

	/**
	 * 获取空壳token
	 *
	 * @return
	 */
	public static final UserToken getNullToken() {
		return NullUserToken.getInstance();
	}

	public String getUserName() {
		return this.userName;
	}

}
