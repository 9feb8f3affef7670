/*
 * Holds one security-protection event as plain properties: the member, account, department and
 * login name involved, the client IP and request URL, when it happened, and integer codes for the
 * safety type, handling result, logon type and module. It has no logic of its own; every member is
 * a field with a getter and setter, and callers fill and read it directly.
 */
package com.rentedex.ctp.common.po.safetyprotection;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Date;

public class SafetyProtectionLog extends BasePO implements Serializable {

	private static final long serialVersionUID = 5743355284175446615L;
	
	private Long memberId;
	private Long accountId;
	private Long departmentId;
	private String ipAddress;
	/**
	 * Time of the event itself; it is set only through setHappenTime and never filled in
	 * automatically.
	 */
	private Date happenTime;
	/**
	 * Integer codes whose values are defined by the callers that set them; this class does not
	 * check or interpret them.
	 */
	private Integer handleResult;
	private Integer safetyType;
	private String loginName;
	private Integer logonType;
	private Long moduleId;
    private String requestUrl;

	public Long getMemberId() {
		return memberId;
	}
	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}
	public Long getAccountId() {
		return accountId;
	}
	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}
	public Long getDepartmentId() {
		return departmentId;
	}
	public void setDepartmentId(Long departmentId) {
		this.departmentId = departmentId;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public Date getHappenTime() {
		return happenTime;
	}
	public void setHappenTime(Date happenTime) {
		this.happenTime = happenTime;
	}
	public Integer getHandleResult() {
		return handleResult;
	}
	public void setHandleResult(Integer handleResult) {
		this.handleResult = handleResult;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public Integer getSafetyType() {
		return safetyType;
	}
	public void setSafetyType(Integer safetyType) {
		this.safetyType = safetyType;
	}
	public Integer getLogonType() {
		return logonType;
	}
	public void setLogonType(Integer logonType) {
		this.logonType = logonType;
	}
	public Long getModuleId() {
		return moduleId;
	}
	public void setModuleId(Long moduleId) {
		this.moduleId = moduleId;
	}
	public String getRequestUrl() {
		return requestUrl;
	}
	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}
	
	
	
}
