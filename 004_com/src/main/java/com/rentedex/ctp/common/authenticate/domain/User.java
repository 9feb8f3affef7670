/*
 * Holds the state of one logged-in user for a session: identity, account and admin flags, locale
 * and time zone, and the menus, shortcuts, spaces, portal templates, privilege resources and
 * customize settings shown to the client, many of them also offered as JSON strings. Customize
 * values live in an in-memory map, and setCustomize writes each change through to the customize
 * manager. The static part builds sets of URLs when the class loads: paths that need no login,
 * every registered resource URL, and the registered URLs that are not controlled. validateResource
 * and isIgnoreUrl check a request path against these sets and against the current user's
 * resources.
 */
package com.rentedex.ctp.common.authenticate.domain;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.BrowserEnum;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.common.po.customize.CtpCustomize;
import com.rentedex.ctp.common.security.SecurityHelper;
import com.rentedex.ctp.login.bo.MenuBO;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.common.customize.manager.CustomizeManager;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.portal.space.bo.MenuTreeNode;
import com.rentedex.ctp.privilege.dao.PrivilegeCache;
import com.rentedex.ctp.privilege.po.PrivResource;
import com.rentedex.ctp.util.LRUStack;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

/**
 * 当前登录用户信息
 */
public class User implements Serializable {
	private static final long serialVersionUID = 6768748394172336911L;

	/**
	 * Login progress of this user; a new User starts as logging until a caller sets another state.
	 */
	public static enum login_state_enum {
		logging, exceed_max_member, exceed_max_member_in_account, ok
	}

	private static Logger LOGGER = Logger.getLogger(User.class);
	
    // 不需要控制资源权限的url
    private static Set<String> disconctrlURL = new HashSet<String>() {{
	    // validateResource returns early for any path that starts with one of these entries,
	    // before the login-free set or the user's resources are checked, so extra query parameters
	    // appended after them still match.
	    add("/collaboration/collaboration.do?method=newColl");
	    add("/edocController.do?method=entryManager&entry=sendManager&listType=newEdoc&edocType=0");
	    add("/edocController.do?method=entryManager&entry=signReport&listType=newEdoc&edocType=2");
	    add("/edocController.do?method=entryManager&entry=recManager&edocType=1&toFrom=newEdoc");
    }};

    /**
     * Transient, so it is null after deserialization; getCustomizeManager then looks it up again
     * from the application context by the bean name customizeManager on first use.
     */
    private transient CustomizeManager customizeManager;

    public CustomizeManager getCustomizeManager() {
        if (customizeManager == null) {
            customizeManager = (CustomizeManager) AppContext
                    .getBean("customizeManager");
        }
        return customizeManager;
    }

    public void setCustomizeManager(CustomizeManager customizeManager) {
        this.customizeManager = customizeManager;
    }

    /**
     * 记录登录状态：正在登录、超过最大登录人数、超过单位最大登录人数、正常
     */
    private login_state_enum loginState = login_state_enum.logging;

    /**
     * Session标识
     */
    private String sessionId = null;
    
    /**
     * 用户id
     */
    private Long id = Constants.GLOBAL_NULL_ID;

    /**
     * 登录session的安全key
     */
    private long          securityKey;

    /**
     * 登录用户名
     */
    private String loginName;
    private String password;
    private String name;
    private Long   loginAccount;
    private String loginAccountName;
	private String  loginAccountShortName;

	public String getLoginAccountShortName() {
		return loginAccountShortName;
	}

	public void setLoginAccountShortName(String loginAccountShortName) {
		this.loginAccountShortName = loginAccountShortName;
	}

	private Long   departmentId;
    private Long   levelId;
    private Long   postId;
    private Long   accountId;
    private String remoteAddr;
    private String userAgentFrom;
    /**
     * 用户属于是否内外部登录，与地址是否来自内、外网无关
     */
    private boolean      isInternal      = true;

    /** 是否是管理员,集团管理员,系统管理员,审计管理员,平台管理员 */
    private boolean     administrator;

    private boolean     groupAdmin;

    private boolean     superAdmin;

    private boolean     systemAdmin;

    private boolean     auditAdmin;

    private boolean     platformAdmin;

