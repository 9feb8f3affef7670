package com.rentedex.v3x.system.util;

import java.util.Date;

import com.rentedex.ctp.common.po.applog.AppLog;

/**
 * One application-log entry as the log pages list it: the entry with the names of its account,
 * member and module resolved.
 */
public class WebAppLog {

	private Long id;

	private String account;

	private String user;

	private String actionType;

	private String ipAddress;

	private String actionDesc;

	private String modelName;

	private String depment;

	private Date actionTime;

	private AppLog appLog;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getActionDesc() {
		return actionDesc;
	}

	public void setActionDesc(String actionDesc) {
		this.actionDesc = actionDesc;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getDepment() {
		return depment;
	}

	public void setDepment(String depment) {
		this.depment = depment;
	}

	public Date getActionTime() {
		return actionTime;
	}

	public void setActionTime(Date actionTime) {
		this.actionTime = actionTime;
	}

	public AppLog getAppLog() {
		return appLog;
	}

	public void setAppLog(AppLog appLog) {
		this.appLog = appLog;
	}
}
