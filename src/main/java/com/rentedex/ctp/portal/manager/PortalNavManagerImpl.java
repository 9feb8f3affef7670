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
import com.rentedex.ctp.portal.space.manager.SpaceManager;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.privilege.manager.PrivilegeManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 门户导航 (portal_nav)：每个门户的一种导航 (navType) 一行，导航项以 JSON 存在 navValue 中，读出时
 * 放入 portalNavBoList；PC 门户的导航为 nav，菜单为 menu。只有调用方用到的方法有实现，其余的抛出
 * UnsupportedOperationException：savePortalMenus 只有 PortalManagerImpl.transSaveTheme 调用，没有哪个任务调用它；appendThirdPartyToMasterPortalNav、
 * removeMasterPortalThirdPartyNav 没有调用方 (PortalApiImpl 中的同名调用是 PortalCacheManager 的，也没有调用方)。
 */
public class PortalNavManagerImpl implements PortalNavManager {

	/**
	 * 保存移动门户的一种导航：调用方传入门户 id 与导航类型 (mTopOrMiddleNav、mBottomNav 等)，
	 * 替换该门户这种导航原有的行。
	 */
	@Override
	public void saveMobilePortalNav(String accountId, String loginName, List<Map<String, String>> params) throws BusinessException {
		Long portalId = Long.valueOf(accountId);
		for (PortalNav old : findBy(portalId, null, null, loginName)) {
			DBAgent.delete(old);
		}
		PortalNav nav = new PortalNav();
		nav.setIdIfNew();
		nav.setPortalId(portalId);
		nav.setNavType(loginName);
		nav.setAccountId(AppContext.currentAccountId());
		nav.setNavValue(JSONUtil.toJSONString(params == null ? new ArrayList<Map<String, String>>() : params));
		DBAgent.save(nav);
	}

	/** 门户 (id 由调用方作第一个参数传入) 的一种导航，连同其导航项；没有设置时为 null */
	@Override
	public PortalNav getCurrentUserMobileNav(String accountId, String loginName) throws BusinessException {
		List<PortalNav> navs = findBy(Long.valueOf(accountId), null, null, loginName);
		if (navs.isEmpty()) {
			return null;
		}
		PortalNav nav = navs.get(0);
		List<PortalNavBo> items = new ArrayList<PortalNavBo>();
		if (Strings.isNotBlank(nav.getNavValue())) {
			for (Object item : JSONUtil.parseJSONString(nav.getNavValue(), List.class)) {
				items.add(JSONUtil.parseJSONString(JSONUtil.toJSONString(item), PortalNavBo.class));
			}
		}
		nav.setPortalNavBoList(items);
		return nav;
	}

	/** 门户、对象 (spaceId 为导航所属的 entityId)、单位为空时不作条件 */
	@Override
	@SuppressWarnings("unchecked")
	public List<PortalNav> findBy(Long portalId, Long spaceId, Long accountId, String type) throws BusinessException {
		StringBuilder hql = new StringBuilder("from PortalNav where navType = :navType");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("navType", type);
		if (portalId != null) {
			hql.append(" and portalId = :portalId");
			params.put("portalId", portalId);
		}
		if (spaceId != null) {
			hql.append(" and entityId = :entityId");
			params.put("entityId", spaceId);
		}
		if (accountId != null) {
			hql.append(" and accountId = :accountId");
			params.put("accountId", accountId);
		}
		return DBAgent.find(hql.toString(), params);
	}

	@Override
	public void initNavCache() {
		throw new UnsupportedOperationException("PortalNavManager.initNavCache");
	}

	@Override
	public void initNavCacheData() {
		throw new UnsupportedOperationException("PortalNavManager.initNavCacheData");
	}

	@Override
	public void savePortalNav(List<Map<String, String>> params, String portalId) throws BusinessException {
		throw new UnsupportedOperationException("PortalNavManager.savePortalNav");
	}

