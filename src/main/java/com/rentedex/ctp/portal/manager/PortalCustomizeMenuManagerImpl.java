/*
 * Serves user-defined portal menus, a tree of PortalCustomizeMenu records up to three levels deep,
 * that are kept in PortalCacheManager and persisted through PortalCustomizeMenuDao. Read paths
 * start from the cached menu list and drop menus the current member may not open, using
 * isCanAccess against that member's business-menu privileges. They take names, URLs and icons from
 * the ImagePortletLayout built by the BasePortletCategory bean whose category id matches the menu.
 * The results come out as MenuTreeNode lists, nested MenuBO trees or flat map rows. Per-portal
 * checked state and ordering come from PortalNavManager's saved PortalMenuBo entries, falling back
 * to isDefaultSelected. Every save or delete is mirrored into the cache right after the DAO call,
 * so the next in-memory read sees it.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.login.bo.MenuBO;
import com.rentedex.ctp.menu.manager.PortalMenuManager;
import com.rentedex.ctp.menu.manager.PortalThirdMenuManager;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.dao.PortalCustomizeMenuDao;
import com.rentedex.ctp.portal.nav.bo.PortalMenuBo;
import com.rentedex.ctp.portal.nav.bo.PortalNavBo;
import com.rentedex.ctp.portal.po.PortalCustomizeMenu;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.portal.portlet.ImageLayout;
import com.rentedex.ctp.portal.portlet.ImagePortletLayout;
import com.rentedex.ctp.portal.portlet.PortletConstants;
import com.rentedex.ctp.portal.portlet.manager.BasePortletCategory;
import com.rentedex.ctp.portal.space.bo.MenuTreeNode;
import com.rentedex.ctp.portal.util.PortalCommonUtil;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.manager.PrivilegeMenuManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every collaborator is filled only through its setter, and the public methods dereference them
 * without null checks, so all of them must be injected before any call.
 */
public class PortalCustomizeMenuManagerImpl implements PortalCustomizeMenuManager{
	
	private static final Log logger = LogFactory.getLog(PortalCustomizeMenuManagerImpl.class);
	
	private PortalCustomizeMenuDao portalCustomizeMenuDao;	
	private PortalNavManager portalNavManager;
	private PortalManager portalManager;
	private PortalMenuManager portalMenuManager;
	/**
	 * The in-memory store that every read path queries and every save or delete writes back to.
	 */
	private PortalCacheManager portalCacheManager;
	private PortalThirdMenuManager portalThirdMenuManager;
	private OrgManager orgManager;
	
