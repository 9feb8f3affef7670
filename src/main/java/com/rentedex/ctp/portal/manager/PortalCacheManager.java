/*
 * Declares the portal's cache layer and the lookups built on it. It covers spaces, pages, fixed
 * spaces, portlets, themes, skins, hotspots, login templates, menus, portal sets and global
 * configuration. Many cache areas come as a named group of calls sharing one key type: a getter
 * returning the whole CacheMap, a ByKey reader, a put and a remove. Other methods build a
 * VPortalObj, SpaceBO or PortalSet from a User plus category, space, layout or skin parameters.
 * Many of these, and the import, export and update operations, declare BusinessException for
 * failures.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.login.bo.MenuBO;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.portal.engine.model.VPortalObj;
import com.rentedex.ctp.portal.nav.bo.PortalNavBo;
import com.rentedex.ctp.portal.po.PortalCustomizeMenu;
import com.rentedex.ctp.portal.po.PortalGlobalConfig;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalIconStyle;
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
import com.rentedex.ctp.portal.section.manager.BaseSectionSelector;
import com.rentedex.ctp.portal.space.bo.MenuTreeNode;
import com.rentedex.ctp.portal.space.bo.SpaceBO;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 门户缓存
 */
public interface PortalCacheManager {
	public void init();
	/**
	 * Takes the current User and a separate userId string; each result entry is a String array
	 * whose field layout the signature leaves to the implementation.
	 */
	public List<String[]> getSpaces(User currentUser,String userId) throws BusinessException;
	public List<MenuTreeNode> getShortcuts(User currentUser) throws BusinessException ;
	/**
	 * Returns the page CacheMap itself, keyed by String; the ByKey, put and remove calls named
	 * after it work one entry at a time.
	 */
	public CacheMap<String, PortalSpacePage> getPageCache();
	public PortalSpacePage getPageCacheByKey(String key) ;
	public void putPageCache(String key,PortalSpacePage page) ;
	public void removePageCache(String key) ;
	/**
	 * The CacheMap is keyed by Long while the single-entry calls take a primitive long memberId,
	 * so keys are autoboxed; values must be a concrete HashMap, not any Map.
	 */
	public CacheMap<Long, HashMap<String, Long>> getEditSpaceKeyMap() ;
	public HashMap<String, Long> getEditSpaceKeyMapByKey(long memberId) ;
	public void putEditSpaceKeyMap(long memberId,HashMap<String, Long> v) ;
	public void removeEditSpaceKeyMap(long memberId) ;
	/**
	 * The save-fragment and remove-fragment groups have the same shape: one ArrayList of
	 * PortalPagePortlet per long key.
	 */
	public CacheMap<Long, ArrayList<PortalPagePortlet>> getCacheSaveFragment();
	public ArrayList<PortalPagePortlet> getCacheSaveFragmentByKey(long key) ;
	public void putCacheSaveFragment(long key,ArrayList<PortalPagePortlet> v) ;
	public void removeCacheSaveFragment(long key) ;
	public CacheMap<Long, ArrayList<PortalPagePortlet>> getCacheRemoveFragment();
	public ArrayList<PortalPagePortlet> getCacheRemoveFragmentByKey(long key) ;
	public void putCacheRemoveFragment(long key,ArrayList<PortalPagePortlet> v) ;
	public void removeCacheRemoveFragment(long key) ;
	/**
	 * Holds one String-to-String HashMap per long key.
	 */
	public CacheMap<Long, HashMap<String, String>> getPortletcache();
	public HashMap<String, String> getPortletcacheByKey(long key) ;
	public void putPortletcache(long key,HashMap<String, String> v) ;
	public void removePortletcache(long key) ;
	/**
	 * PortalSpaceFix has two lookups, this one by String path and the next by long id, each with
	 * its own put and remove.
	 */
	public CacheMap<String, PortalSpaceFix> getPageFixPathCache();
	public PortalSpaceFix getPageFixPathCacheByKey(String key) ;
	public void putPageFixPathCache(String key,PortalSpaceFix v) ;
	public void removePageFixPathCache(String key) ;
	public CacheMap<Long, PortalSpaceFix> getPageFixIdCache();
	public PortalSpaceFix getPageFixIdCacheByKey(long key) ;
	public void putPageFixIdCache(long key,PortalSpaceFix v) ;
	public void removePageFixIdCache(long key) ;
	/**
	 * The boxed Long return type allows null, unlike the primitive long that the put stores;
	 * unboxing a null result into a long throws NullPointerException.
	 */
	public Long getSpaceBelongPortalCache(long key) ;
	public void putSpaceBelongPortalCache(long key,long v) ;
	public void removeSpaceBelongPortalCache(long key) ;
	public CacheMap<Long, ArrayList<PortalSpaceMenu>> getPortalSpaceMenuCache();
	public ArrayList<PortalSpaceMenu> getPortalSpaceMenuCacheByKey(long key) ;
	public void putPortalSpaceMenuCache(long key,ArrayList<PortalSpaceMenu> v) ;
	public void removePortalSpaceMenuCache(long key) ;
	/**
	 * Values map a Long to an Integer per long key, beside the menu lists of the group above.
	 */
	public CacheMap<Long, HashMap<Long, Integer>> getPortalSpaceMenuCheckedCache();
	public HashMap<Long, Integer> getPortalSpaceMenuCheckedCacheByKey(long key) ;
	public void putPortalSpaceMenuCheckedCache(long key,HashMap<Long, Integer> v) ;
	public void removePortalSpaceMenuCheckedCache(long key) ;
	/**
	 * Both selector lookups take a plain String and return concrete ArrayLists.
	 */
	public ArrayList<SpaceOwnerMenuSelector> getSelectorsBySpaceType(String spaceType) ;
	public ArrayList<BaseSectionSelector> getSectionsBySelector(String selector);
	public String getAccountLogo(long accountId) throws BusinessException;
	public PortalTemplateSetting getLoginSettingBy(long loginLayoutId,long accountId);
	/**
	 * isTemplate is passed as a String, not a boolean, together with three long ids.
	 */
	public List<PortalHotspot> getHotSpotsBy(long loginLayoutId,String isTemplate, long proId, long accountId);
	/**
	 * portalId is a boxed Long here, so the signature accepts null where most other lookups in
	 * this interface take a primitive long.
	 */
	public PortalLoginTemplate getLoginTemplate(Long portalId);
	
