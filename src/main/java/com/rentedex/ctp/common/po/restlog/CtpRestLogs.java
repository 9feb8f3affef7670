package com.rentedex.ctp.common.po.restlog;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Date;

/**
 * A call of the REST interface (table ctp_rest_logs): who (userId, by token, from loginIp and
 * loginType) called which address (exeurl), when, with which status.
 */
public class CtpRestLogs extends BasePO implements Serializable {

	private static final long serialVersionUID = -1090436712355740017L;

	private String token;
	private Long userId;
	private Date loginTime;
	private String loginIp;
	private String loginType;
	private String status;
	private String exeurl;

	public CtpRestLogs() {
	}

	public CtpRestLogs(String token, Long userId, Date loginTime, String loginIp, String loginType, String status, String exeurl) {
		this.token = token;
		this.userId = userId;
		this.loginTime = loginTime;
		this.loginIp = loginIp;
		this.loginType = loginType;
		this.status = status;
		this.exeurl = exeurl;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Date getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}

	public String getLoginIp() {
		return loginIp;
	}

	public void setLoginIp(String loginIp) {
		this.loginIp = loginIp;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getExeurl() {
		return exeurl;
	}

	public void setExeurl(String exeurl) {
		this.exeurl = exeurl;
	}
}