    /**
     * 登录用户语言环境
     */
    private Locale      locale;

    /**
     * 登录用户可访问的系统菜单KEY列表
     */
    private Set<Long> accessSystemMenu = new HashSet<Long>();

    /**
     * 登录时间（毫秒数）
     */
    private long        loginTimestamp  = System.currentTimeMillis();

    private Long        loginLogId;     // 登录日志记录id
    private String      skin;
    private String      fontSize        = "";      // 字体设置
    private String      userSSOFrom;            // 判断是否是M1登录
    private BrowserEnum browser;                // 登录用户使用的浏览器
    private TimeZone    timeZone        = TimeZone.getDefault(); //登录用户分配到的时区

    /**
     * menuJsonStr, shortcutsJsonStr, spaceJsonStr and templatesJsonStr are only ever reset to null
     * in this class, so their getters serialize the lists anew on each call; customizeJsonStr and
     * resourceJsonStr are stored once built and cleared by the setters that change their source.
     */
    private String menuJsonStr;
    private String resourceJsonStr;

    private String              mainFrame;
    private List<MenuBO>          menus;
    private List<PrivResource>  resourcesList;
    private Map<String,String> customize       = new HashMap<String,String>();
    private String              customizeJsonStr;
    private List spacesList;
    private String              spaceJsonStr;
    private List<PortalTemplate>   templateList;
    private String              templatesJsonStr;
    /**
     * Static sets shared by all users and filled by init: ignoredUrl holds login-free paths from
     * system properties, urlList every registered resource navurl, and ignoredUrlList the
     * registered navurls whose resource is not controlled.
     */
    private static Set<String>       ignoredUrl;
    private static Set<String>       urlList;
    private static Set<String>       ignoredUrlList;

    private List<MenuTreeNode>   shortcuts;   // 快捷菜单

    private boolean canSendSMS;

    private String shortcutsJsonStr;
    
    private List<V3xOrgAccount> concurrentAccount;
    
    private List businessMenus;

    private String etagRandom;
    
    /**
     * Must stay declared above the static block, because static initializers run in source order
     * and init reads this class reference.
     */
    private static final Class<?> pluginSystemInitClass = MclclzUtil.ioiekc("com.rentedex.ctp.common.plugin.PluginSystemInit");
    
    static {
    	// Runs once, when the class is loaded, so the application context and the plugin system
    	// must be ready before User is first used; nothing else in this class refills the static
    	// sets afterwards.
    	init();
    }

    public login_state_enum getLoginState() {
        return loginState;
    }

    public void setLoginState(login_state_enum loginState) {
        this.loginState = loginState;
    }
    
    /**
     * Returns null for both a null and an empty list, otherwise the serialized accounts.
     */
    public String getConcurrentAccountJsonStr() {
    	if(CollectionUtils.isNotEmpty(this.concurrentAccount)) {
    		return JSONUtil.toJSONString(this.concurrentAccount);
    	}
    	return null;
    }

    public void setConcurrentAccount(List<V3xOrgAccount> concurrentAccount) {
		this.concurrentAccount = concurrentAccount;
	}

    /**
     * 获取用户基础信息的JSON串
     */
	public String getUserInfoJsonStr() {
		// A fresh map is built on each call and only these seven keys are exposed, so password,
		// session and security key never reach this JSON.
		Map<String, Object> userInfoMap = new HashMap<String, Object>();
		userInfoMap.put("id", id);
		userInfoMap.put("name", name);
		userInfoMap.put("loginAccount", loginAccount);
		userInfoMap.put("loginAccountName", loginAccountName);
		userInfoMap.put("canSendSMS", canSendSMS);
		userInfoMap.put("isInternal", isInternal);
		userInfoMap.put("isAdmin", isAdmin());
		return JSONUtil.toJSONString(userInfoMap);
	}

    public void setTemplates(List<PortalTemplate> t) {
        this.templateList = t;
        this.templatesJsonStr = null;
    }

    public List<PortalTemplate> getTemplates(){
        return this.templateList;
    }

