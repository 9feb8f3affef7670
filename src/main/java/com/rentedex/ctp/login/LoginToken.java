/*
 * Serializable login token holding a random id, a login name, an expiry time, the user-agent
 * source and the account id. The expiry defaults to creation time plus five days (5 × 86400000
 * ms). Every constructor makes a new id.
 */
package com.rentedex.ctp.login;

import java.io.Serializable;
import java.security.SecureRandom;

import org.apache.commons.lang3.RandomStringUtils;

public class LoginToken implements Serializable {
	private static final long serialVersionUID = -4943202718604822372L;

	private static final SecureRandom SECURE_RANDOM = new SecureRandom();

	private String id;

	private String loginName;
	// 过期时间
	private Long expired = System.currentTimeMillis() + 86400000 * 5;

	private String userAgentFrom;

	private Long loginAccount;

	public Long getLoginAccount() {
		return this.loginAccount;
	}

	public void setLoginAccount(Long loginAccount) {
		this.loginAccount = loginAccount;
	}

	public String getUserAgentFrom() {
		return this.userAgentFrom;
	}

	public void setUserAgentFrom(String userAgentFrom) {
		this.userAgentFrom = userAgentFrom;
	}

	public String getLoginName() {
		return this.loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public LoginToken() {
		super();
		// Ten random letters or digits from SecureRandom, then a digit from 1 to 9 (nextInt(9)
		// gives 0 to 8), so each id has 11 characters and never ends in 0.
		setId(RandomStringUtils.random(10, 0, 0, true, true, null, SECURE_RANDOM)
				+ (SECURE_RANDOM.nextInt(9) + 1));
	}

	public LoginToken(String loginName) {
		this();
		setLoginName(loginName);
	}

	/**
	 * Copies name, user-agent source and account, but the copy gets its own new id and its own
	 * default expiry.
	 */
	public LoginToken(LoginToken loginToken) {
		this(loginToken.getLoginName());
		setUserAgentFrom(loginToken.getUserAgentFrom());
		setLoginAccount(loginToken.getLoginAccount());
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Long getExpired() {
		return expired;
	}

	public void setExpired(Long expired) {
		this.expired = expired;
	}
}
