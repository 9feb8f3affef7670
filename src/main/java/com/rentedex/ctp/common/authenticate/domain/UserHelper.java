/*
 * Stores menus, spaces, shortcuts, resource JSON and roles in the current User's properties map
 * and builds their JSON strings lazily. Each setter stores the list and sets the matching JSON key
 * to null. Each JSON getter serialises the list on first call and saves the string for later calls
 * until the next set. The class also keeps a bounded recent-items list in user settings, wraps the
 * privilegeManager bean for menu-code checks, picks component stylesheet paths that only
 * non-admins can override, and reads the User-Agent header. Methods that read the current user
 * assume one is bound, except the three component-skin methods, which fall back on null.
 */
package com.rentedex.ctp.common.authenticate.domain;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.LRUStack;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;

/**
 * 用户辅助类，将菜单、工作空间、快捷方式对象及其JSON字符串缓存到用户信息对象扩展属性中<br/>
 */
@SuppressWarnings("rawtypes")
public class UserHelper {
    
    private static final String SPACESLIST = "spacesList";
    
    private static final String SPACEJSONSTR = "spaceJsonStr";

    public static final String USERROLES = "userRoles";
    
    /**
     * 旧版默认皮肤路径
     */
    public static final String OLD_DEFAULT_CSS_PATH = "/common/skin/dist/components/components_theme_default.css";

    /**
     * 新版默认皮肤路径
     */
    public static final String NEW_DEFAULT_CSS_PATH = "/skin/dist/components/components_theme_default.css";

    private static Log LOGGER = CtpLogFactory.getLog(UserHelper.class);
    
    /**
     * 设置菜单
     * @param menus
     */
    public static void setMenus(List menus){
        // 获取当前线程绑定的用户对象
        getCurrentUser().setProperty(MENUS, menus);
        // 设置用户缓存中的菜单JSON字符串为空，使用时再构建
        getCurrentUser().setProperty(MENUJSONSTR, null);
    }
    
    /**
     * Declared below setMenus, but static final String literals are compile-time constants, so the
     * order of declaration does not matter.
     */
    private static final String MENUS = "menus";

    private static final String MENUJSONSTR = "menuJsonStr";
    
    /**
     * 获取导航菜单JSON字符串
     * @return
     */
    public static String getMenuJsonStr() {
        List menus = (List)getCurrentUser().getProperty(MENUS);
        String menuJsonStr = (String)getCurrentUser().getProperty(MENUJSONSTR);
        // JSON is built only for a non-empty list. A missing or empty menu list returns null,
        // unless a string is already cached.
        if (menuJsonStr == null && menus!=null && menus.size()>0) {
            menuJsonStr =  JSONUtil.toJSONString(menus);
            getCurrentUser().setProperty(MENUJSONSTR, menuJsonStr);
        }
        return menuJsonStr;
    }

	/**
	 * 设置自定义空间
	 * @param spaces
	 */
	public static void setSpaces(List spaces){
		// 获取当前线程绑定的用户对象
		getCurrentUser().setProperty(SPACESLIST, spaces);
		// 设置用户缓存中的自定义工作空间JSON字符串为空，使用时再构建
		getCurrentUser().setProperty(SPACEJSONSTR, null);
	}

	/**
	 * 获取当前线程绑定的用户的User对象
	 * @return 当前线程绑定的用户的User对象
	 */
	private static User getCurrentUser() {
		return AppContext.getCurrentUser();
	}
	
	/**
	 * 获取自定义工作空间JSON字符串
	 * @return
	 */
	public static String getSpaceJsonStr() {
		List spacesList = (List)getCurrentUser().getProperty(SPACESLIST);
		String spaceJsonStr = (String)getCurrentUser().getProperty(SPACEJSONSTR);
		// Unlike menus and shortcuts, an empty spaces list is still serialised and cached.
		if (spaceJsonStr == null && spacesList!=null) {
			spaceJsonStr = JSONUtil.toJSONString(spacesList);
			getCurrentUser().setProperty(SPACEJSONSTR, spaceJsonStr);
		}
		return spaceJsonStr;
	}
	