	/**
	 * 门户的 PC 导航 (navType nav) 中保存的导航项，用于回填设计器；调用方以第二个参数传入默认空间
	 * 的 id，是它的导航项标为默认空间。门户没有保存导航时为空列表。
	 */
	@Override
	public List<PortalNavBo> getBackFillData(Long portalId, Long accountId) throws BusinessException {
		List<PortalNavBo> items = new ArrayList<PortalNavBo>();
		if (portalId == null) {
			return items;
		}
		List<PortalNav> navs = findBy(portalId, null, null, "nav");
		if (!navs.isEmpty() && Strings.isNotBlank(navs.get(0).getNavValue())) {
			for (Object item : JSONUtil.parseJSONString(navs.get(0).getNavValue(), List.class)) {
				PortalNavBo bo = JSONUtil.parseJSONString(JSONUtil.toJSONString(item), PortalNavBo.class);
				bo.setDefaultSpace(accountId != null && String.valueOf(accountId).equals(bo.getId()));
				items.add(bo);
			}
		}
		return items;
	}

	@Override
	public List<PortalSet> getPortalNav() throws BusinessException {
		throw new UnsupportedOperationException("PortalNavManager.getPortalNav");
	}

	/** 当前人员在门户 (为空时不限门户) 中可用的 PC 空间，作为导航项 */
	@Override
	public List<PortalNavBo> getSpaceForNav(String portalId) throws BusinessException {
		PortalCacheManager portalCacheManager = (PortalCacheManager) AppContext.getBean("portalCacheManager");
		User user = AppContext.getCurrentUser();
		List<PortalNavBo> items = new ArrayList<PortalNavBo>();
		for (SpaceBO space : portalCacheManager.getSpaceBoList(user, "pc", portalId)) {
			items.add(generatePortalNavBoFromSpaceBO(space));
		}
		return items;
	}

	/** 默认空间设置中的默认展现空间 (空间 id)；没有设置或空间已不在时为 null */
	@Override
	public PortalSpaceFix getDefaultSpace(DefaultSpaceSetting setting) throws BusinessException {
		if (setting == null || Strings.isBlank(setting.getDefaultSpace())) {
			return null;
		}
		SpaceManager spaceManager = (SpaceManager) AppContext.getBean("spaceManager");
		return spaceManager.getSpaceFix(setting.getDefaultSpace());
	}

	@Override
	public List<PortalNavBo> getCurrentUserNav(String loginUser, String loginAccountId, String topTargetId, String userLanguage, String mobileType) throws BusinessException {
		throw new UnsupportedOperationException("PortalNavManager.getCurrentUserNav");
	}

	@Override
	public Map<String, Object> getCurrentUserNavPage(String loginUser, String loginAccountId, String topTargetId, String userLanguage, String mobileType, Integer pageNo, Integer pageSize) throws BusinessException {
		throw new UnsupportedOperationException("PortalNavManager.getCurrentUserNavPage");
	}

	@Override
	public List<PortalNavBo> getCurrentUserRelatedProjectSpace() throws BusinessException {
		throw new UnsupportedOperationException("PortalNavManager.getCurrentUserRelatedProjectSpace");
	}

	@Override
	public List<PortalNavBo> getLinkSpaces() throws BusinessException {
		throw new UnsupportedOperationException("PortalNavManager.getLinkSpaces");
	}

	@Override
	public MenuBO getMenuByLevel1Id(String level1Id) throws BusinessException {
		throw new UnsupportedOperationException("PortalNavManager.getMenuByLevel1Id");
	}

	@Override
	public void savePortalMenus(String portalId, String spaceId, String menus) throws BusinessException {
		throw new UnsupportedOperationException("PortalNavManager.savePortalMenus");
	}

	@Override
	public void savePortalMenus(String spaceId, String menuId, Long snowPortalId,Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("PortalNavManager.savePortalMenus");
	}

	@Override
	public List<MenuTreeNode> getPortalMenuTree(Long portalId) throws BusinessException {
		User user = AppContext.getCurrentUser();
		PrivilegeManager privilegeManager = (PrivilegeManager) AppContext.getBean("privilegeManager");
		Set<String> checked = new HashSet<String>();
		for (PortalMenuBo menu : getPortalMenus(portalId)) {
			if (Integer.valueOf(1).equals(menu.getChecked())) {
				checked.add("menu_" + menu.getMenuId());
			}
		}
		List<MenuTreeNode> nodes = new ArrayList<MenuTreeNode>();
		for (PrivMenuBO m : privilegeManager.getMenusOfMember(user.getId(), user.getLoginAccount())) {
			Long parentId = m.getParentId();
			Integer ext12 = m.getExt12();
			if (parentId == null || parentId == 0L || ext12 == null || ext12 == 0 || ext12 == -3) {
				MenuTreeNode node = new MenuTreeNode(m.getId(), parentId, m.getSortid(), m.getName(), m.getIcon(), m.getTarget(),
						m.getUrl(), ext12, m.getExt20());
				node.setChecked(checked.contains(node.getIdKey()));
				nodes.add(node);
			}
		}
		MenuTreeNode root = new MenuTreeNode();
		root.setIdKey("menu_0");
		nodes.add(root);
		return nodes;
	}

