package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.login.bo.MenuBO;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.engine.model.VPortalObj;
import com.rentedex.ctp.portal.hotspot.manager.PortalHotSpotManager;
import com.rentedex.ctp.portal.nav.bo.PortalNavBo;
import com.rentedex.ctp.portal.po.PortalCustomizeMenu;
import com.rentedex.ctp.portal.po.PortalDecoration;
import com.rentedex.ctp.portal.po.PortalGlobalConfig;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalIconStyle;
import com.rentedex.ctp.portal.po.PortalLaytplTemplate;
import com.rentedex.ctp.portal.po.PortalLoginTemplate;
import com.rentedex.ctp.portal.po.PortalPagePortlet;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.portal.po.PortalSkin;
import com.rentedex.ctp.portal.po.PortalSkinChoice;
import com.rentedex.ctp.portal.po.PortalSkinSet;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalSpaceMenu;
import com.rentedex.ctp.portal.po.PortalSpacePage;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.portal.po.PortalTemplateSetting;
import com.rentedex.ctp.portal.po.PortalTheme;
import com.rentedex.ctp.portal.portaltemplate.manager.PortalSkinChoiceManager;
import com.rentedex.ctp.portal.portaltemplate.manager.PortalTemplateSettingManager;
import com.rentedex.ctp.portal.section.BaseSection;
import com.rentedex.ctp.portal.section.SectionRegisterManager;
import com.rentedex.ctp.portal.section.manager.BaseSectionSelector;
import com.rentedex.ctp.portal.space.bo.MenuTreeNode;
import com.rentedex.ctp.portal.space.bo.SpaceBO;
import com.rentedex.ctp.portal.space.manager.PageManager;
import com.rentedex.ctp.portal.space.manager.PortletEntityPropertyManager;
import com.rentedex.ctp.portal.util.CompareSortFragment;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.portal.util.PortalCommonUtil;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.ZipUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * 门户缓存：各缓存是程序缓存层 (CacheFactory) 的 CacheMap；门户、图标样式、空间所属门户和主题热点在
 * 缓存中没有时从库中读取 (DBAgent) 并放入缓存。门户的展示对象 (getVPortalObj*) 由门户、主题、皮肤与
 * 门户引擎 (VPortalEngineManager) 的布局模板组成。只有调用方用到的查询有实现，其余的抛出
 * UnsupportedOperationException：只经 PortalApiImpl (没有调用方的方法) 调用的那些；只有没有哪个任务
 * 调用的方法调用的那些 (PortalManagerImpl.getSpaceMenusAndSummaryForPortal、getMessageCustomConfig，
 * PortalCustomizeMenuManagerImpl 的一级菜单 capCustomizeMenuList、getFirstLevelCustomizeMenus，
 * LoginTemplateManagerImpl.transSaveTemplate 的 putloginImgSizeCache)；没有调用方的重载
 * (importPortalPackage：调用的是 VPortalEngineManager 的；getPortalTheme 的 8 个参数的)；以及升级 logo
 * (getUpgradeLogo：只在存有 wideLogo 热点时调用，构建中没有哪个任务存它，库中、代码中也没有升级 logo 的数据)。
 */
public class PortalCacheManagerImpl implements PortalCacheManager {

	private final CacheAccessable factory = CacheFactory.getInstance(PortalCacheManagerImpl.class);

	private final CacheMap<String, PortalSpacePage> pageCache = factory.createMap("pageCache");
	private final CacheMap<Long, HashMap<String, Long>> editSpaceKeyMap = factory.createMap("editSpaceKeyMap");
	private final CacheMap<Long, ArrayList<PortalPagePortlet>> cacheSaveFragment = factory.createMap("cacheSaveFragment");
	private final CacheMap<Long, ArrayList<PortalPagePortlet>> cacheRemoveFragment = factory.createMap("cacheRemoveFragment");
	private final CacheMap<Long, HashMap<String, String>> portletcache = factory.createMap("portletcache");
	private final CacheMap<String, PortalSpaceFix> pageFixPathCache = factory.createMap("pageFixPathCache");
	private final CacheMap<Long, PortalSpaceFix> pageFixIdCache = factory.createMap("pageFixIdCache");
	private final CacheMap<Long, Long> spaceBelongPortalCache = factory.createMap("spaceBelongPortalCache");
	private final CacheMap<Long, ArrayList<PortalSpaceMenu>> portalSpaceMenuCache = factory.createMap("portalSpaceMenuCache");
	private final CacheMap<Long, HashMap<Long, Integer>> portalSpaceMenuCheckedCache = factory.createMap("portalSpaceMenuCheckedCache");
	private final CacheMap<String, ArrayList<MenuBO>> portalMenusCache = factory.createMap("portalMenusCache");
	private final CacheMap<String, Locale> userLocalCache = factory.createMap("userLocalCache");
	private final CacheMap<Long, PortalSet> portalSetCache = factory.createMap("portalSetCache");
	private final CacheMap<Long, PortalIconStyle> portalIconStyleCache = factory.createMap("portalIconStyleCache");
	private final CacheMap<Long, Long> setDefaultSpaceControlMap = factory.createMap("setDefaultSpaceControlMap");
	private final CacheMap<Long, PortalCustomizeMenu> portalCustomizeMenuCache = factory.createMap("portalCustomizeMenuCache");
	private final CacheMap<Long, Long> systemPortalSetIds = factory.createMap("systemPortalSetIds");
	/** 主题的热点 (按 hotspotkey)，键为 主题|门户|皮肤|人员|单位 */
	private final CacheMap<String, HashMap<String, PortalHotspot>> themeHotspotCache = factory.createMap("themeHotspotCache");
	/** 门户设置 (PortalGlobalConfig) 的值，键为 item|entityId|accountId */
	private final CacheMap<String, String> portalGlobalConfigCache = factory.createMap("portalGlobalConfigCache");

	private volatile long spaceLastModifyTime = System.currentTimeMillis();
	private volatile long portalLastModifyTime = System.currentTimeMillis();

	private static UnsupportedOperationException unsupported(String method) {
		return new UnsupportedOperationException("PortalCacheManager." + method);
	}

	@Override
	public void init() {
		portalLastModifyTime = System.currentTimeMillis();
		spaceLastModifyTime = portalLastModifyTime;
		// 门户引擎 (布局、元素、皮肤、装饰) 在预置数据读入之后、图标修复 (processPortalIcon) 之前加载
		vPortalEngineManager().init();
	}

	@Override
	public List<String[]> getSpaces(User currentUser, String userId) throws BusinessException {
		throw unsupported("getSpaces");
	}

	@Override
	public List<MenuTreeNode> getShortcuts(User currentUser) throws BusinessException {
		throw unsupported("getShortcuts");
	}

	@Override
	public CacheMap<String, PortalSpacePage> getPageCache() {
		return pageCache;
	}

	@Override
	public PortalSpacePage getPageCacheByKey(String key) {
		return pageCache.get(key);
	}

	@Override
	public void putPageCache(String key, PortalSpacePage page) {
		pageCache.put(key, page);
	}

	@Override
	public void removePageCache(String key) {
		pageCache.remove(key);
	}

	@Override
	public CacheMap<Long, HashMap<String, Long>> getEditSpaceKeyMap() {
		return editSpaceKeyMap;
	}

	@Override
	public HashMap<String, Long> getEditSpaceKeyMapByKey(long memberId) {
		return editSpaceKeyMap.get(memberId);
	}

	@Override
	public void putEditSpaceKeyMap(long memberId, HashMap<String, Long> v) {
		editSpaceKeyMap.put(memberId, v);
	}

	@Override
	public void removeEditSpaceKeyMap(long memberId) {
		editSpaceKeyMap.remove(memberId);
	}

	@Override
	public CacheMap<Long, ArrayList<PortalPagePortlet>> getCacheSaveFragment() {
		return cacheSaveFragment;
	}

	@Override
	public ArrayList<PortalPagePortlet> getCacheSaveFragmentByKey(long key) {
		return cacheSaveFragment.get(key);
	}

	@Override
	public void putCacheSaveFragment(long key, ArrayList<PortalPagePortlet> v) {
		cacheSaveFragment.put(key, v);
	}

	@Override
	public void removeCacheSaveFragment(long key) {
		cacheSaveFragment.remove(key);
	}

	@Override
	public CacheMap<Long, ArrayList<PortalPagePortlet>> getCacheRemoveFragment() {
		return cacheRemoveFragment;
	}

	@Override
	public ArrayList<PortalPagePortlet> getCacheRemoveFragmentByKey(long key) {
		return cacheRemoveFragment.get(key);
	}

