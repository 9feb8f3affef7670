/*
 * Serializable view object for one login token record: id, token string, login name, account,
 * user-agent source and expiry. It is filled either through its setters or in one step from a
 * LoginTokenPO.
 */
package com.rentedex.ctp.m3.login.vo;

import com.rentedex.ctp.m3.login.po.LoginTokenPO;

import java.io.Serializable;

/**
 * 登录令牌 视图对象
 */
public class LTokenVO implements Serializable{

	/**
	 * Fixed serialization id; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -4943202718604822372L;
	
	/**
	 * Primitive, so an object built with the no-arg constructor reports 0 until setId is called,
	 * while the boxed fields below stay null.
	 */
	private long id;  
	private String lToken;
	private String loginName;
	private Long expired;
	private String userAgentFrom;
	private Long loginAccount;
	
	public LTokenVO(){}
	
	/**
	 * 实体构造数据
	 * @param loginTokenPO
	 */
	public LTokenVO(LoginTokenPO loginTokenPO){
		// Copies all six fields through the PO's getters, so the argument must not be null because
		// the first getter call dereferences it.
		this.setId(loginTokenPO.getId());
		this.setlToken(loginTokenPO.getLtoken());
		this.setLoginName(loginTokenPO.getLoginName());
		this.setLoginAccount(loginTokenPO.getLoginAccount());
		this.setUserAgentFrom(loginTokenPO.getUserAgentFrom());
		this.setExpired(loginTokenPO.getExpired());
	}
	
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}


	public long getId() {
		return id;
	}


	public void setId(long id) {
		this.id = id;
	}


	public String getlToken() {
		return lToken;
	}


	public void setlToken(String lToken) {
		this.lToken = lToken;
	}


	public String getLoginName() {
		return loginName;
	}


	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}


	public Long getExpired() {
		return expired;
	}


	public void setExpired(Long expired) {
		this.expired = expired;
	}


	public String getUserAgentFrom() {
		return userAgentFrom;
	}


	public void setUserAgentFrom(String userAgentFrom) {
		this.userAgentFrom = userAgentFrom;
	}


	public Long getLoginAccount() {
		return loginAccount;
	}


	public void setLoginAccount(Long loginAccount) {
		this.loginAccount = loginAccount;
	}
	
	
}