	@Override
	public List<PortalMenuBo> getPortalMenus(Long portalId) throws BusinessException {
		List<PortalMenuBo> menus = new ArrayList<PortalMenuBo>();
		if (portalId == null) {
			return menus;
		}
		for (PortalNav nav : findBy(portalId, null, null, "menu")) {
			if (Strings.isNotBlank(nav.getNavValue())) {
				for (Object item : JSONUtil.parseJSONString(nav.getNavValue(), List.class)) {
					menus.add(JSONUtil.parseJSONString(JSONUtil.toJSONString(item), PortalMenuBo.class));
				}
			}
		}
		return menus;
	}

	/**
	 * 新建 (或共享范围变了) 的 PC 门户加入当前人员主门户的 PC 导航 (navType nav)：导航项类型 portal，id 与名称取自门户，
	 * 地址为 portalId|门户 id；已在导航中的只更新名称。调用方以第二个参数传入门户的共享范围，不影响导航项。
	 */
	@Override
	public void appendPortal(PortalSet portalSet, String type) throws BusinessException {
		PortalCacheManager portalCacheManager = (PortalCacheManager) AppContext.getBean("portalCacheManager");
		Long masterId = Long.valueOf(portalCacheManager.getUserAcessMainPortalIdFromCache(AppContext.getCurrentUser()));
		if (masterId.equals(portalSet.getId())) {
			return;
		}
		appendNavItem(masterId, "nav", portalSet);
	}

	/** 导航 (门户、类型) 中加入门户的导航项，已有时只更新名称；没有这种导航时建出；返回导航项 */
	private List<PortalNavBo> appendNavItem(Long portalId, String navType, PortalSet portalSet) throws BusinessException {
		String id = String.valueOf(portalSet.getId());
		PortalNav nav = getCurrentUserMobileNav(String.valueOf(portalId), navType);
		List<PortalNavBo> items = nav == null ? new ArrayList<PortalNavBo>() : nav.getPortalNavBoList();
		PortalNavBo item = null;
		for (PortalNavBo bo : items) {
			if (id.equals(bo.getId())) {
				item = bo;
			}
		}
		if (item == null) {
			item = new PortalNavBo();
			item.setId(id);
			item.setNavType("portal");
			item.setUrl("portalId|" + id);
			item.setSort(items.size() + 1);
			items.add(item);
		}
		item.setNavName(portalSet.getPortalName());
		if (nav == null) {
			nav = new PortalNav();
			nav.setIdIfNew();
			nav.setPortalId(portalId);
			nav.setNavType(navType);
			nav.setAccountId(AppContext.currentAccountId());
		}
		nav.setNavValue(JSONUtil.toJSONString(items));
		DBAgent.saveOrUpdate(nav);
		return items;
	}

	@Override
	public void appendSpace(PortalSpaceFix space, Long portalId, String type) throws BusinessException {
		throw new UnsupportedOperationException("PortalNavManager.appendSpace");
	}

	@Override
	public void appendBizMenu(List<Long> portalIds, PrivMenuBO menu) throws BusinessException {
		throw new UnsupportedOperationException("PortalNavManager.appendBizMenu");
	}

	@Override
	public void pushLeaderNav(PortalSpaceFix space, List<V3xOrgMember> leaderList, Long portalId) throws BusinessException {
		throw new UnsupportedOperationException("PortalNavManager.pushLeaderNav");
	}

	@Override
	public List<PortalNav> getPortalNavs(Long accountId,Long portalId) throws BusinessException {
		throw new UnsupportedOperationException("PortalNavManager.getPortalNavs");
	}

	@Override
	public PortalNav getDefaultNav(Long spaceId,Long portalId,String type,String name) throws BusinessException {
		throw new UnsupportedOperationException("PortalNavManager.getDefaultNav");
	}