	@Override
	public void putCacheRemoveFragment(long key, ArrayList<PortalPagePortlet> v) {
		cacheRemoveFragment.put(key, v);
	}

	@Override
	public void removeCacheRemoveFragment(long key) {
		cacheRemoveFragment.remove(key);
	}

	@Override
	public CacheMap<Long, HashMap<String, String>> getPortletcache() {
		return portletcache;
	}

	@Override
	public HashMap<String, String> getPortletcacheByKey(long key) {
		return portletcache.get(key);
	}

	@Override
	public void putPortletcache(long key, HashMap<String, String> v) {
		portletcache.put(key, v);
	}

	@Override
	public void removePortletcache(long key) {
		portletcache.remove(key);
	}

	@Override
	public CacheMap<String, PortalSpaceFix> getPageFixPathCache() {
		return pageFixPathCache;
	}

	@Override
	public PortalSpaceFix getPageFixPathCacheByKey(String key) {
		return pageFixPathCache.get(key);
	}

	@Override
	public void putPageFixPathCache(String key, PortalSpaceFix v) {
		pageFixPathCache.put(key, v);
	}

	@Override
	public void removePageFixPathCache(String key) {
		pageFixPathCache.remove(key);
	}

	@Override
	public CacheMap<Long, PortalSpaceFix> getPageFixIdCache() {
		return pageFixIdCache;
	}

	@Override
	public PortalSpaceFix getPageFixIdCacheByKey(long key) {
		return pageFixIdCache.get(key);
	}

	@Override
	public void putPageFixIdCache(long key, PortalSpaceFix v) {
		pageFixIdCache.put(key, v);
	}

	@Override
	public void removePageFixIdCache(long key) {
		pageFixIdCache.remove(key);
	}

	/**
	 * 空间所属的门户：缓存中没有时按门户与空间的关系 (PortalRelationShip, reltype
	 * portal_space，sourceId 为门户、objectiveId 为空间) 查找。
	 */
	@Override
	public Long getSpaceBelongPortalCache(long key) {
		Long portalId = spaceBelongPortalCache.get(key);
		if (portalId == null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("spaceId", key);
			List<Long> ids = DBAgent.find("select prs.sourceId from PortalRelationShip prs where prs.reltype = 'portal_space' and prs.objectiveId = :spaceId", params);
			if (!ids.isEmpty() && ids.get(0) != null) {
				portalId = ids.get(0);
				spaceBelongPortalCache.put(key, portalId);
			}
		}
		return portalId;
	}

	@Override
	public void putSpaceBelongPortalCache(long key, long v) {
		spaceBelongPortalCache.put(key, v);
	}

	@Override
	public void removeSpaceBelongPortalCache(long key) {
		spaceBelongPortalCache.remove(key);
	}

	@Override
	public CacheMap<Long, ArrayList<PortalSpaceMenu>> getPortalSpaceMenuCache() {
		return portalSpaceMenuCache;
	}

	@Override
	public ArrayList<PortalSpaceMenu> getPortalSpaceMenuCacheByKey(long key) {
		return portalSpaceMenuCache.get(key);
	}

	@Override
	public void putPortalSpaceMenuCache(long key, ArrayList<PortalSpaceMenu> v) {
		portalSpaceMenuCache.put(key, v);
	}

	@Override
	public void removePortalSpaceMenuCache(long key) {
		portalSpaceMenuCache.remove(key);
	}

	@Override
	public CacheMap<Long, HashMap<Long, Integer>> getPortalSpaceMenuCheckedCache() {
		return portalSpaceMenuCheckedCache;
	}

	@Override
	public HashMap<Long, Integer> getPortalSpaceMenuCheckedCacheByKey(long key) {
		return portalSpaceMenuCheckedCache.get(key);
	}

	@Override
	public void putPortalSpaceMenuCheckedCache(long key, HashMap<Long, Integer> v) {
		portalSpaceMenuCheckedCache.put(key, v);
	}

	@Override
	public void removePortalSpaceMenuCheckedCache(long key) {
		portalSpaceMenuCheckedCache.remove(key);
	}

	@Override
	public ArrayList<SpaceOwnerMenuSelector> getSelectorsBySpaceType(String spaceType) {
		ArrayList<SpaceOwnerMenuSelector> selectors = new ArrayList<SpaceOwnerMenuSelector>();
		for (SpaceOwnerMenuSelector selector : AppContext.getBeansOfType(SpaceOwnerMenuSelector.class).values()) {
			if (selector.getSpaceType() != null && Arrays.asList(selector.getSpaceType()).contains(spaceType)) {
				selectors.add(selector);
			}
		}
		Collections.sort(selectors, new Comparator<SpaceOwnerMenuSelector>() {
			public int compare(SpaceOwnerMenuSelector o1, SpaceOwnerMenuSelector o2) {
				return Integer.compare(sortOf(o1.getSortId()), sortOf(o2.getSortId()));
			}
		});
		return selectors;
	}

	@Override
	public ArrayList<BaseSectionSelector> getSectionsBySelector(String selector) {
		throw unsupported("getSectionsBySelector");
	}

	@Override
	public String getAccountLogo(long accountId) throws BusinessException {
		PortalTemplateSettingManager settingManager = (PortalTemplateSettingManager) AppContext.getBean("portalTemplateSettingManager");
		PortalTemplateSetting setting = settingManager.getPortalSettingBy(accountId, accountId);
		if (setting == null || setting.getTemplateId() == null) {
			return "";
		}
		PortalSkinChoiceManager choiceManager = (PortalSkinChoiceManager) AppContext.getBean("portalSkinChoiceManager");
		PortalSkinChoice skinChoice = choiceManager.getPortalSkinChoiceBy(setting.getTemplateId(), accountId, accountId);
		PortalHotSpotManager hotSpotManager = (PortalHotSpotManager) AppContext.getBean("portalHotSpotManager");
		List<PortalHotspot> hotSpots = hotSpotManager.getHotSpotsBy(setting.getTemplateId(), skinChoice == null ? null : skinChoice.getSkinStyle(),
				accountId, accountId);
		if (hotSpots != null) {
			for (PortalHotspot hotspot : hotSpots) {
				if ("logoImg".equals(hotspot.getHotspotkey())) {
					return "/" + hotspot.getHotspotvalue();
				}
			}
		}
		return "";
	}

	@Override
	public PortalTemplateSetting getLoginSettingBy(long loginLayoutId, long accountId) {
		throw unsupported("getLoginSettingBy");
	}

	@Override
	public List<PortalHotspot> getHotSpotsBy(long loginLayoutId, String isTemplate, long proId, long accountId) {
		throw unsupported("getHotSpotsBy");
	}

	@Override
	public PortalLoginTemplate getLoginTemplate(Long portalId) {
		throw unsupported("getLoginTemplate");
	}

	@Override
	public String getPageTitle() {
		throw unsupported("getPageTitle");
	}

	@Override
	public List<MenuBO> getPortalMenusByKey(String key) {
		return portalMenusCache.get(key);
	}

	@Override
	public void putPortalMenusCache(String key, List<MenuBO> menusBO) {
		portalMenusCache.put(key, new ArrayList<MenuBO>(menusBO));
	}

	@Override
	public void clearPortalMenusCache() {
		portalMenusCache.removeAll(new ArrayList<String>(portalMenusCache.keySet()));
	}

	@Override
	public Locale getUserLocalByKey(String key) {
		return userLocalCache.get(key);
	}

	@Override
	public void putUserLocalCache(String key, Locale locale) {
		userLocalCache.put(key, locale);
	}

	@Override
	public Map<String, String> getCurrentLoginImgSize(List<PortalHotspot> hotspots) {
		throw unsupported("getCurrentLoginImgSize");
	}

	@Override
	public String getSpaceIconSizeByCache(String iconKey) {
		throw unsupported("getSpaceIconSizeByCache");
	}

	@Override
	public void putloginImgSizeCache(List<PortalHotspot> hotspots) {
		throw unsupported("putloginImgSizeCache");
	}

	@Override
	public Map<String, String> getWHByImgId(String imgUrl) {
		throw unsupported("getWHByImgId");
	}

	@Override
	public String getDueRemind() {
		throw unsupported("getDueRemind");
	}

	@Override
	public List<String[]> getSpacePortlets(User currentUser) throws BusinessException {
		throw unsupported("getSpacePortlets");
	}

	@Override
	public PortalTheme getPortalTheme(Long accountId, Long portalId, String style, String color, String theme, String layout, String framework, String sectionFrame) throws BusinessException {
		throw unsupported("getPortalTheme");
	}

