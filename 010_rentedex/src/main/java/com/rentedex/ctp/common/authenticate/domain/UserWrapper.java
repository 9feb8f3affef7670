/*
 * Wraps an existing User and passes calls through to it, so code that takes a User works on the
 * wrapped instance's data. Each method declared here delegates to the wrapped user, apart from
 * isV5Member, which works out its result from the external type. This includes the property bag
 * used by UserHelper and the customize JSON accessors. Identity also comes from the wrapped user:
 * equals, hashCode and toString all delegate. User methods not declared here are not forwarded by
 * this class.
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
	
	/**
	 * Fixed stream identifier for Java serialization of this subclass.
	 */
	private static final long serialVersionUID = -34844856507867700L;
	/**
	 * Set once in the constructor; every read and write declared in this class goes to this
	 * instance.
	 */
	private final User user;
	
	public boolean isVJoinMember() {
		return user.isVJoinMember();
	}

	public boolean isV5External() {
		return user.isV5External();
	}

	public boolean isVisitor() {
		return user.isVisitor();
	}

	public Boolean isGuest() {
		return user.isGuest();
	}

	public boolean isDefaultGuest() {
		return user.isDefaultGuest();
	}

	public boolean isScreenGuest() {
		return user.isScreenGuest();
	}

	public String getProvince() {
		return user.getProvince();
	}

	public String getCity() {
		return user.getCity();
	}

	public String getRectangle() {
		return user.getRectangle();
	}

	/**
	 * Returns the wrapped user's hash, which keeps it consistent with the delegated equals.
	 */
	public int hashCode() {
		return user.hashCode();
	}

	public String getLoginAccountShortName() {
		return user.getLoginAccountShortName();
	}

	public void setLoginAccountShortName(String loginAccountShortName) {
		user.setLoginAccountShortName(loginAccountShortName);
	}

	public login_state_enum getLoginState() {
		return user.getLoginState();
	}

	public void setLoginState(login_state_enum loginState) {
		user.setLoginState(loginState);
	}

	public String getUserInfoJsonStr() {
		return user.getUserInfoJsonStr();
	}

	public String getCustomize(String key) {
		return user.getCustomize(key);
	}

	/**
	 * Both customize JSON forms read from the wrapped user, so recent lists saved through
	 * UserHelper.pushRecentObjs are read back the same way.
	 */
	public Object getCustomizeJson(String key) {
		return user.getCustomizeJson(key);
	}

	public <T> T getCustomizeJson(String key, Class<T> cls) {
		return user.getCustomizeJson(key, cls);
	}

	/**
	 * Writes to the wrapped user's customize store, where UserHelper saves its LRUStack.
	 */
	public void setCustomizeJson(String key, Object valueObj) {
		user.setCustomizeJson(key, valueObj);
	}

	public void setCustomizes(Map<String, String> customize) {
		user.setCustomizes(customize);
	}

	public boolean hasResourceCode(String resCode) {
		return user.hasResourceCode(resCode);
	}

	public String getResourceJsonStr() {
		return user.getResourceJsonStr();
	}

	public String getMainFrame() {
		return user.getMainFrame();
	}

	public void setMainFrame(String mainFrame) {
		user.setMainFrame(mainFrame);
	}

	public boolean isCanSendSMS() {
		return user.isCanSendSMS();
	}

	public void setCanSendSMS(boolean canSendSMS) {
		user.setCanSendSMS(canSendSMS);
	}

	public Long getDepartmentId() {
		return user.getDepartmentId();
	}

	public void setDepartmentId(Long departmentId) {
		user.setDepartmentId(departmentId);
	}

	public Long getId() {
		return user.getId();
	}

	public void setId(Long id) {
		user.setId(id);
	}

	public Long getLevelId() {
		return user.getLevelId();
	}

	public void setLevelId(Long levelId) {
		user.setLevelId(levelId);
	}

	public Locale getLocale() {
		return user.getLocale();
	}

	public void setLocale(Locale locale) {
		user.setLocale(locale);
	}

	public Long getLoginAccount() {
		return user.getLoginAccount();
	}

	public void setLoginAccount(Long loginAccount) {
		user.setLoginAccount(loginAccount);
	}

	public String getLoginAccountName() {
		return user.getLoginAccountName();
	}

	public void setLoginAccountName(String loginAccountName) {
		user.setLoginAccountName(loginAccountName);
	}

	public String getLoginName() {
		return user.getLoginName();
	}

	public void setLoginName(String loginName) {
		user.setLoginName(loginName);
	}

	public String getName() {
		return user.getName();
	}

	public void setName(String name) {
		user.setName(name);
	}

	public String getPassword() {
		return user.getPassword();
	}

	public void setPassword(String password) {
		user.setPassword(password);
	}

	public Long getPostId() {
		return user.getPostId();
	}

	public void setPostId(Long postId) {
		user.setPostId(postId);
	}

	public String getRemoteAddr() {
		return user.getRemoteAddr();
	}

	public void setRemoteAddr(String remoteAddr) {
		user.setRemoteAddr(remoteAddr);
	}

	public String getUserAgentFrom() {
		return user.getUserAgentFrom();
	}
	
	/**
	 * The enum form is also read from the wrapped user, so it always agrees with the String form
	 * from getUserAgentFrom.
	 */
	public Constants.login_useragent_from getUserAgentFromEnum() {
		return user.getUserAgentFromEnum();
	}

	public boolean isFromM1() {
		return user.isFromM1();
	}

	public int getLoginSign() {
		return user.getLoginSign();
	}

	public void setUserAgentFrom(String userAgentFrom) {
		user.setUserAgentFrom(userAgentFrom);
	}

	public boolean isAdministrator() {
		return user.isAdministrator();
	}

	public void setAdministrator(boolean administrator) {
		user.setAdministrator(administrator);
	}

	public Long getAccountId() {
		return user.getAccountId();
	}

	public void setAccountId(Long accountId) {
		user.setAccountId(accountId);
	}

	public boolean isSystemAdmin() {
		return user.isSystemAdmin();
	}

	public void setSystemAdmin(boolean systemAdmin) {
		user.setSystemAdmin(systemAdmin);
	}

	public boolean isAuditAdmin() {
		return user.isAuditAdmin();
	}

	public void setAuditAdmin(boolean auditAdmin) {
		user.setAuditAdmin(auditAdmin);
	}

	public boolean isPlatformAdmin() {
		return user.isPlatformAdmin();
	}

	public void setPlatformAdmin(boolean platformAdmin) {
		user.setPlatformAdmin(platformAdmin);
	}

	public String getSessionId() {
		return user.getSessionId();
	}

	public void setSessionId(String sessionId) {
		user.setSessionId(sessionId);
	}

	public boolean isGroupAdmin() {
		return user.isGroupAdmin();
	}

	public void setGroupAdmin(boolean groupAdmin) {
		user.setGroupAdmin(groupAdmin);
	}

	public boolean isSuperAdmin() {
		return user.isSuperAdmin();
	}

	public void setSuperAdmin(boolean superAdmin) {
		user.setSuperAdmin(superAdmin);
	}

	/**
	 * UserHelper's skin methods use this delegated check to decide whether to store or return a
	 * user's own skins.
	 */
	public boolean isAdmin() {
		return user.isAdmin();
	}

	public boolean isInternal() {
		return user.isInternal();
	}

	public void setInternal(boolean isInternal) {
		user.setInternal(isInternal);
	}

	public Integer getExternalType() {
		return user.getExternalType();
	}

	public void setExternalType(Integer externalType) {
		user.setExternalType(externalType);
	}

	/**
	 * Computed here instead of delegated: true only when the wrapped user's external type is 0,
	 * e.g. 1 gives false; a null external type throws NullPointerException when it is unboxed.
	 */
	public boolean isV5Member() {
		return user.getExternalType().intValue() == 0;
	}

	public Set<Long> getAccessSystemMenu() {
		return user.getAccessSystemMenu();
	}

	public void setAccessSystemMenu(Set<Long> accessSystemMenu) {
		user.setAccessSystemMenu(accessSystemMenu);
	}

	public String getSkin() {
		return user.getSkin();
	}

	public void setSkin(String skin) {
		user.setSkin(skin);
	}

	public String getFontSize() {
		return user.getFontSize();
	}

	public void setFontSize(String fontSize) {
		user.setFontSize(fontSize);
	}

	/**
	 * Takes a long but returns a Date; the wrapped user does that conversion.
	 */
	public Date getLoginTimestamp() {
		return user.getLoginTimestamp();
	}

	public void setLoginTimestamp(long loginTimestamp) {
		user.setLoginTimestamp(loginTimestamp);
	}

	public Long getLoginLogId() {
		return user.getLoginLogId();
	}

	public void setLoginLogId(Long loginLogId) {
		user.setLoginLogId(loginLogId);
	}

	public String getUserSSOFrom() {
		return user.getUserSSOFrom();
	}

	public void setUserSSOFrom(String userSSOFrom) {
		user.setUserSSOFrom(userSSOFrom);
	}

	public BrowserEnum getBrowser() {
		return user.getBrowser();
	}

	public void setBrowser(BrowserEnum browser) {
		user.setBrowser(browser);
	}

	public long getSecurityKey() {
		return user.getSecurityKey();
	}

	public void setSecurityKey(long securityKey) {
		user.setSecurityKey(securityKey);
	}

	public TimeZone getTimeZone() {
		return user.getTimeZone();
	}

	public void setTimeZone(TimeZone timeZone) {
		user.setTimeZone(timeZone);
	}

	public String getEtagRandom() {
		return user.getEtagRandom();
	}

	/**
	 * Resets the value on the wrapped user, so a later getEtagRandom through either reference sees
	 * the new value.
	 */
	public void resetEtagRandom() {
		user.resetEtagRandom();
	}

	/**
	 * Comparison is done by the wrapped user's equals, with o passed through unchanged.
	 */
	public boolean equals(Object o) {
		return user.equals(o);
	}

	public String toString() {
		return user.toString();
	}

	/**
	 * Properties live on the wrapped user, so UserHelper's cached menu, space and shortcut entries
	 * are stored there when it reaches this wrapper.
	 */
	public void setProperty(String key, Object value) {
		user.setProperty(key, value);
	}

	public Object getProperty(String key) {
		return user.getProperty(key);
	}

	public String getNodeIndex() {
		return user.getNodeIndex();
	}

	public void setNodeIndex(String nodeIndex) {
		user.setNodeIndex(nodeIndex);
	}

	/**
	 * The argument is stored as given, with no null check; a null user makes every delegated call
	 * throw NullPointerException.
	 */
	public UserWrapper(User user) {
		this.user = user;
	}
}
