/*
 * Wraps an existing User and forwards every overridden accessor, flag and property call to it, so
 * reads and writes through the wrapper act on that one shared object. The only logic of its own is
 * isV5Member, which tests the wrapped user's external type. hashCode, equals and toString also
 * defer to the wrapped user, so a wrapper hashes and prints like the user it holds. The User state
 * the wrapper inherits through super() is ignored by these overrides; any User method not
 * overridden here would act on that inherited state instead.
 */
package com.rentedex.ctp.common.authenticate.domain;

import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.flag.BrowserEnum;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class UserWrapper extends User {
	private static final long serialVersionUID = -34844856507867700L;
	/**
	 * Set once in the constructor and final, so a wrapper always views the same User; setters
	 * called on the wrapper change this shared object.
	 */
	private final User user;
	
	/**
	 * Uses the wrapped user's hash, which keeps hashCode consistent with the delegating equals
	 * below.
	 */
	@Override
	public int hashCode() {
		return user.hashCode();
	}
	
	/**
	 * Like each accessor that follows, this reads the wrapped user rather than the fields
	 * inherited through super().
	 */
	@Override
	public String getLoginAccountShortName() {
		return user.getLoginAccountShortName();
	}
	@Override
	public void setLoginAccountShortName(String loginAccountShortName) {
		user.setLoginAccountShortName(loginAccountShortName);
	}
	@Override
	public login_state_enum getLoginState() {
		return user.getLoginState();
	}
	/**
	 * Writes go straight through, so every other holder of the same user sees the new login state
	 * at once.
	 */
	@Override
	public void setLoginState(login_state_enum loginState) {
		user.setLoginState(loginState);
	}
	@Override
	public String getUserInfoJsonStr() {
		return user.getUserInfoJsonStr();
	}
	/**
	 * Key handling and the result for a missing key, including the typed JSON variant below, are
	 * whatever the wrapped user does.
	 */
	@Override
	public String getCustomize(String key) {
		return user.getCustomize(key);
	}
	@Override
	public Object getCustomizeJson(String key) {
		return user.getCustomizeJson(key);
	}
	@Override
	public <T> T getCustomizeJson(String key, Class<T> cls) {
		return user.getCustomizeJson(key, cls);
	}
	@Override
	public void setCustomizeJson(String key, Object valueObj) {
		user.setCustomizeJson(key, valueObj);
	}
	@Override
	public void setCustomizes(Map<String, String> customize) {
		user.setCustomizes(customize);
	}
	/**
	 * Permission checks read the wrapped user's resource codes, so granting a code on the user is
	 * enough for the wrapper to pass.
	 */
	@Override
	public boolean hasResourceCode(String resCode) {
		return user.hasResourceCode(resCode);
	}
	@Override
	public String getResourceJsonStr() {
		return user.getResourceJsonStr();
	}
	@Override
	public String getMainFrame() {
		return user.getMainFrame();
	}
	@Override
	public void setMainFrame(String mainFrame) {
		user.setMainFrame(mainFrame);
	}
	@Override
	public boolean isCanSendSMS() {
		return user.isCanSendSMS();
	}
	@Override
	public void setCanSendSMS(boolean canSendSMS) {
		user.setCanSendSMS(canSendSMS);
	}
	@Override
	public Long getDepartmentId() {
		return user.getDepartmentId();
	}
	@Override
	public void setDepartmentId(Long departmentId) {
		user.setDepartmentId(departmentId);
	}
	@Override
	public Long getId() {
		return user.getId();
	}
	@Override
	public void setId(Long id) {
		user.setId(id);
	}
	@Override
	public Long getLevelId() {
		return user.getLevelId();
	}
	@Override
	public void setLevelId(Long levelId) {
		user.setLevelId(levelId);
	}
	@Override
	public Locale getLocale() {
		return user.getLocale();
	}
	@Override
	public void setLocale(Locale locale) {
		user.setLocale(locale);
	}
	@Override
	public Long getLoginAccount() {
		return user.getLoginAccount();
	}
	@Override
	public void setLoginAccount(Long loginAccount) {
		user.setLoginAccount(loginAccount);
	}
	@Override
	public String getLoginAccountName() {
		return user.getLoginAccountName();
	}
	@Override
	public void setLoginAccountName(String loginAccountName) {
		user.setLoginAccountName(loginAccountName);
	}
	@Override
	public String getLoginName() {
		return user.getLoginName();
	}
	@Override
	public void setLoginName(String loginName) {
		user.setLoginName(loginName);
	}
	@Override
	public String getName() {
		return user.getName();
	}
	@Override
	public void setName(String name) {
		user.setName(name);
	}
	@Override
	public String getPassword() {
		return user.getPassword();
	}
	@Override
	public void setPassword(String password) {
		user.setPassword(password);
	}
	@Override
	public Long getPostId() {
		return user.getPostId();
	}
	@Override
	public void setPostId(Long postId) {
		user.setPostId(postId);
	}
	@Override
	public String getRemoteAddr() {
		return user.getRemoteAddr();
	}
	@Override
	public void setRemoteAddr(String remoteAddr) {
		user.setRemoteAddr(remoteAddr);
	}
	@Override
	public String getUserAgentFrom() {
		return user.getUserAgentFrom();
	}
	/**
	 * The raw user-agent string and its enum form both come from the wrapped user, so a
	 * setUserAgentFrom call on either object changes both views.
	 */
	@Override
	public Constants.login_useragent_from getUserAgentFromEnum() {
		return user.getUserAgentFromEnum();
	}
	@Override
	public boolean isFromM1() {
		return user.isFromM1();
	}
	@Override
	public int getLoginSign() {
		return user.getLoginSign();
	}
	@Override
	public void setUserAgentFrom(String userAgentFrom) {
		user.setUserAgentFrom(userAgentFrom);
	}
	@Override
	public boolean isAdministrator() {
		return user.isAdministrator();
	}
	@Override
	public void setAdministrator(boolean administrator) {
		user.setAdministrator(administrator);
	}
	@Override
	public Long getAccountId() {
		return user.getAccountId();
	}
	@Override
	public void setAccountId(Long accountId) {
		user.setAccountId(accountId);
	}
	@Override
	public boolean isSystemAdmin() {
		return user.isSystemAdmin();
	}
	@Override
	public void setSystemAdmin(boolean systemAdmin) {
		user.setSystemAdmin(systemAdmin);
	}
	@Override
	public boolean isAuditAdmin() {
		return user.isAuditAdmin();
	}
	@Override
	public void setAuditAdmin(boolean auditAdmin) {
		user.setAuditAdmin(auditAdmin);
	}
	@Override
	public boolean isPlatformAdmin() {
		return user.isPlatformAdmin();
	}
	@Override
	public void setPlatformAdmin(boolean platformAdmin) {
		user.setPlatformAdmin(platformAdmin);
	}
	@Override
	public String getSessionId() {
		return user.getSessionId();
	}
	@Override
	public void setSessionId(String sessionId) {
		user.setSessionId(sessionId);
	}
	@Override
	public boolean isGroupAdmin() {
		return user.isGroupAdmin();
	}
	@Override
	public void setGroupAdmin(boolean groupAdmin) {
		user.setGroupAdmin(groupAdmin);
	}
	@Override
	public boolean isSuperAdmin() {
		return user.isSuperAdmin();
	}
	@Override
	public void setSuperAdmin(boolean superAdmin) {
		user.setSuperAdmin(superAdmin);
	}
	@Override
	public boolean isAdmin() {
		return user.isAdmin();
	}
	@Override
	public boolean isInternal() {
		return user.isInternal();
	}
	@Override
	public void setInternal(boolean isInternal) {
		user.setInternal(isInternal);
	}
	@Override
	public Integer getExternalType() {
		return user.getExternalType();
	}
	@Override
	public void setExternalType(Integer externalType) {
		user.setExternalType(externalType);
	}
	/**
	 * Computed here, not forwarded: true only when the wrapped user's external type is 0; for
	 * example, 0 gives true and 1 gives false. The Integer is unboxed, so a null external type
	 * throws NullPointerException.
	 */
	@Override
	public boolean isV5Member() {
		return user.getExternalType()==0;
	}
	@Override
	public Set<Long> getAccessSystemMenu() {
		return user.getAccessSystemMenu();
	}
	@Override
	public void setAccessSystemMenu(Set<Long> accessSystemMenu) {
		user.setAccessSystemMenu(accessSystemMenu);
	}
	@Override
	public String getSkin() {
		return user.getSkin();
	}
	@Override
	public void setSkin(String skin) {
		user.setSkin(skin);
	}
	@Override
	public String getFontSize() {
		return user.getFontSize();
	}
	@Override
	public void setFontSize(String fontSize) {
		user.setFontSize(fontSize);
	}
	/**
	 * The setter takes a long while this getter returns a Date; any conversion between them
	 * happens inside the wrapped user.
	 */
	@Override
	public Date getLoginTimestamp() {
		return user.getLoginTimestamp();
	}
	@Override
	public void setLoginTimestamp(long loginTimestamp) {
		user.setLoginTimestamp(loginTimestamp);
	}
	@Override
	public Long getLoginLogId() {
		return user.getLoginLogId();
	}
	@Override
	public void setLoginLogId(Long loginLogId) {
		user.setLoginLogId(loginLogId);
	}
	@Override
	public String getUserSSOFrom() {
		return user.getUserSSOFrom();
	}
	@Override
	public void setUserSSOFrom(String userSSOFrom) {
		user.setUserSSOFrom(userSSOFrom);
	}
	@Override
	public BrowserEnum getBrowser() {
		return user.getBrowser();
	}
	@Override
	public void setBrowser(BrowserEnum browser) {
		user.setBrowser(browser);
	}
	@Override
	public long getSecurityKey() {
		return user.getSecurityKey();
	}
	@Override
	public void setSecurityKey(long securityKey) {
		user.setSecurityKey(securityKey);
	}
	@Override
	public TimeZone getTimeZone() {
		return user.getTimeZone();
	}
	@Override
	public void setTimeZone(TimeZone timeZone) {
		user.setTimeZone(timeZone);
	}
	@Override
	public String getEtagRandom() {
		return user.getEtagRandom();
	}
	/**
	 * The reset happens on the wrapped user, so getEtagRandom through the wrapper or through the
	 * user then reads the same field.
	 */
	@Override
	public void resetEtagRandom() {
		user.resetEtagRandom();
	}
	/**
	 * The argument is passed on unchanged, so wrapper.equals(x) answers exactly as user.equals(x);
	 * whether x.equals(wrapper) agrees depends on User.equals.
	 */
	@Override
	public boolean equals(Object o) {
		return user.equals(o);
	}
	@Override
	public String toString() {
		return user.toString();
	}
	/**
	 * Properties live on the wrapped user, so a value set through one wrapper is visible through
	 * any other wrapper of the same user.
	 */
	@Override
	public void setProperty(String key, Object value) {
		user.setProperty(key, value);
	}
	@Override
	public Object getProperty(String key) {
		return user.getProperty(key);
	}



	/**
	 * The argument is not checked, so a null user makes every forwarding call throw
	 * NullPointerException.
	 */
	public UserWrapper(User user) {
		super();
		this.user = user;
	}

	

	
}