	@Override
	public void importPortalPackage(String headAndBtnPath) throws BusinessException {
		throw unsupported("importPortalPackage");
	}

	@Override
	public void importPortalPackage(File file, String fileUniqueName) throws BusinessException {
		throw unsupported("importPortalPackage");
	}

	@Override
	public void importPortalPackage(String file, String accountId) throws BusinessException {
		throw unsupported("importPortalPackage");
	}

	private static String configKey(String item, Long entityId, Long accountId) {
		return item + "|" + entityId + "|" + accountId;
	}

	@Override
	public void saveOrUpdatePortalGlobalConfigCache(PortalGlobalConfig portalConfig) {
		portalGlobalConfigCache.put(configKey(portalConfig.getItem(), portalConfig.getEntityId(), portalConfig.getAccountId()), portalConfig.getValue());
	}

	/** 去掉这一项 (item) 的所有缓存值 */
	@Override
	public void deletePortalGlobalConfigFromCache(String type) {
		List<String> keys = new ArrayList<String>();
		for (String key : portalGlobalConfigCache.keySet()) {
			if (key.startsWith(type + "|")) {
				keys.add(key);
			}
		}
		portalGlobalConfigCache.removeAll(keys);
	}

	@Override
	public void deletePortalGlobalConfigFromCache(PortalGlobalConfig portalConfig) {
		portalGlobalConfigCache.remove(configKey(portalConfig.getItem(), portalConfig.getEntityId(), portalConfig.getAccountId()));
	}

	/** 人员的主门户 (getUserAcessMainPortalIdFromCache) 以其默认主题展示 */
	@Override
	public VPortalObj getVPortalObj(User user) throws BusinessException {
		return getVPortalObj(user, getUserAcessMainPortalIdFromCache(user));
	}

	/** 主题存库后：主题从库中读取，去掉它的热点缓存 */
	@Override
	public void updatePortalTheme(PortalTheme portalTheme) {
		removeThemeHotspotCache(portalTheme.getId());
	}

	@Override
	public String getPortaLayoutDataTpls(Long cfId) {
		return vPortalEngineManager().getPortaLayoutDataTpls(cfId);
	}

	/** 门户 (exCategory 为门户 id) 以主题 ex 展示；ex 为空时用门户的默认主题 */
	@Override
	public VPortalObj getVPortalObj(User user, String exCategory, String ex) throws BusinessException {
		return buildVPortalObj(user, exCategory, ex, null, null, null, null, null, null);
	}

	/** 门户 (category 为门户 id，调用方传入) 以其默认主题展示 */
	@Override
	public VPortalObj getVPortalObj(User user, String category) throws BusinessException {
		return buildVPortalObj(user, category, null, null, null, null, null, null, null);
	}

	@Override
	public String getSpaceFragmentsAndProperties(String spaceId, String spaceType, String category) throws BusinessException {
		throw unsupported("getSpaceFragmentsAndProperties");
	}

	/**
	 * 人员在门户中可用的空间：调用方传入空间类别 (pc、mobile) 与门户 id。门户的空间是与它有关系
	 * (PortalRelationShip portal_space) 的空间；不属于任何门户的空间归人员的主门户。门户 id 为空时
	 * 同 getSpaceBoList(user, category)。
	 */
	@Override
	public List<SpaceBO> getSpaceBoList(User user, String url, String exCategory) throws BusinessException {
		if (Strings.isBlank(exCategory)) {
			return getSpaceBoList(user, url);
		}
		boolean master = exCategory.equals(getUserAcessMainPortalIdFromCache(user));
		List<SpaceBO> result = new ArrayList<SpaceBO>();
		for (PortalSpaceFix fix : accessSpaces(user, url)) {
			Long portalId = getSpaceBelongPortalCache(fix.getId());
			if (portalId == null ? master : exCategory.equals(String.valueOf(portalId))) {
				result.add(toSpaceBO(fix));
			}
		}
		return result;
	}

	/** 人员可用的空间 (SpaceManager.getAccessSpace)，按类别 (mobile 为移动空间，其余为 PC 空间) 取 */
	@Override
	public List<SpaceBO> getSpaceBoList(User user, String category) throws BusinessException {
		List<SpaceBO> result = new ArrayList<SpaceBO>();
		for (PortalSpaceFix fix : accessSpaces(user, category)) {
			result.add(toSpaceBO(fix));
		}
		return result;
	}

	private List<PortalSpaceFix> accessSpaces(User user, String category) throws BusinessException {
		boolean mobile = "mobile".equals(category);
		List<PortalSpaceFix> result = new ArrayList<PortalSpaceFix>();
		for (PortalSpaceFix fix : spaceManager().getAccessSpace(user.getLoginAccount(), user.getId())) {
			if (isMobileSpace(fix.getType()) == mobile) {
				result.add(fix);
			}
		}
		return result;
	}

	/** 移动端的空间类型 (PortalCommonUtil.filterMobileSpace 排除的那些) */
	private static boolean isMobileSpace(Integer type) {
		Constants.SpaceType t = type == null ? null : Constants.SpaceType.getEnumByKey(type);
		return t != null && t.name().matches("(weixin|m3)mobile.*");
	}

	private SpaceBO toSpaceBO(PortalSpaceFix fix) throws BusinessException {
		SpaceBO bo = new SpaceBO();
		bo.setSpaceId(String.valueOf(fix.getId()));
		bo.setSpaceName(getShowSpaceName(fix));
		bo.setSpaceIcon(fix.getSpaceIcon());
		bo.setSpacePath(fix.getPath());
		bo.setSpaceType(fix.getType() == null ? null : String.valueOf(fix.getType()));
		bo.setParentId(fix.getParentId() == null ? null : String.valueOf(fix.getParentId()));
		return bo;
	}

	/**
	 * 门户的展示对象：门户 (portalId，为空时为人员的主门户) 以主题 (themeId，为空时为门户的默认主题)
	 * 展示；给了皮肤 (skinSetId)、布局模板 (tid)、多空间/顶部/内容样式 (msid/ssid/csid) 时用给的，
	 * 否则用主题的。布局模板的页面、元素与样式取自门户引擎 (VPortalEngineManager)，首页为空间
	 * spaceId，没给时为门户的第一个空间。
	 */
	private VPortalObj buildVPortalObj(User user, String portalId, String themeId, String skinSetId, String tid, String msid, String ssid,
			String csid, String spaceId) throws BusinessException {
		if (Strings.isBlank(portalId) && user != null) {
			portalId = getUserAcessMainPortalIdFromCache(user);
		}
		VPortalObj obj = new VPortalObj();
		obj.setPortalId(portalId);
		PortalSet portalSet = Strings.isLong(portalId) ? getPortalSetFromCache(Long.valueOf(portalId)) : null;
		if (portalSet != null) {
			obj.setShowName(getShowPortalName(portalSet));
			obj.setSubPortal(String.valueOf(portalSet.getParentId() != null && portalSet.getParentId() != 0L));
			if (portalSet.getPortalType() != null) {
				obj.setType(String.valueOf(portalSet.getPortalType()));
			}
		}
		if (Strings.isBlank(themeId)) {
			themeId = getDefaultThemeByCache(portalId, false);
		}
		PortalTheme theme = Strings.isLong(themeId) ? getPortalTheme(Long.valueOf(themeId)) : null;
		obj.setThemeId(themeId);
		VPortalEngineManager engine = vPortalEngineManager();
		PortalSkinSet skinSet = engine.getPortalSkinSet(idOr(skinSetId, theme == null ? null : theme.getSkinSetId()));
		Long templateId = idOr(tid, theme == null ? null : theme.getTid());
		Long msId = idOr(msid, skinSet != null ? skinSet.getMsid() : theme == null ? null : theme.getMsid());
		Long ssId = idOr(ssid, skinSet != null ? skinSet.getSsid() : theme == null ? null : theme.getSsid());
		Long csId = idOr(csid, skinSet != null ? skinSet.getCsid() : theme == null ? null : theme.getCsid());
		PortalTemplate template = templateId == null ? null : engine.getPortalTemplate(templateId);
		if (template != null) {
			obj.setLayoutStyleCode(template.getStyleCode());
			obj.settHtmlContent(engine.getPageLayoutHtmlContent(templateId));
			obj.settCssPath(template.getCssPath());
			obj.settJsPath(template.getJsPath());
			obj.setDatatplContents(engine.getPageLayoutElements(templateId));
		}
		obj.setMsPath(skinPath(engine, msId));
		obj.setSsPath(skinPath(engine, ssId));
		obj.setCsPath(skinPath(engine, csId));
		// 设计器的预览不要求登录：没有人员时没有空间
		List<SpaceBO> spaces = user == null ? new ArrayList<SpaceBO>() : getSpaceBoList(user, "pc", portalId);
		SpaceBO first = null;
		for (SpaceBO space : spaces) {
			if (first == null || space.getSpaceId().equals(spaceId)) {
				first = space;
			}
		}
		if (first != null) {
			obj.setFirstSpaceId(first.getSpaceId());
			obj.setFirstSpacePath(first.getSpacePath());
			obj.setFirstSpaceType(first.getSpaceType());
		}
		return obj;
	}