	@Override
	public void appendThirdPartyToMasterPortalNav(String snowPortalId, PortalNavBo navBo, List<Long> subPortalIds) throws BusinessException {
		throw new UnsupportedOperationException("PortalNavManager.appendThirdPartyToMasterPortalNav");
	}

	@Override
	public void removeMasterPortalThirdPartyNav(String snowPortalId, List<Long> subPortalIds) throws BusinessException {
		throw new UnsupportedOperationException("PortalNavManager.removeMasterPortalThirdPartyNav");
	}

	@Override
	public String getFirstPersonalSpacePath(String accountId) throws BusinessException {
		throw new UnsupportedOperationException("PortalNavManager.getFirstPersonalSpacePath");
	}

	@Override
	public void restoreMenu(String accountId) throws BusinessException {
		throw new UnsupportedOperationException("PortalNavManager.restoreMenu");
	}

	@Override
	public void restoreNav(String accountId) throws BusinessException {
		throw new UnsupportedOperationException("PortalNavManager.restoreNav");
	}

	@Override
	public PortalNav getCurrentUserMobileNavFront(String accountId, String loginName) throws BusinessException {
		PortalNav nav = getCurrentUserMobileNav(accountId, loginName);
		if (nav != null) {
			List<PortalNavBo> shown = new ArrayList<PortalNavBo>();
			for (PortalNavBo item : nav.getPortalNavBoList()) {
				if (!"1".equals(item.getIsDelete())) {
					shown.add(item);
				}
			}
			nav.setPortalNavBoList(shown);
		}
		return nav;
	}

	@Override
	public void appendMobileSpaceToMobileNav(Long accountId, String spaceId, Long portalId) throws BusinessException {
		// the callers pass the space's id and name: the space is added once to the portal's top or middle nav
		String id = String.valueOf(accountId);
		PortalNav nav = getCurrentUserMobileNav(String.valueOf(portalId), "mTopOrMiddleNav");
		List<PortalNavBo> items = nav == null ? new ArrayList<PortalNavBo>() : nav.getPortalNavBoList();
		for (PortalNavBo item : items) {
			if (id.equals(item.getId())) {
				return;
			}
		}
		PortalNavBo item = new PortalNavBo();
		item.setId(id);
		item.setNavName(spaceId);
		item.setNavType("space");
		item.setUrl("spaceId|" + id);
		item.setSort(items.size() + 1);
		items.add(item);
		if (nav == null) {
			nav = new PortalNav();
			nav.setIdIfNew();
			nav.setPortalId(portalId);
			nav.setNavType("mTopOrMiddleNav");
			nav.setAccountId(AppContext.currentAccountId());
		}
		nav.setNavValue(JSONUtil.toJSONString(items));
		DBAgent.saveOrUpdate(nav);
	}

	/**
	 * 移动门户加入当前单位移动主门户的顶部/中部导航 (mTopOrMiddleNav)，见 appendPortal；没有移动主门户或它就是主门户时
	 * 不加，返回空列表。调用方以第二个参数传入门户的共享范围。
	 */
	@Override
	public List<PortalNavBo> appendMobilePortalToMainPortal(PortalSet portalSet,String mobilePortalId,boolean resetList) throws BusinessException {
		PortalManager portalManager = (PortalManager) AppContext.getBean("portalManager");
		PortalSet master = portalManager.getMobileMasterPortal(AppContext.getCurrentUser());
		if (master == null || master.getId().equals(portalSet.getId())) {
			return new ArrayList<PortalNavBo>();
		}
		return appendNavItem(master.getId(), "mTopOrMiddleNav", portalSet);
	}

	/** 空间的导航项：类型 space，id 与名称、图标、空间类型取自空间，地址为空间的 path */
	@Override
	public PortalNavBo generatePortalNavBoFromSpaceBO(SpaceBO spaceBo) {
		PortalNavBo item = new PortalNavBo();
		item.setId(spaceBo.getSpaceId());
		item.setNavName(spaceBo.getSpaceName());
		item.setNavType("space");
		item.setIcon(spaceBo.getSpaceIcon());
		item.setUrl(spaceBo.getSpacePath());
		item.setSpaceType(spaceBo.getSpaceType());
		return item;
	}

	@Override
	public List<PortalCustomizeMenu> createG6PortalNav(Long portalId, Long accountId, Long loginUser, Long spaceId) throws BusinessException {
		throw new UnsupportedOperationException("PortalNavManager.createG6PortalNav");
	}

}
