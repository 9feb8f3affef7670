package com.rentedex.ctp.menu.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.rentedex.ctp.common.AppContext;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.login.bo.MenuBO;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.po.PortalSpaceMenu;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.manager.PrivilegeManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.UUIDLong;

/**
 * The menus of a member as a tree (first level with their sub-menus), from the menus his roles are
 * granted (PrivilegeManager).
 */
public class PortalMenuManagerImpl implements PortalMenuManager {

    private PrivilegeManager privilegeManager;

    public void setPrivilegeManager(PrivilegeManager privilegeManager) {
        this.privilegeManager = privilegeManager;
    }

    @Override
    public List<MenuBO> getCustomizeMenus(Long userId, Long accountId, boolean isadmin, List<MenuBO> menus, Map<String, String> cmenus)
            throws BusinessException {
        return menus != null ? menus : tree(privilegeManager.getMenusOfMember(userId, accountId));
    }

    @Override
    public List<MenuBO> getMenusOfMember(User user) throws BusinessException {
        return tree(privilegeManager.getMenusOfMember(user.getId(), user.getLoginAccount()));
    }

    @Override
    public List<MenuBO> getCustomizeMenusOfMember(User user, List<MenuBO> menus) throws BusinessException {
        return menus != null ? menus : getMenusOfMember(user);
    }

    @Override
    public List<MenuBO> getCustomizeMenusOfMember(User user) throws BusinessException {
        return getMenusOfMember(user);
    }

    @Override
    public List<MenuBO> getCustomizeMenusOfMember(User user, List<MenuBO> menus, boolean containHidden) throws BusinessException {
        return getCustomizeMenusOfMember(user, menus);
    }

    private static List<MenuBO> tree(List<PrivMenuBO> menus) {
        Map<Long, MenuBO> byId = new LinkedHashMap<Long, MenuBO>();
        for (PrivMenuBO m : menus) {
            byId.put(m.getId(), new MenuBO(m));
        }
        List<MenuBO> roots = new ArrayList<MenuBO>();
        for (MenuBO m : byId.values()) {
            MenuBO parent = m.getParentId() == null ? null : byId.get(m.getParentId());
            if (parent == null) {
                roots.add(m);
            } else {
                parent.addItem(m);
            }
        }
        return roots;
    }

    /** The first-level menus (level ext2 1, or no parent) granted to the current member. */
    @Override
    public List<PrivMenuBO> getLevel1Menus() throws BusinessException {
        User user = AppContext.getCurrentUser();
        List<PrivMenuBO> result = new ArrayList<PrivMenuBO>();
        for (PrivMenuBO m : privilegeManager.getMenusOfMember(user.getId(), user.getLoginAccount())) {
            if (m.getMenuLevelInteger() == 1 || m.getParentId() == null || m.getParentId() == 0L) {
                result.add(m);
            }
        }
        return result;
    }

    /** The menus of allMenus (the member's menus when null) that customizeMenus does not hold. */
    @Override
    public List<MenuBO> getUnselectedMenusOfMember(User user, List<MenuBO> allMenus, List<MenuBO> customizeMenus) throws BusinessException {
        Set<Long> selected = new HashSet<Long>();
        if (customizeMenus != null) {
            for (MenuBO m : customizeMenus) {
                selected.add(m.getId());
            }
        }
        List<MenuBO> result = new ArrayList<MenuBO>();
        for (MenuBO m : allMenus != null ? allMenus : getMenusOfMember(user)) {
            if (!selected.contains(m.getId())) {
                result.add(m);
            }
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<PortalSpaceMenu> findSpaceMenusBySpaceId(Long spaceId) {
        if (spaceId == null) {
            return new ArrayList<PortalSpaceMenu>();
        }
        ArrayList<PortalSpaceMenu> spaceMenus = portalCacheManager.getPortalSpaceMenuCacheByKey(spaceId);
        if (spaceMenus == null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("spaceId", spaceId);
            spaceMenus = new ArrayList<PortalSpaceMenu>((List<PortalSpaceMenu>) DBAgent.find(
                    "from PortalSpaceMenu where spaceId = :spaceId order by sortId", params));
            HashMap<Long, Integer> checked = new HashMap<Long, Integer>();
            for (PortalSpaceMenu m : spaceMenus) {
                if (Integer.valueOf(1).equals(m.getMenuChecked())) {
                    checked.put(m.getMenuId(), m.getSortId());
                }
            }
            portalCacheManager.putPortalSpaceMenuCache(spaceId, spaceMenus);
            portalCacheManager.putPortalSpaceMenuCheckedCache(spaceId, checked);
        }
        return spaceMenus;
    }

    /**
     * Replaces the menus of the space: one row per entry (menuId, checked 1 or 0, as the portal's
     * menu list PortalMenuBo), sorted in the order given.
     */
    @Override
    public void saveSpaceMenu(Long spaceId, List<Map<String, Object>> menus) {
        deleteSpaceMenu(spaceId);
        int sort = 0;
        for (Map<String, Object> menu : menus) {
            PortalSpaceMenu row = new PortalSpaceMenu(UUIDLong.longUUID());
            row.setSpaceId(spaceId);
            row.setMenuId(Long.valueOf(String.valueOf(menu.get("menuId"))));
            row.setSortId(sort++);
            row.setMenuChecked("1".equals(String.valueOf(menu.get("checked"))) ? 1 : 0);
            DBAgent.save(row);
        }
    }

    @Override
    public void deleteSpaceMenu(Long spaceId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("spaceId", spaceId);
        DBAgent.bulkUpdate("delete from PortalSpaceMenu where spaceId = :spaceId", params);
        portalCacheManager.removePortalSpaceMenuCache(spaceId);
        portalCacheManager.removePortalSpaceMenuCheckedCache(spaceId);
    }

    private PortalCacheManager portalCacheManager;

    public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
        this.portalCacheManager = portalCacheManager;
    }
}