	/**
	 * 获取当前页面title
	 * @return
	 */
	public String getPageTitle();
	/**
	 * Menus are cached per String key; there is no per-key remove, only the clear below, which
	 * drops the whole menu cache at once.
	 */
	public List<MenuBO> getPortalMenusByKey(String key);
	public void putPortalMenusCache(String key, List<MenuBO> menusBO);
	public void clearPortalMenusCache();
	/**
	 * Locales are cached per String key, and no remove is declared for them.
	 */
	public Locale getUserLocalByKey(String key);
	public void putUserLocalCache(String key, Locale locale);
	/**
	 * The login image size calls take either a list of PortalHotspot or a single String and return
	 * size data as String maps or a String.
	 */
	public Map<String, String> getCurrentLoginImgSize(List<PortalHotspot> hotspots);
	public String getSpaceIconSizeByCache(String iconKey);
	public void putloginImgSizeCache(List<PortalHotspot> hotspots);
	public Map<String, String> getWHByImgId(String imgUrl);
	public String getDueRemind();
	public List<String[]> getSpacePortlets(User currentUser) throws BusinessException;
	/**
	 * First of three getPortalTheme overloads: this one takes two Long ids and six Strings, the
	 * others take two Long ids or one.
	 */
	public PortalTheme getPortalTheme(Long accountId, Long portalId, String style, String color, String theme, String layout, String framework, String sectionFrame) throws BusinessException;
	//导入头部和按钮资源文件
	public void importPortalPackage(String headAndBtnPath) throws BusinessException;
	/**
	 * This overload and the next both take two arguments: a File first selects this one, while two
	 * Strings select the next, whose second argument is accountId.
	 */
	public void importPortalPackage(File file, String fileUniqueName) throws BusinessException;
	public void importPortalPackage(String file, String accountId) throws BusinessException;	 
	public void saveOrUpdatePortalGlobalConfigCache(PortalGlobalConfig portalConfig);
	/**
	 * Overloaded: removal by a type String or by a PortalGlobalConfig object.
	 */
	public void deletePortalGlobalConfigFromCache(String type);
	public void deletePortalGlobalConfigFromCache(PortalGlobalConfig portalConfig);
	
