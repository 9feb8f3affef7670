package com.rentedex.ctp.signin.po;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Date;

/**
 * A linked system that the user is signed in to (single sign-on, table ctp_signin): its name,
 * the address that checks the login (checkUrl) with the parameters it takes (loginParam), and
 * the address opened afterwards (targetUrl).
 */
public class SignIn extends BasePO implements Serializable {

	private static final long serialVersionUID = 5243018838705263520L;

	private String sname;
	private String checkUrl;
	private String loginParam;
	private String targetUrl;
	private Integer sort;
	private Date createtime;

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getCheckUrl() {
		return checkUrl;
	}

	public void setCheckUrl(String checkUrl) {
		this.checkUrl = checkUrl;
	}

	public String getLoginParam() {
		return loginParam;
	}

	public void setLoginParam(String loginParam) {
		this.loginParam = loginParam;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
}