    /**
     * Narrows templateList to a one-element list holding the template whose id equals templateId
     * and sets mainFrame from its path; when the list is null or no id matches, both stay
     * unchanged. Each template id must be non-null, as equals is called on it. After a call only
     * that template remains, so a later call with another id finds nothing.
     */
    public void changeTemplate(Long templateId){
        if(templateList != null){
            List<PortalTemplate> newList = new ArrayList<PortalTemplate>(1);
            for (PortalTemplate pt : templateList) {
                if(pt.getId().equals(templateId)){
                    this.setMainFrame(pt.getPath());
                    newList.add(pt);
                    this.templateList = newList;
                    return;
                }
            }
        }
    }

    /**
     * Builds one map per template with the id as a string, the name and portalHotspots; the result
     * is not stored, so each call serializes again, and a null list gives null.
     */
    public String getTemplatesJsonStr() {
        if (this.templatesJsonStr == null) {
            if (this.templateList != null) {
            	List<Map<String, Object>> tl = new ArrayList<Map<String, Object>>();
                for (PortalTemplate pt : templateList) {
                    Map<String, Object> m = new HashMap<String, Object>();
                    m.put("id", pt.getId().toString());
                    m.put("name", pt.getName());
                    m.put("portalHotspots", pt.getPortalHotspots());
                    tl.add(m);
                }
                return JSONUtil.toJSONString(tl);
            }
        }
        return templatesJsonStr;
    }

    public void setSpaces(List  spaces) {
        this.spacesList = spaces;
        this.spaceJsonStr = null;
    }

    /**
     * A null spaces list gives null; otherwise the list is serialized as it is on each call, an
     * empty list included.
     */
    public String getSpaceJsonStr() {
        if (this.spaceJsonStr == null) {
            if (spacesList != null) {
                return JSONUtil.toJSONString(spacesList);
            }
        }
        return spaceJsonStr;
    }

    /**
     * Kept until setCustomize, reloadCustomize or setCustomizes clears it; a null map leaves it
     * null.
     */
    public String getCustomizeJsonStr() {
        if (this.customizeJsonStr == null && customize != null) {
            this.customizeJsonStr = JSONUtil.toJSONString(this.customize);
        }
        return customizeJsonStr;
    }

    /**
     * Null when the map is null or the key is absent.
     */
    public String getCustomize(String key) {
        String value = null;
        if (this.customize != null) {
            return this.customize.get(key);
        }
        return value;
    }

    public Object getCustomizeJson(String key) {
        return getCustomizeJson(key, null);
    }

    /**
     * An absent key gives null without calling the parser; otherwise the stored JSON string is
     * parsed into cls.
     */
    public <T>T getCustomizeJson(String key, Class<T> cls) {
        String value = getCustomize(key);
        if (value != null) {
            return JSONUtil.parseJSONString(value, cls);
        }
        return null;
    }

    public void setCustomizeJson(String key, Object valueObj) {
        String value = JSONUtil.toJSONString(valueObj);
        setCustomize(key, value);
    }

    /**
     * Updates the in-memory map first, then persists the value under this user's id through the
     * customize manager, then drops the cached JSON. The map must be non-null here, unlike in
     * getCustomize. Keys ending in "_capacity" are read by pushRecentObjs as the size of the
     * matching recent list.
     */
    public void setCustomize(String key, String value) {
        customize.put(key, value);
        getCustomizeManager().saveOrUpdateCustomize(this.id, key, value);
        this.customizeJsonStr = null;
    }

    /**
     * 强制更新自定义配置项
     *
     * @param key
     */
    public void reloadCustomize(String key){
        // If no stored record exists, the in-memory value is kept as it was, but the cached JSON
        // is still dropped.
        CtpCustomize cc = getCustomizeManager().getCustomizeInfo(getId(), key);
        if(cc != null){
            this.customize.put(key, cc.getCvalue());
        }
        this.customizeJsonStr = null;
    }

    /**
     * Wraps the object in a one-element list so the capacity and merge steps live only in
     * pushRecentObjs.
     */
    public void pushRecentObj(String customizeKey, Object recentObj) {
        List recentObjs = new ArrayList();
        recentObjs.add(recentObj);
        pushRecentObjs(customizeKey, recentObjs);
    }

