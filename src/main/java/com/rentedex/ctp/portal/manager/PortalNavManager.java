/*
 * Declares the navigation contract for portals: setting up the navigation cache, saving and
 * reading nav entries (PortalNav) and their view objects (PortalNavBo), menus per portal and
 * space, and appending portals, spaces, business menus, leaders and third-party entries to
 * navigation. Mobile variants identify the user by accountId and loginName strings. Ids arrive as
 * Long in some methods and as String in others, so callers must pass the form each signature asks
 * for. Every method except initNavCache, initNavCacheData and generatePortalNavBoFromSpaceBO
 * declares BusinessException.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.login.bo.MenuBO;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.portal.nav.bo.PortalMenuBo;
import com.rentedex.ctp.portal.nav.bo.PortalNavBo;
import com.rentedex.ctp.portal.po.PortalCustomizeMenu;
import com.rentedex.ctp.portal.po.PortalNav;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.space.bo.DefaultSpaceSetting;
import com.rentedex.ctp.portal.space.bo.MenuTreeNode;
import com.rentedex.ctp.portal.space.bo.SpaceBO;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;

import java.util.List;
import java.util.Map;

public interface PortalNavManager {
	/**
	 * Takes no arguments and declares no checked exception, like initNavCacheData below.
	 */
	public void initNavCache();

	public void initNavCacheData();

	/**
	 * Each map in params carries string fields for one entry, and the portal id is a String here,
	 * while findBy takes Long ids.
	 */
	public void savePortalNav(List<Map<String, String>> params, String portalId) throws BusinessException;
	
	/**
	 * Filters by three Long ids plus a String type.
	 */
	public List<PortalNav> findBy(Long portalId, Long spaceId, Long accountId, String type) throws BusinessException;

	public List<PortalNavBo> getBackFillData(Long portalId, Long accountId) throws BusinessException;

	public List<PortalSet> getPortalNav() throws BusinessException;

	public List<PortalNavBo> getSpaceForNav(String portalId) throws BusinessException;

	/**
	 * Takes a DefaultSpaceSetting object instead of separate ids and returns a single
	 * PortalSpaceFix.
	 */
	public PortalSpaceFix getDefaultSpace(DefaultSpaceSetting setting) throws BusinessException;

	/**
	 * 获取用户可见的nav
	 * @param loginUser
	 * @param loginAccountId
	 * @return
	 */
	public List<PortalNavBo> getCurrentUserNav(String loginUser, String loginAccountId, String topTargetId, String userLanguage,
			String mobileType) throws BusinessException;

	/**
	 * 获取分页用户可见的nav
	 * @param loginUser
	 * @param loginAccountId
	 * @param pageNo
	 * @param pageSize
	 * @return
	 * @throws BusinessException
	 */
	Map<String, Object> getCurrentUserNavPage(String loginUser,
			String loginAccountId, String topTargetId, String userLanguage, String mobileType,
			Integer pageNo, Integer pageSize) throws BusinessException;
	
 	/**
 	 * Takes no user or account argument, unlike getCurrentUserNav.
 	 */
 	public List<PortalNavBo> getCurrentUserRelatedProjectSpace()  throws BusinessException;
	/**
	 * 获取所有链接类空间
	 * @return
	 * @throws BusinessException
	 */
	public List<PortalNavBo> getLinkSpaces() throws BusinessException;

	/**
	 * 获取单个MENU
	 * @param level1Id
	 * @return
	 */
	public MenuBO getMenuByLevel1Id(String level1Id) throws BusinessException;

	/**
	 * Takes the portal and space ids and all menus as single strings; the overload below takes one
	 * menuId plus Long snowPortalId and accountId.
	 */
	public void savePortalMenus(String portalId, String spaceId, String menus) throws BusinessException;

	void savePortalMenus(String spaceId, String menuId, Long snowPortalId,Long accountId) throws BusinessException;

	/**
	 * Returns a tree of MenuTreeNode for a Long portal id; getPortalMenus below returns a flat
	 * list of PortalMenuBo for the same argument.
	 */
	public List<MenuTreeNode> getPortalMenuTree(Long portalId) throws BusinessException;
	
	public List<PortalMenuBo> getPortalMenus(Long portalId)  throws BusinessException;

	/**
	 * 把一个空间加入到门户的导航中
	 * @param portalSet
	 * @param type
	 * @throws BusinessException
	 */
	public void appendPortal(PortalSet portalSet, String type) throws BusinessException;

	/**
	 * 把一个空间加入到一个空间中（创建一条子空间）
	 * @param space
	 * @param portalId
	 * @throws BusinessException
	 */
	public void appendSpace(PortalSpaceFix space, Long portalId, String type) throws BusinessException;

	/**
	 * 向门户导航同类空间添加一个Menu，用于是在组合菜单使用
	 * @param portalIds
	 * @param menu
	 * @throws BusinessException
	 */
	public void appendBizMenu(List<Long> portalIds, PrivMenuBO menu) throws BusinessException;
	
	/**
	 * 推送领导到门户
	 * @param space
	 * @param leaderList
	 * @param portalId
	 */
	public void pushLeaderNav(PortalSpaceFix space, List<V3xOrgMember> leaderList,  Long portalId) throws BusinessException;
	
	/**
	 * 根据单位ID领导门户ID获取对应PortalNav列表
	 * @param accountId   单位ID
	 * @param portalId    门户ID
	 * @return     PortalNav集合
	 * @throws BusinessException
	 */
	public List<PortalNav> getPortalNavs(Long accountId,Long portalId) throws BusinessException;
	
	/**
	 * Selects one PortalNav by space, portal, type and name, rather than a list as getPortalNavs
	 * does.
	 */
	public PortalNav getDefaultNav(Long spaceId,Long portalId,String type,String name)throws BusinessException; 
	
	/**
	 * 在主门户中，添加第三方系统的的导航
	 * @param navBo 新空间对应导航信息
	 * @param subPortalIds 如果指定，当不为空时，这时加将第三方空间授权给新建空间对应的子门户
	 * @throws BusinessException
	 */
	public void appendThirdPartyToMasterPortalNav(String snowPortalId, PortalNavBo navBo, List<Long> subPortalIds) throws BusinessException;

	/**
	 * Takes the same snowPortalId and subPortalIds as appendThirdPartyToMasterPortalNav, but no
	 * PortalNavBo.
	 */
	public void removeMasterPortalThirdPartyNav(String snowPortalId, List<Long> subPortalIds) throws BusinessException;

	/**
	 * 判断我的空间是不是在左边
	 * @param accountId
	 * @return
	 */
	public String getFirstPersonalSpacePath(String accountId) throws BusinessException;

	/**
	 * 恢复默认MENU
	 */
	public void restoreMenu(String accountId) throws BusinessException;

	/**
	 * 恢复默认NAV
	 */
	public void restoreNav(String accountId) throws BusinessException;

	/**
	 * Takes the same list-of-maps form as savePortalNav, keyed by account and login name instead
	 * of a portal id.
	 */
	public void saveMobilePortalNav(String accountId, String loginName, List<Map<String, String>> params) throws BusinessException;

	/**
	 * 获取移动门户自定义的
	 * @param accountId 单位Id
	 * @return
	 */
	public PortalNav getCurrentUserMobileNav(String accountId, String loginName) throws BusinessException;
	/**
	 * Takes the same two string arguments as getCurrentUserMobileNav and returns a single
	 * PortalNav.
	 */
	public PortalNav getCurrentUserMobileNavFront(String accountId, String loginName) throws BusinessException;
	
	/**
	 * Mixes Long account and portal ids with a String space id.
	 */
	public void appendMobileSpaceToMobileNav(Long accountId, String spaceId, Long portalId) throws BusinessException;

	/**
	 * 添加到当前单位的移动门户主门户上
	 * @param portalSet
	 * @throws BusinessException
	 */
	public List<PortalNavBo> appendMobilePortalToMainPortal(PortalSet portalSet,String mobilePortalId,boolean resetList) throws BusinessException;
	
	/**
	 * Converts a SpaceBO into a PortalNavBo and, unlike the methods around it, declares no checked
	 * exception.
	 */
	public PortalNavBo generatePortalNavBoFromSpaceBO(SpaceBO spaceBo);

	/**
	 * 创建 G6PcPortal的默认面板，并返回自定义菜单面板的Menu
	 * @param portalId
	 * @param accountId
	 * @param loginUser
	 * @return
	 */
	public List<PortalCustomizeMenu> createG6PortalNav(Long portalId, Long accountId, Long loginUser, Long spaceId) throws BusinessException;

	
}
