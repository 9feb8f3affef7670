/*
 * Reads and writes per-user settings through the CustomizeManager bean, always for the user id
 * that AppContext reports as current. It keeps a JSON string of all settings in the current User's
 * properties under customizeJsonStr. Writes go to the manager first, then clear that cached string
 * so the next getCustomizeJsonStr builds it again. The manager is fetched from AppContext on first
 * use and then held in a static field shared by all callers.
 */
package com.rentedex.ctp.common.authenticate.domain;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.customize.manager.CustomizeManager;
import com.rentedex.ctp.common.po.customize.CtpCustomize;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用户设置缓存，ctpCustomize的读取和保存方法放在此处
 * 
 */
public class UserCustomizeCache {
    private static transient CustomizeManager customizeManager;
    private static final String CUSTOMIZEJSONSTR = "customizeJsonStr";

    public static final String DEFAULT_SKIN_PATH = "default_skin_path";

    public static CustomizeManager getCustomizeManager() {
        if (customizeManager == null)
            customizeManager = (CustomizeManager) AppContext.getBean("customizeManager");
        return customizeManager;
    }

    public static void setCustomize(String key, String value) {
        // Saves first, then clears the cached JSON. A current user must be bound, or the second
        // step throws NullPointerException.
        getCustomizeManager().saveOrUpdateCustomize(AppContext.currentUserId(), key, value);
        getCurrentUser().setProperty(CUSTOMIZEJSONSTR, null);
    }

    public static String getCustomize(String key) {
        return getCustomizeManager().getCustomizeValue(AppContext.currentUserId(),key);
    }

    public static String getCustomizeJsonStr() {
        User currentUser = getCurrentUser();
        if (currentUser == null)
            return null;
        String customizeJsonStr = (String) currentUser.getProperty(CUSTOMIZEJSONSTR);

        // The manager's list is fetched on every call, but it is turned into JSON only when no
        // cached string exists and the list is non-null. With duplicate keys the last entry wins
        // in the HashMap.
        List<CtpCustomize> customizes = getCustomizeManager().getCustomizeInfo(AppContext.currentUserId());

        if (customizeJsonStr == null && customizes != null) {
            Map<String, String> map = new HashMap<String, String>();
            for (CtpCustomize cc : customizes) {
                map.put(cc.getCkey(), cc.getCvalue());
            }
            customizeJsonStr = JSONUtil.toJSONString(map);
            currentUser.setProperty(CUSTOMIZEJSONSTR, customizeJsonStr);
        }
        return customizeJsonStr;
    } 

    /**
     * Not cached. Only keys in the given set are kept, and the set must be non-null. An empty or
     * missing settings list returns the literal "{}".
     */
    public static String getCustomizeJsonStr(Set<String> keys) {
        User currentUser = getCurrentUser();
        if (currentUser == null)
            return null;

        List<CtpCustomize> customizes = getCustomizeManager().getCustomizeInfo(AppContext.currentUserId());

        if (Strings.isEmpty(customizes) == false) {
            Map<String, String> map = new HashMap<String, String>();
            for (CtpCustomize cc : customizes) {
                String key = cc.getCkey();
                if (keys.contains(key) == true)
                    map.put(key, cc.getCvalue());
            }
            return JSONUtil.toJSONString(map);
        }
        return "{}";
    }

	public static String getUserDefaultCssPath(){
		User currentUser = getCurrentUser();
		if (currentUser == null){
			return null;
		}
		String defaultSkinPath = (String) currentUser.getProperty(DEFAULT_SKIN_PATH);
		// The user's property is preferred. When it is blank, the stored setting is read by the
		// user's own id, and the result is not written back to the property. If neither exists,
		// null is returned.
		if(Strings.isBlank(defaultSkinPath)) {
		    CtpCustomize customizes = getCustomizeManager().getCustomizeInfo(currentUser.getId(), DEFAULT_SKIN_PATH );
		    if(null != customizes) {
		        defaultSkinPath = customizes.getCvalue();
            }
		}

		return defaultSkinPath;
	}
    public static void reloadCustomize(String key) {
        getCurrentUser().setProperty(CUSTOMIZEJSONSTR, null);
    }

    public static void setCustomizes(Map<String, String> customize) {
        getCurrentUser().setProperty(CUSTOMIZEJSONSTR, null);
    }

    private static User getCurrentUser() {
        return AppContext.getCurrentUser();
    }

}
