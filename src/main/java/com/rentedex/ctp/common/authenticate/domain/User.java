/*
 * Holds one signed-in user's session state: identity, organisation ids, admin flags, internal or
 * external class, client details and a free-form property map. Personal settings are not kept on
 * the object: getCustomize and setCustomizeJson pass to UserCustomizeCache, which reads and writes
 * by AppContext's current user id, not by this instance's id, so they act for whichever user the
 * current context is bound to. Menu checks and the resource JSON go through UserHelper, which
 * caches its data in the properties map through setProperty and getProperty. Some getters fill or
 * normalise their field on first call: skin, externalType and etagRandom.
 */
package com.rentedex.ctp.common.authenticate.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.flag.BrowserEnum;
import com.rentedex.ctp.common.security.SecurityHelper;
import com.rentedex.ctp.util.LocaleUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class User implements Serializable {
	private static final long serialVersionUID = 6768748394172336911L;
	
	/**
	 * Login progress states. A new instance starts at logging and stays there until setLoginState
	 * is called.
	 */
	public static enum login_state_enum{
		logging,//正在登录中
		exceed_max_member,//超过设计时发人员数
		exceed_max_member_in_account,//超过设计时发人员数
		ok //登录成功
	};
	private login_state_enum loginState = login_state_enum.logging;
	
	private String sessionId = null;
	/**
	 * Starts at Constants.GLOBAL_NULL_ID, not null. equals, isDefaultGuest and isScreenGuest call
	 * id.equals, so id must stay non-null or they throw NullPointerException.
	 */
	private Long id = Constants.GLOBAL_NULL_ID;
	private long securityKey;
	private String loginName;// 登陆名称
	private String password;// 密码
	private String name;// 显示名称
	//判断是否外部用户时，根据该字段判断（true内、false外）
	private boolean isInternal=true;//是否为内部人员
	//只有在外部人员的情况下才会继续判断类型。
	private Integer externalType=0;//在isInternal为false的时候用来判断是那种类型的人员
	private boolean isVisitor =false;// 游客
	private boolean administrator; // 判断当前登录用户是否为单位管理员
	private boolean groupAdmin;// 集团管理员
	private boolean superAdmin;// 超级管理员
	private boolean systemAdmin;//判断当前登录用户是否为系统管理员
	private boolean auditAdmin;//判断当前登录用户是否为审计管理员
	private boolean platformAdmin;//平台管理员
	
	private Long departmentId;
	private Long levelId;
	private Long postId;
	private Long accountId;
	private Long loginAccount;
	private String loginAccountName;
	private String loginAccountShortName;
	private String remoteAddr;
	private String userAgentFrom;
	
	public String getNodeIndex() {
		return nodeIndex;
	}

	public void setNodeIndex(String nodeIndex) {
		this.nodeIndex = nodeIndex;
	}

	private String nodeIndex = "";

	public String getLoginAccountShortName() {
		return loginAccountShortName;
	}

	public void setLoginAccountShortName(String loginAccountShortName) {
		this.loginAccountShortName = loginAccountShortName;
	}
	private Locale locale;


	/**
	 * Starts as an empty set so callers can read it before any setter runs. setAccessSystemMenu
	 * replaces the reference rather than merging into it.
	 */
	private Set<Long> accessSystemMenu = new HashSet<Long>();

	/**
	 * Set when the object is built, so it defaults to the moment the session object was created.
	 * getLoginTimestamp wraps it in a new Date on each call, so changing a returned Date leaves
	 * this value alone.
	 */
	private long loginTimestamp = System.currentTimeMillis();
	private Long loginLogId; //记录登录log表中的登录id

	// 当前用户的皮肤:default 系统默认皮肤；GOV_red政务红;
	private String skin ;
	// 当前用户的文字尺寸
	private String fontSize = "";
	private String userSSOFrom;
	private BrowserEnum browser;
	private TimeZone timeZone = TimeZone.getDefault(); //用户时区

	private String mainFrame;
	private boolean canSendSMS;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRectangle() {
		return rectangle;
	}

	public void setRectangle(String rectangle) {
		this.rectangle = rectangle;
	}

	private String province;
	private String city;
	private String rectangle;

	public login_state_enum getLoginState() {
		return loginState;
	}

	public void setLoginState(login_state_enum loginState) {
		this.loginState = loginState;
	}

	@JsonIgnore
	public String getUserInfoJsonStr() {
		// Eight fixed keys. isAdmin and textDirection are worked out at call time, so the string
		// reflects the current flags and locale. @JsonIgnore keeps this derived string out of
		// Jackson's serialisation of User.
		Map<String, Object> userInfoMap = new HashMap<String, Object>();
		userInfoMap.put("id", this.id);
		userInfoMap.put("name", this.name);
		userInfoMap.put("loginAccount", this.loginAccount);
		userInfoMap.put("loginAccountName", this.loginAccountName);
		userInfoMap.put("canSendSMS", this.canSendSMS);
		userInfoMap.put("isInternal", this.isInternal);
		userInfoMap.put("isAdmin", this.isAdmin());
		userInfoMap.put("textDirection", LocaleUtil.getTextDirection(this));
		return JSONUtil.toJSONString(userInfoMap);
	}

	@JsonIgnore
	public String getCustomize(String key) {
		return UserCustomizeCache.getCustomize(key);
	}

	@JsonIgnore
	public Object getCustomizeJson(String key) {
		return getCustomizeJson(key, null);
	}

	@JsonIgnore
	public <T> T getCustomizeJson(String key, Class<T> cls) {
		// No stored value gives null without parsing. Otherwise the stored JSON text is parsed
		// into cls.
		String value = this.getCustomize(key);
		if (value != null) {
			return JSONUtil.parseJSONString(value, cls);
		}
		return null;
	}

	/**
	 * 保存用户设置到数据库中
	 *
	 * @param key
	 * @param valueObj
	 */
	public void setCustomizeJson(String key, Object valueObj) {
		// The value is serialised here, then setCustomize saves it for the current user and clears
		// that user's cached all-settings JSON, so the next getCustomizeJsonStr rebuilds it.
		String value = JSONUtil.toJSONString(valueObj);
		UserCustomizeCache.setCustomize(key, value);
	}

	public void setCustomizes(Map<String, String> customize){
		UserCustomizeCache.setCustomizes(customize);
	}

	public boolean hasResourceCode(String resCode) {
		// In develop running mode every resource code is granted. Otherwise UserHelper.hasMenuCode
		// asks the privilegeManager bean and turns a BusinessException into false.
		if (AppContext.isRunningModeDevelop()) {
			return true;
		}
		return UserHelper.hasMenuCode(resCode);
	}

	@JsonIgnore
	public String getResourceJsonStr() {
		return UserHelper.getResourceJsonStr();
	}

	@JsonIgnore
	public String getMainFrame() {
		return mainFrame;
	}

	public void setMainFrame(String mainFrame) {
		// A null argument is ignored and the earlier value is kept. Otherwise the prefix is added,
		// so "a.jsp" becomes "/main/frames/a.jsp", and a value that already has the prefix gets it
		// twice.
		if (mainFrame != null) {
			this.mainFrame = "/main/frames/" + mainFrame;
		}
	}

	public boolean isCanSendSMS() {
		return canSendSMS;
	}

	public void setCanSendSMS(boolean canSendSMS) {
		this.canSendSMS = canSendSMS;
	}

	public Long getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(Long departmentId) {
		this.departmentId = departmentId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getLevelId() {
		return levelId;
	}

	public void setLevelId(Long levelId) {
		this.levelId = levelId;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public Long getLoginAccount() {
		return loginAccount;
	}

	public void setLoginAccount(Long loginAccount) {
		this.loginAccount = loginAccount;
	}

	public String getLoginAccountName() {
		return loginAccountName;
	}

	public void setLoginAccountName(String loginAccountName) {
		this.loginAccountName = loginAccountName;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Long getPostId() {
		return postId;
	}

	public void setPostId(Long postId) {
		this.postId = postId;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	public String getUserAgentFrom() {
		return userAgentFrom;
	}

	@JsonIgnore
	public Constants.login_useragent_from getUserAgentFromEnum() {
		Constants.login_useragent_from f = null;
		// A null source, or text that names no constant, falls back to pc.
		if (null != this.userAgentFrom) {
			try {
				// Enum.valueOf needs the exact, case-sensitive constant name, so "PC" or "Pc"
				// falls into the catch and resolves to pc.
				f = Constants.login_useragent_from.valueOf(this.userAgentFrom);
			} catch (IllegalArgumentException e) {
				f = null;
			}
		}
		return f == null ? Constants.login_useragent_from.pc : f;
	}

	public boolean isFromM1() {
		return LoginUtil.isFromM1(this);
	}

	public int getLoginSign() {
		return LoginUtil.getLoginSign(this.getUserAgentFrom());
	}

	public void setUserAgentFrom(String userAgentFrom) {
		this.userAgentFrom = userAgentFrom;
	}

	public boolean isAdministrator() {
		return administrator;
	}

	public void setAdministrator(boolean administrator) {
		this.administrator = administrator;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public boolean isSystemAdmin() {
		return systemAdmin;
	}

	public void setSystemAdmin(boolean systemAdmin) {
		this.systemAdmin = systemAdmin;
	}

	public boolean isAuditAdmin() {
		return auditAdmin;
	}

	public void setAuditAdmin(boolean auditAdmin) {
		this.auditAdmin = auditAdmin;
	}

	public boolean isPlatformAdmin() {
		return platformAdmin;
	}

	public void setPlatformAdmin(boolean platformAdmin) {
		this.platformAdmin = platformAdmin;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public boolean isGroupAdmin() {
		return groupAdmin;
	}

	public void setGroupAdmin(boolean groupAdmin) {
		this.groupAdmin = groupAdmin;
	}

	public boolean isSuperAdmin() {
		return superAdmin;
	}

	public void setSuperAdmin(boolean superAdmin) {
		this.superAdmin = superAdmin;
	}


	public boolean isAdmin() {
		// True when any one of the six admin flags is set. UserHelper's component-skin methods use
		// this to ignore per-user stylesheet overrides for admins.
		return systemAdmin || groupAdmin || administrator || auditAdmin || superAdmin || platformAdmin;
	}

	public boolean isInternal() {
		return isInternal;
	}

	public void setInternal(boolean isInternal) {
		this.isInternal = isInternal;
	}

	public Integer getExternalType() {
		// A null type is replaced by 0 and stored, so isV5Member, isVJoinMember, isGuest and
		// isV5External can call equals on the result without a null check.
		if(externalType==null){
			externalType=0;
		}
		return externalType;
	}

	public void setExternalType(Integer externalType) {
		this.externalType = externalType;
	}

	/**
	 * 判断是否是V5的单位内部数据
	 *
	 * @return
	 */
	public boolean isV5Member() {
	   // This looks only at externalType. With the default 0, every user counts here, internal or
	   // external, until the type is changed.
	   return getExternalType().equals(0);
	}

	/**
	 * 判断是否是V-Join的数据
	 *
	 * @return
	 */
	public boolean isVJoinMember() {
		return getExternalType().equals(1);
	}

	public boolean isV5External() {
		// The same type 0 as isV5Member, but the user must also be external, so an internal type-0
		// user gives false.
		return !isInternal && getExternalType().equals(0);
	}

	public boolean isVisitor() {
		return isVisitor;
	}

	public void setVisitor(boolean isVisitor) {
		this.isVisitor = isVisitor;
	}

	@JsonIgnore
	public Set<Long> getAccessSystemMenu() {
		return accessSystemMenu;
	}

	public void setAccessSystemMenu(Set<Long> accessSystemMenu) {
		this.accessSystemMenu = accessSystemMenu;
	}

	public Boolean isGuest() {
		// Returns a boxed Boolean. True only for an external user whose type is 2.
		return !isInternal() && getExternalType().equals(2);

	}

	/**
	 * 是否是默认的访客用户
	 * @return
	 */
	public boolean isDefaultGuest() {
		// Matches one fixed id only. isScreenGuest excludes the same value, so for a guest at most
		// one of the two is true.
		return id.equals(-6964000252392685202L);
	}

	/**
	 * 是否是大屏的用户，即是申请ID的访客账号
	 * @return
	 */
	public boolean isScreenGuest() {
		// An external user of type 2 with any id other than the fixed one gives true. The same
		// user with the fixed id gives false.
		return this.isGuest() && !id.equals(-6964000252392685202L) ;
	}

	public String getSkin() {
		if(skin == null){
			// Runs only while skin is null, so the stored "skin" setting is read once. After that
			// the field is never null again unless setSkin(null) is called.
			skin = this.getCustomize("skin");
		}

		// Anything other than exactly "GOV_red", including null when no setting exists, becomes
		// "default". The result is written back, so setSkin("blue") then getSkin() returns
		// "default".
		if(!"GOV_red".equals(skin)){
			//default 系统默认皮肤；GOV_red政务红；
			skin = "default";
		}else{
			skin = "GOV_red";
		}
		return skin;
	}

	public void setSkin(String skin) {
		this.skin = skin;
	}

	@JsonIgnore
	public String getFontSize() {
		return fontSize;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public Date getLoginTimestamp() {
		return new Date(loginTimestamp);
	}

	public void setLoginTimestamp(long loginTimestamp) {
		this.loginTimestamp = loginTimestamp;
	}

	public Long getLoginLogId() {
		return loginLogId;
	}

	public void setLoginLogId(Long loginLogId) {
		this.loginLogId = loginLogId;
	}

	public String getUserSSOFrom() {
		return userSSOFrom;
	}

	public void setUserSSOFrom(String userSSOFrom) {
		this.userSSOFrom = userSSOFrom;
	}

	public BrowserEnum getBrowser() {
		return browser;
	}

	public void setBrowser(BrowserEnum browser) {
		this.browser = browser;
	}

	public long getSecurityKey() {
		return securityKey;
	}

	public void setSecurityKey(long securityKey) {
		this.securityKey = securityKey;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}
	private String etagRandom;
	public String getEtagRandom() {
		// Made on first call and reused until resetEtagRandom clears it. The next call after a
		// reset makes a new random value.
		if(etagRandom==null){
			etagRandom=String.valueOf(SecurityHelper.randomInt());
		}
		return etagRandom;
	}

	public void resetEtagRandom(){
		etagRandom=null;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof User) {
			User u = (User) o;
			// Users are equal only when both id and loginName are equal. This instance's id and
			// loginName must be non-null, because equals is called on them.
			if (this.id.equals(u.getId()) && this.getLoginName().equals(u.getLoginName()))
				return true;
		}
		return false;
	}

	@Override
	public String toString() {
		// Tab-separated fields for logging. The password is not included.
		return id + "\t" + loginName + "\t" + name + "\t" + loginAccount + "\t" + userAgentFrom + "\t" + remoteAddr;
	}

    /**
     * 保存用户自定义属性，这样用户信息可有较好的扩展性
     */
	private Map<String, Object> properties = new HashMap<String, Object>();

	/**
	 * Backing map for UserHelper and UserCustomizeCache caches, under keys such as "menus" and
	 * "customizeJsonStr". Storing null keeps a null mapping, and getProperty returns null both for
	 * that and for an absent key, which those caches treat as "rebuild".
	 */
	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}
}