	private static final String SHORTCUTS = "shortcuts";

	private static final String SHORTCUTSJSONSTR = "shortcutsJsonStr";
	
	/**
	 * 设置快捷方式
	 * @param shortcuts
	 */
	public static void setShortcuts(List shortcuts){
		// 获取当前线程绑定的用户对象
		getCurrentUser().setProperty(SHORTCUTS, shortcuts);
		// 设置用户缓存中的快捷方式JSON字符串为空，使用时再构建
		getCurrentUser().setProperty(SHORTCUTSJSONSTR, null);
	}
	
	public static List getShortcuts(){
	    return (List)getCurrentUser().getProperty(SHORTCUTS);
	}
	
	public static List getMenus(){
		return (List)getCurrentUser().getProperty(MENUS);
	}
	
	/**
	 * 获取快捷方式JSON字符串
	 * @return
	 */
	public static String getShortcutsJsonStr() {
		List shortcuts = (List)getCurrentUser().getProperty(SHORTCUTS);
		String shortcutsJsonStr = (String)getCurrentUser().getProperty(SHORTCUTSJSONSTR);
		// As with menus, a missing or empty shortcut list returns null instead of serialising.
		if (shortcutsJsonStr == null && shortcuts!=null && shortcuts.size()>0) {
			shortcutsJsonStr =  JSONUtil.toJSONString(shortcuts);
			getCurrentUser().setProperty(SHORTCUTSJSONSTR, shortcutsJsonStr);
		}
		return shortcutsJsonStr;
	}
	
	/**
	 * 将此object追加到用户客户化保存空间的名称为customizeKey的变量中， <br>
	 * 并保存进数据库，将保留最近使用的N个。
	 * 
	 * @param customizeKey 用户设置的key
	 * @param recentObj    要追加的对象
	 */
	public static void pushRecentObj(String customizeKey, Object recentObj){
	     List recentObjs = new ArrayList();
	     // Wraps the single object so both entry points share one save path.
	     recentObjs.add(recentObj);
	     pushRecentObjs(customizeKey, recentObjs);
	}
	
	public static void pushRecentObjs(String customizeKey, List recentObjs){
	    List recentCustomize = getRecentList(customizeKey);
	    
        //容量设置
        int capacity = 10;
        //用户自定义了容量
        String capacityStr = AppContext.getCurrentUser().getCustomize(customizeKey + "_capacity");
        // The "<key>_capacity" setting overrides the default of 10. For example, "news_capacity"
        // set to "5" gives LRUStack(5). Text that is not numeric makes parseInt throw
        // NumberFormatException, and nothing is saved.
        if(Strings.isNotBlank(capacityStr)) {
            capacity = Integer.parseInt(capacityStr);
        }
        
	    LRUStack recent = new LRUStack(capacity);
	    // Stored entries are added first and the new ones after them.
	    recent.addAll(recentCustomize);
	    recent.addAll(recentObjs); //新增的进入并排到第一个
	    // The whole stack is saved as JSON through setCustomizeJson, which also clears the cached
	    // all-settings JSON.
	    AppContext.getCurrentUser().setCustomizeJson(customizeKey, recent);
	}
	
	/**
	 * 返回Obj组成的List
	 * @param customizeKey
	 * @return　Obj组成的List，如果没有将返回长度为0的List
	 */
    	public static List getRecentList(String customizeKey){
    	    // No stored setting gives an empty list, so callers can iterate without a null check.
    	    List recentCustomize = (List) AppContext.getCurrentUser().getCustomizeJson(customizeKey);
    	    if(recentCustomize == null)recentCustomize = new ArrayList(0);
    	    return recentCustomize;
    	}
	
    /**
     * 用户权限检测
     */
    private static UserPrivilegeCheck check;
    
    private static UserPrivilegeCheck getUserPrivilegeCheck(){
        // Fetched once from AppContext, then shared through the static field.
        if (check == null) {
            check = (UserPrivilegeCheck)AppContext.getBean("privilegeManager");
        }
        return check;
    }
    
