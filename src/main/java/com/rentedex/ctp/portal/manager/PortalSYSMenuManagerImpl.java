/*
 * Keeps an administrator-defined order for system menus. onInit loads pairs of menu id and order
 * id from PortalSYSMenuOrder rows into a shared cache map. saveCustomSYSMenuOrders replaces both
 * the rows and the cache. getOrderedSYSMenus copies the cached order onto the usable menus from
 * PrivilegeManager and sorts them, and the tree view and both wrapMenuBOListOfMember overloads
 * build on that sorted list. onInit must run before the other methods because it creates the cache
 * field, and both managers must be injected first.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.login.bo.MenuBO;
import com.rentedex.ctp.portal.po.PortalSYSMenuOrder;
import com.rentedex.ctp.portal.space.bo.MenuTreeNode;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.manager.PrivilegeManager;
import com.rentedex.ctp.privilege.manager.PrivilegeMenuManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 门户配置首页模块-排序功能PortalSYSMenuManagerImpl
 *
 */
public class PortalSYSMenuManagerImpl implements PortalSYSMenuManager {
    private static final Log         logger         = LogFactory.getLog(PortalSYSMenuManagerImpl.class);
    // 缓存管理工厂
    private final CacheAccessable    cacheFactory   = CacheFactory.getInstance(PortalSYSMenuManager.class);
    // 系统菜单个性化排序ID集合
    private CacheMap<Long, Integer>  portalSYSMenuCache;

    private PrivilegeManager         privilegeManager;

    private PrivilegeMenuManager     privilegeMenuManager;

    public void setPrivilegeManager(PrivilegeManager privilegeManager) {
        this.privilegeManager = privilegeManager;
    }

    /**
     * 系统初始化，从数据库加载菜单排序配置信息。
     */
    public void onInit() {
        portalSYSMenuCache = cacheFactory.createMap("portalSYSMenuCache");
        List<PortalSYSMenuOrder> sysMenuOrders = getCustomSYSMenuOrders();
        // With no saved rows the cache stays empty, and getOrderedSYSMenus then leaves menus in
        // the privilege manager's order.
        if (sysMenuOrders != null && sysMenuOrders.size() > 0) {
            // The rows arrive sorted by orderId, and the LinkedHashMap keeps that order while
            // collecting them. If a menu id appears twice, its last order id wins.
            Map<Long, Integer> sysMenuOrderMap = new LinkedHashMap<Long, Integer>();
            for (PortalSYSMenuOrder portalSYSMenuOrder : sysMenuOrders) {
                sysMenuOrderMap.put(portalSYSMenuOrder.getMenuId(), portalSYSMenuOrder.getOrderId());
            }
            portalSYSMenuCache.putAll(sysMenuOrderMap);
            logger.info("加载PortalSYSMenuOrder信息完成，共" + portalSYSMenuCache.size());
        }
    }

    private List<PortalSYSMenuOrder> getCustomSYSMenuOrders() {
        // Loads every saved order row, in ascending order id.
        String hql = "from PortalSYSMenuOrder order by orderId asc";
        return (List<PortalSYSMenuOrder>) DBAgent.find(hql);
    }