	/**
	 * 获取当前门户
	 * @param user
	 * @return VPortalObj
	 * @throws BusinessException
	 */
	public VPortalObj getVPortalObj(User user) throws BusinessException;
	
	/**
	 * 更新主题
	 * @param portalTheme
	 */
	public void updatePortalTheme(PortalTheme portalTheme) ;
	/**
	 * Returns a String for a boxed Long cfId.
	 */
	public String getPortaLayoutDataTpls(Long cfId);
	
	/**
	 * 获取所有的门户
	 * @param user
	 * @param exCategory
	 * @param ex
	 * @return
	 * @throws BusinessException
	 */
	public VPortalObj getVPortalObj(User user, String exCategory, String ex) throws BusinessException;
	/**
	 * The getVPortalObj overloads differ in argument count: one, two, three, four and nine
	 * arguments. So getVPortalObj(user, "x") picks this one, and adding a third String picks the
	 * exCategory and ex version.
	 */
	public VPortalObj getVPortalObj(User user, String category) throws BusinessException;
	
	
	/**
	 * 获得空间内容dom
	 * @param spaceId
	 * @param spaceType
	 * @param category
	 * @return
	 * @throws BusinessException
	 */
	public String getSpaceFragmentsAndProperties(String spaceId, String spaceType, String category) throws BusinessException;
	
	/**
	 * 根据页面当前URL查询对应的CfID返回空间列表
	 */	 
	public List<SpaceBO> getSpaceBoList(User user,String url,String exCategory) throws BusinessException ;
	
	//查询场景类型的CfID 
	public List<SpaceBO> getSpaceBoList(User user, String category)throws BusinessException;
	/**
	 * Returns org information as a bare String array.
	 */
	public String[] getCurrentOrgInfo();
	/**
	 * Every parameter after user is a String, so arguments bind only by position and a swapped
	 * pair still compiles.
	 */
	public VPortalObj getVPortalObj(User user, String type, String exCategory, String skin, String theme, String layout, String framework, String sectinoFrame,String categoryPath) throws BusinessException ;
	public void savePortalSpacePage(PortalSpacePage portalSpacePage) ;
	/**
	 * Takes no arguments, as does updateSpaceByMember below, so what they refresh is not scoped by
	 * any parameter.
	 */
	public void updateSpace();
	public PortalTheme getPortalTheme(Long portalId, Long layId) throws BusinessException;
	/**
	 * Takes the category as a String, an id as a boxed Long and a primitive boolean flag.
	 */
	public VPortalObj getVPortalObj(User user, String exCategoryParam, Long exIdParam, boolean isEnableEr) throws BusinessException ;
	/**
	 * The space id arrives as a String while the account id is a boxed Long.
	 */
	public SpaceBO getSpaceBoById(String spaceIdParam, String categoryParam, Long accountId) throws BusinessException;
	/**
	 * The three trailing ints and the position String carry grid placement next to the portlet
	 * object and the page-scope set.
	 */
	public String getPortletPropertiesJson(String fragmentIdParam, Set<String> pageScope,String defaultPropStr, String postion, PortalPagePortlet portlet, String id, int space_piece_column, int space_piece_row, int i) throws BusinessException ;
	public void updateSpaceByMember() ;
	public String getMessageShowType(String userId) throws BusinessException;
	/**
	 * Turns a fragment property String into a list of String maps; the two config calls below
	 * return the same shape for a page scope.
	 */
	public List<Map<String, String>> parseMsgOpType(String fragmentProStr) throws BusinessException;
	public List<Map<String, String>> getMessageCustomConfig(String pageScope) throws BusinessException;
	public List<Map<String, String>> getMessageSectionConfig(String pageScope) throws BusinessException;
	public List<PortalSet> getPortalSets(User user, String exCategory) throws BusinessException;
	public String getPortalGlobalConfigFromCache(User user, String type);
	/**
	 * Overloaded: the config value is found either from a User or from explicit account and portal
	 * ids, and comes back as a String.
	 */
	public String getPortalGlobalConfigFromCache(String type, Long accountId, Long portalId);
	
