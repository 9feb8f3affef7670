package com.rentedex.ctp.rest.bo;

/**
 * A member as the CMP organisation resources show it: recent contacts and the current user.
 */
public class CmpMemberInfo {

	Long id;
	String name;
	String post;
	String icon;
	String tnm;
	Long accountId;
	Long loginAccountId;
	String loginAccountName;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPost() {
		return post;
	}
	public void setPost(String post) {
		this.post = post;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getTnm() {
		return tnm;
	}
	public void setTnm(String tnm) {
		this.tnm = tnm;
	}
	public Long getAccountId() {
		return accountId;
	}
	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}
	public Long getLoginAccountId() {
		return loginAccountId;
	}
	public void setLoginAccountId(Long loginAccountId) {
		this.loginAccountId = loginAccountId;
	}
	public String getLoginAccountName() {
		return loginAccountName;
	}
	public void setLoginAccountName(String loginAccountName) {
		this.loginAccountName = loginAccountName;
	}
}
