/*
 * Adapts a V3xOrgMember to the User type. The constructor copies the member's ids, names and
 * visitor flag into this class's own fields and passes the org account id to setLoginAccount. The
 * getters, and the overridden setters for address, user agent and locale, read and write these
 * local fields instead of the parent's. UserUtil.build fills the user agent, locale, account
 * names, remote address and resource JSON after construction, so their getters return null until
 * it runs.
 */
package com.rentedex.ctp.login;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;

import java.util.Locale;

/**
 * 用来适配CTP对User的使用
 */
class RestUserWrapper extends User {

    private static final long serialVersionUID = 1416812757451615327L;
    
    private String usa;
    
    private String remoteAddr;
    
    /**
     * getId returns this field, which is set only from the member in the constructor.
     */
    private Long id;
    
    private Long accountId;
    
    private Long departmentId;
    
    private Long levelId;
    
    private Long postId;
    
    private String name;
    
    private String loginName;
    
    private Locale locale;
    
    private String accountName;
    
    private String accountShortName;
    
    private String resourceJsonStr;
    
    private boolean isVisitor;
    
    
    /**
     * member must be non-null; its org account id fills accountId and is also handed to
     * setLoginAccount on the parent.
     */
    public RestUserWrapper(V3xOrgMember member) {
        id = member.getId();
        accountId = member.getOrgAccountId();
        departmentId = member.getOrgDepartmentId();
        levelId = member.getOrgLevelId();
        postId = member.getOrgPostId();
        name = member.getName();
        loginName = member.getLoginName();
        isVisitor = member.isVisitor();
        this.setLoginAccount(member.getOrgAccountId());
    }
    
    public void setResourceJsonStr(String resourceJsonStr) {
        this.resourceJsonStr = resourceJsonStr;
    }
    
    public String getResourceJsonStr() {
        return resourceJsonStr;
    }
    
    /**
     * account must be non-null; only its name and short name are kept, and they back
     * getLoginAccountName and getLoginAccountShortName.
     */
    public void setAccount(V3xOrgAccount account) {
        this.accountName = account.getName();
        this.accountShortName = account.getShortName();
    }

    /**
     * The address is kept in this class's field, which getRemoteAddr reads.
     */
    @Override
    public void setRemoteAddr(String remoteAddr){
    	this.remoteAddr = remoteAddr;
    }
        
    
    /**
     * Stored as plain text in usa; getUserAgentFromEnum converts it on each call.
     */
    @Override
    public void setUserAgentFrom(String userAgentFrom){
    	this.usa = userAgentFrom;
    }
    
    public String getLoginAccountShortName(){
    	return this.accountShortName;
    }
    
    public Long getDepartmentId() {
    	return departmentId;
    }
    
    public Long getLevelId() {
    	return levelId;
    }
    
    public String getLoginAccountName() {
    	return this.accountName;
    }
    
    public Long getPostId() {
    	return postId;
    }
    
    public String getRemoteAddr(){
    	return this.remoteAddr;
    }
    
    public Long getId() {
        return id;
    }

    @Override
    public void setLocale(Locale locale){
    	this.locale = locale;
    }
	
	@Override
    public Locale getLocale(){
    	return this.locale;
    }

    /**
     * Unlike the other getters, this delegates to the parent; the constructor's setLoginAccount
     * call is the only place this class sets it.
     */
    @Override
    public Long getLoginAccount() {
        return super.getLoginAccount();
    }

    @Override
    public String getLoginName() {
    	return loginName;
    }
    
    public String getName() {
        return name;
    }
    
    public String getUserAgentFrom(){
    	return this.usa;
    }
    
    /**
     * A null usa, or text that names no login_useragent_from constant, falls back to pc.
     */
    public Constants.login_useragent_from getUserAgentFromEnum() {
    	Constants.login_useragent_from f = null;
    	if (usa != null) {
    		try {
    			// valueOf needs the exact constant name, so "wechat" maps to its constant while
    			// "WeChat" throws and falls back to pc.
    			f = Constants.login_useragent_from.valueOf(usa);
    		} catch (IllegalArgumentException e) {
    			f = null;
    		}
    	}
    	return f == null ? Constants.login_useragent_from.pc : f;
    }
    
    
	@Override
	public Long getAccountId() {
		return accountId;
	}

	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	/**
	 * Copied once from the member; UserUtil.build skips the WeChat logon log when this is true.
	 */
	public boolean isVisitor(){
		return isVisitor;
	}
}
