package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalCustomizeMenu;

import java.util.List;

/**
 * Custom menus form a tree through parentId, and parentId 0 marks a first-level menu. Each menu
 * belongs to a portal (portalId) and an account (accountId). The visible menus are those of the
 * group account plus the current user's account. The first-level max sort number defaults to 10000
 * when no first-level menu exists.
 */
public interface PortalCustomizeMenuDao {

    /**
     * 新增 或 更新
     * 
     * @param portalCustomizeMenu
     */
    public void save(PortalCustomizeMenu portalCustomizeMenu);

    /**
     * 批量保存
     * 
     * @param portalCustomizeMenuList
     */
    public void saveAll(List<PortalCustomizeMenu> portalCustomizeMenuList);

    /**
     * 删除 PortalCustomizeMenu
     * 
     * @param portalCustomizeMenu
     */
    public void delete(PortalCustomizeMenu portalCustomizeMenu);

    /**
     * 批量删除自定义菜单
     * 
     * @param portalCustomizeMenuList
     */
    public void deleteAll(List<PortalCustomizeMenu> portalCustomizeMenuList);

    /**
     * 批量删除自定义菜单
     * 
     * @param IdList
     */
    public void deleteByIds(List<Long> IdList);

    /**
     * 通过ID获取 PortalCustomizeMenu
     * 
     * @param id
     * @return
     */
    public PortalCustomizeMenu getById(Long id);

    /**
     * 通过父ID结果集 PortalCustomizeMenu 集合
     * 
     * @param parentId
     * @return
     */
    public List<PortalCustomizeMenu> getByParentId(Long parentId);

    /**
     * 通过首页获取自定义菜单
     * 
     * @param portId
     * @return
     */
    public List<PortalCustomizeMenu> getPortalCustomizeMenuListByPortalId(Long portId) throws BusinessException;

    /**
     * 获取所有可以查看的自定义菜单
     * 
     * @return
     * @throws BusinessException
     */
    public List<PortalCustomizeMenu> getAllCanSeePortalCustomizeMenus() throws BusinessException;

    /**
     * 通过首页Id获取一级自定义菜单
     * 
     * @param portalId
     * @return
     * @throws BusinessException
     */
    public List<PortalCustomizeMenu> getFirstLevelMenusByPortalId(Long portalId) throws BusinessException;

    /**
     * 通过父ID,获取父Id及其所有子类菜单
     * 
     * @param portId
     * @return
     */
    public List<PortalCustomizeMenu> getPortalCustomizeMenuListByIdOrParentId(Long portId) throws BusinessException;

    /**
     * 获取所有的自定义菜单
     * 
     * @return
     */
    public List<PortalCustomizeMenu> getAllMenus();

    /**
     * 获取最大排序
     * 
     * @return
     * @throws BusinessException
     */
    public int getMaxSortNo4FirstMenu() throws BusinessException;
}
