package com.rentedex.ctp.portal.space.manager;

import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.customize.CtpCustomize;
import com.rentedex.ctp.login.bo.MenuBO;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.portal.po.PortalLinkSpace;
import com.rentedex.ctp.portal.po.PortalPagePortlet;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalSpaceMenu;
import com.rentedex.ctp.portal.po.PortalSpacePage;
import com.rentedex.ctp.portal.po.PortalSpaceSecurity;
import com.rentedex.ctp.portal.space.event.DeleteSpaceEvent;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.portal.space.bo.DefaultSpaceSetting;
import com.rentedex.ctp.portal.space.bo.MenuTreeNode;
import com.rentedex.ctp.portal.space.bo.PortalSpaceProperties;
import com.rentedex.ctp.portal.space.bo.SpaceBO;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.util.FlipInfo;
import org.dom4j.Element;
import javax.servlet.jsp.PageContext;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.portal.space.dao.SpaceDao;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.common.customize.manager.CustomizeManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 空间：空间 (PortalSpaceFix)、空间页面 (PortalSpacePage) 与空间授权 (PortalSpaceSecurity) 经
 * DBAgent 读取，空间与页面放在门户缓存 (PortalCacheManager) 中。只有调用方用到的方法有实现，其余的
 * 抛出 UnsupportedOperationException：只经 PortalApiImpl 中没有调用方的方法调用的 (部门、项目、外部单位
 * 空间，空间授权的读取，空间管理员的判断，栏目所在的空间，关联系统)。空间排序 getSpaceSort
 * (调用方按位置读的 String[] 只说明了第 0、1、6 列：id、名称、空间类型)、外部人员默认空间
 * (transCreateDefaultOuterSpace) 和人员的快捷方式 (getCustomizeShortcutsOfMember) 也没有：它们的调用方
 * (FormSectionManagerImpl.isAllowPublish，PortalManagerImpl.getSpaceSort / getCustomizeShortcutsOfMember，
 * SpaceDaoImpl.getAccessSpaceForFrontCustom) 没有调用方，也不在 ajax 白名单中。同名方法的其他调用方调的是别的对象：
 * 菜单 (portalMenuManager、privilegeManager)、getMaxSort (门户、主题、装饰、资源分类的管理器)、getLayoutType (业务导图)、
 * getDefaultSpaceSettingForAccount (DefaultSpaceSetting 的静态方法)。
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class SpaceManagerImpl implements SpaceManager {

	private PortalCacheManager portalCacheManager;
	private OrgManager orgManager;
	private SpaceDao spaceDao;

	public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
		this.portalCacheManager = portalCacheManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	@Override
	public void putPageFixToCache(PortalSpaceFix spacefix) {
		portalCacheManager.putPageFixIdCache(spacefix.getId(), spacefix);
		if (spacefix.getPath() != null) {
			portalCacheManager.putPageFixPathCache(spacefix.getPath(), spacefix);
		}
	}

	/** 空间与其页面 (按 path 相连) 的属性，没有时为 null */
	@Override
	public Map selectSpaceById(long id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		List list = DBAgent.find("select new map(psf.id as id, psf.spaceIcon as spaceIcon, psf.path as path, psf.spacename as spacename, psf.type as type,"
				+ " psf.state as state, psf.sortId as sortId, psf.defaultspace as defaultspace, psf.spaceMenuEnable as spaceMenuEnable,"
				+ " psf.spacePubinfoEnable as spacePubinfoEnable, psp.pageName as pageName, psp.canshare as canshare, psp.canmanage as canmanage,"
				+ " psp.canpush as canpush, psp.canpersonal as canpersonal, psp.canusemenu as canusemenu, psf.extAttributes as extAttributes,"
				+ " psp.id as pageId, psf.entityId as entityId) from PortalSpaceFix psf, PortalSpacePage psp where psf.path = psp.path and psf.id = :id", params);
		return list.size() == 1 ? (Map) list.get(0) : null;
	}

	/** 空间的最大排序号，没有空间时为 0 */
	@Override
	public long selectMaxSort() {
		List<Long> max = DBAgent.find("select max(sortId) from PortalSpaceFix");
		return max.isEmpty() || max.get(0) == null ? 0L : max.get(0);
	}

	/** 按页面路径取空间页面，先看缓存 */
	@Override
	public PortalSpacePage getSpacePage(String spacePageId) {
		PortalSpacePage page = portalCacheManager.getPageCacheByKey(spacePageId);
		if (page == null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("path", spacePageId);
			List<PortalSpacePage> pages = DBAgent.find("from PortalSpacePage where path = :path", params);
			if (!pages.isEmpty()) {
				page = pages.get(0);
				portalCacheManager.putPageCache(spacePageId, page);
			}
		}
		return page;
	}

	@Override
	public PortalSpaceFix getSpaceFix(String id) {
		return Strings.isLong(id) ? getSpaceFix(Long.valueOf(id)) : Strings.isBlank(id) ? null : getSpaceFixByPath(id);
	}

	/** 按 id 取空间，先看缓存 */
	@Override
	public PortalSpaceFix getSpaceFix(Long spaceId) {
		PortalSpaceFix fix = portalCacheManager.getPageFixIdCacheByKey(spaceId);
		if (fix == null) {
			fix = DBAgent.get(PortalSpaceFix.class, spaceId);
			if (fix != null) {
				putPageFixToCache(fix);
			}
		}
		return fix;
	}

	/** 人员本人 (Member) 作为管理员的空间 */
	@Override
	public List<PortalSpaceFix> getCanManagerSpaceByMemberId(Long userId) throws BusinessException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("securityType", Constants.SecurityType.manager.ordinal());
		params.put("userId", userId);
		return DBAgent.find("select fix from PortalSpaceFix fix, PortalSpaceSecurity sec where fix.id = sec.spaceId"
				+ " and sec.securityType = :securityType and sec.entityType = 'Member' and sec.entityId = :userId order by fix.sortId", params);
	}

	/** 用户本人或其所在的组织 (部门、单位、岗位等) 是否为空间的管理员 */
	@Override
	public boolean isManagerOfThisSpace(Long userId, Long spaceId) throws BusinessException {
		return hasSecurity(userId, spaceId, Constants.SecurityType.manager.ordinal());
	}

	@Override
	public boolean canEditThisSpace(Long spaceId) throws BusinessException {
		return canEditThisSpace(spaceId, null);
	}

	/** 当前用户在空间上有没有这种授权 (securityType，0 使用、1 管理，空时为管理) */
	@Override
	public boolean canEditThisSpace(Long spaceId, String spaceType) throws BusinessException {
		int securityType = Strings.isDigits(spaceType) ? Integer.parseInt(spaceType) : Constants.SecurityType.manager.ordinal();
		return hasSecurity(AppContext.currentUserId(), spaceId, securityType);
	}

	@Override
	public boolean isSpaceManager(String spaceId) {
		try {
			return Strings.isLong(spaceId) && isManagerOfThisSpace(AppContext.currentUserId(), Long.valueOf(spaceId));
		} catch (BusinessException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean hasSecurity(Long userId, Long spaceId, int securityType) throws BusinessException {
		List<Long> domainIds = orgManager.getUserDomainIDs(userId);
		if (domainIds == null || domainIds.isEmpty()) {
			return false;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("spaceId", spaceId);
		params.put("securityType", securityType);
		params.put("entityIds", domainIds);
		return DBAgent.exists("select sec.id from PortalSpaceSecurity sec where sec.spaceId = :spaceId and sec.securityType = :securityType and sec.entityId in (:entityIds)", params);
	}

	@Override
	public Long getMaxSort() throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getMaxSort");
	}

	@Override
	public Long getMaxSortByTypeList(List<Integer> spaceTypeList) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getMaxSortByTypeList");
	}

	@Override
	public void transSaveSpace(Map param) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transSaveSpace");
	}

	@Override
	public long insertSpace(PortalSpaceFix spaceFix) {
		spaceFix.setIdIfNew();
		DBAgent.save(spaceFix);
		putPageFixToCache(spaceFix);
		return spaceFix.getId();
	}

	/**
	 * 删除这些空间，连同人员对它们的个人定制 (parentId 为它的空间)：见 deleteSpace。调用方传入的门户 id 与
	 * 来源 (mark、isSortMark) 不影响删除。
	 */
	@Override
	public void deleteSpaceByIds(List<String> ids,String mark,String isSortMark) throws BusinessException {
		for (String id : ids) {
			PortalSpaceFix space = Strings.isLong(id) ? getSpaceFix(Long.valueOf(id)) : null;
			if (space == null) {
				continue;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("parentId", space.getId());
			List<PortalSpaceFix> custom = DBAgent.find("from PortalSpaceFix where parentId = :parentId", params);
			batchDeleteSpace(custom);
			deleteSpace(space);
		}
	}

	@Override
	public long updateSpace(PortalSpaceFix spaceFix) {
		DBAgent.update(spaceFix);
		putPageFixToCache(spaceFix);
		return spaceFix.getId();
	}

	@Override
	public FlipInfo selectSpace(FlipInfo flipInfo, Map params) throws BusinessException {
		List<Map> spaces = spaceDao.selectSpace(flipInfo, params);
		flipInfo.setData(spaces);
		flipInfo.setTotal(spaces.size());
		return flipInfo;
	}

	@Override
	public String[] getLayoutType(String layout) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getLayoutType");
	}

	@Override
	public EnumMap<PortletPropertyContants.PropertyName, String> getPortletEntityProperty(String key) {
		// 页面 (按 path) 所属空间的类型 (类型名) 与所有者 (空间的 entityId)，没有空间时为 null
		PortalSpaceFix fix = getSpaceFix(key);
		if (fix == null) {
			return null;
		}
		EnumMap<PortletPropertyContants.PropertyName, String> props = new EnumMap<PortletPropertyContants.PropertyName, String>(PortletPropertyContants.PropertyName.class);
		Constants.SpaceType type = fix.getType() == null ? null : Constants.SpaceType.getEnumByKey(fix.getType());
		props.put(PortletPropertyContants.PropertyName.spaceType, type == null ? null : type.name());
		props.put(PortletPropertyContants.PropertyName.ownerId, fix.getEntityId() == null ? null : String.valueOf(fix.getEntityId()));
		return props;
	}

	@Override
	public List<String[]> getSpaceSort(Long accountId, Long userId, Locale locale, boolean hasForce, List<PortalSpaceFix> spacefixlist) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getSpaceSort");
	}

	@Override
	public List<String[]> getAllSpaceSort(Long accountId, Long memberId, Locale locale, boolean hasForce, List<PortalSpaceFix> spacefixList) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getAllSpaceSort");
	}

	@Override
	public List<PortalSpaceFix> getAccessSpace(Long accountId, Long memberId) throws BusinessException {
		// 授权给本人或其所在组织 (含兼职) 使用的空间，加上本人的个人空间；只取正常状态的，按排序号
		List<Long> domainIds = orgManager.getUserDomainIDs(memberId);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("state", Constants.SpaceState.normal.ordinal());
		params.put("memberId", memberId);
		params.put("personalTypes", personalSpaceTypes());
		StringBuilder hql = new StringBuilder("from PortalSpaceFix fix where fix.state = :state and ((fix.entityId = :memberId and fix.type in (:personalTypes))");
		if (domainIds != null && !domainIds.isEmpty()) {
			params.put("securityType", Constants.SecurityType.used.ordinal());
			params.put("entityIds", domainIds);
			hql.append(" or fix.id in (select sec.spaceId from PortalSpaceSecurity sec where sec.securityType = :securityType and sec.entityId in (:entityIds))");
		}
		hql.append(") order by fix.sortId");
		List<PortalSpaceFix> spaces = DBAgent.find(hql.toString(), params);
		for (PortalSpaceFix fix : spaces) {
			putPageFixToCache(fix);
		}
		return spaces;
	}

	@Override
	public void updateProperty(Long space_id, Map<String, String> properties, String copyPageId2, Long userId, Long loginAccountId) throws CloneNotSupportedException {
		throw new UnsupportedOperationException("SpaceManager.updateProperty");
	}

	@Override
	public void addEditKeyCache(Long spaceId,String currentUserName,Long userId) {
		throw new UnsupportedOperationException("SpaceManager.addEditKeyCache");
	}

	@Override
	public void removeEditKeyCache(Long spaceId) {
		throw new UnsupportedOperationException("SpaceManager.removeEditKeyCache");
	}

	@Override
	@SuppressWarnings("unchecked")
	public Map<String,Map<String,PortalPagePortlet>> getFragments(String spaceId) throws BusinessException {
		// 页面根布局下的版块：列 (layoutColumn) -> 行 (layoutRow) -> 版块
		Map<String, Map<String, PortalPagePortlet>> fragments = new LinkedHashMap<String, Map<String, PortalPagePortlet>>();
		PortalSpacePage page = pageManager().getPage(spaceId);
		PortalPagePortlet root = page == null ? null : (PortalPagePortlet) page.getExtraAttr("RootPagePortlet");
		List<PortalPagePortlet> children = root == null ? null : (List<PortalPagePortlet>) root.getExtraAttr("ChildrenPortlets");
		if (children != null) {
			for (PortalPagePortlet portlet : children) {
				String column = String.valueOf(portlet.getLayoutColumn());
				Map<String, PortalPagePortlet> rows = fragments.get(column);
				if (rows == null) {
					rows = new LinkedHashMap<String, PortalPagePortlet>();
					fragments.put(column, rows);
				}
				rows.put(String.valueOf(portlet.getLayoutRow()), portlet);
			}
		}
		return fragments;
	}

	@Override
	public boolean isFragmentOfSpace(String spaceId, Long fragmentId) throws BusinessException {
		PortalSpaceFix space = getSpaceFix(spaceId);
		if (space != null) {
			for (Map<String, PortalPagePortlet> rows : getFragments(space.getPath()).values()) {
				for (PortalPagePortlet fragment : rows.values()) {
					if (fragmentId.equals(fragment.getId())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public Map<String,Map<String,PortalPagePortlet>> getFragments(String spaceId,Long layId , Long userId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getFragments");
	}

	@Override
	public void updateSpaceSortForPersonalCustom(PortalSpaceFix portalPageFix, List<Long> memberGroupId, Long userId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.updateSpaceSortForPersonalCustom");
	}

	@Override
	public Map<Long, CtpCustomize> getSpaceSortByMemberId(List<Long> memberGroupId,Long userId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getSpaceSortByMemberId");
	}

	@Override
	public List<String[]> getUnselectSpace(Long accountId, Long memberId, Locale locale,List<PortalSpaceFix> spacefixlist) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getUnselectSpace");
	}

	@Override
	public void saveSpaceSort(Map params) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.saveSpaceSort");
	}

	@Override
	public List<MenuBO> getMenusOfMember(User user) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getMenusOfMember");
	}

	@Override
	public List<MenuBO> getCustomizeMenusOfMember(User user,List<MenuBO> authMenus) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getCustomizeMenusOfMember");
	}

	@Override
	public List<MenuBO> getUnselectedMenusOfMember(User user,List<MenuBO> authMenus,List<MenuBO> selectedMenus) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getUnselectedMenusOfMember");
	}

	@Override
	public void saveMenuSort(String menusIds) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.saveMenuSort");
	}

	@Override
	public PortalSpaceFix transCreatePersonalDefineSpace(Long memberId, Long accountId, Long auth_UserId) throws BusinessException {
		// 人员对空间 (auth_UserId) 的个人配置：已有时沿用，否则复制空间及其页面
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("parentId", auth_UserId);
		params.put("memberId", memberId);
		List<PortalSpaceFix> own = DBAgent.find("from PortalSpaceFix where parentId = :parentId and entityId = :memberId", params);
		if (!own.isEmpty()) {
			putPageFixToCache(own.get(0));
			return own.get(0);
		}
		PortalSpaceFix parent = getSpaceFix(auth_UserId);
		if (parent == null) {
			throw new BusinessException("space not found: " + auth_UserId);
		}
		PortalSpaceFix fix = new PortalSpaceFix();
		org.springframework.beans.BeanUtils.copyProperties(parent, fix);
		fix.setNewId();
		fix.setParentId(parent.getId());
		fix.setEntityId(memberId);
		fix.setAccountId(accountId);
		String base = parent.getPath().endsWith(".psml") ? parent.getPath().substring(0, parent.getPath().length() - 5) : parent.getPath();
		fix.setPath(base + "_" + memberId + ".psml");
		fix.setUpdateTime(new Date());
		pageManager().transCopyPage(parent.getPath(), fix.getPath());
		insertSpace(fix);
		return fix;
	}

	@Override
	public void saveSpaceMenu(Long spaceId,List<Map<String, Object>> menuInfo) {
		throw new UnsupportedOperationException("SpaceManager.saveSpaceMenu");
	}

	@Override
	public void deleteSpaceMenu(Long spaceId) {
		throw new UnsupportedOperationException("SpaceManager.deleteSpaceMenu");
	}

	@Override
	public List<MenuTreeNode> getSpaceMenuIds(Long spaceId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getSpaceMenuIds");
	}

	@Override
	public List<MenuTreeNode> getAllUseAbleMenus() throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getAllUseAbleMenus");
	}

	@Override
	public boolean isCreateDepartmentSpace(Long currentUserId) {
		throw new UnsupportedOperationException("SpaceManager.isCreateDepartmentSpace");
	}

	@Override
	public List<Long> getCanManagerSpace(Long userId) throws BusinessException {
		List<Long> domainIds = orgManager.getUserDomainIDs(userId);
		if (domainIds == null || domainIds.isEmpty()) {
			return new ArrayList<Long>();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("securityType", Constants.SecurityType.manager.ordinal());
		params.put("entityIds", domainIds);
		return DBAgent.find("select distinct sec.spaceId from PortalSpaceSecurity sec where sec.securityType = :securityType and sec.entityId in (:entityIds)", params);
	}

	@Override
	public List<Object[]> getSecuityOfSpace(Long spaceId) {
		throw new UnsupportedOperationException("SpaceManager.getSecuityOfSpace");
	}

	@Override
	public List<Object[]> getSecuityOfDepartment(Long spaceId) {
		throw new UnsupportedOperationException("SpaceManager.getSecuityOfDepartment");
	}

	@Override
	public List<Object[]> getSecuityOfDepartment(Long spaceId,int securityType) {
		throw new UnsupportedOperationException("SpaceManager.getSecuityOfDepartment");
	}

	@Override
	public List<V3xOrgMember> getSpaceMemberBySecurity(Long spaceId,int securityType) throws BusinessException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("spaceId", spaceId);
		String hql = "from PortalSpaceSecurity where spaceId = :spaceId";
		if (securityType >= 0) {
			hql += " and securityType = :securityType";
			params.put("securityType", securityType);
		}
		List<PortalSpaceSecurity> securities = DBAgent.find(hql + " order by sort", params);
		Map<Long, V3xOrgMember> members = new LinkedHashMap<Long, V3xOrgMember>();
		for (PortalSpaceSecurity sec : securities) {
			for (V3xOrgMember m : orgManager.getMembersByType(sec.getEntityType(), sec.getEntityId())) {
				members.put(m.getId(), m);
			}
		}
		return new ArrayList<V3xOrgMember>(members.values());
	}

	@Override
	public List<Long> getSpaceAdminIdsOfDepartment(Long memberId) {
		throw new UnsupportedOperationException("SpaceManager.getSpaceAdminIdsOfDepartment");
	}

	@Override
	public List<Object[]> getSpaceAdminsOfDepartment(Long memberId) {
		throw new UnsupportedOperationException("SpaceManager.getSpaceAdminsOfDepartment");
	}

	@Override
	public String transToDefaultPersonalSpace(Long spaceId,Long accountId,Long memberId, String locale) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transToDefaultPersonalSpace");
	}

	@Override
	public String updateSpaceByCache(Long spaceId, Long accountId, Long memberId, String locale,String customUtilDeptId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.updateSpaceByCache");
	}

	@Override
	public List<MenuTreeNode> getShortcutsOfMember(User user) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getShortcutsOfMember");
	}

	@Override
	public List<MenuTreeNode> getCustomizeShortcuts(User user,List<MenuTreeNode> authMenus) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getCustomizeShortcuts");
	}

	@Override
	public void saveShortcutsSortOfMember(String sortIds) {
		throw new UnsupportedOperationException("SpaceManager.saveShortcutsSortOfMember");
	}

	@Override
	public List<MenuTreeNode> getCustomizeShortcutsOfMember(User user,List<MenuTreeNode> authMenus) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getCustomizeShortcutsOfMember");
	}

	@Override
	public PortalSpaceFix transCreatePersonalSpace(Long pageLayoutId, Long memberId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transCreatePersonalSpace");
	}

	@Override
	public PortalSpaceFix transCreateDefaultPersonalSpace(Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transCreateDefaultPersonalSpace");
	}

	@Override
	public PortalSpaceFix transCreateDefaultOuterSpace(Long deptId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transCreateDefaultOuterSpace");
	}

	@Override
	public PortalSpaceFix transCreateDefaultLeaderSpace(Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transCreateDefaultLeaderSpace");
	}

	@Override
	public PortalSpaceFix transCreateDepartmentSpace(V3xOrgDepartment department) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transCreateDepartmentSpace");
	}

	@Override
	public void deleteDepartmentSpace(Long departmentId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.deleteDepartmentSpace");
	}

	@Override
	public void updateDepartmentSpaceState(Long departmentId, boolean state) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.updateDepartmentSpaceState");
	}

	@Override
	public PortalSpaceFix transCreateCorporationSpace(Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transCreateCorporationSpace");
	}

	@Override
	public PortalSpaceFix transCreateGroupSpace(Long groupId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transCreateGroupSpace");
	}

	@Override
	public PortalSpaceFix transCreateCooperationSpace(Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transCreateCooperationSpace");
	}

	@Override
	public PortalSpaceFix transCreateFormBizSpace(Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transCreateFormBizSpace");
	}

	@Override
	public PortalSpaceFix transCreateEdocSpace(Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transCreateEdocSpace");
	}

	@Override
	public PortalSpaceFix transCreateObjectiveSpace(Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transCreateObjectiveSpace");
	}

	@Override
	public PortalSpaceFix transCreateMeetingSpace(Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transCreateMeetingSpace");
	}

	@Override
	public PortalSpaceFix transCreatePerformanceSpace(Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transCreatePerformanceSpace");
	}

	@Override
	public PortalSpaceFix transCreateVjoinpcSpace(Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transCreateVjoinpcSpace");
	}

	@Override
	public PortalSpaceFix transCreateVjoinmobileSpace(Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transCreateVjoinmobileSpace");
	}

	@Override
	public PortalSpaceFix transCreateRelateProjectSpace(Long accountId,Long memberId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transCreateRelateProjectSpace");
	}

	@Override
	public PortalSpaceFix transSelectThemSpace(int spaceType,Long spaceId, Long auth_UserId) throws BusinessException {
		return spaceDao.getSpaceByType(spaceType, spaceId);
	}

	@Override
	public PortalSpaceFix transSelectCooperationSpace(Long spaceId ,Long auth_UserId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transSelectCooperationSpace");
	}

	@Override
	public PortalSpaceFix transSelectObjectiveSpace(Long spaceId, Long auth_UserId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transSelectObjectiveSpace");
	}

	@Override
	public PortalSpaceFix transSelectEdocSpace(Long selectSpaceId,Long userId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transSelectEdocSpace");
	}

	@Override
	public PortalSpaceFix transSelectMeetingSpace(Long selectSpaceId,Long userId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transSelectMeetingSpace");
	}

	@Override
	public PortalSpaceFix transSelectPerformanceSpace(Long selectSpaceId,Long userId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transSelectPerformanceSpace");
	}

	@Override
	public PortalSpaceFix transSelectFormBizSpace(Long spaceId,Long userId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transSelectFormBizSpace");
	}

	@Override
	public PortalSpaceFix selectPersonalCustomSpace(int type,Long spaceId, Long auth_UserId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.selectPersonalCustomSpace");
	}

	@Override
	public List<PortalSpaceFix> getSpacesOfSection(String layType,Long userId,Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getSpacesOfSection");
	}

	@Override
	public List<String[]> getThemSpaceSort(Long memberId,Long accountId,Locale locale) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getThemSpaceSort");
	}

	/**
	 * 人员 (userId) 自己的空间 (个人空间与他对空间的个人定制) 中放了栏目 fragmentId 且其 singleBoardId 为
	 * spaceId (表单业务配置的 id，见 FormSectionManagerImpl.isPublishHomePage) 的那些空间。
	 */
	@Override
	public List<PortalSpaceFix> IsPublishedFormBizSection(Long spaceId,String fragmentId,Long userId,Long accountId) throws BusinessException {
		List<PortalSpaceFix> result = new ArrayList<PortalSpaceFix>();
		for (PortalSpaceFix fix : ownSpaces(userId)) {
			for (PortalPagePortlet portlet : portletsOf(fix)) {
				if (sectionOrdinal(portletEntityPropertyManager().getPropertys(portlet.getId()), fragmentId, String.valueOf(spaceId)) >= 0) {
					result.add(fix);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 从人员自己的空间中撤下栏目 fragmentType 中 singleBoardId 为 clientType 的那些 (调用方 PortalApiImpl 依次传入
	 * 人员 id、单位 id、栏目名、表单业务配置 id)：版块只有这一个栏目时删去版块，否则删去这一个栏目，其后的栏目属性
	 * (name:序号) 前移一位。有撤下的时返回 true。
	 */
	@Override
	public boolean deletePersonalSpaceSection(Long spaceId,Long userId,String fragmentType,String clientType) throws BusinessException {
		boolean removed = false;
		PortletEntityPropertyManager propertyManager = portletEntityPropertyManager();
		for (PortalSpaceFix fix : ownSpaces(spaceId)) {
			PortalSpacePage page = pageManager().getPage(fix.getPath());
			PortalPagePortlet root = page == null ? null : (PortalPagePortlet) page.getExtraAttr("RootPagePortlet");
			List<PortalPagePortlet> children = root == null ? null : (List<PortalPagePortlet>) root.getExtraAttr("ChildrenPortlets");
			if (children == null) {
				continue;
			}
			for (PortalPagePortlet portlet : new ArrayList<PortalPagePortlet>(children)) {
				Map<String, String> props = propertyManager.getPropertys(portlet.getId());
				int ordinal;
				while ((ordinal = sectionOrdinal(props, fragmentType, clientType)) >= 0) {
					removed = true;
					portalCacheManager.removePortletcache(portlet.getId());
					String[] sections = props.get(PortletPropertyContants.PropertyName.sections.name()).split(",");
					if (sections.length == 1) {
						propertyManager.deleteProperties(portlet.getId());
						DBAgent.delete(portlet);
						children.remove(portlet);
						props = null;
						break;
					}
					Map<String, String> rest = new LinkedHashMap<String, String>();
					for (Map.Entry<String, String> e : props.entrySet()) {
						int colon = e.getKey().lastIndexOf(':');
						if (colon < 0 || !Strings.isDigits(e.getKey().substring(colon + 1))) {
							rest.put(e.getKey(), e.getValue());
							continue;
						}
						int n = Integer.parseInt(e.getKey().substring(colon + 1));
						if (n != ordinal) {
							rest.put(e.getKey().substring(0, colon + 1) + (n > ordinal ? n - 1 : n), e.getValue());
						}
					}
					StringBuilder left = new StringBuilder();
					for (int i = 0; i < sections.length; i++) {
						if (i != ordinal) {
							left.append(left.length() > 0 ? "," : "").append(sections[i]);
						}
					}
					rest.put(PortletPropertyContants.PropertyName.sections.name(), left.toString());
					propertyManager.save(portlet.getId(), rest);
					props = rest;
				}
			}
			portalCacheManager.putPageCache(fix.getPath(), page);
		}
		return removed;
	}

	@Override
	public PortalSpaceFix transAddPortletToSectionByFront(Long spaceId, Long layoutId, String fragmentId, String portletName, String[] columns, String[] path, String[] values, String[] methods,List<Map<String,String>> singles) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transAddPortletToSectionByFront");
	}

	@Override
	public List<CtpCustomize> getUserCustomize(Long userId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getUserCustomize");
	}

	@Override
	public Map<String, List<String[]>> getListHasAcl(List<PortalSpaceFix> spacefixlist,Map<String, Map<String, Map<String, Object>>> map) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getListHasAcl");
	}

	@Override
	public List<String[]> getLinkSpceSys(List<PortalLinkSpace> linkspacelist,List<String[]> acllist) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getLinkSpceSys");
	}

	@Override
	public List<String[]> getRelatedProjectStr(List<ProjectBO> relatedlist,List<String[]> acllist) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getRelatedProjectStr");
	}

	@Override
	public List<PortalLinkSpace> getLinkSpacesFiltered(List<PortalLinkSpace> linkspacelist,List<String[]> acllist) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getLinkSpacesFiltered");
	}

	@Override
	public List<ProjectBO> getRelatedProjectsFiltered(List<ProjectBO> linkspacelist,List<String[]> acllist) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getRelatedProjectsFiltered");
	}

	@Override
	public boolean isGroupSpaceManager(Long memberId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.isGroupSpaceManager");
	}

	@Override
	public boolean isAccountSpaceManager(Long spaceId,Long memberId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.isAccountSpaceManager");
	}

	@Override
	public boolean isDeptSpaceManager(Long spaceId,Long memberId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.isDeptSpaceManager");
	}

	@Override
	public List<Long> getDeptsByManagerSpace(Long memberId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getDeptsByManagerSpace");
	}

	@Override
	public void deleteCorporationSpaceSecurity(Long memberId,Long spaceId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.deleteCorporationSpaceSecurity");
	}

	@Override
	public List<String[]> getAccessSpaceSort(Long memberId, Long accountId, Locale locale,boolean hasForce,List<PortalSpaceFix> spacefixlist) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getAccessSpaceSort");
	}

	@Override
	public List<String[]> getAccessedLinkSystemSpace(Long memberId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getAccessedLinkSystemSpace");
	}

	@Override
	public List<String[]> getAccessedThirdpartySpace(Long memberId,Long spaceId,Locale locale) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getAccessedThirdpartySpace");
	}

	@Override
	public List<String[]> getAccessedRelatedProjectSpace(Long memberId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getAccessedRelatedProjectSpace");
	}

	@Override
	public void screeningSpaces(List<String[]> space_ACLCorporation,List<String[]> spaceacl_LinkSystem, List<String[]> spaceacl_ThirdPartyPlatform,List<String[]> spaceacl_Objective,List<String[]> spaceacl_Link, List<String[]> spaceacl_RelatedProject,List<String[]> spaceacl_Thing,List<String[]> spaceacl_user) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.screeningSpaces");
	}

	@Override
	public List<String[]> getSettingThemSpace() throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getSettingThemSpace");
	}

	@Override
	public PortalSpaceFix getDeptSpaceIdByDeptId(Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getDeptSpaceIdByDeptId");
	}

	@Override
	public PortalSpaceFix transSelectLeaderSpace(Long memberId,Long spaceId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transSelectLeaderSpace");
	}

	@Override
	public PortalSpaceFix transSelectPersonalCustomSpace(Long memberId,Long accountId,Long spaceId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transSelectPersonalCustomSpace");
	}

	@Override
	public List<PortalSpaceFix> getPortalSpaceFixByType(List<Integer> layTypes, Long spaceId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getPortalSpaceFixByType");
	}

	@Override
	public DefaultSpaceSetting getDefaultSpaceSettingForGroup(String appName) {
		throw new UnsupportedOperationException("SpaceManager.getDefaultSpaceSettingForGroup");
	}

	@Override
	public DefaultSpaceSetting getDefaultSpaceSettingForAccount(Long spacePageId, String appName) {
		throw new UnsupportedOperationException("SpaceManager.getDefaultSpaceSettingForAccount");
	}

	@Override
	public String transSetDefaultSpace(DefaultSpaceSetting pageSetting) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transSetDefaultSpace");
	}

	@Override
	public boolean canSetDefaultSpace(String locale) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.canSetDefaultSpace");
	}

	@Override
	public void transSavePorjectSecurity(List<PortalSpaceSecurity> securityBOs) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transSavePorjectSecurity");
	}

	@Override
	public PortalSpaceFix selectProjectSpace(Long id) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.selectProjectSpace");
	}

	@Override
	public List<PortalSpaceSecurity> selectSecurityByProjectSpaceId(Long projectSpaceId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.selectSecurityByProjectSpaceId");
	}

	@Override
	public void deletePorjectSpaceByProjectId(Long projectId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.deletePorjectSpaceByProjectId");
	}

	@Override
	public boolean isCanVisitThisSpace(Long spaceId,Long memberId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.isCanVisitThisSpace");
	}

	@Override
	public List<PortalSpaceMenu> findSpaceMenusBySpaceId(Long spaceId) {
		throw new UnsupportedOperationException("SpaceManager.findSpaceMenusBySpaceId");
	}

	@Override
	public PortalSpaceFix transCreateDefaultM3PersonalSpace(Long accountId,String spacetype) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transCreateDefaultM3PersonalSpace");
	}

	@Override
	public PortalSpaceFix transCreateDefaultM3LeaderSpace(Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transCreateDefaultM3LeaderSpace");
	}

	@Override
	public List<String[]> getMobileSpace(User user) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getMobileSpace");
	}

	@Override
	public List<V3xOrgMember> getSpaceUsingAuthRange(String layoutId) throws BusinessException {
		// 空间的使用授权 ("Member|id,Department|id,...") 所及的人员
		return new ArrayList<V3xOrgMember>(orgManager.getMembersByTypeAndIds(layoutId));
	}

	@Override
	public void pushLeaderSpace(PortalSpaceFix space, List<V3xOrgMember> mems, Long accountId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.pushLeaderSpace");
	}

	@Override
	public void spaceCustomSortForAuthChange(PortalSpaceFix space ,String changedMemberStr,Long accountId) throws BusinessException {
		// 授权所及、已定制过门户空间顺序 (member_mobile_space_<门户>) 而其中还没有这个空间的人员：把空间排到其顺序的最后
		Long portalId = portalCacheManager.getSpaceBelongPortalCache(space.getId());
		if (portalId == null || Strings.isBlank(changedMemberStr)) {
			return;
		}
		CustomizeManager customizeManager = (CustomizeManager) AppContext.getBean("customizeManager");
		for (V3xOrgMember member : orgManager.getMembersByTypeAndIds(changedMemberStr)) {
			CtpCustomize customize = customizeManager.getCustomizeInfo(member.getId(), "member_mobile_space_" + portalId);
			if (customize == null) {
				continue;
			}
			List<Map<String, String>> order = Strings.isBlank(customize.getCvalue()) ? new ArrayList<Map<String, String>>()
					: JSONUtil.parseJSONString(customize.getCvalue(), List.class);
			boolean present = false;
			for (Map<String, String> m : order) {
				present |= String.valueOf(space.getId()).equals(String.valueOf(m.get("spaceId")));
			}
			if (!present) {
				Map<String, String> m = new HashMap<String, String>();
				m.put("spaceId", String.valueOf(space.getId()));
				m.put("spaceName", ResourceUtil.getString(space.getSpacename()));
				m.put("iconUrl", space.getSpaceIcon());
				m.put("spacePath", space.getPath());
				m.put("spaceType", String.valueOf(space.getType()));
				order.add(m);
				customize.setCvalue(JSONUtil.toJSONString(order));
				customize.setUpdateDate(new Date());
				customizeManager.updateCustomize(customize);
			}
		}
	}

	@Override
	public void pushMobileLeaderSpace(PortalSpaceFix space, List<V3xOrgMember> mems, Long accountId,String locale) throws BusinessException {
		// 推送手机 (领导) 空间：授权所及的每个人得到空间的个人配置 (已有时沿用)
		for (V3xOrgMember member : mems) {
			transCreatePersonalDefineSpace(member.getId(), accountId, space.getId());
		}
	}

	@Override
	public Map<String, Object> transSaveVPortalSpace(Map<String,String> parammap) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.transSaveVPortalSpace");
	}

	@Override
	public List<SpaceBO> getAccessSpaceSort(Long accountId ,Long memberId,Long spaceId,Locale locale,String type) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getAccessSpaceSort");
	}

	@Override
	public PortalSpaceFix savePortalSpaceFix(User auth_user, String spaceId,String layoutType, String params) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.savePortalSpaceFix");
	}

	@Override
	public PortalSpacePage savePortalSpacePage(String spaceId,String layoutType,String pageType,List<Element> list) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.savePortalSpacePage");
	}

	@Override
	public PortalSpaceProperties getPortalSpaceProperties(User auth_user, String auth_accountId, String spaceId, String params) throws BusinessException {
		PortalSpaceProperties props = new PortalSpaceProperties();
		props.setPortalId(auth_accountId == null ? "" : auth_accountId);
		if (Strings.isBlank(spaceId)) {
			props.setPagePath(params == null ? "" : params);
			return props;
		}
		PortalSpaceFix fix = getSpaceFix(spaceId);
		if (fix == null) {
			return null;
		}
		props.setId(fix.getId().toString());
		props.setOwnerId(fix.getEntityId() == null ? "" : fix.getEntityId().toString());
		props.setSpaceName(fix.getSpacename() == null ? "" : fix.getSpacename());
		props.setSpaceType(spaceTypeName(fix.getType()));
		props.setTrueSpaceType(fix.getType() == null ? "" : fix.getType().toString());
		props.setPagePath(fix.getPath() == null ? "" : fix.getPath());
		props.setSpaceIcon(fix.getSpaceIcon() == null ? "" : fix.getSpaceIcon());
		props.setSortId(String.valueOf(fix.getSortId() == null ? 0L : fix.getSortId()));
		props.setDefaultspace(flag(fix.getDefaultspace()));
		props.setCurrentSpaceDefault(flag(fix.getDefaultspace()));
		props.setSpaceState(flag(fix.getState()));
		props.setSpaceMenuEnable(flag(fix.getSpaceMenuEnable()));
		props.setSpacePubinfoEnable(flag(fix.getSpacePubinfoEnable()));
		PortalSpacePage page = fix.getPath() == null ? null : getSpacePage(fix.getPath());
		if (page != null) {
			props.setDecorationCode(page.getDefaultLayoutDecorator() == null ? "" : page.getDefaultLayoutDecorator());
			props.setCanShare(flag(page.getCanshare()));
			props.setCanManage(flag(page.getCanmanage()));
			props.setCanPush(flag(page.getCanpush()));
			props.setCanPersonal(flag(page.getCanpersonal()));
			props.setCanUseMenu(flag(page.getCanusemenu()));
		}
		String canShare = securityValue(fix.getId(), Constants.SecurityType.used.ordinal());
		String canManage = securityValue(fix.getId(), Constants.SecurityType.manager.ordinal());
		props.setCanShareValue(canShare);
		props.setCanShareText(Functions.showOrgEntities(canShare, (PageContext) null));
		props.setCanManageValue(canManage);
		props.setCanManageText(Functions.showOrgEntities(canManage, (PageContext) null));
		return props;
	}

	@Override
	public List<PortalSpaceFix> getSpaceByPrames(Map<String, String> param) throws BusinessException {
		return spaceDao.getSpaceByPrames(param, null);
	}

	@Override
	public SpaceBO getSpaceBo(PortalSpaceFix spaceFix, Long spaceId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getSpaceBo");
	}

	/**
	 * 预置系统空间：集团与每个单位各有一个自己的空间（集团空间 / 单位空间，以单位为 entityId）及其页面，
	 * 没有时建出，已有的不动。页面路径为 /rentedex/&lt;空间类型&gt;/&lt;单位 id&gt;.psml，页面带它的根布局
	 * (type layout，没有 parent)，栏目容器放在根布局下。
	 */
	@Override
	public void initAccountDefaultSpaces() throws BusinessException {
		for (V3xOrgAccount account : orgManager.getAllAccounts()) {
			Constants.SpaceType type = account.isGroup() ? Constants.SpaceType.group : Constants.SpaceType.corporation;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("type", type.ordinal());
			params.put("entityId", account.getId());
			String path = "/rentedex/" + type.name() + "/" + account.getId() + ".psml";
			if (!DBAgent.find("select id from PortalSpaceFix where type = :type and entityId = :entityId", params).isEmpty()) {
				// a page made before its root layout was: the root added
				Map<String, Object> pageParams = new HashMap<String, Object>();
				pageParams.put("path", path);
				List<Long> pageIds = DBAgent.find("select id from PortalSpacePage where path = :path", pageParams);
				if (pageIds.size() == 1) {
					pageParams.clear();
					pageParams.put("pageId", pageIds.get(0));
					if (!DBAgent.exists("from PortalPagePortlet where pageId = :pageId and parentId is null", pageParams)) {
						DBAgent.save(rootLayout(pageIds.get(0)));
					}
				}
				continue;
			}
			Date now = new Date();
			PortalSpaceFix space = new PortalSpaceFix();
			space.setIdIfNew();
			space.setType(type.ordinal());
			space.setPath(path);
			space.setSpacename(account.getName());
			space.setState(Constants.SpaceState.normal.ordinal());
			space.setDefaultspace(1);
			space.setEntityId(account.getId());
			space.setAccountId(account.getId());
			space.setSortId(selectMaxSort() + 1L);
			space.setSpaceMenuEnable(0);
			space.setSpacePubinfoEnable(0);
			space.setUpdateTime(now);
			PortalSpacePage page = new PortalSpacePage();
			page.setIdIfNew();
			page.setPath(path);
			page.setPageName(account.getName());
			page.setCreateTime(now);
			page.setUpdateTime(now);
			DBAgent.save(space);
			DBAgent.save(page);
			DBAgent.save(rootLayout(page.getId()));
		}
	}

	/** 页面的根布局：type layout，没有 parent */
	private static PortalPagePortlet rootLayout(Long pageId) {
		PortalPagePortlet root = new PortalPagePortlet();
		root.setIdIfNew();
		root.setPageId(pageId);
		root.setName("rentedex::layout");
		root.setType(PortletPropertyContants.Type.layout.name());
		root.setLayoutRow(0);
		root.setLayoutColumn(0);
		return root;
	}

	@Override
	public int getSpaceFixCountByOptions(boolean loadDefaultPage) throws BusinessException {
		return spaceDao.getSpaceFixCountByOptions(loadDefaultPage);
	}

	@Override
	public List<PortalSpaceFix> getSpaceFixForVjoin(Long accountId, String spaceTypeStr, boolean deleteForeignResources) {
		throw new UnsupportedOperationException("SpaceManager.getSpaceFixForVjoin");
	}

	@Override
	public List<PortalSpaceFix> getMobileSpace4Admin(Long auth_accontId, String locale, String memberId) {
		return spaceDao.getMobileSpace4Admin(auth_accontId, locale, memberId);
	}

	@Override
	public boolean haveManagementSpace() throws BusinessException {
		return spaceDao.haveManagementSpace(AppContext.currentUserId());
	}

	@Override
	public boolean haveManagementSpace(String managementId) throws BusinessException {
		return spaceDao.haveManagementSpace(AppContext.currentUserId(), managementId);
	}

	/**
	 * 删除空间：它的授权、与门户的关系、它的页面 (没有别的空间用同一 path 时) 和它自己，并从缓存中去掉。
	 * 删除前发出 DeleteSpaceEvent (空间和它的授权)，监听者还能读到它所属的门户。
	 */
	@Override
	public void deleteSpace(PortalSpaceFix spaceFix) throws BusinessException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", spaceFix.getId());
		DeleteSpaceEvent event = new DeleteSpaceEvent(this);
		event.setSpaceFix(spaceFix);
		event.setSpaceSecurities(DBAgent.find("from PortalSpaceSecurity where spaceId = :id", params));
		EventDispatcher.fireEvent(event);
		DBAgent.bulkUpdate("delete from PortalSpaceSecurity where spaceId = :id", params);
		DBAgent.bulkUpdate("delete from PortalRelationShip where reltype = 'portal_space' and objectiveId = :id", params);
		if (spaceFix.getPath() != null) {
			params.put("path", spaceFix.getPath());
			if (!DBAgent.exists("select f.id from PortalSpaceFix f where f.path = :path and f.id <> :id", params)) {
				params.remove("id");
				DBAgent.bulkUpdate("delete from PortalSpacePage where path = :path", params);
			}
		}
		DBAgent.delete(spaceFix);
		deletePageFixFromCache(spaceFix);
		portalCacheManager.removeSpaceBelongPortalCache(spaceFix.getId());
	}

	@Override
	public void deletePageFixFromCache(PortalSpaceFix spaceFix) {
		portalCacheManager.removePageFixIdCache(spaceFix.getId());
		if (spaceFix.getPath() != null) {
			portalCacheManager.removePageFixPathCache(spaceFix.getPath());
		}
	}

	@Override
	public void initDefaultSpacesForAccount(V3xOrgAccount account,boolean forUpgrade) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.initDefaultSpacesForAccount");
	}

	@Override
	public List<PortalSpaceFix> getPortalSpaceFixByTypeAndPortalId(List<Integer> typeList,String spaceType,Long auth_accountId) throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getPortalSpaceFixByTypeAndPortalId");
	}

	@Override
	public void batchDeleteSpace(List<PortalSpaceFix> list) throws BusinessException {
		for (PortalSpaceFix space : list) {
			deleteSpace(space);
		}
	}

	@Override
	public int getMobileCustomSpaceCount() throws BusinessException {
		throw new UnsupportedOperationException("SpaceManager.getMobileCustomSpaceCount");
	}

	public void setSpaceDao(SpaceDao spaceDao) {
		this.spaceDao = spaceDao;
	}

	/** 按页面路径取空间，先看缓存 */
	private PortalSpaceFix getSpaceFixByPath(String path) {
		PortalSpaceFix fix = portalCacheManager.getPageFixPathCacheByKey(path);
		if (fix == null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("path", path);
			List<PortalSpaceFix> list = DBAgent.find("from PortalSpaceFix where path = :path", params);
			if (!list.isEmpty()) {
				fix = list.get(0);
				putPageFixToCache(fix);
			}
		}
		return fix;
	}

	/** 空间类型序号对应的名称 (Constants.SpaceType)，没有时为空串 */
	private static String spaceTypeName(Integer type) {
		return type == null || type < 0 || type >= Constants.SpaceType.values().length ? "" : Constants.SpaceType.values()[type].name();
	}

	private static String flag(Integer value) {
		return value == null ? "0" : value.toString();
	}

	/** 空间某类授权的选人值 "类型|id,类型|id"，按 sort 排列 */
	private String securityValue(Long spaceId, int securityType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("spaceId", spaceId);
		params.put("securityType", securityType);
		List<PortalSpaceSecurity> securities = DBAgent.find("from PortalSpaceSecurity where spaceId = :spaceId and securityType = :securityType order by sort", params);
		StringBuilder value = new StringBuilder();
		for (PortalSpaceSecurity sec : securities) {
			if (value.length() > 0) {
				value.append(',');
			}
			value.append(sec.getEntityType()).append('|').append(sec.getEntityId());
		}
		return value.toString();
	}

	/** 个人空间的类型 (库里存的序号) */
	private static List<Integer> personalSpaceTypes() {
		List<Integer> types = new ArrayList<Integer>();
		types.add(Constants.SpaceType.personal.ordinal());
		types.add(Constants.SpaceType.personal_custom.ordinal());
		return types;
	}

	/** 人员自己的空间：他的个人空间与他对别的空间的个人定制 (parentId 为那个空间) */
	private static List<PortalSpaceFix> ownSpaces(Long memberId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", memberId);
		params.put("personalTypes", personalSpaceTypes());
		return DBAgent.find("from PortalSpaceFix where entityId = :memberId and (type in (:personalTypes) or parentId is not null) order by sortId", params);
	}

	/** 空间页面根布局下的版块 */
	private static List<PortalPagePortlet> portletsOf(PortalSpaceFix fix) {
		PortalSpacePage page = pageManager().getPage(fix.getPath());
		PortalPagePortlet root = page == null ? null : (PortalPagePortlet) page.getExtraAttr("RootPagePortlet");
		List<PortalPagePortlet> children = root == null ? null : (List<PortalPagePortlet>) root.getExtraAttr("ChildrenPortlets");
		return children == null ? new ArrayList<PortalPagePortlet>() : children;
	}

	/**
	 * 版块属性中栏目 section 且 singleBoardId 为 singleBoardId 的那个栏目的序号 (在 sections 中的位置，也是
	 * 它的属性 name:序号 的后缀)，没有时为 -1。
	 */
	private static int sectionOrdinal(Map<String, String> props, String section, String singleBoardId) {
		String sections = props == null ? null : props.get(PortletPropertyContants.PropertyName.sections.name());
		if (sections == null) {
			return -1;
		}
		String[] ids = sections.split(",");
		for (int i = 0; i < ids.length; i++) {
			if (ids[i].equals(section) && singleBoardId.equals(props.get(PortletPropertyContants.PropertyName.singleBoardId.name() + ":" + i))) {
				return i;
			}
		}
		return -1;
	}

	private static PortletEntityPropertyManager portletEntityPropertyManager() {
		return (PortletEntityPropertyManager) AppContext.getBean("portletEntityPropertyManager");
	}

	private static PageManager pageManager() {
		return (PageManager) AppContext.getBean("pageManager");
	}
}
