/*
 * Persistent row for one login token: encoded token, login name, expiry in epoch milliseconds as
 * compared with System.currentTimeMillis, user agent source and login account.
 */
package com.rentedex.ctp.m3.login.po;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.m3.login.vo.LTokenVO;

public class LoginTokenPO  extends BasePO{

	private String   ltoken;
	private String   loginName;	
	private Long expired;
	private String userAgentFrom;	
	private Long loginAccount;
    
	private String ext1;
	private String ext2;
	private String ext3;
	public LoginTokenPO(){
		
	}
	/**
	 * Builds a row carrying only an id, which the DAO uses to delete by id.
	 */
	public LoginTokenPO(long id) {
		this.setId(id);
	}
	
	/**
	 * 通过LTokenVO转换PO对象
	 * @param loginToken
	 */
	public LoginTokenPO(LTokenVO loginToken) {
		// Each conversion calls setNewId, so every converted row gets a fresh id rather than one
		// from an earlier row. ext1 to ext3 are not copied and stay null.
		this.setNewId();
		this.ltoken = loginToken.getlToken();
		this.loginName = loginToken.getLoginName();
		this.expired = loginToken.getExpired();
		this.userAgentFrom = loginToken.getUserAgentFrom();
		this.loginAccount = loginToken.getLoginAccount();
	}
	public String getLtoken() {
		return ltoken;
	}
	public void setLtoken(String ltoken) {
		this.ltoken = ltoken;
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
	public String getExt1() {
		return ext1;
	}
	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}
	public String getExt2() {
		return ext2;
	}
	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}
	public String getExt3() {
		return ext3;
	}
	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}
}
