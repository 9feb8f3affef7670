/*
 * Keeps per-user display and navigation state on the current user from AppContext, and builds
 * values from it on demand. Menus, spaces and shortcuts are each stored as a list together with a
 * cached JSON string; each setter clears that string, and the matching getter rebuilds it on the
 * next read. Recent-use lists are merged into an LRUStack and saved in the user's customize JSON.
 * Menu permission checks go to the "privilegeManager" bean. Control skins are chosen in this
 * order: a skin pair stored for the last shown space, then the user's own skin, then the default
 * paths.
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

@SuppressWarnings("rawtypes")
public class UserHelper {
	/**
	 * Each list key here has a paired JSON key (SPACEJSONSTR, MENUJSONSTR, SHORTCUTSJSONSTR) that
	 * caches the list's serialized form on the same user.
	 */
	private static final String SPACESLIST = "spacesList";

	private static final String SPACEJSONSTR = "spaceJsonStr";

	public static final String USERROLES = "userRoles";

	public static final String ADMIN_ROLE_CODES = "adminRoleCodes";

	public static final String ENABLE_ADMIN_ROLES = "enableAdminRoles";
	
	//旧版本皮肤路径
	public static final String OLD_DEFAULT_CSS_PATH = "/common/skin/dist/components/components_theme_default.css";
	//新版本皮肤路径
	public static final String NEW_DEFAULT_CSS_PATH = "/skin/dist/components/components_theme_default.css";

	private static Log LOGGER = CtpLogFactory.getLog(UserHelper.class);
	private static final String MENUS = "menus";
	private static final String MENUJSONSTR = "menuJsonStr";
	private static final String SHORTCUTS = "shortcuts";
	private static final String SHORTCUTSJSONSTR = "shortcutsJsonStr";

	/**
	 * Clearing MENUJSONSTR makes the next getMenuJsonStr call serialize the new list again.
	 */
	public static void setMenus(List menus) {
		getCurrentUser().setProperty(MENUS, menus);
		getCurrentUser().setProperty(MENUJSONSTR, null);
	}
	
	/**
	 * Serializes only when nothing is cached and the list has entries, so a null or empty menu
	 * list returns null and nothing is cached.
	 */
	public static String getMenuJsonStr(){
		List menus = (List) getCurrentUser().getProperty(MENUS);
		
		String menuJsonStr =  (String)getCurrentUser().getProperty(MENUJSONSTR);
		if(menuJsonStr == null && menus != null && menus.size() > 0){
			menuJsonStr =  JSONUtil.toJSONString(menus);
			getCurrentUser().setProperty(MENUJSONSTR, menuJsonStr);
		}
		return menuJsonStr;
	}

	public static void setSpaces(List spaces) {
		getCurrentUser().setProperty(SPACESLIST, spaces);
		getCurrentUser().setProperty(SPACEJSONSTR, null);
	}

	private static User getCurrentUser() {
		return AppContext.getCurrentUser();
	}
	
	public static String getSpaceJsonStr(){
		List spacesList = (List) getCurrentUser().getProperty(SPACESLIST);
		
		String spaceJsonStr =  (String)getCurrentUser().getProperty(SPACEJSONSTR);
		// Unlike menus and shortcuts, an empty spaces list is still serialized and cached.
		if(spaceJsonStr == null && spacesList != null){
			spaceJsonStr =  JSONUtil.toJSONString(spacesList); 
			getCurrentUser().setProperty(SPACEJSONSTR, spaceJsonStr);
		}
		return spaceJsonStr;
	}

	public static void setShortcuts(List shortcuts)  {
		getCurrentUser().setProperty(SHORTCUTS, shortcuts);
		getCurrentUser().setProperty(SHORTCUTSJSONSTR, null);
	}
	
	public static List getShortcuts(){
		return (List) getCurrentUser().getProperty(SHORTCUTS);
	}
	
	public static List getMenus(){
		return (List) getCurrentUser().getProperty(MENUS);
	}
	
	public static String getShortcutsJsonStr(){
		// This is the only JSON getter of the three that returns null when there is no current
		// user, instead of failing on the property lookup.
		if(getCurrentUser() == null){
			return null;
		}
		List shortcuts = (List) getCurrentUser().getProperty(SHORTCUTS);
		
		String shortcutsJsonStr =  (String)getCurrentUser().getProperty(SHORTCUTSJSONSTR);
		if(shortcutsJsonStr == null && shortcuts != null && shortcuts.size() > 0){
			shortcutsJsonStr =  JSONUtil.toJSONString(shortcuts);
			getCurrentUser().setProperty(SHORTCUTSJSONSTR, shortcutsJsonStr);
		}
		return shortcutsJsonStr;
	}


	/**
	 * 最新使用记录
	 * @param customizeKey
	 * @param recentObj
	 */
	public static void pushRecentObj(String customizeKey, Object recentObj) {
		// Wraps the single object in a one-element list so it follows the same merge path as
		// pushRecentObjs.
		List recentObjs = new ArrayList();
		recentObjs.add(recentObj);
		pushRecentObjs(customizeKey, recentObjs);
	}
	
	/**
	 * 最新使用记录
	 * @param customizeKey
	 * @param recentObjs
	 */
	@SuppressWarnings("unchecked")
	public static void pushRecentObjs(String customizeKey, List recentObjs) {
		List recentCustomize = getRecentList(customizeKey);

		// The default of 10 can be overridden by a customize entry named after the key plus
		// "_capacity", e.g. "docs_capacity" = "20" gives 20; a non-numeric value makes parseInt
		// throw NumberFormatException.
		int capacity = 10;
		String capacityStr = getCurrentUser().getCustomize(customizeKey + "_capacity");
		if(Strings.isNotBlank(capacityStr)) {
		    capacity = Integer.parseInt(capacityStr);
		}
		
		LRUStack recent = new LRUStack(capacity);
		// Stored entries are added first and the new objects last, so the new objects enter the
		// stack after the older ones.
		recent.addAll(recentCustomize);
		recent.addAll(recentObjs);
	
		// Saves the stack under the same customize key that getRecentList reads back.
		getCurrentUser().setCustomizeJson(customizeKey, recent);
	}
	
	public static List getRecentList(String customizeKey) {
		// A missing entry gives an empty list, so callers never get null.
		List recentCustomize = (List) getCurrentUser().getCustomizeJson(customizeKey);
		if (recentCustomize == null) {
			recentCustomize = new ArrayList(0);
		}

		return recentCustomize;
	}

	private static UserPrivilegeCheck check;
	
	/**
	 * The bean is looked up once and then held in the static field check for all later calls.
	 */
	private static UserPrivilegeCheck getUserPrivilegeCheck(){
		if(check == null)	{
			check = (UserPrivilegeCheck)AppContext.getBean("privilegeManager");
		}
		return check;
	}
	
	/**
	 * 检查当前的用户是否有指定的菜单
	 * @param code
	 * @return
	 */
	public static boolean hasMenuCode(String code){
		try{
			return getUserPrivilegeCheck().hasMenuCode(code);
		}
		catch(BusinessException e){
			// A BusinessException is logged and counted as not having the menu; other exceptions
			// still reach the caller.
			LOGGER.error(e.getLocalizedMessage(), e);
			return false;
		}
	}
	
	private static String	resourceJsonStr	= null;

	public static void setResourceJsonStr(String resourceJsonStr) {
		getCurrentUser().setProperty("resourceJsonStr", resourceJsonStr);
	}
	
	public static String getResourceJsonStr(){
		return (String)getCurrentUser().getProperty("resourceJsonStr"); 
	}

	private static Set rolesSet = null;

	public static Set getRolesSet() {
	    return (Set) getCurrentUser().getProperty(USERROLES);
	}

	/**
	 * Removing ADMIN_ROLE_CODES drops the entry that sits beside the old role set whenever the
	 * roles are replaced.
	 */
	public static void setRolesSet(Set rolesSet) {
		getCurrentUser().setProperty(USERROLES, rolesSet);
		getCurrentUser().removeProperty(ADMIN_ROLE_CODES);
	}
	
	
	public static boolean isFromMicroCollaboration(HttpServletRequest request) {
		String ua = request.getHeader("User-Agent");

		// A missing User-Agent header gives false; the match ignores case, e.g.
		// "…MicroMessenger/8.0…" matches.
		return ua != null && (ua.toLowerCase().contains("micromessenger") || ua.toLowerCase().contains("dingtalk"));
	}
	public static boolean isIgnoreOnlineCheck(User user) {
		// Only the exact String "1" counts; any other value, or a non-String value, gives false.
		return "1".equals(user.getProperty("IgnoreOnlineCheck"));
	}

	private static final String COMPONENT_CSS="componentCss";
	/**
	 * 旧版本控件皮肤key
	 */
	private static final String OLD_COMPONENT_CSS="oldComponentCss";
	/**
	 * 上次展示空间key
	 */
	private static final String LAST_SHOW_SPACE_ID="lastShowSpaceId";

	/**
	 * 设置空间皮肤
	 * @param spaceId
	 * @param newAndOldComponentSkin 新版本和旧版本的css，以_分隔
	 */
	public static void setSpaceTheme(String spaceId,String newAndOldComponentSkin){
		User currentUser= getCurrentUser();
		if(currentUser==null) {
			return;
		}
		// The pair is stored as a property keyed by the space id itself, e.g. "new.css_old.css"; a
		// value without "_" is ignored, and the user is then written back into the session
		// context.
		if(Strings.isNotBlank(spaceId)&&Strings.isNotBlank(newAndOldComponentSkin)&&newAndOldComponentSkin.contains("_")){
			currentUser.setProperty(spaceId,newAndOldComponentSkin);
			AppContext.putSessionContext("com.rentedex.current_user", currentUser);
		}
	}

	/**
	 * 设置上次显示空间
	 * @param spaceId
	 */
	public static void setLastShowSpaceId(String spaceId){
		User currentUser= getCurrentUser();
		if(currentUser==null) {
			return;
		}
		// A null id is ignored, but an empty string is still stored.
		if(spaceId!=null){
			currentUser.setProperty(LAST_SHOW_SPACE_ID,spaceId);
			AppContext.putSessionContext("com.rentedex.current_user", currentUser);
		}
	}

	/**
	 * 设置组件皮肤
	 * @param componentSkin
	 * @param oldComponentSkin
	 */
	public static void setComponentSkin(String componentSkin,String oldComponentSkin){
		User user= getCurrentUser();
		if(user==null) {
			return;
		}
		// Admins never get their own skins stored, and the skin getters give them the default
		// paths.
		if(!user.isAdmin()) {
			if(Strings.isNotBlank(componentSkin)) {
				user.setProperty(COMPONENT_CSS, componentSkin);
			}
			if(Strings.isNotBlank(oldComponentSkin)) {
				user.setProperty(OLD_COMPONENT_CSS, oldComponentSkin);
			}
		}
	}

	/**
	 * 取分区存储的控件皮肤
	 * 0为新版本皮肤 1为旧版本皮肤
	 * @return
	 */
	public static String[] getSpaceComponentSkins(){
		User user= getCurrentUser();
		if(user==null) {
			return null;
		}
		Object lastShowSpaceIdObject = user.getProperty(LAST_SHOW_SPACE_ID);
		// Both the last space id and its stored value must be Strings, or the method returns null.
		if(lastShowSpaceIdObject!=null&&lastShowSpaceIdObject instanceof String){
			String spaceId = lastShowSpaceIdObject.toString();
			Object spaceComponentSkinObj=user.getProperty(spaceId);
			if(spaceComponentSkinObj!=null&&spaceComponentSkinObj instanceof String){
				String spaceComponentSkinStr = spaceComponentSkinObj.toString();
				if(Strings.isNotBlank(spaceComponentSkinStr)&&spaceComponentSkinStr.contains("_")){
					String[] componentSkinArray = spaceComponentSkinStr.split("_");
					// Only exactly two parts count: "a.css_b.css" gives two, but "a_b_c" gives
					// three and "a.css_" gives one (split drops the trailing empty part), so both
					// return null.
					if(componentSkinArray.length==2){
						return componentSkinArray;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 返回新版本控件皮肤路径
	 * @return
	 */
	public static String getComponentSkin() {
		User user= getCurrentUser();
		String css=NEW_DEFAULT_CSS_PATH;
		if(user==null) {
			return css;
		}
		// For non-admins the space skin pair wins over the user's own COMPONENT_CSS, which wins
		// over NEW_DEFAULT_CSS_PATH.
		if(!user.isAdmin()) {
			Object obj=user.getProperty(COMPONENT_CSS);
			String[] spaceComponentSkins = getSpaceComponentSkins();
			if(spaceComponentSkins!=null){
				//分区存储优先
				return spaceComponentSkins[0];
			}
			if(obj==null) {
				return css;
			}else {
				return (String)obj;
			}
		}else {
			return css;
		}
	}

	/**
	 * 返回旧版本控件皮肤路径
	 * @return
	 */
	public static String getOldComponentSkin() {
		User user= getCurrentUser();
		String css=OLD_DEFAULT_CSS_PATH;
		if(user==null) {
			return css;
		}
		if(!user.isAdmin()) {
			// Same order as getComponentSkin, using part 1 of the space pair, then
			// OLD_COMPONENT_CSS, then OLD_DEFAULT_CSS_PATH.
			String[] spaceComponentSkins = getSpaceComponentSkins();
			if(spaceComponentSkins!=null){
				//分区存储优先
				return spaceComponentSkins[1];
			}
			Object obj=user.getProperty(OLD_COMPONENT_CSS);
			if(obj==null) {
				return css;
			}else {
				return (String)obj;
			}
		}else {
			return css;
		}
	}
}
