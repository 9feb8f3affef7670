package com.rentedex.ctp.menu.manager;

import java.util.List;
import java.util.Map;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.login.bo.MenuBO;
import com.rentedex.ctp.portal.po.PortalSpaceMenu;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;

/**
 * The menus of the portal: a member's menus and his own arrangement of them, and the menus a space
 * shows (PortalApi, PortalCustomizeMenuManager).
 */
public interface PortalMenuManager {

    List<MenuBO> getCustomizeMenus(Long userId, Long accountId, boolean isadmin, List<MenuBO> menus, Map<String, String> cmenus)
            throws BusinessException;

    List<MenuBO> getMenusOfMember(User user) throws BusinessException;

    List<MenuBO> getCustomizeMenusOfMember(User user, List<MenuBO> menus) throws BusinessException;

    List<MenuBO> getCustomizeMenusOfMember(User user) throws BusinessException;

    List<MenuBO> getCustomizeMenusOfMember(User user, List<MenuBO> menus, boolean containHidden) throws BusinessException;

    List<PrivMenuBO> getLevel1Menus() throws BusinessException;

    List<MenuBO> getUnselectedMenusOfMember(User user, List<MenuBO> allMenus, List<MenuBO> customizeMenus) throws BusinessException;

    List<PortalSpaceMenu> findSpaceMenusBySpaceId(Long spaceId);

    void saveSpaceMenu(Long spaceId, List<Map<String, Object>> menus);

    void deleteSpaceMenu(Long spaceId);
}