    /**
     * 菜单的栏目编码(resourceCode)检测
     */
    public static boolean hasMenuCode(String code) {
        try {
            // A BusinessException is logged and treated as no access. Other exceptions pass
            // through to the caller.
            return getUserPrivilegeCheck().hasMenuCode(code);
        } catch (BusinessException e) {
            LOGGER.error(e.getLocalizedMessage(), e);
            return false;
        }
    }

    private static String resourceJsonStr = null;
    
    /**
     * 设置资源（权限）JSON字符串
     * @param resourceJsonStr
     */
    public static void setResourceJsonStr(String resourceJsonStr) {
    	// Stored per user under "resourceJsonStr". User.getResourceJsonStr reads it back through
    	// getResourceJsonStr.
    	getCurrentUser().setProperty("resourceJsonStr", resourceJsonStr);
    }
    
    /**
     * 获取资源（权限）JSON字符串
     * @return
     */
    public static String getResourceJsonStr() {
    	return (String)getCurrentUser().getProperty("resourceJsonStr");
    }

    private static Set rolesSet = null;
    
    public static Set getRolesSet() {
        // USERROLES is public, so other code can read the same property directly.
        return (Set)getCurrentUser().getProperty(USERROLES);
    }
    
    public static void setRolesSet(Set rolesSet) {
    	getCurrentUser().setProperty(USERROLES, rolesSet);
    }

    /**
     * 皮肤组件样式
     */
    private static final String COMPONENT_CSS = "componentCss";

    private static final String OLD_COMPONENT_CSS = "oldComponentCss";
	
	public static boolean isFromMicroCollaboration(HttpServletRequest request) {
	    String ua = request.getHeader("User-Agent");
	    // Lower-cases the header and looks for either substring. A missing header gives false.
	    return ua != null && (ua.toLowerCase().contains("micromessenger") || ua.toLowerCase().contains("dingtalk"));
	}

    //获取是否忽略被顶人员的判断
    public static boolean isIgnoreOnlineCheck(User user){
        // Only the String "1" counts. An Integer 1 or "true" gives false.
        return "1".equals(user.getProperty("IgnoreOnlineCheck"));
    }

    public static void setComponentSkin(String componentSkin, String oldComponentSkin) {
        User user = getCurrentUser();
        if(user == null) {
            return;
        }
        // Values for admins are never stored. A blank argument leaves the existing property
        // unchanged.
        if(!user.isAdmin()) {
            if (Strings.isNotBlank(componentSkin)) {
                user.setProperty(COMPONENT_CSS, componentSkin);
            }
            if (Strings.isNotBlank(oldComponentSkin)) {
                user.setProperty(OLD_COMPONENT_CSS, oldComponentSkin);
            }
        }
    }
    
    /**
	 * 获取新版默认皮肤地址
	 * @return
	 */
    public static String getComponentSkin() {
        User user = getCurrentUser();
        // Same text as NEW_DEFAULT_CSS_PATH. Returned when no user is bound, for admins, and when
        // no override is stored.
        String css = "/skin/dist/components/components_theme_default.css";
        if(user == null) {
            return css;
        }
        if(!user.isAdmin()) {
            Object obj = user.getProperty(COMPONENT_CSS);
            if(obj == null) {
                return css;
            }
            return (String)obj;
        }
    	return css;
    }

	/**
	 * 获取旧版默认皮肤地址
	 * @return
	 */
    public static String getOldComponentSkin() {
        User user = getCurrentUser();
        // Same text as OLD_DEFAULT_CSS_PATH. The fallback rules match getComponentSkin.
        String css = "/common/skin/dist/components/components_theme_default.css";
        if(user == null) {
            return css;
        }
        if(!user.isAdmin()) {
            Object obj = user.getProperty(OLD_COMPONENT_CSS);
            if(obj == null) {
                return css;
            }
            return (String)obj;
        }
    	return css;
    }
}
