package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.login.bo.MenuBO;
import com.rentedex.ctp.portal.nav.bo.PortalNavBo;
import com.rentedex.ctp.portal.po.PortalCustomizeMenu;
import com.rentedex.ctp.portal.space.bo.MenuTreeNode;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.util.FlipInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description：自定义门户首页页签功能接口
 **/
public interface PortalCustomizeMenuManager {

	//获取所有门户首页菜单
	List<PortalCustomizeMenu> getAllPortalCustomizeMenu();

	//判断菜单是否可访问
	boolean isCanAccess(PortalCustomizeMenu m, List<PrivMenuBO> privMenus) throws BusinessException;

	//根据门户ID获取门户配置的菜单
	List<MenuTreeNode> getPortalCustomizeMenuListByPortalId(Long portalId) throws BusinessException;

	//根据空间ID获取空间配置的菜单
	List<MenuTreeNode> getPortalCustomizeMenuListBySpaceId(Long spaceId) throws BusinessException;

	//判断菜单是否可访问
	boolean isCanAccess(Long id, List<PrivMenuBO> privMenus) throws BusinessException;

	//根据门户ID获取门户配置的菜单
	List<MenuBO> getMenuBoListByPortalId(Long portalId) throws BusinessException;

	//根据空间ID获取空间配置的菜单
	List<MenuBO> getMenuBoListBySpaceId(Long spaceId, HashMap<Long, Integer> sortMap) throws BusinessException;

	//保存门户首页自定义菜单
	Map<String, String> saveSinglePortalCustomizeMenus(List<PortalCustomizeMenu> lstPortalCustomizeMenus, String currentPortalId) throws BusinessException;

	//获取所有一级菜单
	List<PrivMenuBO> getFirstLevelCustomizeMenus(Long spaceId) throws BusinessException;

	//删除页签-菜单
	void deleteMenusByFirstMenuId(Long currentFirstMenuId) throws BusinessException;

	//获取门户首页菜单树
	List<Map<String, Object>> getPortalCustomizeMenuTreeNodeList(Long spaceId) throws BusinessException;

	//判断是否为系统默认页签
	boolean isDefaultSelected(Long menuId, Long portalId) throws BusinessException;

	//判断自定义菜单是否为自己创建的
	boolean isCanManage(PortalCustomizeMenu menu) throws BusinessException;

	//通过一级菜单ID获取对应的门户
	PortalNavBo getPortalNavBoByFirstMenuId(Long firstMenuId) throws BusinessException;
	
	//分页获取自定义菜单列表
	FlipInfo capCustomizeMenuList(FlipInfo fi,Map<String, Object> params) throws BusinessException;

	//根据ID查询门户首页菜单
	PortalCustomizeMenu getById(Long id) throws BusinessException;
	
	//第三方根据用户菜单代码获取菜单内容
	Map<String, Object> getMenuFromThirdPartyCurrentUser(Long lon) throws BusinessException;

	//第三方根据用户获取门户列表
	List<MenuBO> getMenuListForThird(Long userId) throws BusinessException;
	
	//保存G6自定义的菜单
	void saveG6CustomizeMenus(List<PortalCustomizeMenu> lineMenus);

	//获取所有可见的自定义页签配置
	List<PortalCustomizeMenu> getAllCanSeeMenusInMem() throws BusinessException;

}