    /**
     * Reads the stored recent list, builds an LRUStack whose capacity comes from the companion key
     * customizeKey + "_capacity" (default 10), adds the old entries before the new ones, and
     * stores the result through setCustomizeJson, which also persists it. Example: for key
     * "recentDocs" with "recentDocs_capacity" set to "5", the stack gets capacity 5. A non-numeric
     * capacity string makes Integer.parseInt throw NumberFormatException, and nothing is saved.
     */
    public void pushRecentObjs(String customizeKey, List recentObjs) {
        List recentCustomize = getRecentList(customizeKey);
        int capacity = 10;
        String capacityStr = getCustomize(customizeKey + "_capacity");
        if (Strings.isNotBlank(capacityStr)) {
        	capacity = Integer.parseInt(capacityStr);
        }
        LRUStack recent = new LRUStack(capacity);

        recent.addAll(recentCustomize);
        recent.addAll(recentObjs);

        setCustomizeJson(customizeKey, recent);
    }

    /**
     * A missing key yields an empty list, so pushRecentObjs can add it without a null check.
     */
    public List getRecentList(String customizeKey) {
        List recentCustomize = (List)getCustomizeJson(customizeKey);
        if (recentCustomize == null) {
            recentCustomize = new ArrayList(0);
        }
        return recentCustomize;
    }

    /**
     * Replaces the whole map by reference; setCustomize needs it to be non-null afterwards.
     */
    public void setCustomizes(Map<String,String> customize) {
        this.customize = customize;
        this.customizeJsonStr = null;
    }