	/**
	 * 获得盖页面相关的html内容
	 * 包括本页面私有的模板和共有的模板
	 */
	public String getPageLayoutHtmlContent(Long pageId);
	/**
	 * PortalSet entries are cached by boxed Long id with matching get, put and remove.
	 */
	public PortalSet getPortalSetFromCache(Long portalSetId);
	public void putPortalSetToCache(Long portalSetId, PortalSet portalSet);
	public void removePortalSetFromCache(Long portalSetId);
	public String getSpaceManagers(Long spaceId) throws BusinessException;
	/**
	 * Returns the main portal id as a String, not a Long.
	 */
	public String getUserAcessMainPortalIdFromCache(User user);
	public PortalSkin getPortalSkinById(Long id);
	public PortalSkinSet getPortalSetSkinById(Long id);
	/**
	 * Skin, skin-set and template lookups each take a single Long id and declare no checked
	 * exception.
	 */
	public PortalTemplate getPortalTemplate(Long id);
	/**
	 * 当主题下的皮肤或数据源更新后同步更新热点缓存
	 * @param added
	 */
	public void updateThemeHotspotCache(List<PortalHotspot> added);
	/**
	 * Single-hotspot overload that returns a HashMap keyed by String; pageRefreshOnly is a
	 * primitive flag.
	 */
	public HashMap<String, PortalHotspot> updateThemeHotspotCache(PortalHotspot portalHotspot, boolean pageRefreshOnly);
	public void removeThemeHotspotCache(List<PortalHotspot> removed);
	/**
	 * The theme hotspot cache is read with five Long ids, and the result is keyed by String.
	 */
	public Map<String, PortalHotspot> getThemeHotspotCache(Long portalId, Long skinSetId, Long layoutId, Long segmentId, Long themeId);
	/**
	 * Takes a Long item id and a String id.
	 */
	public PortalHotspot getPortalSkinHotspotFromLibrary(Long itemId, String id) throws BusinessException;
	/**
	 * 登录页未开放取消登录页门户启用标识
	 * @return true 登录页门户已开放, false 登录页门户未开放
	 */
	public boolean isLoginPortalOpened();
	//获取portal_custom_section 缓存map
	public List<Map<String, String>> getCustomSectionMap(String type);
	/**
	 * 更新门户FIX或自定义门户的fragment扩展属性
	 * @param user
	 * @param portletPro
	 * @throws BusinessException
	 */
	public PortalSpaceFix updatePortletProperty(User user, String portletPro, String categoryParam, String defaultPropStr,
			String instanceId, String key, String value, String isDiv) throws BusinessException ;
	/**
	 * This overload returns void and takes a Long recordId; the other updatePortletProperty
	 * returns a PortalSpaceFix and takes an extra isDiv String.
	 */
	public void updatePortletProperty(User user, String portletPro, Long recordId,
			String categoryParam, String defaultPropStr, String instanceId, String key, String value)
			throws BusinessException ;
	public PortalPagePortlet getCurrentPortlet(String spaceid, String fragmentid, String spaceType)throws BusinessException;
	/**
	 * Fetches a theme by its single Long id; removeTheme and exportTheme below also take the theme
	 * id as a Long.
	 */
	public PortalTheme getPortalTheme(Long themeId) throws BusinessException;
	public void removeTheme(Long id) throws BusinessException;
	public void exportTheme(File writeTmpBigFile, Long themeId, String themeName, String basePath)throws BusinessException;
	public List<PortalSet> getCurrentUserPortalList()throws BusinessException;
	public boolean isUsedSectionSkin(Long skinId)throws BusinessException;
	/**
	 * Both modification times are returned as primitive longs, so they cannot be null.
	 */
	public long getSpaceLastModityTime();
	public long getPortalLastModityTime();
	public String getDefaultThemeByCache(String keyWord,boolean isHead)throws BusinessException;
	/**
	 * Skin choices are read by portal set and space id, and deleted by four Long ids: id, skin,
	 * theme and data resource.
	 */
	public PortalSkinChoice getPortalSkinChoiceFromCache(Long portalSetId, Long portalSpaceid)throws BusinessException;
	public void saveOrUpdatePortalSkinChoiceToCache(PortalSkinChoice portalSkinChoice)throws BusinessException;
	public void deletePortalSkinChoiceFromCache(Long id, Long skinId, Long themeId, Long dataResourceId)throws BusinessException;
	/**
	 * Icon styles are read by id, and saved or deleted by passing the whole entity.
	 */
	public PortalIconStyle getPortalIconStyleFromCache(Long id);
	public void saveOrUpdatePortalIconStyleToCache(PortalIconStyle portalIconStyle);
	public void deletePortalIconStyleFromCache(PortalIconStyle entity)throws BusinessException;
	public List<PortalSpaceFix> getAccessSpaceFromCache(Long accountId, Long id)throws BusinessException;
	/**
	 * roleCode is a primitive int, while portalId is a boxed Long.
	 */
	public PortalSpaceFix getDefaulPortalSpaceFixFromCache(int roleCode, Long portalId)throws BusinessException;
	/**
	 * Both portal-set id calls return Long lists; the system ids are added one at a time through
	 * addSystemPortalSetIdToCache.
	 */
	public List<Long> getAllChildPortalSetIds(Long portalSetId)throws BusinessException;
	public void addSystemPortalSetIdToCache(Long id);
	public List<Long> getAllSystemPortalSetIdsFromCache();
	/**
	 * Returns module script names as Strings for a space code and category path.
	 */
	public List<String> getModuleJsByCode(String spaceCode, String categoryPath);
	/**
	 * A path must be stored here before getParentPathFromDeleteCache can return a parent for it;
	 * the store takes directory path and name separately, the read takes one folder path.
	 */
	public void storePath2ParentPathCacheForDelete(String dirPath, String dirName);
	public String getParentPathFromDeleteCache(String deleteFolderPath);
	/**
	 * Takes the account id and an upload number, both as boxed Longs.
	 */
	public String getUpgradeLogo(Long accountId, Long uploadNO);
	