    @Override
    public List<PrivMenuBO> getOrderedSYSMenus() throws BusinessException {
        // This method sorts the list it gets here in place and overwrites sortid on its menus.
        List<PrivMenuBO> allMenus = privilegeManager.getAllUseAbleMenus();
        Map<Long, Integer> sysMenuOrderMap = portalSYSMenuCache.toMap();
        // An empty cache skips both the overwrite and the sort, so the list is returned as
        // received.
        if (sysMenuOrderMap.size() > 0) {
            for (PrivMenuBO menuBO : allMenus) {
                if (menuBO == null) {
                    continue;
                }
                // Only menus with a saved order get a new sortid; the others keep the sortid they
                // already carry. Example: with cache {5→1}, menu 5 with sortid 30 becomes 1.
                Integer orderId = sysMenuOrderMap.get(menuBO.getId());
                if (orderId != null) {
                    menuBO.setSortid(orderId);
                }
            }
            // 定制对比次序
            Comparator<PrivMenuBO> comparator = new Comparator<PrivMenuBO>() {
                public int compare(PrivMenuBO o1, PrivMenuBO o2) {
                    // A menu with a null sortid sorts after any menu with one. Two null sortids
                    // compare as equal; Collections.sort is stable, so such pairs keep their
                    // incoming relative order.
                    if (o1.getSortid() != null && o2.getSortid() != null) {
                        // Example: sortids 3 and 7 give -4, so the menu with 3 comes first.
                        return o1.getSortid() - o2.getSortid();
                    } else if (o1.getSortid() != null) {
                        return -1;
                    } else if (o2.getSortid() != null) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            };
            Collections.sort(allMenus, comparator);
        }
        return allMenus;
    }

    /**
     * 将PrivMenuBO列表转化为MenuTreeNode列表便于树展现
     *
     * @param menuBOList
     * @return
     * @throws BusinessException
     */
    private List<MenuTreeNode> wrapToMenuTreeNodes(List<PrivMenuBO> menuBOList) throws BusinessException {
        List<MenuTreeNode> menuTree = new ArrayList<MenuTreeNode>();
        if (menuBOList != null && menuBOList.size() > 0) {// 可用的系统菜单列表
            for (PrivMenuBO menuBO : menuBOList) {
                Long parentId = menuBO.getParentId();
                Integer ext12 = menuBO.getExt12();
                // Keeps a menu if it is top-level (parentId null or 0) or if its ext12 is null, 0
                // or -3. A child menu with any other ext12 value is left out of the tree.
                if ((parentId == null || parentId == 0L) || (ext12 == null || ext12 == 0 || ext12 == -3)) {
                    MenuTreeNode node = new MenuTreeNode(menuBO.getId(), menuBO.getParentId(), menuBO.getSortid(),
                        menuBO.getName(), menuBO.getIcon(), menuBO.getTarget(), menuBO.getUrl(), menuBO.getExt12(),
                        menuBO.getExt20());
                    menuTree.add(node);
                }
            }
        }
        // 定制对比次序
        Comparator<MenuTreeNode> comparator = new Comparator<MenuTreeNode>() {
            public int compare(MenuTreeNode o1, MenuTreeNode o2) {
                // The sort text is parsed as an integer. A node whose sort is blank compares equal
                // to any other node.
                if (!Strings.isBlank(o1.getSort()) && !Strings.isBlank(o2.getSort())) {
                    return Integer.parseInt(o1.getSort()) - Integer.parseInt(o2.getSort());
                } else {
                    return 0;
                }
            }
        };
        Collections.sort(menuTree, comparator);
        return menuTree;
    }

    @Override
    public List<MenuTreeNode> getPortalSYSMenus() throws BusinessException {
        List<PrivMenuBO> menuBOList = getOrderedSYSMenus();
        List<MenuTreeNode> menuTree = wrapToMenuTreeNodes(menuBOList);
        // The root node is appended after sorting, so it is always last. It gets the id key menu_0
        // with a null parent, url and icon, and its name comes from the portal.sysmenu resource
        // string.
        MenuTreeNode rootNode = new MenuTreeNode();
        rootNode.setIdKey("menu_0");
        String rootName = ResourceUtil.getString("portal.sysmenu");
        rootNode.setNameKey(rootName);
        rootNode.setpIdKey(null);
        rootNode.setUrlKey(null);
        rootNode.setIconKey(null);
        menuTree.add(rootNode);
        return menuTree;
    }

    /**
     * 删除旧的系统菜单排序信息
     */
    public void deleteCustomSYSMenuOrders() {
        // The bulk delete removes every saved order row, and the cache is then cleared so the two
        // stay in step.
        String hql = "delete from PortalSYSMenuOrder";
        DBAgent.bulkUpdate(hql);
        portalSYSMenuCache.clear();
    }

    @Override
    public void saveCustomSYSMenuOrders(List<Map<String, Object>> menus) {
        // Old orders are always removed first, so a null or empty list resets menus to the default
        // order; updateBiz still runs in that case.
        deleteCustomSYSMenuOrders();
        if (CollectionUtils.isNotEmpty(menus)) {
            // One user id and one timestamp are shared by every row saved in this call.
            long userId = AppContext.currentUserId();
            Date now = DateUtil.currentDate();
            List<PortalSYSMenuOrder> customSYSMenus = new ArrayList<PortalSYSMenuOrder>();
            Map<Long, Integer> sysMenuOrderMap = new LinkedHashMap<Long, Integer>();
            for (int i = 0; i < menus.size(); i++) {
                Map<String, Object> menu = menus.get(i);
                // Each entry needs a String under menuId and a non-null orderId. orderId goes
                // through toString, so a number or text both work. Example: {menuId:"12",
                // orderId:3} stores 12→3. A missing orderId throws NullPointerException, and text
                // that is not a number throws NumberFormatException.
                String menuId = (String) menu.get("menuId");
                String orderId = menu.get("orderId").toString();
                PortalSYSMenuOrder portalSYSMenuOrder = new PortalSYSMenuOrder();
                portalSYSMenuOrder.setIdIfNew();
                portalSYSMenuOrder.setMenuId(Long.valueOf(menuId));
                portalSYSMenuOrder.setOrderId(Integer.valueOf(orderId));
                portalSYSMenuOrder.setCreaterId(userId);
                portalSYSMenuOrder.setUpdaterId(userId);
                portalSYSMenuOrder.setCreateTime(now);
                portalSYSMenuOrder.setUpdateTime(now);

                customSYSMenus.add(portalSYSMenuOrder);
                sysMenuOrderMap.put(portalSYSMenuOrder.getMenuId(), portalSYSMenuOrder.getOrderId()); // 缓存排序
            }
            // All rows are saved in one batch before the cache is filled, so the cache only gets
            // new entries after saveAll returns.
            DBAgent.saveAll(customSYSMenus);
            portalSYSMenuCache.putAll(sysMenuOrderMap); // 更新缓存
        }

        privilegeMenuManager.updateBiz(); // 更新缓存中菜单信息
    }

    /**
     * Filters and reorders the given menus to follow getOrderedSYSMenus. A menu is kept only if
     * its id is in that ordered list, and the result follows that list's order. Example: input ids
     * [7,3] with ordered list [3,5,7] gives [3,7]. If two inputs share an id, the later one wins.
     */
    public List<MenuBO> wrapMenuBOListOfMember(List<MenuBO> menus) throws BusinessException {
        List<MenuBO> result = new ArrayList<MenuBO>();
        List<PrivMenuBO> pmList = this.getOrderedSYSMenus();
        Map<Long, MenuBO> mbMap = new HashMap<Long, MenuBO>();
        if (menus != null && menus.size() > 0) {// 可用的系统菜单列表
            for (MenuBO mb : menus) {
                mbMap.put(mb.getId(), mb);
            }
        }

        if (pmList != null && pmList.size() > 0) {// 可用的系统菜单列表
            for (PrivMenuBO pm : pmList) {
                MenuBO menu = mbMap.get(pm.getId());
                if (menu != null) {
                    result.add(menu);
                }
            }
        }
        return result;
    }

    /**
     * Works like the list overload but looks menus up by map key. menuMap is read once for each
     * ordered menu, so it must not be null when that list is non-empty.
     */
    public List<PrivMenuBO> wrapMenuBOListOfMember(Map<Long, PrivMenuBO> menuMap) throws BusinessException {
        List<PrivMenuBO> result = new ArrayList<PrivMenuBO>();
        List<PrivMenuBO> pmList = this.getOrderedSYSMenus();

        if (pmList != null && pmList.size() > 0) {// 可用的系统菜单列表
            for (PrivMenuBO pm : pmList) {
                PrivMenuBO menu = menuMap.get(pm.getId());
                if (menu != null) {
                    result.add(menu);
                }
            }
        }
        return result;
    }

    public void setPrivilegeMenuManager(PrivilegeMenuManager privilegeMenuManager) {
        this.privilegeMenuManager = privilegeMenuManager;
    }

    @Override
    public CacheMap<Long, Integer> getPortalSYSMenuCache() {
        // Returns the live map created in onInit, so callers see later saves; before onInit it is
        // null.
        return portalSYSMenuCache;
    }

}