	public PortalCacheManager getPortalCacheManager() {
		return portalCacheManager;
	}
	public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
		this.portalCacheManager = portalCacheManager;
	}


	/**
	 * Request-context key. getImagePortletLayoutByCustomizeMenu keeps a Map here from
	 * "categoryId_subCategoryId_portletId" to the resolved layout, so it lives only for one
	 * request.
	 */
	private final String MENU_ID_IMAGE_KEY = "_PortalCustomizeMenu_Image_Map";

	/**
	 * Supplies the current member's business-menu list. That list is passed unchanged into
	 * isCanAccess and into the portlet category beans.
	 */
	private PrivilegeMenuManager privilegeMenuManager; 
	
	public OrgManager getOrgManager() {
		return orgManager;
	}
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	public PortalMenuManager getPortalMenuManager() {
		return portalMenuManager;
	}
	public void setPortalMenuManager(PortalMenuManager portalMenuManager) {
		this.portalMenuManager = portalMenuManager;
	}
	public PortalManager getPortalManager() {
		return portalManager;
	}
	public void setPortalManager(PortalManager portalManager) {
		this.portalManager = portalManager;
	}
	public PortalNavManager getPortalNavManager() {
		return portalNavManager;
	}
	public void setPortalNavManager(PortalNavManager portalNavManager) {
		this.portalNavManager = portalNavManager;
	}	
	public PrivilegeMenuManager getPrivilegeMenuManager() {
		return privilegeMenuManager;
	}
	public void setPrivilegeMenuManager(PrivilegeMenuManager privilegeMenuManager) {
		this.privilegeMenuManager = privilegeMenuManager;
	}
	public PortalCustomizeMenuDao getPortalCustomizeMenuDao() {
		return portalCustomizeMenuDao;
	}
	public void setPortalCustomizeMenuDao(
			PortalCustomizeMenuDao portalCustomizeMenuDao) {
		this.portalCustomizeMenuDao = portalCustomizeMenuDao;
	}	
	
	
	/**
	 * Takes the cache's list for the given id and sorts it in place by sortNo.
	 * getAllMenusByFirstMenuId treats entries with parentId 0 as the first-level menu and the
	 * others as second-level menus to expand.
	 */
	private List<PortalCustomizeMenu> getPortalCustomizeMenuListByIdOrParentIdInMem(Long passId){
		List<PortalCustomizeMenu> menusList = portalCacheManager.getPortalCustomizeMenuListByIdOrParentIdInMem(passId);
		return doSort4PortalCustomizeMenuList(menusList);
	}
	
	/**
	 * Sorts in place, ascending by sortNo, with null sortNo entries ahead of all numbered ones,
	 * and returns the same list object; a null or empty list comes back untouched. Example: sortNo
	 * values null, 3, 1 end up ordered null, 1, 3.
	 */
	private List<PortalCustomizeMenu> doSort4PortalCustomizeMenuList(List<PortalCustomizeMenu> menuList){
		if(menuList != null && menuList.size() > 0){
			Collections.sort(menuList, new Comparator<PortalCustomizeMenu>() {
				@Override
				public int compare(PortalCustomizeMenu arg0,
						PortalCustomizeMenu arg1) {					
					if(arg0.getSortNo() == null && arg1.getSortNo() == null){
						return 0;
					}else if(arg0.getSortNo() == null){
						return -1;
					}else if(arg1.getSortNo() == null){
						return 1;
					}else{						
						return arg0.getSortNo() - arg1.getSortNo();
					}
				}});
		}
		return menuList;
	}
	
	
	/**
	 * Direct children of parentId from the cache, sorted by sortNo. Callers loop over the result
	 * without a null check.
	 */
	private List<PortalCustomizeMenu> getByParentIdInMem(Long parentId){		
		List<PortalCustomizeMenu> menusList = portalCacheManager.getByParentIdInMem(parentId);
		return doSort4PortalCustomizeMenuList(menusList);
	}
	
	
	/**
	 * Unsorted list; all three tree builders below and getMenuBoListByPortalId start from it.
	 */
	@Override
	public List<PortalCustomizeMenu> getAllCanSeeMenusInMem() throws BusinessException {
		return portalCacheManager.getAllCanSeeMenusInMem();
	}	
	
	
	/**
	 * Sorts in place with the newest updateTime first, and entries with a null updateTime ahead of
	 * all dated ones. Example: Monday, null, Wednesday becomes null, Wednesday, Monday.
	 */
	private List<PortalCustomizeMenu> doSort4UpdateDateDesc(List<PortalCustomizeMenu> menuList){
		if(menuList != null && menuList.size() > 0){
			Collections.sort(menuList, new Comparator<PortalCustomizeMenu>() {
				@Override
				public int compare(PortalCustomizeMenu arg0,
						PortalCustomizeMenu arg1) {					
					if(arg0.getUpdateTime() == null && arg1.getUpdateTime() == null){
						return 0;
					}else if(arg0.getUpdateTime() == null){
						return -1;
					}else if(arg1.getUpdateTime() == null){
						return 1;
					}else{						
						return arg1.getUpdateTime().compareTo(arg0.getUpdateTime());
					}
				}});
		}
		return menuList;
	}
	/**
	 * 得到样式设置树的模型根据PortalId
	 */
	@Override
	public List<MenuTreeNode> getPortalCustomizeMenuListByPortalId(Long portId)
			throws BusinessException {	
		// A null cache result is passed on as null rather than an empty list.
		List<PortalCustomizeMenu> customizeMenuListByPortalId = getAllCanSeeMenusInMem();		
		if(customizeMenuListByPortalId == null){
			return null;
		}		
		User user = AppContext.getCurrentUser();
		// The privilege list is fetched once and reused for every menu, both in isCanAccess and in
		// layout resolution.
		List<PrivMenuBO> allBussinessMenuList = this.privilegeMenuManager.getBusinessMenuByMember(user.getId(),
				user.getAccountId());		
		List<MenuTreeNode> portalCustomizeMenuNodeList = new ArrayList<MenuTreeNode>(customizeMenuListByPortalId.size());		
		for (PortalCustomizeMenu customizeMenu : customizeMenuListByPortalId) {
			boolean canAccess = this.isCanAccess(customizeMenu, allBussinessMenuList);			
			if(!canAccess){
				continue;
			}
			MenuTreeNode menuTreeNode = new MenuTreeNode();
			// Both keys carry the "menu_" prefix, so a top-level menu, whose parentId is 0, gets
			// pIdKey "menu_0". The saved-settings lookup below builds its keys the same way.
			menuTreeNode.setIdKey("menu_" + customizeMenu.getId());
			menuTreeNode.setpIdKey("menu_" + customizeMenu.getParentId());	
			// The flag uses the two strings "false" and "yes"; only menus that pass isCanManage
			// get "yes".
			menuTreeNode.setManageFlag("false");		
			boolean canManage = this.isCanManage(customizeMenu);
			if(canManage){
				menuTreeNode.setManageFlag("yes");
			}
			Integer sortNo = customizeMenu.getSortNo();
			// A null sortNo becomes an empty string; saved per-portal settings may replace it
			// below.
			menuTreeNode.setSort(sortNo == null ? "" : sortNo.toString());
			String showName = customizeMenu.getShowName();
			// A blank stored name falls back to the layout's display name; when no layout
			// resolves, the name stays as stored.
			if(StringUtils.isBlank(showName)){				
				ImagePortletLayout imagePortletLayoutByCustomizeMenu = this.getImagePortletLayoutByCustomizeMenu(customizeMenu, allBussinessMenuList);
				if(imagePortletLayoutByCustomizeMenu != null){
					showName = imagePortletLayoutByCustomizeMenu.getDisplayName();
				}
			}
			
			// Menus whose moduleFrom is "portal" get the localized "portalcustomizemenu.custom"
			// text in square brackets in front of the name.
			if(customizeMenu.getModuleFrom() != null && "portal".equals(customizeMenu.getModuleFrom())){
				showName = "["+ResourceUtil.getString("portalcustomizemenu.custom")+"]" + showName;
			}
			
			menuTreeNode.setNameKey(showName);							
			portalCustomizeMenuNodeList.add(menuTreeNode);
		}		
		// Saved per-portal entries override the node's sort and checked state; nodes without an
		// entry use the default rule.
		List<PortalMenuBo> portalSpaceMenus = portalNavManager.getPortalMenus(portId);
		if(CollectionUtils.isNotEmpty(portalSpaceMenus)){
			Map<String, PortalMenuBo> menuMap = new HashMap<String, PortalMenuBo>();
			for(PortalMenuBo menu : portalSpaceMenus){
				String menuId = "menu_"+menu.getMenuId();
				menuMap.put(menuId, menu);
			}
			for(MenuTreeNode node : portalCustomizeMenuNodeList){
				PortalMenuBo menu = menuMap.get(node.getIdKey());
				if(menu != null){
					// A saved sortId of null or -1 leaves the node's own sortNo in place.
					if(menu.getSortId() != null && menu.getSortId() != -1){
						node.setSort(String.valueOf(menu.getSortId()));
					}
					// A saved checked value of 1 means checked; any other value means unchecked.
					node.setChecked(menu.getChecked() == 1 ? true : false);
				}else{
					node.setChecked(this.isDefaultChecked(portId, node));
				}
			}
		}else{
			// Nothing is saved for this portal, so every node takes its checked state from
			// isDefaultChecked.
			for(MenuTreeNode node : portalCustomizeMenuNodeList){
				node.setChecked(this.isDefaultChecked(portId, node));
			}
		}
		return portalCustomizeMenuNodeList;
	}
	
	/**
	 * 如果没有保存过样式信息，根据菜单的默认选中状态判断
	 * @param portId
	 * @param node
	 * @return
	 * @throws BusinessException 
	 */
	private boolean isDefaultChecked(Long portId, MenuTreeNode node) throws BusinessException{
		// Strips the "menu_" prefix and parses the rest as a menu id, so node "menu_42" is checked
		// when isDefaultSelected(portId, 42) holds. Null nodes and keys without the prefix stay
		// unchecked.
		boolean isCheck = false;		
		if(node != null){
			String idKey = node.getIdKey();
			if(idKey != null && idKey.startsWith("menu_")){
				String menuId = idKey.substring("menu_".length(), idKey.length());
				isCheck = isDefaultSelected(portId, Long.valueOf(menuId));
			}
		}
		return isCheck;
	}
	/**
	 * 得到自定义管理编辑菜单树的模型
	 */
	@Override
	public List<MenuTreeNode> getPortalCustomizeMenuListBySpaceId(
			Long spaceId) throws BusinessException {
		// Builds the same node list as getPortalCustomizeMenuListByPortalId, except that every
		// manageFlag stays "false" and no saved sort or checked state is applied.
		List<PortalCustomizeMenu> customizeMenuListByPortalId = getAllCanSeeMenusInMem();
		if(customizeMenuListByPortalId == null){
			return null;
		}	
		User user = AppContext.getCurrentUser();
		List<PrivMenuBO> allBussinessMenuList = this.privilegeMenuManager.getBusinessMenuByMember(user.getId(),
				user.getAccountId());		
		List<MenuTreeNode> portalCustomizeMenuNodeList = new ArrayList<MenuTreeNode>(customizeMenuListByPortalId.size());		
		for (PortalCustomizeMenu customizeMenu : customizeMenuListByPortalId) {
			boolean canAccess = this.isCanAccess(customizeMenu, allBussinessMenuList);			
			if(!canAccess){
				continue;
			}
			MenuTreeNode menuTreeNode = new MenuTreeNode();
			menuTreeNode.setIdKey("menu_" + customizeMenu.getId());
			menuTreeNode.setpIdKey("menu_" + customizeMenu.getParentId());	
			menuTreeNode.setManageFlag("false");
			Integer sortNo = customizeMenu.getSortNo();
			menuTreeNode.setSort(sortNo == null ? "" : sortNo.toString());
			String showName = customizeMenu.getShowName();
			if(StringUtils.isBlank(showName)){				
				ImagePortletLayout imagePortletLayoutByCustomizeMenu = this.getImagePortletLayoutByCustomizeMenu(customizeMenu, allBussinessMenuList);				
				if(imagePortletLayoutByCustomizeMenu != null){
					showName = imagePortletLayoutByCustomizeMenu.getDisplayName();
				}
			}			
			if(customizeMenu.getModuleFrom() != null && "portal".equals(customizeMenu.getModuleFrom())){
				showName = "["+ResourceUtil.getString("portalcustomizemenu.custom")+"]" + showName;
			}
			menuTreeNode.setNameKey(showName);
			portalCustomizeMenuNodeList.add(menuTreeNode);
		}
		return portalCustomizeMenuNodeList;
	}

	/**
	 * 根据PortalCustomizeMenu对象得到ImagePortletLayout真正的实现类
	 * @param customMenu
	 * @param allBussinessMenuList
	 * @return
	 */
	private ImagePortletLayout getImagePortletLayoutReal(PortalCustomizeMenu customMenu, List<PrivMenuBO> allBussinessMenuList){
		if(customMenu == null){
			return null;
		}		
		// Top-level menus (parentId null or 0) and menus without a sub-category never get a
		// layout. As a result canAccessMenuId is always false for them, and their access depends
		// only on their descendants.
		if(customMenu.getParentId() == null || customMenu.getParentId() == 0 || Strings.isBlank(customMenu.getSubCategoryId())){
			return null;
		}
		// All BasePortletCategory beans are re-indexed by getCategoryId on every call. When two
		// beans report the same category id, the one iterated last wins.
		Map<String, BasePortletCategory> portletCreaters = AppContext.getBeansOfType(BasePortletCategory.class);
		Map<String, BasePortletCategory> portletCreatersId = new HashMap<String, BasePortletCategory>(portletCreaters.size());
		Set<Map.Entry<String, BasePortletCategory>> entries = portletCreaters.entrySet();
		for (Map.Entry<String, BasePortletCategory> entry : entries) {
			BasePortletCategory basePortletCategory = entry.getValue();
			String categoryId = basePortletCategory.getCategoryId();
			portletCreatersId.put(categoryId, basePortletCategory);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("subCategory", customMenu.getSubCategoryId());
		params.put("portletId", customMenu.getPortletId());
		// spaceType is always "person", and portletId and subCategory come from the stored menu.
		params.put("spaceType", "person");
		ImagePortletLayout layout = null;
		// An unknown categoryId leaves the layout null, which the callers treat as "not
		// accessible".
		BasePortletCategory categoryCreater = portletCreatersId.get(customMenu.getCategoryId());
		if(categoryCreater != null){
			// The privilege list is added to params only when a category bean was found, and then
			// it is handed to getPortletProperty with the other values.
			params.put("allBussinessMenuList", allBussinessMenuList);
			layout = categoryCreater.getPortletProperty(params);
		}		
		return layout;
	}
	/**
	 * 对上面的方法添加请求级缓存，以减少重复查询
	 * @param customMenu
	 * @param allBussinessMenuList
	 * @return
	 */
	private ImagePortletLayout getImagePortletLayoutByCustomizeMenu(PortalCustomizeMenu customMenu, List<PrivMenuBO> allBussinessMenuList){
		// Returns null before any lookup when the id, or any of categoryId, subCategoryId or
		// portletId, is blank.
		if(customMenu == null || customMenu.getId() == null){
			return null;
		}		
		if(Strings.isBlank(customMenu.getCategoryId()) || Strings.isBlank(customMenu.getSubCategoryId()) || Strings.isBlank(customMenu.getPortletId())){
			return null;
		}
		ImagePortletLayout layout = null;
		Object obj = AppContext.getRequestContext(MENU_ID_IMAGE_KEY);
		// 组成一个唯一的ID <资源分类ID + 资源子分类ID + PortletID>
		String resourceId = customMenu.getCategoryId().toString() + "_" + customMenu.getSubCategoryId().toString() + "_" + customMenu.getPortletId().toString();
		// The map is stored in the request only once a layout resolves. Null results are never
		// cached, so a failed lookup is retried on every call.
		if(obj == null){
			Map<String, ImagePortletLayout> map = new HashMap<String, ImagePortletLayout>(10);
			layout = this.getImagePortletLayoutReal(customMenu, allBussinessMenuList);
			if(layout != null){				
				// 放入到RequestContext中，在一次的请求中不会再次查询
				map.put(resourceId, layout);
				AppContext.putRequestContext(MENU_ID_IMAGE_KEY, (Object)map);
			}
		} else if(obj instanceof Map){
			Map<String, ImagePortletLayout> map = (Map<String, ImagePortletLayout>) obj;
			if(!map.keySet().contains(resourceId)){
				layout = this.getImagePortletLayoutReal(customMenu, allBussinessMenuList);				
				if(layout != null){					
					map.put(resourceId, layout);
				}
			}else{
				layout = map.get(resourceId);
			}	
		}		
		return layout;
	}	

	/**
	 * 判断一个菜单是否是有权限分配的Menu ID 
	 * @param customMenu
	 * @return
	 * @throws BusinessException 
	 */
	private boolean canAccessMenuId(PortalCustomizeMenu customMenu, List<PrivMenuBO> allBussinessMenuList) throws BusinessException{
		// Without a layout the menu is inaccessible. With a layout, a stored menuUrl is enough;
		// otherwise the layout's portletUrl must be non-blank.
		ImagePortletLayout imagePortletLayoutByCustomizeMenu = this.getImagePortletLayoutByCustomizeMenu(customMenu, allBussinessMenuList);
		if(imagePortletLayoutByCustomizeMenu == null){
			return false;
		}else if(!Strings.isBlank(customMenu.getMenuUrl())){
			return true;
		}else{
			if(StringUtils.isBlank(imagePortletLayoutByCustomizeMenu.getPortletUrl())){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 此处判断是否有权限访问
	 */
	@Override
	public boolean isCanAccess(PortalCustomizeMenu customMenu,
			List<PrivMenuBO> allBussinessMenuList)
			throws BusinessException {		
		// A null menu is never accessible.
		if(customMenu == null){
			return false;
		}
		Long customMenuId = customMenu.getId();
		boolean canAccess = false;
		//首先判断包括自己在内的权限
		canAccess = canAccessMenuId(customMenu, allBussinessMenuList);
		if(canAccess){
			return true;
		}
		// Levels 1 and 2 also pass when any child, or any grandchild under a level-2 child, passes
		// canAccessMenuId. Level-3 menus pass only on their own. Example: a first-level menu whose
		// only child is a level-2 group with one accessible third-level entry is accessible.
		if(customMenu.getMenuLevel() == 1 || customMenu.getMenuLevel() == 2){
			List<PortalCustomizeMenu> byParentIdList = getByParentIdInMem(customMenuId);
			for(PortalCustomizeMenu portalCustomizeMenu : byParentIdList){
				boolean menuIdAccess = canAccessMenuId(portalCustomizeMenu, allBussinessMenuList);
				if(menuIdAccess){
					return true;
				}
				if(portalCustomizeMenu.getMenuLevel() == 2){
					List<PortalCustomizeMenu> byParentIdThirdMenuList = getByParentIdInMem(portalCustomizeMenu.getId());
					for(PortalCustomizeMenu thirdMenu : byParentIdThirdMenuList){
						boolean thirdMenuCanAccess = canAccessMenuId(thirdMenu, allBussinessMenuList);
						if(thirdMenuCanAccess){
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	@Override
	public boolean isCanAccess(Long menuId,
			List<PrivMenuBO> allBussinessMenuList)
			throws BusinessException {
		// The id is looked up in the cache; an id missing there gives null, and so false.
		PortalCustomizeMenu byId = portalCacheManager.getPortalCustomizeMenuFromCache(menuId);
		return this.isCanAccess(byId, allBussinessMenuList);
	}
	
	
	
	
	/**
	 * Builds a nested MenuBO tree. A null menuIdsMap means no id filter; otherwise only ids that
	 * are keys of the map are kept, so an empty map keeps nothing.
	 */
	private List<MenuBO> converMenuBoList(List<PortalCustomizeMenu> customizeMenuListByPortalId, HashMap<Long, Integer>menuIdsMap)
	throws BusinessException{
		// A placeholder root; its items become the returned first-level list.
		MenuBO rootMenuBO = new MenuBO();
		if(customizeMenuListByPortalId == null){
			return null;
		}
		User user = AppContext.getCurrentUser();
		List<PrivMenuBO> allBussinessMenuList = this.privilegeMenuManager.getBusinessMenuByMember(user.getId(),
				user.getAccountId());
		Map<Long, MenuBO> customizeMenuIdAndMenuMap = new HashMap<Long, MenuBO>();
		for (PortalCustomizeMenu customizeMenu : customizeMenuListByPortalId) {
			if(menuIdsMap != null  && null == menuIdsMap.get(customizeMenu.getId())){
				continue;
			}
			String showName = customizeMenu.getShowName();
			String customizeMenuIcon = customizeMenu.getIcon();		
			if(StringUtils.isBlank(customizeMenuIcon)){
				customizeMenuIcon = "vp-menus4Entrance";
			}	
			// Top-level entries carry only name, id, icon and sort; they get no URL or target,
			// because no layout is resolved for them.
			if(customizeMenu.getParentId() == 0){
				PrivMenuBO privMenuBO = new PrivMenuBO();
				privMenuBO.setName(showName);
				privMenuBO.setId(customizeMenu.getId());
				privMenuBO.setIcon(customizeMenuIcon);
				privMenuBO.setSortid(customizeMenu.getSortNo());
		    	MenuBO bo = new MenuBO(privMenuBO.getId(),privMenuBO.getSortid(),privMenuBO.getName(),privMenuBO.getIcon(),privMenuBO.getTarget(),
		    			privMenuBO.getUrl(),privMenuBO.getResourceCode());
		    	bo.setParentId(0L);
		    	customizeMenuIdAndMenuMap.put(customizeMenu.getId(), bo);
		    	continue;
			}
			ImagePortletLayout layout = this.getImagePortletLayoutByCustomizeMenu(customizeMenu, allBussinessMenuList);
			PrivMenuBO customizePriveMenuBo = new PrivMenuBO();			
			customizePriveMenuBo.setId(customizeMenu.getId());			
			customizePriveMenuBo.setName(customizeMenu.getShowName());
			customizePriveMenuBo.setSortid(customizeMenu.getSortNo());
			if(layout != null){
				String portletUrlType = layout.getPortletUrlType();
				// Layout URL type "open" becomes target "newWindow" and "workspace" becomes
				// "mainfrm"; any other value is passed through unchanged.
				if(PortletConstants.UrlType.open.name().equals(portletUrlType)){
					portletUrlType = "newWindow";
				}else if(PortletConstants.UrlType.workspace.name().equals(portletUrlType)){
					portletUrlType = "mainfrm";
				}
				customizePriveMenuBo.setTarget(portletUrlType);
				String portletUrl = layout.getPortletUrl();
				//如果是空间类的入口，根据空间ID拼接空间的URL
				if("SpaceAppCategory".equals(layout.getCategory()) && Strings.isDigits(portletUrl)){
					portletUrl = "/portal/spaceController.do?method=showThemSpace&spaceId=" + portletUrl;					
				}
				// The stored menuUrl overrides the layout URL. This only happens inside the layout
				// branch, so a menu without a layout gets no URL at all.
				if(Strings.isNotBlank(customizeMenu.getMenuUrl())){
					portletUrl = customizeMenu.getMenuUrl();
				}
				customizePriveMenuBo.setResourceNavurl(portletUrl);
				customizePriveMenuBo.setUrl(portletUrl);
				//如果是空名称那么去实现类所设置的名称
				if(StringUtils.isBlank(showName)){	
					customizePriveMenuBo.setName(layout.getDisplayName());
				}
			}
			//数据库中的优先
			if(StringUtils.isNotBlank(showName)){
				customizePriveMenuBo.setName(showName);
			}
			
			// Icons are chosen in this order: the stored icon, then the first layout image turned
			// into a "vp-" class, then "vp-menus4Entrance". Example: the image "d_mail.png"
			// becomes "vp-mail", while an image already starting with "vp-" is kept as it is.
			String icon = "vp-menus4Entrance";
			if(StringUtils.isNotBlank(customizeMenu.getIcon())){
				icon = customizeMenu.getIcon();
			}else if(layout != null){
				List<ImageLayout> imageLayouts = layout.getImageLayouts();				
				if(imageLayouts != null && imageLayouts.size() > 0){
					String icon_org = imageLayouts.get(0).getImageUrl();					
					icon = icon_org;
					if(!icon_org.startsWith("vp-")){
						icon = "vp-"+icon_org.replace(".png", "").replace("d_", "");
					}
				}
			}
			
			customizePriveMenuBo.setIcon(icon);
			MenuBO bo = new MenuBO(customizePriveMenuBo.getId(),customizePriveMenuBo.getSortid(),customizePriveMenuBo.getName(),customizePriveMenuBo.getIcon(),customizePriveMenuBo.getTarget(),
					customizePriveMenuBo.getUrl(),customizePriveMenuBo.getResourceCode());
			bo.setParentId(customizeMenu.getParentId());
			customizeMenuIdAndMenuMap.put(customizeMenu.getId(), bo);
		}
		// Second pass. Each built entry is re-read from the cache and kept only if it passes the
		// id filter and isCanAccess. Roots attach to the placeholder and others to their parent's
		// MenuBO; an entry whose parent was not built in the first pass is dropped.
		Set<Map.Entry<Long, MenuBO>> entries = customizeMenuIdAndMenuMap.entrySet();
		for (Map.Entry<Long, MenuBO> entry : entries) {
			MenuBO menu = entry.getValue();
			Long customizeMenuId = entry.getKey();
			PortalCustomizeMenu menuById = this.portalCacheManager.getPortalCustomizeMenuFromCache(customizeMenuId);
			boolean idCheck = false;
			// The id check is membership for a non-empty map, true for a null map, and false for
			// an empty non-null map.
			if(menuIdsMap != null && menuIdsMap.size() > 0){
				if(null != menuIdsMap.get(customizeMenuId)){
					idCheck = true;
				}
			}else{
				if(menuIdsMap == null){
					idCheck = true;
				}
			}
			if(idCheck){
				if(this.isCanAccess(menuById, allBussinessMenuList)){
					if((null == menu.getParentId() || 0L == menu.getParentId().longValue())){
						rootMenuBO.addItem(menu);
					}else{
						MenuBO privMenuBO = customizeMenuIdAndMenuMap.get(menu.getParentId());
						if(privMenuBO != null){
							privMenuBO.addItem(menu);
						}
					}
				}
			}
		}
		// Pruning. A second-level menu survives if it has a portletId, or if it has no portletId
		// but has third-level items; one missing from the cache is dropped. A first-level menu
		// survives only with at least one surviving second-level item. Third-level items are not
		// pruned here.
		List<MenuBO> firstLevelMenuList = rootMenuBO.getItems();
		if(firstLevelMenuList != null && firstLevelMenuList.size() > 0){
			List<MenuBO> firstLevelMenuListReturn = new ArrayList<MenuBO>(firstLevelMenuList.size());
			for(MenuBO firstLevelMenu : firstLevelMenuList){				
				if(firstLevelMenu != null){
					List<MenuBO> secondLevelItems = firstLevelMenu.getItems();
					if(secondLevelItems != null && secondLevelItems.size() > 0){
						List<MenuBO> secondLevelItemsReturn = new ArrayList<MenuBO>(secondLevelItems.size());
						for(MenuBO secondLevelMenu : secondLevelItems){
							if(secondLevelMenu != null){	
								boolean addFlag = false;									
								Long id = secondLevelMenu.getId();
								PortalCustomizeMenu portalCustomizeMenu = this.portalCacheManager.getPortalCustomizeMenuFromCache(id);
								if(portalCustomizeMenu != null && Strings.isNotBlank(portalCustomizeMenu.getPortletId())){
									addFlag = true;
								}								
								if(portalCustomizeMenu != null && Strings.isBlank(portalCustomizeMenu.getPortletId())){
									List<MenuBO> thirdLevelItems = secondLevelMenu.getItems();
									if(thirdLevelItems != null && thirdLevelItems.size() > 0){
										addFlag = true;
									}								
								}
								if(addFlag){
									secondLevelItemsReturn.add(secondLevelMenu);
								}
							}
						}
						firstLevelMenu.setItems(secondLevelItemsReturn);
						if(firstLevelMenu.getItems() != null && firstLevelMenu.getItems().size() > 0){
							firstLevelMenuListReturn.add(firstLevelMenu);
						}
					}
				}
			}
			return firstLevelMenuListReturn;
		}
		
		// With no first-level items, the placeholder's item list is returned as it is, which may
		// be null or empty.
		return firstLevelMenuList;	
	}
	
	
	/**
	 * 得到MenuBO的集合根据首页的Id
	 */
	@Override
	public List<MenuBO> getMenuBoListByPortalId(Long portalId)
			throws BusinessException {		
		List<PortalCustomizeMenu> customizeMenuListByPortalId = getAllCanSeeMenusInMem();
		if(customizeMenuListByPortalId == null){
			return null;
		}	
		List<PortalMenuBo> portalMenus = portalNavManager.getPortalMenus(portalId);
		// Maps menu id to display position; the cache builds the first-level list in that order.
		HashMap<Long, Integer> menuIdsSet = new HashMap<Long, Integer>();
		Set<String> noInMenuIdsSet = new HashSet<String>(customizeMenuListByPortalId.size());
		int i = 0;
		if(CollectionUtils.isNotEmpty(portalMenus)){
			for(PortalMenuBo menu : portalMenus){
				String menuId = menu.getMenuId();	
				// Saved checked entries take positions 0, 1, 2… in saved order, and saved
				// unchecked ids are excluded from the default pass that follows. Example: saved
				// entries 5 checked, 8 unchecked, 3 checked, plus menu 9 selected by default, give
				// {5:0, 3:1, 9:2}.
				if(menu.getChecked() == 1){
					// The saved menuId string must be numeric; Long.parseLong throws otherwise.
					menuIdsSet.put(Long.parseLong(menu.getMenuId()), i);		
					i++;
				}else{
					noInMenuIdsSet.add(menuId);
				}
			}
			for(PortalCustomizeMenu customizeMenu : customizeMenuListByPortalId){
				if(!noInMenuIdsSet.contains(String.valueOf(customizeMenu.getId()))){
					if(this.isDefaultSelected(portalId, customizeMenu.getId())){
						menuIdsSet.put(customizeMenu.getId(), i);
						i++;
					}
				}
			}
		}else{
			// Nothing saved for this portal: only default-selected menus are included, numbered in
			// cache order.
			for(PortalCustomizeMenu customizeMenu : customizeMenuListByPortalId){
				if(this.isDefaultSelected(portalId, customizeMenu.getId())){
					menuIdsSet.put(customizeMenu.getId(), i);
					i++;
				}
			}
		}
		return portalCacheManager.getPortalCustomizeMenuFirstLevelList(menuIdsSet);
	}
	/**
	 * 根据选中的菜单Id得到MenuBO的集合
	 */
	@Override
	public List<MenuBO> getMenuBoListBySpaceId(Long spaceId, HashMap<Long, Integer> checkedMenuIdsMap)
			throws BusinessException {
		// Hands the caller's id-to-position map straight to the cache, the same map shape that
		// getMenuBoListByPortalId builds.
		return portalCacheManager.getPortalCustomizeMenuFirstLevelList(checkedMenuIdsMap);
	}
	
	/**
	 * 保存自定义管理,传递的List<PortalCustomizeMenu> List中的元素必须在第一PortalCustomizeMenuId和TreeNodeParentId和TreeNodeId 属性中赋值
	 * 如果是新增的那么id 和 parentId为空值，修改那么id有值
	 * @param menuList
	 * @return
	 * @throws BusinessException
	 */
	@Override
	public Map<String, String> saveSinglePortalCustomizeMenus(List<PortalCustomizeMenu> menuList, String firstCustomizeMenuId) throws BusinessException {
		Map<String, String> returnMap = new HashMap<String, String>(2);
		// Indexes the submitted menus by tree node id so that children can find their parent.
		// Numeric node ids name existing records; any other id marks a node created in the tree.
		Map<String, PortalCustomizeMenu> map = new HashMap<String, PortalCustomizeMenu>(menuList.size());
		// Per-level counters, so menus of each level get sortNo 1, 2, 3… in list order. Example:
		// levels 1, 2, 2, 3, 2 give the level-2 menus 1, 2, 3 and the level-3 menu 1.
		Map<Integer, Integer> sortedMap = new HashMap<Integer, Integer>(3);
		List<Long> idsList = new ArrayList<Long>(menuList.size());
		for(PortalCustomizeMenu menu : menuList){			
			String treeNodeId = menu.getTreeNodeId();
			map.put(treeNodeId, menu);
			if(Strings.isDigits(treeNodeId)){
				idsList.add(Long.valueOf(treeNodeId));
			}
		}
		// Before any save, every existing menu under the first-level menu whose id is not among
		// the submitted numeric node ids is deleted from the database and the cache.
		if(StringUtils.isNotBlank(firstCustomizeMenuId) && Strings.isDigits(firstCustomizeMenuId)){
			List<PortalCustomizeMenu> allMenusList = this.getAllMenusByFirstMenuId(Long.valueOf(firstCustomizeMenuId));
			List<Long> deleteIds = new ArrayList<Long>(allMenusList.size());
			for(PortalCustomizeMenu allmenu : allMenusList){
				Object id = allmenu.getId();
				String idstr = id == null ? "" : id.toString();
				if(Strings.isDigits(idstr)){
					boolean isInPassIds = false;
					for(Long passId : idsList){
						if(passId.longValue() == Long.valueOf(idstr)){
							isInPassIds = true;
							break;
						}
					}
					if(!isInPassIds){
						deleteIds.add(Long.valueOf(idstr));
					}
				}
			}
			if(deleteIds.size() > 0){				
				portalCustomizeMenuDao.deleteByIds(deleteIds);
				portalCacheManager.removePortalCustomizeMenuFromCache(deleteIds);
			}
		}
		for(PortalCustomizeMenu menu : menuList){
			String treeNodeParentId = menu.getTreeNodeParentId();
			String treeNodeId = menu.getTreeNodeId();
			Long menuId = null;			
			PortalCustomizeMenu menubyId = null;
			boolean isAdd = true;
			// A numeric node id found in the cache is an edit, and the map entry is swapped for
			// the cached instance so children link to its persisted id. A numeric id not in the
			// cache is saved as a new menu.
			if(Strings.isDigits(treeNodeId)){
				menuId = Long.valueOf(treeNodeId);
				menubyId = portalCacheManager.getPortalCustomizeMenuFromCache(menuId);				
				if(menubyId != null){
					isAdd = false;
					map.put(treeNodeId, menubyId);
				}
			}
			int menuLevel = menu.getMenuLevel();
			int menusortid = 1;
			Integer maxSortedMenu = sortedMap.get(menuLevel);
			if(maxSortedMenu == null){
				sortedMap.put(menuLevel, 1);
			}else{
				menusortid = maxSortedMenu + 1;
				sortedMap.put(menuLevel, maxSortedMenu + 1);
			}
			//新增
			if(isAdd){				
				// The parent comes from the tree-node map, so a parent given by node id must be
				// one of the submitted menus; "0" or null makes the menu top-level.
				menu.setIdIfNew();		
				if(treeNodeParentId == null || "0".equals(treeNodeParentId)){
					menu.setParentId(0l);
				}else{
					PortalCustomizeMenu parentTreeMenu = map.get(treeNodeParentId);
					menu.setParentId(parentTreeMenu.getId());
				}				
				menu.setCreateMember(AppContext.currentUserId());
				menu.setCreateTime(new Date());
				menu.setAccountId(PortalCommonUtil.getAccountId(AppContext.getCurrentUser()));
				menu.setUpdateMember(AppContext.currentUserId());
				menu.setUpdateTime(new Date());
				// Lower levels take the counter value. A new first-level menu goes after the
				// largest first-level sortNo in the database.
				if(menu.getMenuLevel() != 1){					
					menu.setSortNo(menusortid);
				}else{
					menu.setSortNo(portalCustomizeMenuDao.getMaxSortNo4FirstMenu() + 1);
				}
				portalCustomizeMenuDao.save(menu);
				//返回第一级菜单的Id和名称
				if(menu.getMenuLevel() == 1){
					returnMap.put("menuId", menu.getId() == null ? "" : menu.getId().toString());
					returnMap.put("menuName", menu.getShowName() == null ? "" : menu.getShowName());
				}
				portalCacheManager.putPortalCustomizeMenuToCache(menu.getId(), menu);
			}else{
				//修改	
				menubyId.setUpdateTime(new Date());
				menubyId.setUpdateMember(AppContext.currentUserId());
				if(treeNodeParentId == null || "0".equals(treeNodeParentId)){
					menubyId.setParentId(0l);
				}else{
					PortalCustomizeMenu parentTreeMenu = map.get(treeNodeParentId);
					menubyId.setParentId(parentTreeMenu.getId());
				}		
				menubyId.setShowName(menu.getShowName());
				menubyId.setPortletId(menu.getPortletId());
				menubyId.setSubCategoryId(menu.getSubCategoryId());
				menubyId.setCategoryId(menu.getCategoryId());
				if(menu.getMenuLevel() != 1){
					menubyId.setSortNo(menusortid);
				}
				menubyId.setIcon(menu.getIcon());
				menubyId.setMenuLevel(menu.getMenuLevel());
				menubyId.setMenuUrl(menu.getMenuUrl());
				portalCustomizeMenuDao.save(menubyId);
				if(menubyId.getMenuLevel() == 1){
					returnMap.put("menuId", menubyId.getId() == null ? "" : menubyId.getId().toString());
					returnMap.put("menuName", menubyId.getShowName() == null ? "" : menubyId.getShowName());
				}
				// The edited instance is put back into the cache after the save, so in-memory
				// reads match the database.
				portalCacheManager.putPortalCustomizeMenuToCache(menubyId.getId(), menubyId);
			}
		}		
		return returnMap;
	}
	
	/**
	 * Collects the first-level menu and its descendants. Entries with parentId 0 are added alone;
	 * every other entry is added together with its sorted children, giving up to three levels.
	 * Returns null when the cache has no list.
	 */
	private List<PortalCustomizeMenu> getAllMenusByFirstMenuId(Long firstMenuId) throws BusinessException{
		List<PortalCustomizeMenu> portalCustomizeMenuListByIdOrParentId = this.getPortalCustomizeMenuListByIdOrParentIdInMem(firstMenuId);
		if(portalCustomizeMenuListByIdOrParentId == null){
			return null;
		}
		List<PortalCustomizeMenu> allMenusList = new ArrayList<PortalCustomizeMenu>(portalCustomizeMenuListByIdOrParentId.size());
		for(PortalCustomizeMenu menu : portalCustomizeMenuListByIdOrParentId){
			if(menu.getParentId() == 0){
				allMenusList.add(menu);
			}else{
				allMenusList.add(menu);			
				List<PortalCustomizeMenu> thirdMenuList = getByParentIdInMem(menu.getId());
				allMenusList.addAll(thirdMenuList);
			}
		}		
		return allMenusList;
	}
	@Override
	public List<PrivMenuBO> getFirstLevelCustomizeMenus(Long portalId) throws BusinessException {
		return portalCacheManager.getFirstLevelPortalCustomizeListFromCache(true);
	}
	@Override
	public void deleteMenusByFirstMenuId(Long firstMenuId) throws BusinessException {		
		// Removes the whole subtree from the database in one call, then evicts each id from the
		// cache.
		List<PortalCustomizeMenu> allMenusByFirstMenuIds = this.getAllMenusByFirstMenuId(firstMenuId);		
		this.portalCustomizeMenuDao.deleteAll(allMenusByFirstMenuIds);
		for(PortalCustomizeMenu menu : allMenusByFirstMenuIds){
			this.portalCacheManager.removePortalCustomizeMenuFromCache(menu.getId());
		}
	}
	@Override
	public List<Map<String, Object>> getPortalCustomizeMenuTreeNodeList(Long firstMenuId) throws BusinessException {	
		// Produces flat rows for the tree editor. Each row has id, pId, the stored name, showName
		// taken from the layout's display name, and icon. Inaccessible menus are skipped before
		// any row is made.
		List<PortalCustomizeMenu> portalCustomizeMenuListByIdOrParentId = getPortalCustomizeMenuListByIdOrParentIdInMem(firstMenuId);
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>(portalCustomizeMenuListByIdOrParentId.size());
		User user = AppContext.getCurrentUser();
		List<PrivMenuBO> allBussinessMenuList = this.privilegeMenuManager.getBusinessMenuByMember(user.getId(),
				user.getAccountId());
		for(PortalCustomizeMenu menu : portalCustomizeMenuListByIdOrParentId){
			boolean canAccess = this.isCanAccess(menu, allBussinessMenuList);
			if(!canAccess){
				continue;
			}
			ImagePortletLayout layout = getImagePortletLayoutByCustomizeMenu(menu, allBussinessMenuList);
			String orgname = "";
			if(layout != null){
				orgname = layout.getDisplayName();
			}
			Map<String, Object> map = new HashMap<String, Object>();
			mapList.add(map);
			// The top-level row gets pId "0", an empty allIds and isMenu 1, and no menuUrl.
			if(menu.getParentId() == 0){
				map.put("id", menu.getId()+"");					
				map.put("pId", "0");
				map.put("name", menu.getShowName());				
				map.put("showName", orgname);	
				map.put("allIds","");
				map.put("isMenu", 1);
				map.put("menuicon", menu.getIcon());
				continue;
			}
			map.put("id", menu.getId()+"");					
			map.put("pId", menu.getParentId()+"");
			map.put("name", menu.getShowName());				
			map.put("showName", orgname);	
			map.put("menuicon", menu.getIcon());
			map.put("menuUrl", menu.getMenuUrl());
			String portletId = menu.getPortletId();
			String subCategoryId = menu.getSubCategoryId();
			String categoryId = menu.getCategoryId();
			// allIds joins portletId, subCategoryId and categoryId with "|", turning nulls into
			// empty text; example: "p1||c2".
			map.put("allIds", (portletId == null ? "" : portletId) + "|" +
					(subCategoryId == null ? "" : subCategoryId) + "|" + 
					(categoryId == null ? "" : categoryId));		
			List<PortalCustomizeMenu> thirdMenuList = getByParentIdInMem(menu.getId());
			// isMenu 2 marks a second-level row that has children or no portletId; other
			// second-level rows get no isMenu key.
			if(thirdMenuList != null && thirdMenuList.size() > 0){
				map.put("isMenu", 2);
			}else if(Strings.isBlank(menu.getPortletId())){
				map.put("isMenu", 2);
			}
			// Accessible third-level rows are appended right after their parent's row, and they
			// get no isMenu key.
			for(PortalCustomizeMenu thirdMenu : thirdMenuList){				
				boolean canAccessThirdMenu = this.isCanAccess(thirdMenu, allBussinessMenuList);
				if(!canAccessThirdMenu){
					continue;
				}
				layout = this.getImagePortletLayoutByCustomizeMenu(thirdMenu, allBussinessMenuList);
				orgname = "";
				if(layout != null){
					orgname = layout.getDisplayName();
				}
				Map<String, Object> thirdMenuMap = new HashMap<String, Object>();
				thirdMenuMap.put("id", thirdMenu.getId()+"");					
				thirdMenuMap.put("pId", thirdMenu.getParentId()+"");
				thirdMenuMap.put("name", thirdMenu.getShowName());	
				thirdMenuMap.put("showName", orgname);
				thirdMenuMap.put("menuUrl", thirdMenu.getMenuUrl());
				thirdMenuMap.put("menuicon", thirdMenu.getIcon());
				thirdMenuMap.put("allIds", (thirdMenu.getPortletId() == null ? "" : thirdMenu.getPortletId()) + "|" + 
						(thirdMenu.getSubCategoryId() == null ? "" : thirdMenu.getSubCategoryId()) + "|" + 
						(thirdMenu.getCategoryId() == null ? "" : thirdMenu.getCategoryId()));
				mapList.add(thirdMenuMap);
			}
		}	
		return mapList;
	}
	
	@Override
	public boolean isDefaultSelected(Long portalId, Long menuId) throws BusinessException {
		// True when the menu's portalId equals portalId, or when its moduleFrom is "cap"; menus
		// missing from the cache give false.
		boolean isDefaultSelecetd = false;
		if(menuId != null){
			PortalCustomizeMenu byId = portalCacheManager.getPortalCustomizeMenuFromCache(menuId);
			if(byId != null && byId.getPortalId() != null && byId.getPortalId().longValue() == portalId){
				isDefaultSelecetd = true;
			}
			if(byId != null && byId.getModuleFrom() != null && "cap".equals(byId.getModuleFrom())){
				isDefaultSelecetd = true;
			}
		}
		return isDefaultSelecetd;
	}
	@Override
	public boolean isCanManage(PortalCustomizeMenu customizeMenu) throws BusinessException {		
		// Only "portal" menus can be managed. Three independent grants exist: a group admin on a
		// portal whose PortalSet account is OrgConstants.GROUPID, an administrator whose account
		// matches the menu's account, or a portal administrator of a portal that is not the master
		// portal. Any one of them is enough.
		boolean canMangeFlag = false;
		User currentUser = AppContext.getCurrentUser();
		Long menuaccountId = customizeMenu.getAccountId();
		Long menuportalId = customizeMenu.getPortalId();
		if(!"portal".equals(customizeMenu.getModuleFrom())){
			return false;
		}
		if(currentUser.isGroupAdmin()  && menuportalId != null){
			PortalSet portalSetFromCache = portalCacheManager.getPortalSetFromCache(menuportalId);
			if(portalSetFromCache != null && portalSetFromCache.getAccountId().longValue() == OrgConstants.GROUPID.longValue()){
				canMangeFlag = true;
			}
		}
		if(currentUser.isAdministrator()){
			if(menuaccountId.longValue() == PortalCommonUtil.getAccountId(currentUser).longValue()){
				canMangeFlag = true;
			}
		}
		// Runs even when an earlier grant already set the flag, so portalManager is always
		// consulted.
		if(!portalManager.isMasterPortal(menuportalId)){
			boolean portalAdministrator = portalManager.isPortalAdministrator(currentUser, menuportalId);
			if(portalAdministrator){
				canMangeFlag = true;
			}
		}
		return canMangeFlag;
	}
	
	private List<PortalCustomizeMenu> getAllCapCustomizeMenusFirstLevelInmem(){			
		// The current user's first-level "cap" menus, sorted by sortNo; capCustomizeMenuList
		// re-sorts them by update time.
		List<PortalCustomizeMenu> menusList = portalCacheManager.getCap4FirstLevelPortalCustomizeListFromCache(AppContext.currentUserId());
		return doSort4PortalCustomizeMenuList(menusList);
	}
	@Override
	public PortalNavBo getPortalNavBoByFirstMenuId(Long menuId)
			throws BusinessException {
		// Converts the whole subtree without an id filter and picks the first-level MenuBO whose
		// id equals menuId. If pruning removed it, an empty PortalNavBo is returned rather than
		// null.
		PortalNavBo portalNavBo = new PortalNavBo();
		List<PortalCustomizeMenu> allMenusByFirstMenuId = this.getAllMenusByFirstMenuId(menuId);
		if(allMenusByFirstMenuId == null){
			return null;
		}
		List<MenuBO> menuBOS = this.converMenuBoList(allMenusByFirstMenuId, null);
		for(MenuBO menuBo : menuBOS){
			if(menuBo.getId().longValue() == menuId.longValue()){
				// The menu name is passed through ResourceUtil.getString as a resource key.
				portalNavBo.setNavName(ResourceUtil.getString(menuBo.getName()));
				portalNavBo.setOpenType(menuBo.getTarget());				
				portalNavBo.setIcon(PortalCommonUtil.convertNavIcon(menuBo.getIcon()));
				portalNavBo.setMenu(menuBo);
				portalNavBo.setId(String.valueOf(menuId));
				portalNavBo.setNavType("menu");
				if(Strings.isNotBlank(menuBo.getUrl())){
					// Menu URLs are stored relative to the web context, so "/rentedex" is prefixed
					// here.
					portalNavBo.setUrl("/rentedex"+menuBo.getUrl());
				}
				break;
			}
		}
		return portalNavBo;
	}
	
	@Override
	public FlipInfo capCustomizeMenuList(FlipInfo fi, Map<String, Object> params)
			throws BusinessException {
		// Each menu gets its creator's name from orgManager, then the sorted list is paged in
		// memory into fi. An empty or null list gives total 0 and null data.
		List<PortalCustomizeMenu> list = getAllCapCustomizeMenusFirstLevelInmem();
		list = doSort4UpdateDateDesc(list);
		List<PortalCustomizeMenu> newList = null;
		if(list != null && list.size() > 0){
			for(int i = 0; i < list.size();i ++){				
				PortalCustomizeMenu portalCustomizeMenu = list.get(i);
				portalCustomizeMenu.setCreateMemberName(orgManager.getMemberById(portalCustomizeMenu.getCreateMember()).getName());
			}			
			DBAgent.memoryPaging(list, fi);
			return fi;
		}else{
			fi.setTotal(0);
			fi.setData(newList);
		}
		return fi;
	}
	@Override
	public PortalCustomizeMenu getById(Long menuId) throws BusinessException {		
		return portalCacheManager.getPortalCustomizeMenuFromCache(menuId);
	}
	@Override
	public Map<String, Object> getMenuFromThirdPartyCurrentUser(Long portalId) throws BusinessException {
		Map<String, Object> map = new HashMap<String, Object>(2);
		User currentUser = AppContext.getCurrentUser();
		Long memberId = currentUser.getId();
		// The third-party menus are fetched for the login account, along with the user's admin
		// flag.
		Long accountId = currentUser.getLoginAccount();
		List<MenuBO> menusOfMemberCipList = this.portalThirdMenuManager.getMenusOfMember(memberId, accountId, currentUser.isAdmin());	
		
		map.put("menusOfMemberCipList", menusOfMemberCipList);
		List<MenuTreeNode> nodeList = null;
		if(menusOfMemberCipList != null && menusOfMemberCipList.size() > 0){
			nodeList = new ArrayList<MenuTreeNode>(menusOfMemberCipList.size());
			// Flattens the third-party tree into nodes with "menu_" keys. First-level nodes get
			// pIdKey "menu_0", and deeper nodes point to their direct parent.
			for(MenuBO firstLevelBo : menusOfMemberCipList){
				if(firstLevelBo == null){
					continue;
				}
				MenuTreeNode menuTreeNode = new MenuTreeNode();
				menuTreeNode.setIdKey("menu_" + firstLevelBo.getId());
				menuTreeNode.setpIdKey("menu_" + 0);
				Integer sortNo = firstLevelBo.privSortid();
				menuTreeNode.setSort(sortNo == null ? "" : sortNo.toString());
				String showName = firstLevelBo.getName();			
				menuTreeNode.setNameKey(showName);
				nodeList.add(menuTreeNode);								
				List<MenuBO> secondLevelItems = firstLevelBo.getItems();								
				// Each first-level MenuBO must have a non-null item list, since it is iterated
				// without a check; third-level lists may be null or empty.
				for(MenuBO secondBo : secondLevelItems){
					MenuTreeNode secondMenuTreeNode = new MenuTreeNode();
					secondMenuTreeNode.setIdKey("menu_" + secondBo.getId());
					secondMenuTreeNode.setpIdKey("menu_" + firstLevelBo.getId());
					Integer secondSortNo = secondBo.privSortid();
					secondMenuTreeNode.setSort(secondSortNo == null ? "" : secondSortNo.toString());
					secondMenuTreeNode.setNameKey(secondBo.getName());
					nodeList.add(secondMenuTreeNode);				
					List<MenuBO> thirdLevelItems = secondBo.getItems();
					if(thirdLevelItems != null && thirdLevelItems.size() > 0){
						for(MenuBO thrirdMenu : thirdLevelItems){
							if(thrirdMenu == null){
								continue;
							}
							MenuTreeNode thirdMenuTreeNode = new MenuTreeNode();
							thirdMenuTreeNode.setIdKey("menu_" + thrirdMenu.getId());
							thirdMenuTreeNode.setpIdKey("menu_" + secondBo.getId());		
							Integer thirdSortNo = thrirdMenu.privSortid();
							thirdMenuTreeNode.setSort(thirdSortNo == null ? "" : thirdSortNo.toString());
							thirdMenuTreeNode.setNameKey(thrirdMenu.getName());
							nodeList.add(thirdMenuTreeNode);
						}
					}
				}
			}
			// Saved per-portal entries override sort and checked state, using the same rules as
			// the customized-menu tree.
			List<PortalMenuBo> portalSpaceMenus = portalNavManager.getPortalMenus(portalId);
			if(CollectionUtils.isNotEmpty(portalSpaceMenus)){
				Map<String, PortalMenuBo> menuMap = new HashMap<String, PortalMenuBo>();
				for(PortalMenuBo menu : portalSpaceMenus){
					String menuId = "menu_"+menu.getMenuId();
					menuMap.put(menuId, menu);
				}
				for(MenuTreeNode node : nodeList){
					PortalMenuBo menu = menuMap.get(node.getIdKey());
					if(menu != null){
						if(menu.getSortId() != null && menu.getSortId() != -1){
							node.setSort(String.valueOf(menu.getSortId()));
						}
						node.setChecked(menu.getChecked() == 1 ? true : false);
					}else{
						// Unlike customized menus, third-party nodes with no saved entry default
						// to checked.
						node.setChecked(true);
					}
				}
			}else{
				for(MenuTreeNode node : nodeList){
					node.setChecked(true);
				}
			}
		}
		map.put("menuTreeNodeList", nodeList);
		return map;
	}
	@Override
	public List<MenuBO> getMenuListForThird(Long portalId) throws BusinessException {
		// Keeps the first- and second-level third-party menus whose nodes are checked. The maps
		// are read back by the two key names set in getMenuFromThirdPartyCurrentUser.
		Map<String, Object> map = this.getMenuFromThirdPartyCurrentUser(portalId);
		Object cipMenuListObj = map.get("menusOfMemberCipList");
		List<MenuBO> menusOfMemberCipList = null;
		List<MenuTreeNode> menuFromCIPCurrentUserList = null;
		Object menuTreeNodeListObj = map.get("menuTreeNodeList");
		if(menuTreeNodeListObj != null){
			menuFromCIPCurrentUserList = (List<MenuTreeNode>)menuTreeNodeListObj;
		}
		if(cipMenuListObj != null){
			menusOfMemberCipList = (List<MenuBO>)cipMenuListObj;
		}
		if(menusOfMemberCipList != null && menuFromCIPCurrentUserList != null){			
			Set<String> checkedMenuIdSet = new HashSet<String>(menuFromCIPCurrentUserList.size());
			List<MenuBO> menusOfMemberCipListReturn = new ArrayList<MenuBO>(menusOfMemberCipList.size());
			for(MenuTreeNode treeNode : menuFromCIPCurrentUserList){
				if(treeNode == null || !treeNode.getChecked()){
					continue;
				}
				String idKey = treeNode.getIdKey();
				if(idKey != null && idKey.startsWith("menu_")){
					// 5 is the length of "menu_", so "menu_17" yields "17".
					String menuId = idKey.substring(5, idKey.length());
					checkedMenuIdSet.add(menuId);
				}
			}
			for(MenuBO firstlevelBo : menusOfMemberCipList){
				if(firstlevelBo == null){
					continue;
				}
				// A first-level menu with a null id is compared as the empty string and is skipped
				// unless that is in the set.
				if(!checkedMenuIdSet.contains(firstlevelBo.getId() == null ? "" : firstlevelBo.getId().toString())){
					continue;
				}
				List<MenuBO> secondLevelItems = firstlevelBo.getItems();
				if(secondLevelItems != null){
					List<MenuBO> secondLevelItemsReturn = new ArrayList<MenuBO>(secondLevelItems.size());
					for(MenuBO secondMenu : secondLevelItems){
						if(secondMenu == null){
							continue;
						}
						if(!checkedMenuIdSet.contains(secondMenu.getId() == null ? "" : secondMenu.getId().toString())){
							continue;
						}
						secondLevelItemsReturn.add(secondMenu);
					}
					// A first-level menu is kept only with at least one checked second-level
					// child. It is rebuilt as a new MenuBO through PrivMenuBO, carrying only the
					// filtered second-level list; third-level items under a kept child are not
					// filtered.
					if(secondLevelItemsReturn != null && secondLevelItemsReturn.size() > 0){
						PrivMenuBO bo = new PrivMenuBO();					
						bo.setName(firstlevelBo.getName());						
						bo.setSortid(firstlevelBo.privSortid());
						bo.setIcon(firstlevelBo.getIcon());
						bo.setTarget(firstlevelBo.getTarget());
						bo.setUrl(firstlevelBo.getUrl());
						bo.setId(firstlevelBo.getId());
						bo.setResourceCode(firstlevelBo.getResourceCode());
						MenuBO realReturnFirstMenuBo = new MenuBO(bo.getId(),bo.getSortid(),bo.getName(),
								bo.getIcon(),bo.getTarget(),bo.getUrl(),bo.getResourceCode());
						realReturnFirstMenuBo.setItems(secondLevelItemsReturn);	
						menusOfMemberCipListReturn.add(realReturnFirstMenuBo);
					}
				}
			}
			return menusOfMemberCipListReturn;
		}
		// Null comes back when either list is missing, which includes the case where the user has
		// no third-party menus.
		return null;
	}
	
	@Override
	public void saveG6CustomizeMenus(List<PortalCustomizeMenu> menulList) {
		// Each menu is saved as given, without filling creator or timestamp fields, then cached
		// under its id.
		for (PortalCustomizeMenu portalCustomizeMenu : menulList) {
			portalCustomizeMenuDao.save(portalCustomizeMenu);
			portalCacheManager.putPortalCustomizeMenuToCache(portalCustomizeMenu.getId(), portalCustomizeMenu);
		}
	}
	
	

	public PortalThirdMenuManager getPortalThirdMenuManager() {
		return portalThirdMenuManager;
	}
	public void setPortalThirdMenuManager(
			PortalThirdMenuManager portalThirdMenuManager) {
		this.portalThirdMenuManager = portalThirdMenuManager;
	}		
	
	
	@Override
	public List<PortalCustomizeMenu> getAllPortalCustomizeMenu() {
		// Reads straight from the DAO, bypassing the cache.
		return portalCustomizeMenuDao.getAllMenus();
	}
}