	/**
	 * 向指定的门户菜单中追加第三方集发连接
	 * @param accountIds app门户 id 列表
	 * @throws BusinessException
	 */
	public void appendThirdPartyToMasterPortalNav(String pageScope, PortalNavBo parent,
			List<Long> accountIds) throws BusinessException;
	/**
	 * 向指定的门户菜单中删除第三方集发连接
	 * @param ids app门户 id 列表
	 * @throws BusinessException
	 */
	public void removeMasterPortalThirdPartyNav(String pageScope, List<Long> ids) throws BusinessException;
	/**
	 * Both auth updates take a record id and a keyword String.
	 */
	public void updatePortalShareAuth(Long recordId, String keyword)throws BusinessException;
	public void updatePortalManageAuth(Long recordId, String keyword)throws BusinessException;
	public String getFirstPersonalSpacePath(User user)throws BusinessException;
	public String getParentSpaceName(Long id)throws BusinessException;
	/**
	 * The put stores a Long userId under a portalSetId; the get returns a Long for that
	 * portalSetId, and the remove clears it.
	 */
	public void putSetDefaultSpaceControlMapToCache(Long portalSetId, Long userId);
	public void removeSetDefaultSpaceControlMapFromCache(Long portalSetId);
	public Long getSetDefaultSpaceControlMapFromCache(Long portalSetId);
	/**
	 * 根据spaceId获取对应门户
	 *          1.该spaceId属于个人空间,则跟随用户,获取当前用户正在使用的门户
	 *          2.如果是其他的,则获取spaceId对应保存于数据库中的门户
	 * @param user
	 * @param category
	 * @param spaceId
	 * @return
	 * @throws BusinessException
	 */
	public VPortalObj getVPortalObjWithSpaceId(User user, String category,String spaceId) throws BusinessException;
	
