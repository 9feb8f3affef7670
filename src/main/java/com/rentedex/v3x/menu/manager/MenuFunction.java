/*
 * Checks whether the current user may use a menu by searching a JSON string of menus for the menu
 * id wrapped in double quotes. The two feature checks also require the named plugin to be present.
 */
package com.rentedex.v3x.menu.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.UserHelper;
import com.rentedex.ctp.util.Strings;

public class MenuFunction {
    
    public static boolean hasMenu(String menuId) {
        String menus = UserHelper.getMenuJsonStr();
        if (Strings.isBlank(menus)) {
            // 菜单串为空时取当前用户的资源串
            menus = (String) AppContext.getCurrentUser().getProperty("resourceJsonStr");
        }
        // The quotes make the match cover a whole id, so "F01_new" does not match "F01_newColl". A
        // null string gives false.
        return menus != null && menus.contains("\"" + menuId + "\"");
    }
    
    public static boolean hasNewCollaboration() {
        return AppContext.hasPlugin("collaboration") && hasMenu("F01_newColl");
    }
    
    public static boolean hasNewMail() {
        return AppContext.hasPlugin("webmail") && hasMenu("F12_mailcreate");
    }
    
}
