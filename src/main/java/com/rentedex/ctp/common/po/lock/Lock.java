package com.rentedex.ctp.common.po.lock;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;

/**
 * A lock that a user (owner) holds on a resource of a module for an action (-1: every action),
 * stored in ctp_lock. Times are milliseconds; from is the login type that took it.
 */
public class Lock extends BasePO implements Serializable {

	private static final long serialVersionUID = -6829178431561396146L;

	/** How long a lock taken from WXT (param0 "WXT") holds, in milliseconds: 30 minutes. */
	public static final long FROM_WXT_OVERTIME = 30L * 60 * 1000;

	private long owner;
	private String module;
	private long resourceId;
	private int action;
	private long lockTime;
	private long loginTime;
	private long expirationTime;
	private String from;
	private String param0;
	private String param1;

	public long getOwner() {
		return owner;
	}

	public void setOwner(long owner) {
		this.owner = owner;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public long getResourceId() {
		return resourceId;
	}

	public void setResourceId(long resourceId) {
		this.resourceId = resourceId;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public long getLockTime() {
		return lockTime;
	}

	public void setLockTime(long lockTime) {
		this.lockTime = lockTime;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public long getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getParam0() {
		return param0;
	}

	public void setParam0(String param0) {
		this.param0 = param0;
	}

	public String getParam1() {
		return param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}
}