	/**
	 * 获取门户用户自定义名称
	 * @param ps
	 * @return
	 * @throws BusinessException
	 */
	public String getShowPortalName(PortalSet ps)throws BusinessException;
	/**
	 * Overloaded: the display name comes from either a SpaceBO or a PortalSpaceFix.
	 */
	public String getShowSpaceName(SpaceBO sbo) throws BusinessException;
	public String getShowSpaceName(PortalSpaceFix spaceFix) throws BusinessException;
	/**
	 * 获取我的手机门户
	 * @param account		单位对象
	 * @return
	 */
	public List<PortalSet> getMyMobilePortalSets(V3xOrgAccount account);
	/**
	 * PortalCustomizeMenu entries are cached by Long id; removal is overloaded for one id or a
	 * list of ids.
	 */
	public void putPortalCustomizeMenuToCache(Long id, PortalCustomizeMenu menu);
	public PortalCustomizeMenu getPortalCustomizeMenuFromCache(Long id);
	/**
	 * Returns first-level entries for one account id.
	 */
	public List<PortalCustomizeMenu> getCap4FirstLevelPortalCustomizeListFromCache(Long accountId);
	public void removePortalCustomizeMenuFromCache(Long id);
	public void removePortalCustomizeMenuFromCache(List<Long> ids);
	/**
	 * 根据parentId获取二级菜单
	 * @param parentId
	 * @return
	 */
	public List<PortalCustomizeMenu> getByParentIdInMem(final Long parentId);
	/**
	 * Takes a final Long id, as getByParentIdInMem takes a final parent id.
	 */
	public List<PortalCustomizeMenu> getPortalCustomizeMenuListByIdOrParentIdInMem(final Long id);
	/**
	 * 获取所有权限内的菜单
	 * @return
	 * @throws BusinessException
	 */
	public List<PortalCustomizeMenu> getAllCanSeeMenusInMem() throws BusinessException;
	/**
	 * 获取一级权限菜单
	 * @param isUpdate
	 * @return
	 * @throws BusinessException
	 */
	public List<PrivMenuBO> getFirstLevelPortalCustomizeListFromCache(boolean isUpdate) throws BusinessException;
	/**
	 * Overloaded: first-level menus are built either from an id set plus a sublist-count map or
	 * from a PortalNavBo list.
	 */
	public Map<Long, MenuBO> getPortalCustomizeMenuFirstLevelMap(HashSet<Long> ids,HashMap<Long,Integer> hasSublistMap);
	public Map<Long, MenuBO> getPortalCustomizeMenuFirstLevelMap(List<PortalNavBo> currentPortalCustomnavlist);
	/**
	 * Returns the first-level menu ids as a HashSet.
	 */
	public HashSet<Long> getFirstLevelMenuIdsFromCache();
	/**
	 * 获取portalCustomize一级菜单
	 * @param hasSublistMap
	 * @return
	 */
	public List<MenuBO> getPortalCustomizeMenuFirstLevelList(HashMap<Long, Integer> hasSublistMap);
	/**
	 * One call clears authorised portlet ids for all users, the next only for the current user.
	 */
	public void cleanAllAuthedPortletIdsFromCache();
	public void cleanCurrentUserAuthedPortletIdsFromCache();
	/**
	 * Takes no arguments and returns nothing.
	 */
	public void updateLoginTemplate();
	/**
	 * 直接从数据库中读取配置信息
	 * @param type
	 * @param accountId
	 * @param portalId
	 * @return
	 */
	public String getPortalGlobalConfigFromCacheDirect(String type,
			Long accountId, Long portalId);
}