    /**
     * In develop running mode every code is granted. Otherwise the user's resources are scanned in
     * order; a null code or a null resource list gives false.
     */
    public boolean hasResourceCode(String resCode) {
    	if(AppContext.isRunningModeDevelop()){
    		return true;
    	}
        if (resCode != null && resourcesList != null) {
            for (PrivResource res : resourcesList) {
                if (resCode.equals(res.getResourceCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Serializes only the resource codes, in list order, and keeps the string until setResources
     * replaces the list.
     */
    public String getResourceJsonStr() {
        if (this.resourceJsonStr == null && resourcesList != null) {
            List<String> resList = new ArrayList<String>();
            for (PrivResource res : resourcesList) {
                resList.add(res.getResourceCode());
            }
            resourceJsonStr = JSONUtil.toJSONString(resList);
        }
        return resourceJsonStr;
    }

    public void setResources(List<PrivResource> resources) {
        resourcesList = resources;
        this.resourceJsonStr = null;
    }

    /**
     * Decides in three stages. A path that is not registered at all is allowed. A registered path
     * that is uncontrolled, found in ignoredUrlList, is also allowed. Otherwise the path is
     * allowed only if one of the user's resources has a matching navurl, and a null resource list
     * denies it.
     */
    private boolean hasResource(String navurl, boolean startsWith) {
        //未注册的地址不做权限控制
        boolean notControl = false;
        if (startsWith) {
            // In prefix mode a registered URL counts when it is a prefix of navurl: with "/doc.do"
            // registered, "/doc.do?method=list" is treated as registered.
            boolean contain = false;
            for (String u : urlList) {
                if (navurl.startsWith(u)) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                notControl = true;
            }
        } else {
            if (urlList.contains(navurl) == false) {
                notControl = true;
            }
        }
        if (notControl){
            if(LOGGER.isDebugEnabled()){
                if(!startsWith){
                    LOGGER.debug("资源未注册，将不做权限控制：" + navurl);
                }else{
                    LOGGER.debug("资源前置串未注册，将不做权限控制：" + navurl);
                }
            }
            return true;
        }

        //权限控制以外的地址直接返回true
        if (startsWith) {
            for (String u : ignoredUrlList) {
                if (navurl.startsWith(u)) {
                    return true;
                }
            }
        } else {
            if (ignoredUrlList.contains(navurl)) {
                return true;
            }
        }

        // The user's resource navurls are matched the same way as the registered set, as a prefix
        // of navurl in prefix mode and by equality otherwise; resources with a null navurl are
        // skipped.
        if(resourcesList != null){
            for (PrivResource pr : resourcesList) {
                String rurl = pr.getNavurl();
                if (rurl != null) {
                    if (startsWith && navurl.startsWith(rurl)) {
                        return true;
                    } else if (!startsWith && rurl.equals(navurl)) {
                        return true;
                    }
                }
            }
        }else{
            return false;
        }
        return false;
    }


    /**
     * Each set is built only while it is still null. ignoredUrl gets the ctp entries and then
     * those of every plugin id the plugin system reports. If privilegeCache is null, urlList is
     * still created empty, which makes hasResource treat every path as unregistered and allow it,
     * and ignoredUrlList is left empty as well.
     */
    private static void init(){
        if(ignoredUrl == null){
            ignoredUrl = new HashSet<String>();

            loadNotNeedLogon("ctp",ignoredUrl);

            //获取当前所有插件Id
            Object obj = MclclzUtil.invoke(pluginSystemInitClass, "getInstance");
            // Reflective calls: getInstance on the plugin system class, then getPluginIds on that
            // instance; the returned list must be non-null for the loop.
            List<String> plugins = (List<String>)MclclzUtil.invoke(pluginSystemInitClass, "getPluginIds",null, obj, null);
            for (String plugin : plugins) {
                loadNotNeedLogon(plugin,ignoredUrl);
            }
        }

        // Looked up once and shared by both remaining sets, each of which calls getAllResource on
        // its own.
        PrivilegeCache privilegeCache = (PrivilegeCache)AppContext.getBean("privilegeCache");

        if(urlList == null){
            urlList = new HashSet<String>();

            if(privilegeCache != null){
                List<PrivResource> resList = privilegeCache.getAllResource();
                for (PrivResource pr : resList) {
                    if (pr.getNavurl() != null) {
                        urlList.add(pr.getNavurl());
                    }
                }
            }
        }

        if(ignoredUrlList == null){
            ignoredUrlList = new HashSet<String>();
            if(privilegeCache != null){
                List<PrivResource> resList = privilegeCache.getAllResource();
                for (PrivResource pr : resList) {
                    // Only resources whose isControl is false go in here, so for the same resource
                    // list these entries are a subset of those added to urlList.
                    if (pr.getNavurl() != null && !pr.isControl()) {
                        ignoredUrlList.add(pr.getNavurl());
                    }
                }
            }else{
                return;
            }
        }
    }

    /**
     * 加载不需要登录验证的地址
     * @param prefix
     * @param ignoreList
     */
    private static void loadNotNeedLogon(String prefix,Set<String> ignoreList) {
        // Reads the property "<prefix>.not_need_logon.navurl" and splits it on the pipe character,
        // so "/a.do|/b.do" adds "/a.do" and "/b.do"; an absent property adds nothing. Entries may
        // carry the "^" and "~key=value" forms that isIgnoreUrl understands.
        String sysConfig = AppContext.getSystemProperty(prefix+".not_need_logon.navurl");

        if (sysConfig != null) {
            String[] urls = sysConfig.split("\\|");
            for (String url : urls) {
                ignoreList.add(url);
            }
        }
    }

    /**
     * 资源验证
     *
     * @param navurl
     * @param startsWith
     * @throws BusinessException
     */
    public static void validateResource(String navurl, boolean startsWith)
            throws BusinessException {
    	// Checks run in this order, and the first that applies ends the call: develop mode, a null
    	// or "/ajax.do" path, a prefix in disconctrlURL, an exact entry in ignoredUrl, then the
    	// current user's resources. Only exact ignoredUrl entries apply here; "^" prefix entries
    	// are honoured by isIgnoreUrl alone.
    	if(AppContext.isRunningModeDevelop()){
    		return;
    	}
        if (navurl != null && !navurl.startsWith("/ajax.do")) {
            for(String url : disconctrlURL){
                if (navurl.startsWith(url)) {
                    return;
                }
            }
            if (!ignoredUrl.contains(navurl)) {
                // With no current user the call fails with code "-1" without consulting any
                // resources.
                User user = AppContext.getCurrentUser();
                if(user != null){
                    if(!user.hasResource(navurl, startsWith)){
                        // The denial message is the localized text followed by the path in a
                        // hidden div; the path is escaped because it is placed inside HTML markup.
                        StringBuilder sb = new StringBuilder(ResourceUtil.getStringByParams("loginUserState.wuquanfangwen"));
                        sb.append("<div style=\"display:none\">").append(escapeHtml(navurl)).append("</div>");
                        BusinessException be = new BusinessException(sb.toString());
                        be.setCode("invalid_resource_code");
                        be.setFullPage(true);
                        throw be;
                    }
                }else{
                    BusinessException e = new BusinessException("loginUserState.unknown");
                    e.setCode("-1");
                    throw e;
                }
            }
        }
    }

    /**
     * Replaces the five HTML special characters, e.g. a<b"c becomes a&lt;b&quot;c. s must be
     * non-null; the only caller checks navurl for null first.
     */
    private static String escapeHtml(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Exact entries are tried first. Otherwise each entry is split at '~' into a path and options
     * separated by ';', and only paths starting with '^' are tested, as prefixes of navurl once
     * the '^' is removed. The environment context is initialized once per call. Example: the entry
     * "^/open/~session=false" matches "/open/x.do", returns true and takes the three-argument
     * form; every other outcome uses the two-argument form.
     */
    public static boolean isIgnoreUrl(String navurl, HttpServletRequest request, HttpServletResponse response){
        boolean result = ignoredUrl.contains(navurl);
        boolean inited = false;
        if (result == false) {
            for (String url : ignoredUrl) {
                // 地址后可带 "~key=value;..." 形式的配置
                Map<String, String> configMap = new HashMap<String, String>();
                // idxUrl keeps the '~' position because idx is reused below for each '=' search.
                int idx = url.indexOf('~');
                int idxUrl = url.indexOf('~');
                if(idx != -1) {
                    String[] cfgs = url.substring(idx+1).split(";");
                    for (String cfg : cfgs) {
                        idx = cfg.indexOf('=');
                        if(idx != -1) {
                            String key = cfg.substring(0, idx);
                            String value = cfg.substring(idx+1);
                            configMap.put(key, value);
                        }
                    }
                    url = url.substring(0, idxUrl);
                }
                // Boolean.parseBoolean is true only for "true" in any case, so any other session
                // value, such as "no", selects the three-argument init with false. This runs only
                // for the entry that matches.
                String initSessionCfg = configMap.get("session");
                if (url.startsWith("^")) {
                    if (navurl.startsWith(url.substring(1))) {
                        if(null != initSessionCfg && !Boolean.parseBoolean(initSessionCfg)) {
                            AppContext.initSystemEnvironmentContext(request, response, false);
                            inited = true;
                        }
                        result = true;
                        break;
                    }
                }
            }
        }
        if(!inited) {
            AppContext.initSystemEnvironmentContext(request, response);
        }
        return result;
    }
    public List<MenuBO> getMenus() {
        return menus;
    }

    public void setMenus(List<MenuBO> menus) {
        this.menus = menus;
        this.menuJsonStr = null;
    }

    public String getMainFrame() {
        return mainFrame;
    }

    /**
     * A null argument leaves the previous frame; otherwise the name is prefixed, so "default"
     * becomes "/main/frames/default".
     */
    public void setMainFrame(String mainFrame) {
        if (mainFrame != null) {
            this.mainFrame = "/main/frames/" + mainFrame;
        }
    }

    /**
     * Null for a null or empty menu list; otherwise the menus are serialized on each call.
     */
    public String getMenuJsonStr() {
        if (menuJsonStr == null
                && menus != null
                && menus.size() > 0) {
            return JSONUtil.toJSONString(menus);
        }
        return menuJsonStr;
    }

    public List<MenuTreeNode> getShortcuts() {
        return shortcuts;
    }

    public void setShortcuts(List<MenuTreeNode> shortcuts) {
        this.shortcuts = shortcuts;
        this.shortcutsJsonStr = null;
    }

    /**
     * Same rule as getMenuJsonStr: null for a null or empty list, otherwise serialized on each
     * call.
     */
    public String getShortcutsJsonStr() {
        if (shortcutsJsonStr == null
                && shortcuts != null
                && shortcuts.size() > 0) {
            return JSONUtil.toJSONString(shortcuts);
        }
        return shortcutsJsonStr;
    }

    public boolean isCanSendSMS() {
        return canSendSMS;
    }

    public void setCanSendSMS(boolean sendSMS) {
        this.canSendSMS = sendSMS;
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

    public void setId(Long userId) {
        this.id = userId;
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

    public void setLoginName(String loginId) {
        this.loginName = loginId;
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
        return this.postId;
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

    /**
     * Maps the stored string to the enum by exact constant name; null or an unknown name falls
     * back to pc, so this never returns null.
     */
    public Constants.login_useragent_from getUserAgentFromEnum() {
    	Constants.login_useragent_from f = null;
    	if (userAgentFrom != null) {
    		try {
    			f = Constants.login_useragent_from.valueOf(userAgentFrom);
    		} catch (IllegalArgumentException e) {
    			f = null;
    		}
    	}
    	return f == null ? Constants.login_useragent_from.pc : f;
    }
    
    public boolean isFromM1(){
    	return LoginUtil.isFromM1(this);
    }
    
    public void setUserAgentFrom(String userAgentFrom) {
        this.userAgentFrom = userAgentFrom;
    }

    /**
     * 是否代理到当前账号
     *
     * @return
     */
    @Deprecated
    public Long getAgentToId() {
    	// Always -1, whatever the user's state.
    	return -1L;
    }

    /**
     * 代理人id
     *
     * @return
     */
    @Deprecated
    public Long getAgentId() {
    	return -1L;
    }

    public boolean isAdministrator() {
        return administrator;
    }

    public void setAdministrator(boolean v) {
        this.administrator = v;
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

    /**
     * True when at least one of the six admin flags is set.
     */
    public boolean isAdmin() {
        if (systemAdmin
                || groupAdmin
                || administrator
                || auditAdmin
                || superAdmin
                || platformAdmin) {
            return true;
        }
        return false;
    }

    public boolean isInternal() {
        return this.isInternal;
    }

    public void setInternal(boolean isInternal) {
        this.isInternal = isInternal;
    }

    public Set<Long> getAccessSystemMenu() {
        return accessSystemMenu;
    }

    public void setAccessSystemMenu(Set<Long> accessMenu) {
        this.accessSystemMenu = accessMenu;
    }

    public String getSkin() {
    	 // When skin is null it is first loaded from the "skin" customize value. The field is then
    	 // normalized: any value other than exactly "GOV_red", null included, becomes and stays
    	 // "default", so a value passed to setSkin is replaced on the next call.
    	 if(this.skin == null) {
	    	 this.skin= getCustomize("skin");
	     }	
        if (!"GOV_red".equals(this.skin))
        	this.skin = "default";
        else
        	this.skin = "GOV_red";
        return this.skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public Date getLoginTimestamp() {
        // A new Date is built from the stored milliseconds on each call, so callers cannot change
        // the stored time through it.
        return new Date(this.loginTimestamp);
    }

    public void setLoginTimestamp(long long_value) {
        this.loginTimestamp = long_value;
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

    public String getEtagRandom() {
    	// Created on first use from a random int and then kept for the life of this object unless
    	// setEtagRandom replaces it; the field is not transient, so it is serialized with the
    	// rest.
    	if(etagRandom == null){
    		etagRandom = String.valueOf(SecurityHelper.randomInt());
    	}
        return etagRandom;
    }

    public void setEtagRandom(String etagRandom) {
        this.etagRandom = etagRandom;
    }
    
	public List getBusinessMenus() {
		return businessMenus;
	}

	public void setBusinessMenus(List businessMenus) {
		this.businessMenus = businessMenus;
	}
	
    @Override
    public boolean equals(Object o){
    	// Two users are equal when their ids are equal and their login names match, with two null
    	// names counting as a match; this.id must be non-null.
    	if(o==null || !(o instanceof User)) return false;
    	
    	User u = (User)o;
    	
    	if(this.id.equals(u.getId()) && (this.loginName == null ? u.getLoginName() == null : this.loginName.equals(u.getLoginName()))) return true;
    	
    	return false;
    }

	@Override
	public String toString() {
		// Tab-separated, with nulls printed as "null"; password, session id and security key are
		// left out.
		return id + "\t" + loginName + "\t" + name +"\t"+loginAccount+"\t"+userAgentFrom+"\t"+remoteAddr;
	}

}
