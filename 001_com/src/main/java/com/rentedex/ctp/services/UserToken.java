/*
 * Serializable login token whose id is a random UUID string made when the object is created; the
 * bound User stays null until setBindingUser is called.
 */
package com.rentedex.ctp.services;

import com.rentedex.ctp.common.authenticate.domain.User;

import java.io.Serializable;
import java.util.UUID;

public class UserToken implements Serializable {
	private static final long serialVersionUID = 7657905579791210119L;
	
	/**
	 * Not transient, so a serialized token keeps its id.
	 */
	private String sessionId = UUID.randomUUID().toString();
	private User bindingUser;
	
	public UserToken(String userName){
		
	}

	public User getBindingUser() {
		return bindingUser;
	}

	public void setBindingUser(User bindingUser) {
		this.bindingUser = bindingUser;
	}
	
	public String getId(){
		return sessionId;
	}
	
	public final static UserToken getNullToken(){
		return NullUserToken.getInstance();
	}
}