	private static Long idOr(String given, Long fallback) {
		return Strings.isLong(given) ? Long.valueOf(given) : fallback;
	}

	private static String skinPath(VPortalEngineManager engine, Long skinId) {
		PortalSkin skin = engine.getPortalSkin(skinId);
		return skin == null ? null : skin.getPath();
	}

	@Override
	public String[] getCurrentOrgInfo() {
		try {
			OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
			V3xOrgAccount group = orgManager.getAccountById(OrgConstants.GROUPID);
			V3xOrgAccount account = null;
			if ((Boolean) SysFlag.sys_isGroupVer.getFlag()) {
				account = orgManager.getAccountById(AppContext.currentAccountId());
			} else {
				for (V3xOrgAccount a : orgManager.getAllAccounts()) {
					if (!a.isGroup()) {
						account = a;
						break;
					}
				}
			}
			return new String[] { group == null ? "" : orEmpty(group.getShortName()), group == null ? "" : orEmpty(group.getSecondName()),
					account == null ? "" : orEmpty(account.getShortName()), account == null ? "" : orEmpty(account.getSecondName()) };
		} catch (BusinessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 门户设计器的预览 (themeShow、themeEdit)：调用方传入门户 id、主题 id、皮肤 id、布局模板 id、
	 * 多空间/顶部/内容样式 id 与空间 id。
	 */
	@Override
	public VPortalObj getVPortalObj(User user, String type, String exCategory, String skin, String theme, String layout, String framework, String sectinoFrame, String categoryPath) throws BusinessException {
		return buildVPortalObj(user, type, exCategory, skin, theme, layout, framework, sectinoFrame, categoryPath);
	}

	@Override
	public void savePortalSpacePage(PortalSpacePage portalSpacePage) {
		throw unsupported("savePortalSpacePage");
	}

	/** 空间有了改动：记下时间 (getSpaceLastModityTime) */
	@Override
	public void updateSpace() {
		spaceLastModifyTime = System.currentTimeMillis();
	}

	/**
	 * 调用方传入主题 id 与门户 id：预置的或库中的主题，带上它在这个门户的皮肤选择与 main 热点给的布局模板、
	 * 皮肤 (PortalThemeManager.findById)；没有时为 null
	 */
	@Override
	public PortalTheme getPortalTheme(Long themeId, Long portalId) throws BusinessException {
		return ((PortalThemeManager) AppContext.getBean("portalThemeManager")).findById(themeId, portalId);
	}

	/** 只有空间的门户 (portalType 4)：门户 exCategoryParam 以默认主题展示空间 exIdParam */
	@Override
	public VPortalObj getVPortalObj(User user, String exCategoryParam, Long exIdParam, boolean isEnableEr) throws BusinessException {
		return buildVPortalObj(user, exCategoryParam, null, null, null, null, null, null, exIdParam == null ? null : String.valueOf(exIdParam));
	}

	/** 空间 (id，没有时按 path：调用方传入空间 id 与路径) 的展示信息；没有这个空间时为 null */
	@Override
	public SpaceBO getSpaceBoById(String spaceIdParam, String categoryParam, Long accountId) throws BusinessException {
		PortalSpaceFix fix = spaceManager().getSpaceFix(Strings.isNotBlank(spaceIdParam) ? spaceIdParam : categoryParam);
		return fix == null ? null : toSpaceBO(fix);
	}

	@Override
	public String getPortletPropertiesJson(String fragmentIdParam, Set<String> pageScope, String defaultPropStr, String postion, PortalPagePortlet portlet, String id, int space_piece_column, int space_piece_row, int i) throws BusinessException {
		throw unsupported("getPortletPropertiesJson");
	}

	@Override
	public void updateSpaceByMember() {
		throw unsupported("updateSpaceByMember");
	}

	@Override
	public String getMessageShowType(String userId) throws BusinessException {
		throw unsupported("getMessageShowType");
	}

	/**
	 * 消息栏目的来源设置：JSON 数组，每项的 id、values、c (数据类型) 等属性按字符串取出。空串为空列表。
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<Map<String, String>> parseMsgOpType(String fragmentProStr) throws BusinessException {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		if (Strings.isBlank(fragmentProStr)) {
			return result;
		}
		List<Map<String, Object>> items = JSONUtil.parseJSONString(fragmentProStr, List.class);
		for (Map<String, Object> item : items) {
			Map<String, String> op = new HashMap<String, String>();
			for (Map.Entry<String, Object> e : item.entrySet()) {
				op.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
			}
			result.add(op);
		}
		return result;
	}

	@Override
	public List<Map<String, String>> getMessageCustomConfig(String pageScope) throws BusinessException {
		throw unsupported("getMessageCustomConfig");
	}

	@Override
	public List<Map<String, String>> getMessageSectionConfig(String pageScope) throws BusinessException {
		throw unsupported("getMessageSectionConfig");
	}

	@Override
	public List<PortalSet> getPortalSets(User user, String exCategory) throws BusinessException {
		return ((PortalManager) AppContext.getBean("portalManager")).getPortalSets(user, exCategory);
	}

	@Override
	public String getPortalGlobalConfigFromCache(User user, String type) {
		Long owner = user.isGroupAdmin() ? OrgConstants.GROUPID : user.getLoginAccount();
		return getPortalGlobalConfigFromCache(type, owner, owner);
	}

	/**
	 * 门户设置项的值：调用方传入 item、entityId 与 accountId (如 "masterPortal", 0, 0)；缓存中没有时
	 * 从库中读取，没有这一行时为 null。
	 */
	@Override
	public String getPortalGlobalConfigFromCache(String item, Long entityId, Long accountId) {
		String key = configKey(item, entityId, accountId);
		String value = portalGlobalConfigCache.get(key);
		if (value == null) {
			value = getPortalGlobalConfigFromCacheDirect(item, entityId, accountId);
			if (value != null) {
				portalGlobalConfigCache.put(key, value);
			}
		}
		return value;
	}

	@Override
	public String getPageLayoutHtmlContent(Long pageId) {
		return vPortalEngineManager().getPageLayoutHtmlContent(pageId);
	}

	/** 门户：缓存中没有时从库中读取 */
	@Override
	public PortalSet getPortalSetFromCache(Long portalSetId) {
		if (portalSetId == null) {
			return null;
		}
		PortalSet portalSet = portalSetCache.get(portalSetId);
		if (portalSet == null) {
			portalSet = DBAgent.get(PortalSet.class, portalSetId);
			if (portalSet != null) {
				portalSetCache.put(portalSetId, portalSet);
			}
		}
		return portalSet;
	}

	@Override
	public void putPortalSetToCache(Long portalSetId, PortalSet portalSet) {
		portalSetCache.put(portalSetId, portalSet);
		portalLastModifyTime = System.currentTimeMillis();
	}

	@Override
	public void removePortalSetFromCache(Long portalSetId) {
		portalSetCache.remove(portalSetId);
		portalLastModifyTime = System.currentTimeMillis();
	}

	@Override
	public String getSpaceManagers(Long spaceId) throws BusinessException {
		throw unsupported("getSpaceManagers");
	}

	@Override
	public String getUserAcessMainPortalIdFromCache(User user) {
		Long owner = user.isGroupAdmin() ? 0L : user.getLoginAccount();
		String portalId = getPortalGlobalConfigFromCache("masterPortal", owner, owner);
		return Strings.isBlank(portalId) ? "1" : portalId;
	}

	@Override
	public PortalSkin getPortalSkinById(Long id) {
		return DBAgent.get(PortalSkin.class, id);
	}

	@Override
	public PortalSkinSet getPortalSetSkinById(Long id) {
		return DBAgent.get(PortalSkinSet.class, id);
	}

	@Override
	public PortalTemplate getPortalTemplate(Long id) {
		return DBAgent.get(PortalTemplate.class, id);
	}

	/** 主题的热点存库后：去掉这些热点所属主题的缓存，下次从库中重读 */
	@Override
	public void updateThemeHotspotCache(List<PortalHotspot> added) {
		removeThemeHotspotCache(added);
	}

	/** 同上，返回热点所属主题、门户、皮肤、人员与单位的热点 (按 hotspotkey) */
	@Override
	public HashMap<String, PortalHotspot> updateThemeHotspotCache(PortalHotspot portalHotspot, boolean pageRefreshOnly) {
		removeThemeHotspotCache(Collections.singletonList(portalHotspot));
		return new HashMap<String, PortalHotspot>(getThemeHotspotCache(portalHotspot.getTemplateid(), portalHotspot.getSubTemplateid(),
				Strings.isLong(portalHotspot.getExt10()) ? Long.valueOf(portalHotspot.getExt10()) : null, portalHotspot.getEntityId(),
				Strings.isLong(portalHotspot.getExt4()) ? Long.valueOf(portalHotspot.getExt4()) : null));
	}

	@Override
	public void removeThemeHotspotCache(List<PortalHotspot> removed) {
		Long[] themes = new Long[removed.size()];
		for (int i = 0; i < themes.length; i++) {
			themes[i] = removed.get(i).getTemplateid();
		}
		removeThemeHotspotCache(themes);
	}

	private void removeThemeHotspotCache(Long... themeIds) {
		Set<String> themes = new HashSet<String>();
		for (Long themeId : themeIds) {
			themes.add(themeId + "|");
		}
		List<String> keys = new ArrayList<String>();
		for (String key : themeHotspotCache.keySet()) {
			if (themes.contains(key.substring(0, key.indexOf('|') + 1))) {
				keys.add(key);
			}
		}
		themeHotspotCache.removeAll(keys);
	}

	/**
	 * 主题的热点，按 hotspotkey：调用方传入主题 id、门户 id、皮肤 id、人员 (entityId) 与单位 id，
	 * 缓存中没有时从库中读取 (PortalHotSpotManager.getHotspots)。返回的是副本，调用方可以改它。
	 */
	@Override
	public Map<String, PortalHotspot> getThemeHotspotCache(Long themeId, Long portalId, Long skinSetId, Long entityId, Long accountId) {
		String key = themeId + "|" + portalId + "|" + skinSetId + "|" + entityId + "|" + accountId;
		HashMap<String, PortalHotspot> hotspots = themeHotspotCache.get(key);
		if (hotspots == null) {
			hotspots = new HashMap<String, PortalHotspot>();
			try {
				PortalHotSpotManager hotSpotManager = (PortalHotSpotManager) AppContext.getBean("portalHotSpotManager");
				for (PortalHotspot hotspot : hotSpotManager.getHotspots(themeId, portalId, skinSetId, null, entityId, accountId)) {
					hotspots.put(hotspot.getHotspotkey(), hotspot);
				}
			} catch (BusinessException e) {
				throw new IllegalStateException(e);
			}
			themeHotspotCache.put(key, hotspots);
		}
		return new HashMap<String, PortalHotspot>(hotspots);
	}

	/**
	 * 皮肤库中一个皮肤 (itemId，如主题的 ssid) 的热点 id (如 section)：库中保存的，没有时为预置的，
	 * 都没有时为 null。
	 */
	@Override
	public PortalHotspot getPortalSkinHotspotFromLibrary(Long itemId, String id) throws BusinessException {
		if (itemId == null) {
			return null;
		}
		PortalHotSpotManager hotSpotManager = (PortalHotSpotManager) AppContext.getBean("portalHotSpotManager");
		for (PortalHotspot hotspot : hotSpotManager.getHotSpotOnlyByTemplateId(itemId)) {
			if (id.equals(hotspot.getHotspotkey())) {
				return hotspot;
			}
		}
		PortalPresetDataManager preset = (PortalPresetDataManager) AppContext.getBean("portalPresetDataManager");
		for (PortalHotspot hotspot : preset.getDefaultPortalHotspotList(itemId)) {
			if (id.equals(hotspot.getHotspotkey())) {
				return hotspot;
			}
		}
		return null;
	}

	@Override
	public boolean isLoginPortalOpened() {
		throw unsupported("isLoginPortalOpened");
	}

	/**
	 * 空间上已选的栏目 (移动端个性化，调用方传入空间 id)：空间页面上的栏目块按位置排序，各块 sections
	 * 属性中的每个栏目一项，项的形式同 MobilePortalResource.getAllCustomSection：sectionName (栏目 id)、
	 * sectionDisplayName、properties (栏目块的属性，JSON) 与 sort (在空间上的次序)。没有这个空间或页面时为空。
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<Map<String, String>> getCustomSectionMap(String type) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		PortalSpaceFix fix = Strings.isLong(type) ? spaceManager().getSpaceFix(Long.valueOf(type)) : null;
		PortalSpacePage page = fix == null ? null : ((PageManager) AppContext.getBean("pageManager")).getPage(fix.getPath());
		PortalPagePortlet root = page == null ? null : (PortalPagePortlet) page.getExtraAttr("RootPagePortlet");
		if (root == null || root.getExtraAttr("ChildrenPortlets") == null) {
			return result;
		}
		List<PortalPagePortlet> portlets = new ArrayList<PortalPagePortlet>((List<PortalPagePortlet>) root.getExtraAttr("ChildrenPortlets"));
		Collections.sort(portlets, new CompareSortFragment());
		PortletEntityPropertyManager propertyManager = (PortletEntityPropertyManager) AppContext.getBean("portletEntityPropertyManager");
		SectionRegisterManager sectionRegister = (SectionRegisterManager) AppContext.getBean("sectionRegisterManager");
		for (PortalPagePortlet portlet : portlets) {
			Map<String, String> props = propertyManager.getPropertys(portlet.getId());
			String sections = props.get(PortletPropertyContants.PropertyName.sections.name());
			if (Strings.isBlank(sections)) {
				continue;
			}
			for (String sectionId : sections.split(",")) {
				BaseSection section = Strings.isBlank(sectionId) ? null : sectionRegister.getSection(sectionId);
				if (section != null) {
					Map<String, String> item = new HashMap<String, String>();
					item.put("sectionName", sectionId);
					item.put("sectionDisplayName", section.getName(props));
					item.put("properties", JSONUtil.toJSONString(props));
					item.put("sort", String.valueOf(result.size()));
					result.add(item);
				}
			}
		}
		return result;
	}

	@Override
	public PortalSpaceFix updatePortletProperty(User user, String portletPro, String categoryParam, String defaultPropStr, String instanceId, String key, String value, String isDiv) throws BusinessException {
		throw unsupported("updatePortletProperty");
	}

	@Override
	public void updatePortletProperty(User user, String portletPro, Long recordId, String categoryParam, String defaultPropStr, String instanceId, String key, String value) throws BusinessException {
		throw unsupported("updatePortletProperty");
	}

	@Override
	public PortalPagePortlet getCurrentPortlet(String spaceid, String fragmentid, String spaceType) throws BusinessException {
		throw unsupported("getCurrentPortlet");
	}

	/** 主题：预置的 (PortalPresetDataManager)，没有时为库中的，都没有时为 null */
	@Override
	public PortalTheme getPortalTheme(Long themeId) throws BusinessException {
		PortalTheme theme = ((PortalPresetDataManager) AppContext.getBean("portalPresetDataManager")).getDefaultPortalTheme(themeId);
		return theme != null ? theme : DBAgent.get(PortalTheme.class, themeId);
	}

	/** 主题删除后：去掉它的热点缓存 */
	@Override
	public void removeTheme(Long id) throws BusinessException {
		removeThemeHotspotCache(id);
	}

	/**
	 * 门户资源包 (zip) 的导出，即 VPortalEngineManagerImpl.importPortalPackage 读入的包：import.xml (根 portal，
	 * type 为门户类型) 与其中各项的文件。调用方 (门户设计器 exportTheme) 传入写到的文件、id、导出的种类
	 * (theme 主题，decoration 栏目布局，sectionSkin 栏目外框；id 是它的) 与门户类型 (0 PC，1 移动，3 登录页)。
	 */
	@Override
	public void exportTheme(File writeTmpBigFile, Long themeId, String themeName, String basePath) throws BusinessException {
		String exportType = themeName;
		String type = basePath;
		VPortalEngineManager engine = vPortalEngineManager();
		File dir = new File(SystemEnvironment.getSystemTempFolder(), "vportal" + File.separator + "export" + File.separator + System.currentTimeMillis());
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("portal").addAttribute("type", type);
		try {
			if ("decoration".equals(exportType)) {
				PortalDecoration decoration = DBAgent.get(PortalDecoration.class, themeId);
				decoration = decoration != null ? decoration : engine.getPortalDecoration(themeId);
				if (decoration == null) {
					throw new BusinessException("门户资源不存在: " + themeId);
				}
				Element e = root.addElement("decoration");
				e.addElement("code").setText(decoration.getCode());
				e.addElement("name").setText(decoration.getName());
				e.addElement("icon").setText(exportImage(dir, decoration.getImage()));
				exportFile(dir, "portal/decoration/layout/" + decoration.getCode() + "/layout.html", decoration.getPath());
			} else if ("sectionSkin".equals(exportType)) {
				PortalSkin skin = skin(themeId);
				if (skin == null) {
					throw new BusinessException("门户资源不存在: " + themeId);
				}
				Element e = exportSectionSkin(dir, root.addElement("sectionSkin"), skin);
				PortalHotspot section = getPortalSkinHotspotFromLibrary(skin.getId(), "section");
				if (section != null) {
					Element hotspot = e.addElement("hotspots").addElement("hotspot");
					hotspot.addElement("key").setText("section");
					hotspot.addElement("value").setText(exportHotspotValue(dir, section.getHotspotvalue()));
				}
			} else {
				exportThemePackage(dir, root.addElement("theme"), themeId, type);
			}
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			dir.mkdirs();
			Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, "import.xml")), "UTF-8");
			try {
				new XMLWriter(out, format).write(document);
			} finally {
				out.close();
			}
			ZipUtil.zip(new CtpLocalFile(dir.getPath()), new CtpLocalFile(writeTmpBigFile.getPath()), false);
		} catch (IOException e) {
			throw new BusinessException(e);
		} finally {
			FileUtils.deleteQuietly(dir);
		}
	}

	/** 主题：名称、预览图、静态资源、布局模板、皮肤 (主布局、栏目外框、组件样式、图标与图表样式)、布局用的元素与热点 */
	@SuppressWarnings("unchecked")
	private void exportThemePackage(File dir, Element e, Long themeId, String type) throws BusinessException, IOException {
		PortalTheme theme = getPortalTheme(themeId);
		if (theme == null) {
			theme = ((PortalPresetDataManager) AppContext.getBean("portalPresetDataManager")).getDefaultPortalTheme(themeId);
		}
		if (theme == null) {
			throw new BusinessException("门户资源不存在: " + themeId);
		}
		VPortalEngineManager engine = vPortalEngineManager();
		boolean mobile = "1".equals(type);
		e.addElement("name").setText(theme.getName());
		e.addElement("icon").setText(exportImage(dir, theme.getPreviewImg()));
		String staticPath = getPortalGlobalConfigFromCache("ImportStaticResource_Path_" + theme.getId(), 0L, 0L);
		if (Strings.isNotBlank(staticPath) && staticPath.startsWith("/rentedex/")) {
			File staticDir = new File(SystemEnvironment.getApplicationFolder(), staticPath.substring("/rentedex/".length()));
			if (staticDir.isDirectory()) {
				FileUtils.copyDirectory(staticDir, new File(dir, "staticResourcePath" + staticPath));
				e.addElement("staticResourcePath").setText(staticPath);
			}
		}
		PortalTemplate template = theme.getTid() == null ? null : getPortalTemplate(theme.getTid());
		template = template != null ? template : engine.getPortalTemplate(theme.getTid());
		if (template != null) {
			Element layout = e.addElement("layout");
			layout.addElement("code").setText(template.getLayout());
			layout.addElement("styleCode").setText(template.getStyleCode());
			layout.addElement("name").setText(template.getName());
			layout.addElement("icon").setText(exportImage(dir, template.getThumbnail()));
			String layoutPath = "portal/pagelayout/" + (mobile ? "layout_mobile/" : "layout/") + template.getLayout() + "/" + template.getStyleCode();
			exportFile(dir, layoutPath + ".html", template.getPath());
			exportFile(dir, layoutPath + ".css", template.getCssPath());
			exportFile(dir, layoutPath + ".js", template.getJsPath());
			String dataTpls = engine.getPortaLayoutDataTpls(template.getId());
			Element elements = e.addElement("elements");
			for (Map<String, Object> tpl : Strings.isBlank(dataTpls) ? new ArrayList<Map<String, Object>>()
					: (List<Map<String, Object>>) JSONUtil.parseJSONString(dataTpls, List.class)) {
				String code = String.valueOf(tpl.get("tpl"));
				PortalLaytplTemplate element = mobile ? engine.getMobilePortalLaytplTemplateByCode(code) : engine.getPcPortalLaytplTemplateByCode(code);
				if (element != null && (element.getSysinit() == null || element.getSysinit().intValue() != 1)) {
					Element el = elements.addElement("element");
					el.addElement("code").setText(code);
					el.addElement("name").setText(element.getName());
					String elementPath = "portal/pagelayout/" + (mobile ? "element_mobile/" : "element/") + code;
					exportFile(dir, elementPath + ".html", element.getHtmlPath());
					exportFile(dir, elementPath + ".js", element.getJsPath());
					exportFile(dir, elementPath + ".css", element.getCssPath());
					if (mobile) {
						exportFile(dir, elementPath + "-mobile.html", element.getMobileHtmlPath());
					}
				}
			}
		}
		PortalSkinSet skinSet = theme.getSkinSetId() == null ? null : getPortalSetSkinById(theme.getSkinSetId());
		skinSet = skinSet != null ? skinSet : engine.getPortalSkinSet(theme.getSkinSetId());
		Element set = e.addElement("skinSet");
		set.addElement("name").setText(skinSet == null ? theme.getName() : skinSet.getName());
		set.addElement("icon").setText(skinSet == null ? "" : exportImage(dir, skinSet.getImageOrColor()));
		if (skinSet != null) {
			PortalSkin mainSkin = skin(skinSet.getMsid());
			if (mainSkin != null) {
				Element ms = set.addElement("mainSkin");
				ms.addElement("code").setText(mainSkin.getCode());
				ms.addElement("name").setText(mainSkin.getName());
				exportFile(dir, "portal/pagelayout/" + (mobile ? "skin_mobile/" : "skin/") + mainSkin.getCode() + ".css", mainSkin.getPath());
			}
			PortalSkin sectionSkin = mobile ? null : skin(skinSet.getSsid());
			if (sectionSkin != null) {
				exportSectionSkin(dir, set.addElement("sectionSkin"), sectionSkin);
			}
			PortalSkin componentSkin = mobile ? null : skin(skinSet.getCsid());
			if (componentSkin != null) {
				Element cs = set.addElement("componentSkin");
				cs.addElement("code").setText(componentSkin.getCode());
				cs.addElement("name").setText(componentSkin.getName());
				exportFile(dir, "skin/dist/components/" + componentSkin.getCode() + ".css", componentSkin.getPath());
			}
			if (skinSet.getIconid() != null) {
				set.addElement("iconSkin").addElement("code").setText(String.valueOf(skinSet.getIconid()));
			}
			if (skinSet.getEchartStyleid() != null) {
				set.addElement("echartStyle").addElement("code").setText(String.valueOf(skinSet.getEchartStyleid()));
			}
		}
		Element hotspots = e.addElement("hotspots");
		for (PortalHotspot hotspot : getThemeHotspotCache(theme.getId(), null, theme.getSkinSetId(), 0L, 0L).values()) {
			Element h = hotspots.addElement("hotspot");
			h.addElement("key").setText(hotspot.getHotspotkey());
			h.addElement("value").setText(exportHotspotValue(dir, hotspot.getHotspotvalue()));
		}
	}

	/** 皮肤：库中的，没有时为门户引擎中的 (预置的) */
	private PortalSkin skin(Long id) {
		PortalSkin skin = id == null ? null : getPortalSkinById(id);
		return skin != null ? skin : vPortalEngineManager().getPortalSkin(id);
	}

	private Element exportSectionSkin(File dir, Element e, PortalSkin skin) throws BusinessException, IOException {
		e.addElement("code").setText(skin.getCode());
		e.addElement("name").setText(skin.getName());
		e.addElement("icon").setText(exportImage(dir, skin.getImage()));
		exportFile(dir, "portal/sections/skin/" + skin.getCode() + ".css", skin.getPath());
		return e;
	}

	/**
	 * 热点值 (JSON) 中上传的图片 (showRTE 地址，或栏目外框的 *Bgi 文件 id) 与样式 (cssPath 文件 id) 放到包的
	 * upload/ 下，图片记下导入要的 MimeType 与 Suffix。
	 */
	@SuppressWarnings("unchecked")
	private String exportHotspotValue(File dir, String value) throws BusinessException, IOException {
		if (Strings.isBlank(value) || !value.trim().startsWith("{")) {
			return orEmpty(value);
		}
		Map<String, Object> map = (Map<String, Object>) JSONUtil.parseJSONString(value, Map.class);
		for (Map.Entry<String, Object> entry : new HashMap<String, Object>(map).entrySet()) {
			String v = entry.getValue() == null ? "" : entry.getValue().toString();
			String fileId = null;
			if (v.startsWith(VPortalEngineManager.showRTEPrefix)) {
				fileId = v.substring(VPortalEngineManager.showRTEPrefix.length()).split("&")[0];
			} else if (entry.getKey().endsWith("Bgi") && Strings.isDigits(v)) {
				fileId = v;
			} else if ("cssPath".equals(entry.getKey()) && Strings.isDigits(v)) {
				exportFile(dir, "upload/" + v + ".css", v);
				continue;
			}
			V3XFile file = Strings.isDigits(fileId) ? fileManager().getV3XFile(Long.valueOf(fileId)) : null;
			if (file != null) {
				String name = file.getFilename() == null ? "" : file.getFilename();
				String suffix = name.lastIndexOf('.') < 0 ? "png" : name.substring(name.lastIndexOf('.') + 1);
				exportFile(dir, "upload/" + fileId + "." + suffix, fileId);
				map.put(entry.getKey() + VPortalEngineManager.imageMimeType, file.getMimeType());
				map.put(entry.getKey() + VPortalEngineManager.imageSuffix, suffix);
			}
		}
		return JSONUtil.toJSONString(map);
	}

	/** 图片 (文件 id) 放到包的 portal/images/ 下，返回它在包中的名称；没有时为空串 */
	private String exportImage(File dir, String path) throws BusinessException, IOException {
		File file = portalFile(path);
		if (file == null) {
			return "";
		}
		String name = Strings.isDigits(path) ? path + ".png" : file.getName();
		FileUtils.copyFile(file, new File(dir, "portal/images/" + name));
		return name;
	}

	private void exportFile(File dir, String name, String path) throws BusinessException, IOException {
		File file = portalFile(path);
		if (file != null) {
			FileUtils.copyFile(file, new File(dir, name));
		}
	}

	/**
	 * 门户资源的文件：path 为上传文件的 id (或 cssData 地址中的 fileId)，或应用目录下的路径；没有时为 null。
	 */
	private File portalFile(String path) throws BusinessException {
		if (Strings.isBlank(path)) {
			return null;
		}
		String cssData = "/portal/portalController.do?method=cssData&fileId=";
		String id = path.startsWith(cssData) ? path.substring(cssData.length()) : path;
		File file = Strings.isDigits(id) ? fileManager().getFile(Long.valueOf(id)) : new File(SystemEnvironment.getApplicationFolder(), path);
		return file != null && file.isFile() ? file : null;
	}

	private static FileManager fileManager() {
		return (FileManager) AppContext.getBean("fileManager");
	}

	@Override
	public List<PortalSet> getCurrentUserPortalList() throws BusinessException {
		throw unsupported("getCurrentUserPortalList");
	}

	/** 预置的主题或皮肤 (PortalPresetDataManager，不在库中) 是否以它为栏目外框 (ssid)；库中的由调用方查 */
	@Override
	public boolean isUsedSectionSkin(Long skinId) throws BusinessException {
		PortalPresetDataManager preset = (PortalPresetDataManager) AppContext.getBean("portalPresetDataManager");
		for (PortalTheme theme : preset.getDefaultPortalThemeList()) {
			if (skinId.equals(theme.getSsid())) {
				return true;
			}
		}
		for (PortalSkinSet skinSet : preset.getDefaultPortalSkinSetList()) {
			if (skinId.equals(skinSet.getSsid())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public long getSpaceLastModityTime() {
		return spaceLastModifyTime;
	}

	@Override
	public long getPortalLastModityTime() {
		return portalLastModifyTime;
	}

	/**
	 * 门户 (keyWord 为门户 id) 的默认主题 id：设置项 [Mobile_]门户id_defaultTheme (isHead 为移动端)，
	 * 先取当前人员自己选的，再取门户所属 (PortalSet 的 entityId、accountId) 的；都没有时为 null。
	 */
	@Override
	public String getDefaultThemeByCache(String keyWord, boolean isHead) throws BusinessException {
		String item = (isHead ? "Mobile_" : "") + keyWord + "_defaultTheme";
		User user = AppContext.getCurrentUser();
		String themeId = user == null ? null : getPortalGlobalConfigFromCache(item, user.getId(), user.getLoginAccount());
		if (themeId == null && Strings.isLong(keyWord)) {
			PortalSet portalSet = getPortalSetFromCache(Long.valueOf(keyWord));
			if (portalSet != null) {
				themeId = getPortalGlobalConfigFromCache(item, portalSet.getEntityId(), portalSet.getAccountId());
			}
		}
		return themeId;
	}

	@Override
	public PortalSkinChoice getPortalSkinChoiceFromCache(Long portalSetId, Long portalSpaceid) throws BusinessException {
		User user = AppContext.getCurrentUser();
		PortalSkinChoiceManager choiceManager = (PortalSkinChoiceManager) AppContext.getBean("portalSkinChoiceManager");
		return choiceManager.getPortalSkinChoiceBy(portalSetId, portalSpaceid, PortalCommonUtil.getEntityId(user), PortalCommonUtil.getAccountId(user));
	}

	@Override
	public void saveOrUpdatePortalSkinChoiceToCache(PortalSkinChoice portalSkinChoice) throws BusinessException {
		DBAgent.saveOrUpdate(portalSkinChoice);
	}

	@Override
	public void deletePortalSkinChoiceFromCache(Long id, Long skinId, Long themeId, Long dataResourceId) throws BusinessException {
		// the callers pass template (theme) id, portal id, entity id and account id
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("templateId", id);
		params.put("entityId", themeId);
		params.put("accountId", dataResourceId);
		String hql = "delete from PortalSkinChoice where templateId = :templateId and entityId = :entityId and currentAccountid = :accountId and portalId ";
		if (skinId == null) {
			hql += "is null";
		} else {
			hql += "= :portalId";
			params.put("portalId", skinId);
		}
		DBAgent.bulkUpdate(hql, params);
	}

	/** 图标样式：缓存中没有时从库中读取 */
	@Override
	public PortalIconStyle getPortalIconStyleFromCache(Long id) {
		PortalIconStyle style = portalIconStyleCache.get(id);
		if (style == null) {
			style = DBAgent.get(PortalIconStyle.class, id);
			if (style != null) {
				portalIconStyleCache.put(id, style);
			}
		}
		return style;
	}

	@Override
	public void saveOrUpdatePortalIconStyleToCache(PortalIconStyle portalIconStyle) {
		portalIconStyleCache.put(portalIconStyle.getId(), portalIconStyle);
	}

	@Override
	public void deletePortalIconStyleFromCache(PortalIconStyle entity) throws BusinessException {
		portalIconStyleCache.remove(entity.getId());
	}

	@Override
	public List<PortalSpaceFix> getAccessSpaceFromCache(Long accountId, Long id) throws BusinessException {
		return spaceManager().getAccessSpace(accountId, id);
	}

	@Override
	public PortalSpaceFix getDefaulPortalSpaceFixFromCache(int roleCode, Long portalId) throws BusinessException {
		throw unsupported("getDefaulPortalSpaceFixFromCache");
	}

	@Override
	public List<Long> getAllChildPortalSetIds(Long portalSetId) throws BusinessException {
		throw unsupported("getAllChildPortalSetIds");
	}

	@Override
	public void addSystemPortalSetIdToCache(Long id) {
		systemPortalSetIds.put(id, id);
	}

	@Override
	public List<Long> getAllSystemPortalSetIdsFromCache() {
		return new ArrayList<Long>(systemPortalSetIds.keySet());
	}

	@Override
	public List<String> getModuleJsByCode(String spaceCode, String categoryPath) {
		return ((PortalPresetDataManager) AppContext.getBean("portalPresetDataManager")).getModuleJsByCode(spaceCode, categoryPath);
	}

	@Override
	public void storePath2ParentPathCacheForDelete(String dirPath, String dirName) {
		throw unsupported("storePath2ParentPathCacheForDelete");
	}

	@Override
	public String getParentPathFromDeleteCache(String deleteFolderPath) {
		throw unsupported("getParentPathFromDeleteCache");
	}

	@Override
	public String getUpgradeLogo(Long accountId, Long uploadNO) {
		throw unsupported("getUpgradeLogo");
	}

	@Override
	public void appendThirdPartyToMasterPortalNav(String pageScope, PortalNavBo parent, List<Long> accountIds) throws BusinessException {
		throw unsupported("appendThirdPartyToMasterPortalNav");
	}

	@Override
	public void removeMasterPortalThirdPartyNav(String pageScope, List<Long> ids) throws BusinessException {
		throw unsupported("removeMasterPortalThirdPartyNav");
	}

	@Override
	public void updatePortalShareAuth(Long recordId, String keyword) throws BusinessException {
		throw unsupported("updatePortalShareAuth");
	}

	@Override
	public void updatePortalManageAuth(Long recordId, String keyword) throws BusinessException {
		throw unsupported("updatePortalManageAuth");
	}

	@Override
	public String getFirstPersonalSpacePath(User user) throws BusinessException {
		throw unsupported("getFirstPersonalSpacePath");
	}

	/** 上级空间 (id) 的展示名称；没有这个空间时为 null */
	@Override
	public String getParentSpaceName(Long id) throws BusinessException {
		PortalSpaceFix parent = spaceManager().getSpaceFix(id);
		return parent == null ? null : getShowSpaceName(parent);
	}

	@Override
	public void putSetDefaultSpaceControlMapToCache(Long portalSetId, Long userId) {
		setDefaultSpaceControlMap.put(portalSetId, userId);
	}

	@Override
	public void removeSetDefaultSpaceControlMapFromCache(Long portalSetId) {
		setDefaultSpaceControlMap.remove(portalSetId);
	}

	@Override
	public Long getSetDefaultSpaceControlMapFromCache(Long portalSetId) {
		return setDefaultSpaceControlMap.get(portalSetId);
	}

	/** 门户 (category 为门户 id) 以默认主题展示，首页为空间 spaceId */
	@Override
	public VPortalObj getVPortalObjWithSpaceId(User user, String category, String spaceId) throws BusinessException {
		return buildVPortalObj(user, category, null, null, null, null, null, null, spaceId);
	}

	@Override
	public String getShowPortalName(PortalSet ps) throws BusinessException {
		// a portal of another account (not the system's, not the group's) shows the account's short name
		String name = ResourceUtil.getString(ps.getPortalName());
		Long accountId = ps.getAccountId();
		if (accountId != null && accountId != 0L && !accountId.equals(OrgConstants.GROUPID) && !accountId.equals(AppContext.currentAccountId())) {
			V3xOrgAccount account = ((OrgManager) AppContext.getBean("orgManager")).getAccountById(accountId);
			if (account != null) {
				name += "(" + account.getShortName() + ")";
			}
		}
		return name;
	}

	@Override
	public String getShowSpaceName(SpaceBO sbo) throws BusinessException {
		return ResourceUtil.getString(sbo.getSpaceName());
	}

	@Override
	public String getShowSpaceName(PortalSpaceFix spaceFix) throws BusinessException {
		return ResourceUtil.getString(spaceFix.getSpacename());
	}

	@Override
	public List<PortalSet> getMyMobilePortalSets(V3xOrgAccount account) {
		throw unsupported("getMyMobilePortalSets");
	}

	@Override
	public void putPortalCustomizeMenuToCache(Long id, PortalCustomizeMenu menu) {
		portalCustomizeMenuCache.put(id, menu);
	}

	@Override
	public PortalCustomizeMenu getPortalCustomizeMenuFromCache(Long id) {
		return portalCustomizeMenuCache.get(id);
	}

	@Override
	public List<PortalCustomizeMenu> getCap4FirstLevelPortalCustomizeListFromCache(Long accountId) {
		throw unsupported("getCap4FirstLevelPortalCustomizeListFromCache");
	}

	@Override
	public void removePortalCustomizeMenuFromCache(Long id) {
		portalCustomizeMenuCache.remove(id);
	}

	@Override
	public void removePortalCustomizeMenuFromCache(List<Long> ids) {
		portalCustomizeMenuCache.removeAll(ids);
	}

	/** 缓存中上级为 parentId 的菜单 */
	@Override
	public List<PortalCustomizeMenu> getByParentIdInMem(Long parentId) {
		List<PortalCustomizeMenu> result = new ArrayList<PortalCustomizeMenu>();
		for (PortalCustomizeMenu menu : portalCustomizeMenuCache.values()) {
			if (parentId != null && parentId.equals(menu.getParentId())) {
				result.add(menu);
			}
		}
		return result;
	}

	@Override
	public List<PortalCustomizeMenu> getPortalCustomizeMenuListByIdOrParentIdInMem(Long id) {
		List<PortalCustomizeMenu> result = getByParentIdInMem(id);
		PortalCustomizeMenu menu = portalCustomizeMenuCache.get(id);
		if (menu != null) {
			result.add(0, menu);
		}
		return result;
	}

	@Override
	public List<PortalCustomizeMenu> getAllCanSeeMenusInMem() throws BusinessException {
		Long accountId = AppContext.currentAccountId();
		List<PortalCustomizeMenu> result = new ArrayList<PortalCustomizeMenu>();
		for (PortalCustomizeMenu menu : portalCustomizeMenuCache.values()) {
			if (accountId.equals(menu.getAccountId())) {
				result.add(menu);
			}
		}
		return result;
	}

	@Override
	public List<PrivMenuBO> getFirstLevelPortalCustomizeListFromCache(boolean isUpdate) throws BusinessException {
		throw unsupported("getFirstLevelPortalCustomizeListFromCache");
	}

	@Override
	public Map<Long, MenuBO> getPortalCustomizeMenuFirstLevelMap(HashSet<Long> ids, HashMap<Long, Integer> hasSublistMap) {
		throw unsupported("getPortalCustomizeMenuFirstLevelMap");
	}

	@Override
	public Map<Long, MenuBO> getPortalCustomizeMenuFirstLevelMap(List<PortalNavBo> currentPortalCustomnavlist) {
		throw unsupported("getPortalCustomizeMenuFirstLevelMap");
	}

	@Override
	public HashSet<Long> getFirstLevelMenuIdsFromCache() {
		throw unsupported("getFirstLevelMenuIdsFromCache");
	}

	@Override
	public List<MenuBO> getPortalCustomizeMenuFirstLevelList(HashMap<Long, Integer> hasSublistMap) {
		List<MenuBO> result = new ArrayList<MenuBO>();
		for (PortalCustomizeMenu menu : portalCustomizeMenuCache.values()) {
			if (hasSublistMap != null && hasSublistMap.containsKey(menu.getId()) && (menu.getParentId() == null || menu.getParentId() == 0L)) {
				MenuBO bo = menuBO(menu);
				for (PortalCustomizeMenu sub : getByParentIdInMem(menu.getId())) {
					bo.addItem(menuBO(sub));
				}
				result.add(bo);
			}
		}
		return result;
	}

	private static MenuBO menuBO(PortalCustomizeMenu m) {
		return new MenuBO(m.getId(), m.getSortNo(), m.getShowName(), m.getIcon(), null, m.getMenuUrl(), null);
	}

	@Override
	public void cleanAllAuthedPortletIdsFromCache() {
		throw unsupported("cleanAllAuthedPortletIdsFromCache");
	}

	@Override
	public void cleanCurrentUserAuthedPortletIdsFromCache() {
		throw unsupported("cleanCurrentUserAuthedPortletIdsFromCache");
	}

	@Override
	public void updateLoginTemplate() {
		throw unsupported("updateLoginTemplate");
	}

	/** 同 getPortalGlobalConfigFromCache，直接从库中读取 */
	@Override
	public String getPortalGlobalConfigFromCacheDirect(String item, Long entityId, Long accountId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("item", item);
		params.put("entityId", entityId);
		params.put("accountId", accountId);
		List<String> values = DBAgent.find("select c.value from PortalGlobalConfig c where c.item = :item and c.entityId = :entityId and c.accountId = :accountId", params);
		return values.isEmpty() ? null : values.get(0);
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	private static int sortOf(Integer sortId) {
		return sortId == null ? Integer.MAX_VALUE : sortId;
	}

	private static com.rentedex.ctp.portal.space.manager.SpaceManager spaceManager() {
		return (com.rentedex.ctp.portal.space.manager.SpaceManager) AppContext.getBean("spaceManager");
	}

	private static VPortalEngineManager vPortalEngineManager() {
		return (VPortalEngineManager) AppContext.getBean("vPortalEngineManager");
	}
}
