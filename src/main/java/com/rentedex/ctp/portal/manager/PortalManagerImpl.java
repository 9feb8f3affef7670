/*
 * Serves the portal front end and its administration screens. It builds the menu lists shown in
 * portals and spaces by merging the member's permitted menus with portal or space navigation
 * settings, custom and third-party menus, a space owner menu and an agent menu. It saves and
 * deletes portals with their security grants, themes, decorations, section frames, images,
 * resource categories and portal-to-space relations, and it handles SMS login codes and group or
 * account display names. Portal options are stored as PortalGlobalConfig rows whose item string
 * embeds the portal id (for example "42_defaultTheme" or "Mobile_42_defaultTheme") and which are
 * scoped by entity id and account id. Writes go through the DAOs and managers and are then pushed
 * into PortalCacheManager, because most reads, such as isMasterPortal, come from that cache.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.apps.agent.bo.AgentModel;
import com.rentedex.apps.agent.bo.MemberAgentBean;
import com.rentedex.apps.taskmanage.util.ProductEditionUtil;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.authenticate.domain.UserCustomizeCache;
import com.rentedex.ctp.common.authenticate.domain.UserHelper;
import com.rentedex.ctp.common.config.SystemConfig;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.customize.manager.CustomizeManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.Constants;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.login.bo.MenuBO;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.ctp.menu.manager.PortalMenuManager;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.permission.manager.LicensePermissionManager;
import com.rentedex.ctp.portal.dao.PortalRelationShipDao;
import com.rentedex.ctp.portal.dao.PortalSetDao;
import com.rentedex.ctp.portal.dao.PortalSkinDao;
import com.rentedex.ctp.portal.dao.VPortalEngineDao;
import com.rentedex.ctp.portal.hotspot.manager.PortalHotSpotManager;
import com.rentedex.ctp.portal.link.manager.LinkSpaceManager;
import com.rentedex.ctp.portal.nav.bo.PortalMenuBo;
import com.rentedex.ctp.portal.po.PortalDecoration;
import com.rentedex.ctp.portal.po.PortalGlobalConfig;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalImage;
import com.rentedex.ctp.portal.po.PortalLinkSpace;
import com.rentedex.ctp.portal.po.PortalRelationShip;
import com.rentedex.ctp.portal.po.PortalResourceCategory;
import com.rentedex.ctp.portal.po.PortalSMSLogin;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.portal.po.PortalSetSecurity;
import com.rentedex.ctp.portal.po.PortalSkin;
import com.rentedex.ctp.portal.po.PortalSkinSet;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalSpaceMenu;
import com.rentedex.ctp.portal.po.PortalSpacePage;
import com.rentedex.ctp.portal.po.PortalSpaceSecurity;
import com.rentedex.ctp.portal.po.PortalTemplateSetting;
import com.rentedex.ctp.portal.po.PortalTheme;
import com.rentedex.ctp.portal.po.SlideVPortalPO;
import com.rentedex.ctp.portal.portaltemplate.manager.PortalTemplateSettingManager;
import com.rentedex.ctp.portal.smslogin.authenticator.Coder;
import com.rentedex.ctp.portal.smslogin.authenticator.SeedUtil;
import com.rentedex.ctp.portal.space.bo.MenuTreeNode;
import com.rentedex.ctp.portal.space.dao.SpaceDao;
import com.rentedex.ctp.portal.space.event.AddSpaceEvent;
import com.rentedex.ctp.portal.space.manager.PageManager;
import com.rentedex.ctp.portal.space.manager.PortletEntityPropertyManager;
import com.rentedex.ctp.portal.space.manager.SpaceManager;
import com.rentedex.ctp.portal.space.manager.SpaceSecurityManager;
import com.rentedex.ctp.portal.util.MenuBoComparator;
import com.rentedex.ctp.portal.util.PortalCommonUtil;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.dao.PrivilegeCache;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.EnumUtil;
import com.rentedex.ctp.util.FileUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.LightWeightEncoder;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.util.annotation.NeedlessCheckLogin;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.v3x.mobile.login.manager.MobileLoginManager;
import com.rentedex.v3x.mobile.message.manager.MobileMessageManager;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps no state of its own apart from the logger and the collaborators injected through the
 * setters, so each call works only from its arguments and the current user in AppContext. All
 * collaborators must be set before any method runs; none is checked for null.
 */
public class PortalManagerImpl implements PortalManager{

	private static final Log logger = LogFactory.getLog(PortalManagerImpl.class);
	
	private SpaceManager spaceManager;

	private PortalTemplateSettingManager portalTemplateSettingManager;
	private PortalHotSpotManager portalHotSpotManager;

	private OrgManager orgManager;

	private LicensePermissionManager licensePermissionManager;

	private CustomizeManager customizeManager;
	
	private MobileMessageManager mobileMessageManager;
	
	private MobileLoginManager mobileLoginManager;
	
	private PrivilegeCache privilegeCache;
	
	/**
	 * Cache for portal sets, space fixes, space-to-portal links, global config values and menu
	 * check maps. Methods that save a portal, relation or theme put the result here, so that later
	 * cached reads such as isMasterPortal or getPortalSpaceMenus see the change.
	 */
	private PortalCacheManager portalCacheManager;
	
	private PortalMenuManager portalMenuManager;
	
	private PortalSetDao portalSetDao;
	
	private GlobalConfigManager globalConfigManager;
	
	private PortalSetSecurityManager portalSetSecurityManager;
	
	private VPortalEngineDao vPortalEngineDao;
	
	private PortalThemeManager portalThemeManager;
	
	private HtmlImageGeneratorManager htmlImageGeneratorManager;
	
	private FileManager fileManager;
	
	private VPortalEngineManager vPortalEngineManager;
	
	private PortalDecorationManager decorationManager;
	
	private PortalImageManager portalImageManager;
	
	private PortalResourceCategoryManager portalResourceCategoryManager;
	
	private PortalSectionFrameManager portalSectionFrameManager;
	
	private LinkSpaceManager linkSpaceManager;

	private PortalSkinDao portalSkinDao;
	
	private PortalFrameworkSkinManager portalFrameworkSkinManager;
	
	private PortalPageComponentManager portalPageComponentManager;
	
	private PortalCssManager portalCssManager;
	
	private SystemConfig systemConfig;
	
	private PortalPresetDataManager portalPresetDataManager;
	
	private PortalNavManager portalNavManager;
	
	private PortalRelationShipManager portalRelationShipManager;
	
	private SpaceSecurityManager spaceSecurityManager;
	
	private SpaceDao spaceDao;
	
	private SlideVPortalManager slideVPortalManager;
	
	private PortalRelationShipDao portalRelationShipDao;
	
	private PageManager pageManager;
	
	
	/**
	 * Supplies the portal- and space-level custom menus and the third-party menus that the menu
	 * builders append after the filtered system menus.
	 */
	private PortalCustomizeMenuManager portalCustomizeMenuManager;
	
	private PortletEntityPropertyManager portletEntityPropertyManager;
	
	
	public PortalCustomizeMenuManager getPortalCustomizeMenuManager() {
		return portalCustomizeMenuManager;
	}

	public void setPortalCustomizeMenuManager(PortalCustomizeMenuManager portalCustomizeMenuManager) {
		this.portalCustomizeMenuManager = portalCustomizeMenuManager;
	}

	public void setPortalNavManager(PortalNavManager portalNavManager){
		this.portalNavManager = portalNavManager;
	}
	

	public void setSystemConfig(SystemConfig systemConfig){
		this.systemConfig = systemConfig;
	}
	
	public void setPortalCssManager(PortalCssManager portalCssManager){
		this.portalCssManager = portalCssManager;
	}
	
	public void setPortalFrameworkSkinManager(
			PortalFrameworkSkinManager portalFrameworkSkinManager) {
		this.portalFrameworkSkinManager = portalFrameworkSkinManager;
	}
	
	public void setPortalPageComponentManager(
			PortalPageComponentManager portalPageComponentManager) {
		this.portalPageComponentManager = portalPageComponentManager;
	}
	
	public void setPortalSkinDao(PortalSkinDao portalSkinDao) {
		this.portalSkinDao = portalSkinDao;
	}
	
	public void setLinkSpaceManager(LinkSpaceManager linkSpaceManager) {
		this.linkSpaceManager = linkSpaceManager;
	}

	
	public void setPortalSectionFrameManager(
			PortalSectionFrameManager portalSectionFrameManager) {
		this.portalSectionFrameManager = portalSectionFrameManager;
	}
	
	public void setPortalResourceCategoryManager(
			PortalResourceCategoryManager portalResourceCategoryManager) {
		this.portalResourceCategoryManager = portalResourceCategoryManager;
	}
	
	public void setPortalImageManager(PortalImageManager portalImageManager) {
		this.portalImageManager = portalImageManager;
	}
	
	public void setDecorationManager(PortalDecorationManager decorationManager) {
		this.decorationManager = decorationManager;
	}
	
	public void setPortalThemeManager(PortalThemeManager portalThemeManager) {
		this.portalThemeManager = portalThemeManager;
	}
	
	public void setvPortalEngineDao(VPortalEngineDao vPortalEngineDao) {
		this.vPortalEngineDao = vPortalEngineDao;
	}
	
	public void setPortalSetSecurityManager(
			PortalSetSecurityManager portalSetSecurityManager) {
		this.portalSetSecurityManager = portalSetSecurityManager;
	}
	
	public void setGlobalConfigManager(GlobalConfigManager globalConfigManager) {
		this.globalConfigManager = globalConfigManager;
	}
	
	public void setPortalSetDao(PortalSetDao portalSetDao) {
		this.portalSetDao = portalSetDao;
	}
	
	public void setPortalMenuManager(PortalMenuManager portalMenuManager) {
		this.portalMenuManager = portalMenuManager;
	}
	
	public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
		this.portalCacheManager = portalCacheManager;
	}
	
	public void setLicensePermissionManager(LicensePermissionManager licensePermissionManager) {
		this.licensePermissionManager = licensePermissionManager;
	}

	public void setPortalHotSpotManager(PortalHotSpotManager portalHotSpotManager) {
		this.portalHotSpotManager = portalHotSpotManager;
	}

	public void setPortalTemplateSettingManager(PortalTemplateSettingManager portalTemplateSettingManager) {
		this.portalTemplateSettingManager = portalTemplateSettingManager;
	}

	public void setSpaceManager(SpaceManager spaceManager) {
		this.spaceManager = spaceManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setCustomizeManager(CustomizeManager customizeManager) {
		this.customizeManager = customizeManager;
	}

	public void setMobileMessageManager(MobileMessageManager mobileMessageManager) {
		this.mobileMessageManager = mobileMessageManager;
	}

	public void setMobileLoginManager(MobileLoginManager mobileLoginManager) {
		this.mobileLoginManager = mobileLoginManager;
	}

	public void setPrivilegeCache(PrivilegeCache privilegeCache) {
		this.privilegeCache = privilegeCache;
	}
	
	public void setPortalPresetDataManager(
			PortalPresetDataManager portalPresetDataManager) {
		this.portalPresetDataManager = portalPresetDataManager;
	}

	/**
	 * Stores an uploaded file twice. The first copy goes into the file manager's folder for
	 * createDate, named by fileId, and is recorded as a V3XFile owned by the user and the user's
	 * account. The second copy goes under the base folder as /portal/<fileId><suffix>, so it can
	 * be served by a relative path. The suffix comes from the file name: "logo.png" gives ".png".
	 * A name with no dot, or with its only dot at index 0 such as ".hidden", gets no suffix,
	 * unless the mime type is text/css, which gives ".css".
	 */
	@Override
	public void saveFileToUpload(User user, Date createDate, Long fileId, String mineType , File  uploadFile) throws Exception{
		String dir = fileManager.getFolder(createDate, true);
		File destFile = new File(dir+File.separator+String.valueOf(fileId));
		// Copies to the dated storage folder before the V3XFile row is saved, so a failed copy
		// throws before any metadata exists for fileId.
		FileUtils.copyFile(uploadFile, destFile);
		V3XFile v3xfile = new V3XFile(fileId);
		v3xfile.setCreateDate(createDate);
		v3xfile.setFilename(uploadFile.getName());
		v3xfile.setSize(uploadFile.length());
		v3xfile.setMimeType(mineType);
		v3xfile.setType(Constants.ATTACHMENT_TYPE.FILE.ordinal());
		v3xfile.setCreateMember(user.getId());
		v3xfile.setAccountId(user.getAccountId());
		fileManager.save(v3xfile);
		String fileName = v3xfile.getFilename();
		// lastIndexOf takes the final extension only, so "a.tar.gz" yields ".gz". The check
		// suffixIndex > 0 excludes dot-files whose only dot is the first character.
		int suffixIndex = fileName.lastIndexOf(".");
		String suffix = "";
		if(suffixIndex > 0){
			suffix = fileName.substring(suffixIndex);
		}else if("text/css".equals(mineType)){
			suffix = ".css";
		}
		//此返回值为相对与应用的相对路径
		String imageUrlPath = "/portal/"+fileId+suffix;
		String imageAbsolutePath = SystemEnvironment.getBaseFolder() + imageUrlPath;
		File imageAbsoluteFile = new File(imageAbsolutePath);
		//源文件与目标文件相同时不拷贝
		if(!imageAbsoluteFile.getAbsolutePath().equals(uploadFile.getAbsolutePath())){
			FileUtils.copyFile(uploadFile, imageAbsoluteFile);
		}
	}
	
	
	/**
	 * Passes null as the member menu list, which makes the private overload load the current
	 * user's menus itself.
	 */
	@Override
	public List<MenuBO> getSpaceMenus(Long spaceId) throws BusinessException {
		return getSpaceMenus(spaceId, null);
	}
	
	/**
	 * 获取门户菜单（门户配置的菜单、门户自定义菜单和第三方菜单）
	 * @param portalId 门户id（如果是空间，传空的即可）
	 * @return
	 * @throws BusinessException 
	 */
	@Override
	@AjaxAccess
	public List<MenuBO> getPortalMenus(String portalId) throws BusinessException {
		// Takes one of two paths. If the portal has no navigation configuration, it returns the
		// member's customized menus followed by the portal's custom menus, unsorted. Otherwise it
		// filters the member's full permitted menus down to the navigation entries marked checked,
		// appends the portal custom menus and the third-party menus, and sorts everything with
		// MenuBoComparator. The comparator is keyed by each checked entry's position in the
		// navigation list.
		User user = AppContext.getCurrentUser();
		
		// A blank portalId becomes null, which is how callers ask for menus that are not tied to a
		// portal. A non-numeric id throws NumberFormatException.
		Long portalLongId =  Strings.isNotBlank(portalId) ?Long.parseLong(portalId):null;
		List<PortalMenuBo>  portalMenus = portalNavManager.getPortalMenus(portalLongId);//获取门户下配置的菜单（包含隐藏菜单）
		if(CollectionUtils.isEmpty(portalMenus)){
			List<MenuBO> list = portalMenuManager.getCustomizeMenusOfMember(user);
			//-------------------------------------------------------新增获取门户配置菜单------------------------------------------------------------------------------------------
				List<MenuBO> portalCustomizemenuList = portalCustomizeMenuManager.getMenuBoListByPortalId(portalLongId);
				List<MenuBO> result = new ArrayList<MenuBO>();
				result.addAll(list);
				if(portalCustomizemenuList!=null&&portalCustomizemenuList.size()>0){
					result.addAll(portalCustomizemenuList);
				}
				return result;
		}else{
			// In the configured path an empty permission list short-circuits to an empty list, so
			// custom and third-party menus are not returned to a member who has no menu rights at
			// all.
			List<MenuBO> menus = portalMenuManager.getMenusOfMember(user);//获取当前用户所有的菜单权限
			if(CollectionUtils.isEmpty(menus)){
				return  new ArrayList<MenuBO>(); //返回空集合
			}
			// Maps each checked menu id to its order among checked entries only. For entries A
			// (checked), B (unchecked), C (checked) this gives A→0 and C→1, because i advances
			// only on checked rows; the numbers are then the sort keys.
			HashMap<Long,Integer> spaceMenuIds = new HashMap<Long,Integer>();//门户内配置的有效菜单id（排除隐藏菜单）
			int i=0;	
			for(PortalMenuBo menu:portalMenus){
				if(menu.getChecked()==1){//获取选择的菜单
					// getMenuId is a string here and is parsed, so a non-numeric menu id in the
					// navigation config throws NumberFormatException.
					spaceMenuIds.put(Long.parseLong(menu.getMenuId()), i);
					i++;
				}
			}
			
			menus = getCheckedAndSortedSpaceMenu(menus, spaceMenuIds);//配置的有效菜单过滤和排序
			// getCheckedAndSortedSpaceMenu returns null when either input is empty, for example
			// when no entry is checked, so the list is replaced to let the addAll calls below
			// work.
			if(menus == null){
				menus = new ArrayList<MenuBO>();
			}
			//-------------------------------------------------------新增获取门户配置菜单------------------------------------------------------------------------------------------
			
			logger.info("开始执行customizeMenu");
				// Wall-clock timing used only for the info log line; removing it does not change
				// the result.
				long customizeBeginTime = new Date().getTime();
				List<MenuBO> portalCustomizemenuList = portalCustomizeMenuManager.getMenuBoListByPortalId(portalLongId);
				if(portalCustomizemenuList!=null){
					menus.addAll( portalCustomizemenuList);
				}
				long customizeEndTime = new Date().getTime();
				long lastTime = customizeEndTime - customizeBeginTime;
				logger.info("结束customizeMenu，耗时=" + lastTime + "ms");
				
				//-------------------------------------------------------新增第三方菜单------------------------------------------------------------------------------------------
				List<MenuBO> menoListForCip = portalCustomizeMenuManager.getMenuListForThird(portalLongId);
				if(menoListForCip!=null){
					menus.addAll( menoListForCip);
				}
				
			// A single sort after all appends places custom and third-party menus among the system
			// menus according to the comparator's rules for the same position map.
			MenuBoComparator menuBoComparator = new MenuBoComparator(spaceMenuIds);
			Collections.sort(menus, menuBoComparator);
			return menus;
		}
	}
	/**
	 * 分页获取最终门户菜单
	 * @param portalId 门户id
	 * @param spaceId 空间id
	 * @param menuSoruce 菜单来源
	 * @param pageSize 每页条数，空时为20
	 * @param pageNum 页码，空时为1
	 * @return
	 * @throws BusinessException 
	 */
	@Override
	@AjaxAccess
	public Map<String, Object> getPortalMenusPage(String portalId,String spaceId,String menuSoruce,Integer pageSize,Integer pageNum) throws BusinessException {
		// Pages the result of the three-argument getPortalMenus in memory. A null pageSize
		// defaults to 20 and a null pageNum defaults to 1. The returned map holds "hasMore", which
		// is false once pageNum reaches the page count, and "dataMenu", which is null when pageNum
		// is beyond the last page. For example, if paging reports 3 pages, page 2 gives
		// hasMore=true, page 3 gives false, and page 4 gives false with null data.
		Map<String, Object> dataMap=new HashMap<String, Object>(2);
		List<MenuBO> portalAllMenus= getPortalMenus(portalId, spaceId, menuSoruce);
		FlipInfo flipInfo = new FlipInfo();
		if(pageSize==null){
			pageSize=20;
		}
		if(pageNum==null){
			pageNum=1;
		}
		flipInfo.setSize(pageSize);
		flipInfo.setPage(pageNum);
		if(null==portalAllMenus){
			portalAllMenus=new ArrayList<MenuBO>();
		}
		// memoryPaging fills flipInfo's page count and current-page data from the full list; a
		// null menu list was replaced above, so an empty list yields zero pages.
		DBAgent.memoryPaging(portalAllMenus,flipInfo);
		Integer pages=flipInfo.getPages();
		List data=flipInfo.getData();
		boolean hasMore=true;
		if(pages<=pageNum){
			hasMore=false;
		}
		dataMap.put("hasMore", hasMore);
		if(pageNum>pages){
			data=null;
		}
		dataMap.put("dataMenu", data);
		return dataMap;
	}
	
	/**
	 * 获取最终门户菜单(优先空间，无空间默认门户)
	 * @param portalId 门户id（如果是空间，传空的即可）
	 * @param spaceId 空间id（空值获取门户菜单）
	 * @param menuSoruce 1.强制门户菜单 2.强制空间菜单 空 (优先空间，无空间默认门户)
	 * @return
	 * @throws BusinessException 
	 */
	@Override
	@AjaxAccess
	public List<MenuBO> getPortalMenus(String portalId,String spaceId,String menuSoruce) throws BusinessException {
		// Chooses the menu source. A master portal with a blank menuSoruce is forced to "2". With
		// "1" it uses the portal menus, with the space owner menu first when a space is given.
		// With "2" and a space id it uses getPortalSpaceMenus. Any other case falls through to the
		// member's customized menus, with the space owner menu prepended when one exists. The
		// agent menu goes to index 0 only for a master portal whose space type qualifies in
		// isShowAgentMenu. The early return on an owner menu in the fall-through path skips the
		// agent menu.
		User user = AppContext.getCurrentUser();
		boolean isMasterPortal = isMasterPortal(portalId);//是否为主门户
		boolean needShowAgent = isShowAgentMenu(isMasterPortal,spaceId);//是否需要显示代理菜单
		// The forced value only matters when spaceId is non-blank, because the "2" branch also
		// requires a space id. A master portal request without a space therefore still reaches the
		// fall-through path.
		if(isMasterPortal && StringUtils.isBlank(menuSoruce)){
			menuSoruce="2";
		}
		if("1".equals(menuSoruce)){
			List<MenuBO> list = getPortalMenus(portalId,spaceId);
			//如果是主门户，添加代理菜单
			if(isMasterPortal && needShowAgent){
				MenuBO agentMenuBo = generateAgentMenuBo();
				if(null != agentMenuBo){
					list.add(0, agentMenuBo);
				}
			}
			return list;
			
		}else if("2".equals(menuSoruce)&&Strings.isNotBlank(spaceId)){
			List<MenuBO> spaceMenuList = getPortalSpaceMenus(portalId,spaceId, isMasterPortal);
			//如果是主门户，添加代理菜单
			if(isMasterPortal && needShowAgent){
				MenuBO agentMenuBo = generateAgentMenuBo();
				if(null != agentMenuBo){
					spaceMenuList.add(0, agentMenuBo);
				}
			}
		
			return spaceMenuList;
		}			
		// This call has no portal filtering, so a master portal with a blank space id ends up with
		// the member's customized menu list.
		List<MenuBO> list = portalMenuManager.getCustomizeMenusOfMember(user);
		
		//如果是空间需要保留当前空间菜单
		if(Strings.isNotBlank(spaceId)){
			MenuBO ownerMenu=getOwnerMenuForSpace(spaceId);
			if(ownerMenu!=null){
				List<MenuBO> result = new ArrayList<MenuBO>();
				result.add(0, ownerMenu);
				result.addAll(list);
				return result;
			}
			
		}
		//如果是主门户，添加代理菜单
		if(isMasterPortal && needShowAgent ){
			MenuBO agentMenuBo = generateAgentMenuBo();
			if(null != agentMenuBo){
				list.add(0, agentMenuBo);
			}
		}
		return list;
	}
/*判断主门户下的空间是否需要显示代理菜单*/	
	private boolean isShowAgentMenu(boolean isMasterPortal, String spaceId) {
		// Gives true only when all three hold: spaceId is non-blank digits, the portal is a master
		// portal, and the cached space fix has one of the listed types. A blank or non-numeric id,
		// or a space missing from the cache, gives false, so callers then add no agent menu.
		boolean needShowAgent=false;
		//空间类型为0、5、9、10、15时显示
		if(Strings.isNotBlank(spaceId)&&isMasterPortal && Strings.isDigits(spaceId)){
			PortalSpaceFix fix=portalCacheManager.getPageFixIdCacheByKey(Long.parseLong(spaceId));
			if(null !=fix){
				if(fix.getType()==0||fix.getType()==5 ||fix.getType()==15||fix.getType()==10 || fix.getType()==9){
					needShowAgent=true;
				}
			}	
		}
		return needShowAgent;
	}
/*获取门户菜单;传递spaceid时需要在最前面返回空间的所属菜单*/
	private List<MenuBO> getPortalMenus(String portalId,String spaceId) throws BusinessException{
		// Wraps the one-argument getPortalMenus and, when spaceId is given and the space has an
		// owner menu, returns a new list with that owner menu first and the portal menus after it.
		List<MenuBO> list = getPortalMenus(portalId);
		if(Strings.isNotBlank(spaceId)){
			MenuBO ownerMenu=getOwnerMenuForSpace(spaceId);
			if(ownerMenu!=null){
				List<MenuBO> result = new ArrayList<MenuBO>();
				result.add(0, ownerMenu);
				result.addAll(list);
				return result;
			}
		}
		return list;
	}
	/**
	 * 获取空间配置的菜单
	 * 
	 * @param spaceId
	 *            space id
	 * @param menus
	 *            当前用户的菜单，为空时重新获取
	 * @return
	 * @throws BusinessException
	 */
	private List<MenuBO> getSpaceMenus(Long spaceId, List<MenuBO> menus)
			throws BusinessException {
		// Returns null rather than an empty list when the member has no menus or when the space
		// has no PortalSpaceMenu rows. Callers such as getPortalSpaceMenus replace that null with
		// an empty list. The checked map comes from the cache for this space and drives both
		// filtering and the first sort.
		User user = AppContext.getCurrentUser();

		if (CollectionUtils.isEmpty(menus)) {
			menus = portalMenuManager.getMenusOfMember(user);
		}
		
		if (CollectionUtils.isEmpty(menus)) {
			return null;
		}
		// These rows carry each menu's checked flag and sortId for the space. They are read here
		// so the second sort below can use the stored sortId values instead of the cached map's
		// values.
		List<PortalSpaceMenu> portalSpaceMenus = portalMenuManager
				.findSpaceMenusBySpaceId(spaceId);
		if (CollectionUtils.isEmpty(portalSpaceMenus)) {
			return null;
		}
		
        HashMap<Long,Integer> spaceMenuCheckedIds = portalCacheManager.getPortalSpaceMenuCheckedCacheByKey(spaceId);
        
        menus = getCheckedAndSortedSpaceMenu( menus,  spaceMenuCheckedIds);

			// Custom space menus are fetched with the same checked map, so their inclusion follows
			// the same space configuration as the system menus.
			List<MenuBO> menuBoListBySpaceId = portalCustomizeMenuManager.getMenuBoListBySpaceId(spaceId,  spaceMenuCheckedIds);
			if(menuBoListBySpaceId!=null&&menuBoListBySpaceId.size()>0){
				menus.addAll(menuBoListBySpaceId);
				

				//管理处理排序以后的菜单
				HashMap<Long,Integer> spaceMenuIdAndSpaceMenuObj = new HashMap<Long,Integer>();//空间内配置的有效菜单id（排除隐藏菜单）
				// Builds menuId→sortId from checked rows only. For example, rows (10, checked,
				// sort 3) and (11, unchecked, sort 1) give {10→3}, and the combined list is
				// re-sorted by those stored sort values.
				for(int i=0;i<portalSpaceMenus.size();i++){
					PortalSpaceMenu spaceMenu = portalSpaceMenus.get(i);
					if(spaceMenu.getMenuChecked()==1){
						spaceMenuIdAndSpaceMenuObj.put(spaceMenu.getMenuId(), spaceMenu.getSortId());
					}
				}
				MenuBoComparator menuBoComparator = new MenuBoComparator(spaceMenuIdAndSpaceMenuObj);
				Collections.sort(menus, menuBoComparator);
			}
			
		return menus;
	}

    /*
     * 过滤和排序空间菜单，递归处理子菜单
     */
	private List<MenuBO> getCheckedAndSortedSpaceMenu(List<MenuBO> menus,HashMap<Long,Integer> checedMenuIds)
	{
		// Recursively keeps a menu when its id is in the checked map, or when its privilege record
		// has a non-zero parent and an ext12 flag that is set and is neither 0 nor -3. Kept menus
		// have their children filtered the same way and are marked sorted. The result is sorted by
		// the map values. Empty input or an empty map returns null, so a child level with nothing
		// checked comes back as null items.
		if (CollectionUtils.isEmpty(menus) || null == checedMenuIds
				|| checedMenuIds.isEmpty()) {
			return null;
		}
		
		//过滤
		List<MenuBO> m = new ArrayList<MenuBO>();
		for (MenuBO bo : menus) {
			boolean toNextStep = false;
			// Looks the menu up in the privilege cache; a menu missing there can only survive by
			// being in the checked map.
			PrivMenuBO privMenuBO = privilegeCache.getMenuById(bo.getId());
			if (privMenuBO != null) {
				Long parentId = privMenuBO.getParentId();
				Integer ext12 = privMenuBO.getExt12();
				
				// 0L是顶层菜单
				// ext12=0 正常，不控制，-3系统内置上级不显示菜单
				if (parentId != null && parentId != 0L && ext12 != null
							&& ext12 != 0 && ext12 != -3) {
					toNextStep = true;
				}
			}

			if (null != checedMenuIds.get(bo.getId())) {
				toNextStep = true;
			}
			
			if (toNextStep == true) {
				List<MenuBO> items = bo.getItems();
				if (CollectionUtils.isNotEmpty(items)) {
					// The recursive result replaces the original children and may be null or empty
					// when nothing below is checked.
					List<MenuBO> checkedItems = getCheckedAndSortedSpaceMenu(items, checedMenuIds);
					bo.setItems(checkedItems);
					bo.setSorted(true);
				}
				// 组合菜单过滤后没有子菜单时保留原子菜单
				if (privMenuBO != null && "1".equals(privMenuBO.getExt2()) && (bo.getItems() == null || bo.getItems().isEmpty())) {
					bo.setItems(items);
					bo.setSorted(true);
				}
				
				// 1、无地址且无子节点的分组节点不显示 2、报表分组节点（资源编码为F08_report_view或者F08_report_manage）不过滤
				if (!Strings.isNotBlank(bo.getUrl()) && !CollectionUtils.isNotEmpty(items)) {
					if ("F08_report_manage".equals(bo.getResourceCode()) || "F08_report_view".equals(bo.getResourceCode())) {
						m.add(bo);
					}
				} else {
					m.add(bo);
				}
			}
		}
		
		//管理处理排序以后的菜单
		MenuBoComparator menuBoComparator = new MenuBoComparator(checedMenuIds);
		// The sort happens at every recursion level, so each child list is ordered by the same
		// checked-map values as the top level.
		Collections.sort(m, menuBoComparator);
		
		return m;
	} 
	

	/**
	 * 获取空间的所属菜单
	 * 
	 * @param spaceId
	 *            space id
	 * @return
	 * @throws BusinessException
	 */
	@Override
	public MenuBO getSpaceOwnerMenus(Long spaceId) throws BusinessException {

		// Builds a synthetic root menu for the space and fills it from the selectors registered
		// for the space type. The root's name is the localized owner-menu label with the space
		// name, and its icon is "menu_" + type name + ".png". It returns null when the space fix
		// is missing, when no selectors exist for the type, or when every selector contributes
		// nothing. setIdIfNew gives the root a new id on each call.
		long t1 = new Date().getTime();
		PortalSpaceFix spaceFix = spaceManager.getSpaceFix(spaceId);
		if (spaceFix == null) {
			return null;
		}
		// The stored integer type is turned into the SpaceType enum by ordinal and then normalized
		// by parseDefaultSpaceType; the normalized name is the key for both the selector lookup
		// and the icon file name.
		com.rentedex.ctp.portal.util.Constants.SpaceType spaceType = EnumUtil.getEnumByOrdinal(com.rentedex.ctp.portal.util.Constants.SpaceType.class, spaceFix.getType());
		
		spaceType = com.rentedex.ctp.portal.util.Constants.parseDefaultSpaceType(spaceType);
		
		String typeStr = spaceType.name();
		ArrayList<SpaceOwnerMenuSelector> selectors = portalCacheManager
				.getSelectorsBySpaceType(typeStr);
		if (CollectionUtils.isEmpty(selectors)) {			
			return null;
		}

		PrivMenuBO rootBo = new PrivMenuBO();
		rootBo.setName(ResourceUtil.getString("space.owner.menu.label", ResourceUtil.getString(spaceFix.getSpacename())));
		rootBo.setIdIfNew();
		rootBo.setIcon("menu_" + spaceType.name() + ".png");
		MenuBO rootMenu = new MenuBO(rootBo.getId(), rootBo.getSortid(),
				rootBo.getName(), rootBo.getIcon(), rootBo.getTarget(),
				rootBo.getUrl(), rootBo.getResourceCode());

		// Each selector receives the same property map, so a new selector can rely on these keys:
		// spaceId, spaceType, spaceName (localized), entityId, spacePubinfoEnable and isManager.
		Map<String, Object> spaceProperties = new HashMap<String, Object>();
		spaceProperties.put("spaceId", spaceId);
		spaceProperties.put("spaceType", typeStr);
		spaceProperties.put("spaceName", ResourceUtil.getString(spaceFix.getSpacename()));
		spaceProperties.put("entityId", spaceFix.getEntityId());
		spaceProperties.put("spacePubinfoEnable", spaceFix.getSpacePubinfoEnable());
		// Computed once for the current user and shared by all selectors, so selectors do not
		// query management rights themselves.
		boolean isManager = spaceManager.isManagerOfThisSpace(AppContext.currentUserId(),spaceId);
		spaceProperties.put("isManager", isManager);
		for (SpaceOwnerMenuSelector selector : selectors) {
			List<MenuBO> menus = selector.getSpaceOwnerMenus(spaceProperties);
			if (CollectionUtils.isNotEmpty(menus)) {
				for (MenuBO menu : menus) {
					// Items from all selectors are appended in the order the cache returns the
					// selectors, with no deduplication.
					rootMenu.addItem(menu);
				}
			}
		}
		if(CollectionUtils.isEmpty(rootMenu.getItems())) {
			return null;
		}
		
		logger.info("获取空间菜单时间记录，getSpaceOwnerMenus :" +  (new Date().getTime() - t1) + "ms");
		return rootMenu;
	}

	/**
	 * 获取地址栏上的标题
	 * 
	 * @return
	 * @throws BusinessException
	 */
	@Override
	public String getPageTitle() throws BusinessException {
		// Builds the browser title. The scope is the group for a group admin, and for any
		// administrator or system admin in a non-group edition. It is the login account for other
		// administrators, and the member plus login account for everyone else. The title is the
		// scope's login template "note" hotspot if present, otherwise the localized default key.
		// The product version is then appended, and a welcome with the user's name. For example, a
		// note set to an empty string yields " <version>, <welcome>".
		User user = AppContext.getCurrentUser();
		long entityId = user.getId();
		long accountId = user.getLoginAccount();
		// 根据组织模型的情况区分是集团级还是单位级的顶部设置
		boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
		if (user.isGroupAdmin() || (isGroupVer == false && (user.isAdministrator() || user.isSystemAdmin()))) {
			entityId = OrgConstants.GROUPID;
			accountId = OrgConstants.GROUPID;
		} else if (user.isAdministrator()) {
			entityId = user.getLoginAccount();
			accountId = user.getLoginAccount();
		}

		PortalTemplateSetting setting = portalTemplateSettingManager.getLoginSettingBy(entityId, accountId);
		// Assumes a login setting exists for the resolved scope, since its template id is read
		// without a null check.
		List<PortalHotspot> portalHotspots = portalHotSpotManager.getHotSpotsBy(setting.getTemplateId(), null, entityId, accountId);
		String title = null;
		if (CollectionUtils.isNotEmpty(portalHotspots)) {
			for (PortalHotspot hotspot : portalHotspots) {
				// When several hotspots carry the "note" key, the last one in the list decides the
				// title.
				if ("note".equals(hotspot.getHotspotkey())) {
					String noteName = hotspot.getHotspotvalue();
					// A blank or literal "null" note sets title to "" rather than leaving it null,
					// so an explicitly emptied note suppresses the default title.
					if(noteName == null || noteName.trim().length() == 0 || "null".equals(noteName)){
						title = "";
					}else{
						//如果配置了版权信息就显示版权信息
						title = ResourceUtil.getString(noteName);
					}
				}
			}
		}

		// 没配置时用默认标题
		if (title == null) {
			title = ResourceUtil.getString("common.page.title" + Functions.oemSuffix() + Functions.suffix());
		}
		title = title + " " + Functions.getVersion();
		// 追加欢迎信息
		if (AppContext.getCurrentUser() != null) {
			title = title + ", " + ResourceUtil.getString("welcome.label", AppContext.getCurrentUser().getName());
		}
		return title;
	}

	@Override
	public List<MenuBO> getCustomizeMenusOfMember() throws BusinessException {
		return portalMenuManager.getCustomizeMenusOfMember(AppContext.getCurrentUser(), null, false);
	}

	@Override
	public List<MenuTreeNode> getCustomizeShortcutsOfMember() throws BusinessException {
		return spaceManager.getCustomizeShortcutsOfMember(AppContext.getCurrentUser(), null);
	}

	@Override
	public List<String[]> getSpaceSort() throws BusinessException {
		User user = AppContext.getCurrentUser();
		// The space list is also stored through UserHelper, so the result of this call becomes
		// what UserHelper hands out afterwards.
		List<String[]> spaces = spaceManager.getSpaceSort(user.getId(), user.getLoginAccount(), user.getLocale(), false, null);
		UserHelper.setSpaces(spaces);
		return spaces;
	}

	@Override
	@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.GroupAdmin, OrgConstants.Role_NAME.AccountAdministrator })
	public String getGroupShortName() throws BusinessException {
		// The group account is looked up by the fixed group id; escaping for JavaScript lets the
		// value be embedded in a quoted script string such as the JSON built by
		// getGroupAndAccountNameInfo.
		String name = orgManager.getAccountById(OrgConstants.GROUPID).getShortName();
		if (name == null) {
			return "";
		}
		return com.rentedex.ctp.util.Strings.escapeJavascript(name);// 防止单引号导致javascript出错
	}
	@Override
	public String getGroupSecondName() throws BusinessException {
		String name = orgManager.getAccountById(OrgConstants.GROUPID).getSecondName();
		if (name == null) {
			return "";
		}
		return com.rentedex.ctp.util.Strings.escapeJavascript(name);// 防止单引号导致javascript出错
	}

	@Override
	@CheckRoleAccess(roleTypes = OrgConstants.Role_NAME.AccountAdministrator)
	public String getAccountName() throws BusinessException {
		// In a non-group edition the name comes from the first account that is not the group, in
		// the order getAllAccounts returns them. In a group edition it comes from the current
		// account. A null name becomes "".
		String name = null;
		boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
		if (!isGroupVer ) {
			List<V3xOrgAccount> accountsList = orgManager.getAllAccounts();
			for (V3xOrgAccount theAccount : accountsList) {
				if (theAccount.isGroup() == false) {
					name = theAccount.getName();
					break;
				}
			}
		} else {
			name = orgManager.getAccountById(AppContext.currentAccountId()).getName();
		}
		if (name == null) {
			return "";
		}
		return com.rentedex.ctp.util.Strings.escapeJavascript(name);// 防止单引号导致javascript出错
	}

	@Override
	public String getAccountSecondName() throws BusinessException {
		// Follows the same account choice as getAccountName but returns the second name.
		String name = null;
		boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
		if (!isGroupVer ) {
			List<V3xOrgAccount> accountsList = orgManager.getAllAccounts();
			for (V3xOrgAccount theAccount : accountsList) {
				if (theAccount.isGroup() == false) {
					name = theAccount.getSecondName();
					break;
				}
			}
		} else {
			name = orgManager.getAccountById(AppContext.currentAccountId()).getSecondName();
		}
		if (name == null) {
			return "";
		}
		return com.rentedex.ctp.util.Strings.escapeJavascript(name);// 防止单引号导致javascript出错
	}
	
	@Override
	public Integer getProductId() throws BusinessException {
		// Reads "system.ProductId" from the system properties; the value is whatever Integer the
		// property holds, or whatever getIntegerProperty yields when it is absent.
		return SystemProperties.getInstance().getIntegerProperty("system.ProductId");
	}

	@Override
	public Map<String, Object> getSpaceMenusForPortal(Long spaceId) throws BusinessException {
		// Returns four entries for one space: "memberMenus" (all permitted menus), "menus" (the
		// space's filtered menus, possibly null), "ownerMenu" (possibly null) and "defaultMenu"
		// (the member's customized menus). The member menus are loaded once and reused for the
		// space filter.
		User user = AppContext.getCurrentUser();
		Map<String, Object> map = new HashMap<String, Object>();

		List<MenuBO> memberMenus = getMenusOfMember();
		List<MenuBO> menus = getSpaceMenus(spaceId, memberMenus);
		MenuBO menu = getSpaceOwnerMenus(spaceId);
		List<MenuBO> defaultMenus = portalMenuManager.getCustomizeMenusOfMember(user, null, false);

		map.put("memberMenus", memberMenus);
		map.put("menus", menus);
		map.put("ownerMenu", menu);
		map.put("defaultMenu", defaultMenus);
		return map;
	}
	
	@Override
	public MenuBO getOwnerMenuForSpace(String spaceId) throws BusinessException {
		MenuBO menu = null;
		// A blank spaceId is passed on as null and a non-numeric one throws NumberFormatException.
		Long spaceLongId = Strings.isNotBlank(spaceId) ? Long.parseLong(spaceId) : null;
		menu = getSpaceOwnerMenus(spaceLongId);
		return menu;
	}

	@Override
	public List<MenuBO> getPortalSpaceMenus(String portalId,String spaceId, boolean isMasterPortal) throws BusinessException {
		// Never returns null. For a personal-style space under a master portal it reuses the
		// portal's configured menus. Otherwise it uses the space's own filtered menus with the
		// space owner menu inserted first. The final null check covers getSpaceMenus returning
		// null with no owner menu.
		List<MenuBO> spaceMenus = new ArrayList<MenuBO>();	
		Long spaceLongId = Strings.isNotBlank(spaceId) ? Long.parseLong(spaceId) : null;
		PortalSpaceFix fix=null;
		if(null != spaceLongId){
			// The space fix comes from the cache; a space missing from the cache goes to the
			// space-menu branch.
			fix=portalCacheManager.getPageFixIdCacheByKey(spaceLongId);
		}
        /*
         * 主门户下的个人类空间套用门户配置的菜单
         */
		
        if(fix!=null && com.rentedex.ctp.portal.util.Constants.isPersonalStyleSpace(fix.getType()) && isMasterPortal){
        	spaceMenus = getPortalMenus(portalId);
        }else{
			List<MenuBO> memberMenus = getMenusOfMember();
			spaceMenus = getSpaceMenus(spaceLongId, memberMenus);
			MenuBO menu = getSpaceOwnerMenus(spaceLongId);
			if(menu!=null){
	            if(null==spaceMenus){
	    			spaceMenus = new ArrayList<MenuBO>();
	    		}
	            spaceMenus.add(0, menu);
			}
        }
        if(null==spaceMenus){
			spaceMenus = new ArrayList<MenuBO>();
		}
		return spaceMenus;
	}

	/**
	 * 得到代理菜单，当前用户没有代理信息时返回null
	 * 
	 * @return
	 */
	@Override
	public MenuBO generateAgentMenuBo() {
		// Builds a two-level menu only when the current user has agent records. The parent carries
		// resource code "T3_AgentItem" and one child "T3_MyAgent" whose URL opens the pending list
		// with from=Agent. Both nodes get fresh UUID ids on each call and target "mainfrm", so the
		// ids are not stable across requests.
		String agentUrl="/collaboration/pending.do?method=morePending&from=Agent";
		String agentIcon="agent";
		boolean hasAgent=hasAgentInfo();
		if(hasAgent){
			//父菜单
			PrivMenuBO privMenuBO = new PrivMenuBO();
			privMenuBO.setName(ResourceUtil.getString("menu.personal.agent.label"));
			privMenuBO.setId(UUIDLong.longUUID());
			privMenuBO.setIcon(agentIcon);
			privMenuBO.setSortid(0);
			privMenuBO.setTarget("mainfrm");
			MenuBO bo = new MenuBO(privMenuBO.getId(), privMenuBO.getSortid(),
					privMenuBO.getName(), privMenuBO.getIcon(), privMenuBO.getTarget(),
					privMenuBO.getUrl(), privMenuBO.getResourceCode());
			
			//子菜单
			PrivMenuBO childPrivMenuBO = new PrivMenuBO();
			childPrivMenuBO.setName(ResourceUtil.getString("menu.personal.agent.mylabel"));
			childPrivMenuBO.setId(UUIDLong.longUUID());
			childPrivMenuBO.setIcon(agentIcon);
			childPrivMenuBO.setSortid(0);
			childPrivMenuBO.setTarget("mainfrm");
			childPrivMenuBO.setResourceCode("T3_MyAgent");
			MenuBO childBo = new MenuBO(childPrivMenuBO.getId(), childPrivMenuBO.getSortid(),
					childPrivMenuBO.getName(), childPrivMenuBO.getIcon(), childPrivMenuBO.getTarget(),
					childPrivMenuBO.getUrl(), childPrivMenuBO.getResourceCode());
			// The URL is set on the child after construction because the PrivMenuBO it was built
			// from carries none.
			childBo.setUrl(agentUrl);
			bo.addItem(childBo);

			bo.setResourceCode("T3_AgentItem");
			return bo;
		}else{
			return null;
		}
	}
	
	/**
	 * Returns false when there is no current user or the user is an admin. Otherwise it returns
	 * true if the member appears in either agent list fetched for the member's id, and false only
	 * when both are empty.
	 */
	private Boolean hasAgentInfo() {
		User currentUser = AppContext.getCurrentUser();
		if(currentUser != null && !currentUser.isAdmin()) {
			Long memberId = AppContext.getCurrentUser().getId();
			List<AgentModel> agentList = MemberAgentBean.getInstance().getAgentModelList(memberId);
			if (!Strings.isEmpty(agentList)) {
				return true;
			}
			List<AgentModel> agentToList = MemberAgentBean.getInstance().getAgentModelToList(memberId);
			if (!Strings.isEmpty(agentToList)){
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public List<MenuBO> getMenusOfMember() throws BusinessException {
		User user = AppContext.getCurrentUser();
		return portalMenuManager.getMenusOfMember(user);
	}

	@Override
	public String saveCustomMenuIcon(File file) throws BusinessException {
		// Copies one icon file into the menuIcon folder of five skin frames under ApplicationRoot,
		// all with the same new name: the original name plus "_" and a UUID. For example
		// "icon.png" becomes "icon.png_<uuid>", which is the value returned for storing. An
		// IOException on any copy aborts with BusinessException, and copies already written stay
		// on disk.
		String fileName = file.getName();
		String desFileName = fileName+"_"+UUIDLong.longUUID();
		String desPath1 = AppContext.getSystemProperty("ApplicationRoot")+File.separator+"main"+File.separator+"skin"+File.separator+"frame"
				+File.separator+"harmony"+File.separator+"menuIcon"+File.separator;
		String desPath2 = AppContext.getSystemProperty("ApplicationRoot")+File.separator+"main"+File.separator+"skin"+File.separator+"frame"
		+File.separator+"peaceful"+File.separator+"menuIcon"+File.separator;
		String desPath3 = AppContext.getSystemProperty("ApplicationRoot")+File.separator+"main"+File.separator+"skin"+File.separator+"frame"
		+File.separator+"wisdom"+File.separator+"menuIcon"+File.separator;
		String desPath4 = AppContext.getSystemProperty("ApplicationRoot")+File.separator+"main"+File.separator+"skin"+File.separator+"frame"
		+File.separator+"GOV_blue"+File.separator+"menuIcon"+File.separator;
		String desPath5 = AppContext.getSystemProperty("ApplicationRoot")+File.separator+"main"+File.separator+"skin"+File.separator+"frame"
		+File.separator+"GOV_red"+File.separator+"menuIcon"+File.separator;
		try {
			FileUtils.copyFile( file,new File(desPath1+"/"+desFileName));
			FileUtils.copyFile( file,new File(desPath2+"/"+desFileName));
			FileUtils.copyFile( file,new File(desPath3+"/"+desFileName));
			FileUtils.copyFile( file,new File(desPath4+"/"+desFileName));
			FileUtils.copyFile( file,new File(desPath5+"/"+desFileName));
		} catch (IOException e) {
			
			throw new BusinessException("保存自定义菜单的图片出错："+e);
		}
		return desFileName;
	}

	/**
	 * 判断accountId对应单位的当前登录人数是否已超过服务器登录授权人数
	 * @param accountId
	 * @return
	 * @throws BusinessException
	 */
	@Override
	@AjaxAccess
	public boolean isExceedMaxLoginNumberServerInAccount(String accountId) throws BusinessException{
		// Only server permission type "2" limits logins per account; in that case OnlineRecorder
		// decides. Every other type returns false. The account id must be numeric, or Long.valueOf
		// throws.
		String serverPermissionType=licensePermissionManager.getServerPermissionType();
		if("2".equals(serverPermissionType))
			return OnlineRecorder.isExceedMaxLoginNumberServerInAccount(Long.valueOf(accountId));
		else
			return false;			
	}

	
	@Override
	public void setCurrentUserCustomize(Map<String, String> param) throws BusinessException {
		// Writes each entry into UserCustomizeCache. Any Throwable is logged as a warning and
		// swallowed, so entries written before a failure remain and the caller is never told.
		try{
			if(param != null && param.size()>0) {
				Iterator<String> it = param.keySet().iterator();
				while(it.hasNext()){
					String key = it.next();
					String value = param.get(key);
					UserCustomizeCache.setCustomize(key, value);
		    	}
			}
		}catch(Throwable e){
			logger.warn("状态更新不成功:="+param);
		}
	}
	
	@Override
	@AjaxAccess
	@NeedlessCheckLogin
	public String smsLoginEnabled(String loginUserName) throws BusinessException{
		// Runs without login and returns the member's masked phone number when SMS login applies,
		// otherwise "". It applies when the member's "smsLoginEnabled" setting is "true", or when
		// the member has logged in from the mobile client and the setting is not "false". A phone
		// number is needed in both cases. A missing setting (null) therefore counts as allowed for
		// mobile-client users but not for others.
		if(loginUserName == null || loginUserName.trim().length() == 0)
			return ""; 
		V3xOrgMember member = orgManager.getMemberByLoginName(loginUserName);
    	V3xOrgAccount account = orgManager.getAccountByLoginName(loginUserName);
    	if (member == null || account == null)
    		return "";
    	String smsLoginEnabled = customizeManager.getCustomizeValue(member.getId(),"smsLoginEnabled");//获取用户短信登录设置
    	boolean mobileLogin = mobileLoginManager.isMobileLogin(member.getId());//检查客户端是否登录过
        if (smsLoginEnabled != null && "true".equals(smsLoginEnabled) && Strings.isNotBlank(member.getTelNumber())) {
            return maskTelNumber(member.getTelNumber());
        } else if (mobileLogin && Strings.isNotBlank(member.getTelNumber()) && (!"false".equals(smsLoginEnabled))) {
            return maskTelNumber(member.getTelNumber());
        } else {

            return "";
        }
	}

	/**
	 * Keeps the first 3 and last 4 characters around "****". "12345678901" becomes "123****8901".
	 * Anything 7 characters or shorter becomes "****", so short numbers reveal nothing and
	 * substring never runs out of range.
	 */
	private static String maskTelNumber(String telNumber) {
		int len = telNumber.length();
		if (len <= 7) {
			return "****";
		}
		return telNumber.substring(0, 3) + "****" + telNumber.substring(len - 4);
	}
	
	@Override
	@AjaxAccess
	@NeedlessCheckLogin
	public String sendSMSLoginCode(String loginUserName) throws BusinessException{		
		// Runs without login and reports failure as a message string instead of throwing;
		// "success" means the message was handed to the mobile message manager. Each call
		// generates a new user seed and stores it encoded in the member's single PortalSMSLogin
		// row, creating the row on first use. The verification code is derived from a time seed
		// and that user seed and is sent as the whole message body from the system admin id.
		if(loginUserName == null || loginUserName.trim().length() == 0){
			logger.error("发送短信验证码时出错，loginUserName为空");
			return "用户登录名为空";
		}
		
		V3xOrgMember member = orgManager.getMemberByLoginName(loginUserName);
		if(member == null){
			logger.error("发送短信验证码时出错，loginUserName:" + loginUserName);
			return "无效的用户:" + loginUserName;
		}
    	V3xOrgAccount account = orgManager.getAccountByLoginName(loginUserName);
    	
    	Long userId = member.getId();
    	String hql = "from PortalSMSLogin where userId = :userId";
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("userId", userId);
    	List<PortalSMSLogin> portalSMSLogins = DBAgent.find(hql, params);
    	// The seed is generated and persisted before the SMS license check, so a call that ends
    	// with the "no SMS authorization" message still replaces the stored seed.
    	String userSeed = SeedUtil.IDSeed();
    	
    	if(portalSMSLogins.size() == 0){
    		PortalSMSLogin smsLogin = new PortalSMSLogin();
    		smsLogin.setNewId();
    		smsLogin.setUserId(userId);
			smsLogin.setUserSeed(LightWeightEncoder.encodeString(userSeed));
			DBAgent.save(smsLogin);
    	}else{
    		// Only the first row is updated; the query is by user id, and one row per user is what
    		// the insert branch creates.
    		PortalSMSLogin smsLogin = portalSMSLogins.get(0);
    		smsLogin.setUserSeed(LightWeightEncoder.encodeString(userSeed));
    		DBAgent.update(smsLogin);
    	}
    	try {
			String timeSeed = SeedUtil.TimeSeed();
			String vs = Coder.generateVerifyCode(timeSeed, userSeed);
			
			// The license check uses the account found by login name, and it is inside the try so
			// any exception from it returns the generic error message.
			if(!mobileMessageManager.isAccountOfCanUseSMS(account.getId())){
				return "用户所在单位没有短信应用授权";
			}
    		int app = ApplicationCategoryEnum.global.key();
    		String content = vs;
			Long senderId = OrgConstants.SYSTEM_ADMIN_ID;
			List<Long> receiverIds = new ArrayList<Long>();
			Date time = new Date();
			receiverIds.add(userId);
			mobileMessageManager.sendMobileMessage(app, content, senderId, time, receiverIds);
    	} catch (Exception e) {
    		logger.error("发送短信验证码时出错:" + e);
    		return "发送短信验证码时出错，请联系管理员";
    	}
    	
    	return "success";
	}
	
	@Override
	public boolean saveCustomMemberMenu(Long memberId, Long accountId, List<String> menuIds) throws BusinessException {
		// Merges menuIds into the member's saved menu order for one account. The "menu_order"
		// customize value is a JSON object keyed by account id whose values are JSON-encoded
		// arrays of menu ids. With {"100":"[\"a\",\"b\"]"}, accountId 100 and menuIds [b,c], the
		// list becomes [a,b,c] and the whole object is saved back. No stored order at all returns
		// true without saving. A missing or empty list for the account, or a missing argument,
		// returns false.
		if(memberId!=null && accountId !=null && !CollectionUtils.isEmpty(menuIds)){
			String menuOrderString = customizeManager.getCustomizeValue(memberId,"menu_order");
			if(Strings.isBlank(menuOrderString)){
				return true;
			}
			Map<String,String> menuOrderMap = (Map<String,String>)JSONUtil.parseJSONString(menuOrderString,Map.class);
			if(menuOrderMap == null || menuOrderMap.isEmpty()){
				return true;
			}
			String menuOrder = menuOrderMap.get(String.valueOf(accountId));
			if(Strings.isNotBlank(menuOrder)){
				List<String> menus = (List<String>)JSONUtil.parseJSONString(menuOrder,List.class);
				if(!CollectionUtils.isEmpty(menus)){
					for(String menuId : menuIds){
						// contains keeps existing ids in place and appends only new ones,
						// preserving the member's current order.
						if(!menus.contains(menuId)){
							menus.add(menuId);
						}
					}
				}else{
					return false;
				}
				menuOrderMap.put(String.valueOf(accountId), JSONUtil.toJSONString(menus));
				customizeManager.saveOrUpdateCustomize(memberId,"menu_order",JSONUtil.toJSONString(menuOrderMap));
				return true;
			}else{
				return false;
			}
		}
		return false;
	}
	
	@Override
	@AjaxAccess
	public String getGroupAndAccountNameInfo() throws BusinessException {
		// Assembles the JSON by hand from the four getters; each getter already escapes its value
		// for JavaScript, so quotes inside names do not break the string. getGroupShortName and
		// getAccountName carry role checks of their own.
		StringBuilder strs = new StringBuilder();
		strs.append("{");
		strs.append("\"groupShortName\":").append("\"").append(getGroupShortName()).append("\",");
		strs.append("\"groupSecondName\":").append("\"").append(getGroupSecondName()).append("\",");
		strs.append("\"accountName\":").append("\"").append(getAccountName()).append("\",");
		strs.append("\"accountSecondName\":").append("\"").append(getAccountSecondName()).append("\"");
		strs.append("}");
		return strs.toString();
	}

	@Override
	@AjaxAccess
	public String checkTelNumber(String msg) throws BusinessException {
		// Sends msg unchanged to the current user from the system admin id, after the same SMS
		// license check used for login codes.
		long currentAccountId = AppContext.currentAccountId();
		long currentUserId = AppContext.currentUserId();
		if(!mobileMessageManager.isAccountOfCanUseSMS(currentAccountId)){
			return "用户所在单位没有短信应用授权";
		}
		int app = ApplicationCategoryEnum.global.key();
		Long senderId = OrgConstants.SYSTEM_ADMIN_ID;
		List<Long> receiverIds = new ArrayList<Long>();
		Date time = new Date();
		receiverIds.add(currentUserId);
		mobileMessageManager.sendMobileMessage(app, msg, senderId, time, receiverIds);
		return "success";
	}
	
	@Override
	public PortalSet transSavePortal(Map<String, String> map)throws BusinessException {
		// Creates or updates a portal from string form values and then always writes the PC and
		// mobile default-theme configs. It chooses among three cases. An admin with no id creates
		// a new portal, whose name must be non-blank and unique for the type. A non-admin who is
		// not flagged as manager only loads the portal. Anyone else loads it and may create it
		// when it is missing, under the rules below. Only the first and third cases set
		// isPortalAdmin, and only then are portal fields, grants, navigation and caches updated.
		String from = map.get("from");
		String pcPortal = map.get("pcPortal");
		String m3Portal = map.get("m3Portal");
		String wxPortal = map.get("wxPortal");
		String portalTypeStr = map.get("portalType");
		// portalType defaults to 0 when absent or not digits, and 0 then also selects the
		// member-scoped branch for non-admins below.
		Integer portalType = 0;
		if(Strings.isNotBlank(portalTypeStr) && Strings.isDigits(portalTypeStr)){
			portalType = Integer.parseInt(portalTypeStr);
		}
		
		if(Strings.isBlank(from)){
			from = "pc";
		}
		String isManager = map.get("isManager");
		String portalName = map.get("portalName") == null ? "" : map.get("portalName").toString();
		// Defaults: sortId 999, imgId "", state 1. State is also 1 when the field is present but
		// empty. A non-numeric sortId or state throws NumberFormatException.
		Integer sortId = map.get("sortId") == null ? 999 : Integer.parseInt(map.get("sortId").toString());
		String imgId = map.get("imgId") == null ? "" : map.get("imgId").toString();
		Integer state = map.get("state") == null ? 1 : Integer.parseInt("".equals(map.get("state").toString()) ?  "1":map.get("state").toString());
		
		String idStr ="";
		Long id = null;
		Object idObj =  map.get("id");
		if(null != idObj){
			idStr = idObj.toString();
		}
		if(Strings.isDigits(idStr)){
			id = Long.parseLong(idStr);
		}
		PortalSet ps = new PortalSet();
		boolean isNew = false;
		User user = AppContext.getCurrentUser();
		Long entityId = user.getLoginAccount();
		Long accountId = user.getLoginAccount();
		String entityType = "account";
		//非管理员保存工作门户时按人员记录
		if(!user.isAdmin() &&  portalType.intValue() ==0 ){
			entityId = user.getId();
			accountId = user.getLoginAccount();
			entityType = "member";
		}
		boolean isPortalAdmin = false;
		
		//判断用户是否为业务设计员
		boolean isBusinessDesigner = orgManager.isRole(user.getId(), user.getLoginAccount(), OrgConstants.Role_NAME.BusinessDesigner.name()); 
		
		if(user.isAdmin() && null == id)//新建
		{
			isNew = true;
			ps.setIdIfNew();
			ps.setSysinit(0);
			ps.setPortalType(portalType);
			isPortalAdmin = true;
			if(Strings.isBlank(portalName) || existsSamePortalName(portalName, portalType.toString())){
				throw new BusinessException("该门户名称已存在!");
			}
		}
		else if(!user.isAdmin() && !"1".equals(isManager))
		{
			// In this case ps stays a new empty PortalSet when no id is given, and isPortalAdmin
			// remains false, so only the theme settings at the end are written.
			if(id != null){
				ps = portalSetDao.getPortalById(id);
			}
		}
		else
		{
			ps = portalSetDao.getPortalById(id);
				if(null ==ps){
					// A missing portal may only be created with the given id by an admin for the
					// pre-login portal id, or for type 5 by a business designer or admin; anything
					// else fails with "保存失败!".
					if((user.isAdmin() && id.longValue() == Long.parseLong(com.rentedex.ctp.portal.util.Constants.preLoginPortalId)) || ((portalType.intValue() == 5 && (isBusinessDesigner || user.isAdmin())))){
						ps = new PortalSet();
						ps.setId(id);
						ps.setSysinit(0);
						ps.setPortalType(portalType);
						isNew = true;
					}else{
						logger.error("保存门户信息异常：无权限创建门户对象"+id);
						throw new BusinessException("保存失败!");
					}
				}else{
					// The duplicate-name check ignores a match on the portal's own current name,
					// so saving without renaming passes.
					if(existsSamePortalName(portalName, portalType.toString()) && !ps.getPortalName().equals(portalName)){
						throw new BusinessException("该门户名称已存在!");
					}
					// A non-admin manager edits under the portal's owning entity and account, not
					// his own, so theme configs land on the portal's scope.
					if(!user.isAdmin()){
						entityId = ps.getEntityId();
						accountId = ps.getAccountId();
					}
					entityType = "account";
				}
				isPortalAdmin = true;
		}
		// The pre-login portal is stored with entity and account 0 regardless of who saves it,
		// making it one global record.
		if(id != null &&  id.longValue() == Long.parseLong(com.rentedex.ctp.portal.util.Constants.preLoginPortalId)){
			//登录页全局生效
			entityId = 0L;
			accountId = 0L;
			ps.setEntityId(entityId);
			ps.setAccountId(accountId);
		}
		String themeId = Strings.escapeNULL(map.get("themeId"),"").toString();
		String mobile_themeId = Strings.escapeNULL(map.get("mobile_themeId"),"").toString();
		if(isPortalAdmin){
			String userCustomSpace = map.get("userCustomSpace");
			if(Strings.isNotBlank(portalTypeStr) && "3".equals(portalTypeStr)){//门户类型3的pc端必须开放
				pcPortal = "1";
			}
			String canManager = Strings.escapeNULL(map.get("canmanage"),"").toString();
			String canShare = Strings.escapeNULL(map.get("canshare"),"").toString();
			ps.setPortalName(portalName);
			ps.setSortId(sortId);
			ps.setState(state);
			ps.setImgId(imgId);
			// pcPortal and m3Portal must be numeric strings in the map, or parseInt throws; type 3
			// has pcPortal forced to "1" just above.
			ps.setPcPortal(Integer.parseInt(pcPortal));
			ps.setMobilePortal(Integer.parseInt(m3Portal));
			ps.setCreateTime(new Timestamp(System.currentTimeMillis()));
			// Ownership is assigned only to new portals, so editing never moves an existing portal
			// to another account or member.
			if(isNew){
				ps.setAccountId(accountId);
				ps.setEntityId(entityId);
			}
			//系统初始门户（移动门户除外）不需要设置授权对象  
			if(ps.getSysinit()!=1 || ps.getPortalType().intValue() == 1){
				savePortalSecurity(canShare, canManager, userCustomSpace, ps);
				setAllowUserChooseTheme(ps.getId().toString(),userCustomSpace, "allowUserEditSpace",  entityId, accountId);
			}
			
			// Type 2 portals require numeric "moreSpaceCycle" and "columnContentCycle" values in
			// the map, or parseInt throws.
			if(portalType == 2){
				Integer moreSpaceCycle = Integer.parseInt(map.get("moreSpaceCycle"));
				Integer columnContentCycle = Integer.parseInt(map.get("columnContentCycle"));
				ps.setMoreSpaceCycle(moreSpaceCycle);
				ps.setColumnContentCycle(columnContentCycle);
			}
			
			portalSetDao.save(ps);
			String shareChange = map.get("shareChange");
			//新建或共享设置变更时，重新处理门户导航
			if((isNew || "1".equals(shareChange)) && (ps.getPortalType() == 0 || ps.getPortalType() == 5)){
				portalNavManager.appendPortal(ps, canShare);
			}
			
			if(ps.getPortalType() == 1){
				portalNavManager.appendMobilePortalToMainPortal(ps, canShare, false);
			}
			if(ps.getPortalType() == 5 && ps.getMobilePortal() == 1){
				portalNavManager.appendMobilePortalToMainPortal(ps, canShare, false);
			}
			// Child portals copied from this one mirror its name, sort and image; each child is
			// put into the cache before the batch update.
			List<PortalSet> childPortalSets = portalSetDao.getPortalSetsByParentId(ps.getId());
			if(null != childPortalSets && !childPortalSets.isEmpty()){
				for (PortalSet childPortalSet : childPortalSets) {
					childPortalSet.setPortalName(ps.getPortalName());
					childPortalSet.setSortId(ps.getSortId());
					childPortalSet.setImgId(ps.getImgId());
					portalCacheManager.putPortalSetToCache(childPortalSet.getId(), childPortalSet);
				}
				portalSetDao.updateAll(childPortalSets);
			}
			//同步门户信息至缓存
			portalCacheManager.putPortalSetToCache(ps.getId(), ps);
			// Saving the portal also refreshes the space caches, since grants may have been copied
			// to linked spaces in savePortalSecurity.
			portalCacheManager.updateSpace();
		}
		if(user.isAdmin()  && ps.getPortalType() == 0 ){
			String userChoose = map.get("userChoose");
			String userModify = map.get("userModify");
			// The scope ids are passed as null so setAllowUserChooseTheme resolves them from the
			// current admin.
			setAllowUserChooseTheme(ps.getId().toString(),userChoose, "allowUserChooseTheme", null, null);
			setAllowUserChooseTheme(ps.getId().toString(),userModify, "allowUserEditTheme",null, null);
		}
		boolean refreshAllConfigCache = "1".equals(isManager) ? true :false;
		setThemeForPortal(ps.getId().toString(), themeId,entityId, accountId,entityType,refreshAllConfigCache);
		setMobileThemeForPortal(ps.getId().toString(), mobile_themeId,entityId, accountId,entityType,refreshAllConfigCache);
		return ps;
	}
	
	/**
	 * Replaces the portal's grants with those parsed from two comma-separated lists of
	 * "EntityType|id" pairs. canshare entries become "used" grants and canmanage entries become
	 * "manager" grants; "Department|5,Member|9" gives two rows. The same grants are then copied to
	 * linked spaces, whose existing grants are deleted first. For type 0 portals with mobilePortal
	 * 1 and for type 1, only the m3 mobile space types are included; for types 2 and 3 every
	 * linked space is included; other type 0 portals copy to none.
	 */
	private void savePortalSecurity(String canshare,String canmanage,String userCustomSpace, PortalSet ps) throws BusinessException{
		// 保存授权对象
		Long portalId = ps.getId();
		List<PortalSetSecurity> portalSecuritys = new ArrayList<PortalSetSecurity>();
		portalSetSecurityManager.deleteSecurityByPortalId(portalId);
		PortalSetSecurity portalSecurity;
		if(canshare != null && canshare.trim().length() >0){
			String[] shareAuths = canshare.split(",");
			for(int i=0;i<shareAuths.length;i++){
				// The pattern "[|]" matches a literal pipe; a bare "|" is a regex alternation of
				// empty strings and would split between every character.
				String[] share = shareAuths[i].split("[|]");
				portalSecurity = new PortalSetSecurity();
				portalSecurity.setNewId();
				portalSecurity.setPortalId(portalId);
				portalSecurity.setSecurityType(com.rentedex.ctp.portal.util.Constants.SecurityType.used.ordinal());
				portalSecurity.setEntityType(share[0]);
				// Each entry must have both parts with a numeric id; "Member" without "|id" throws
				// ArrayIndexOutOfBoundsException and "Member|x" throws NumberFormatException.
				portalSecurity.setEntityId(Long.valueOf(share[1]));
				portalSecuritys.add(portalSecurity);
			}
		}

		if(canmanage != null && canmanage.trim().length() >0){
			String[] manageAuths = canmanage.split(",");
			for(int i=0;i<manageAuths.length;i++){
				String[] manage = manageAuths[i].split("[|]");
				portalSecurity = new PortalSetSecurity();
				portalSecurity.setNewId();
				portalSecurity.setPortalId(portalId);
				portalSecurity.setSecurityType(com.rentedex.ctp.portal.util.Constants.SecurityType.manager.ordinal());
				portalSecurity.setEntityType(manage[0]);
				portalSecurity.setEntityId(Long.valueOf(manage[1]));
				portalSecuritys.add(portalSecurity);
			}
		}
		
		// Saved before the space copies are built, so the portal keeps its new grants even if
		// copying to spaces fails later.
		portalSetSecurityManager.saveSecuritys(portalSecuritys);
		
		List<Long> spaceIds = new ArrayList<Long>();
		
		//查询门户关联的空间
		if(ps.getPortalType() == 0 || ps.getPortalType() == 1 || ps.getPortalType() == 2 || ps.getPortalType() == 3){
			List<PortalRelationShip> portalRelationShipList = portalRelationShipManager.getPortalRelationShipListByPortalId(ps.getId());
			if(null != portalRelationShipList && !portalRelationShipList.isEmpty()){
				for (PortalRelationShip portalRelationShip : portalRelationShipList) {
					Long spaceId = portalRelationShip.getObjectiveId();
					PortalSpaceFix spaceFix = portalCacheManager.getPageFixIdCacheByKey(spaceId);
					//移动门户只同步移动空间的授权对象
					if( null != spaceFix  && ((ps.getPortalType() == 0 && ps.getMobilePortal() == 1) || ps.getPortalType() == 1)){
						if(spaceFix.getType() == com.rentedex.ctp.portal.util.Constants.SpaceType.m3mobile.ordinal() ||
								spaceFix.getType() == com.rentedex.ctp.portal.util.Constants.SpaceType.m3mobile_custom.ordinal() ||
								spaceFix.getType() == com.rentedex.ctp.portal.util.Constants.SpaceType.m3mobile_leader.ordinal() ||
								spaceFix.getType() == com.rentedex.ctp.portal.util.Constants.SpaceType.m3mobile_corporation.ordinal() ||
								spaceFix.getType() == com.rentedex.ctp.portal.util.Constants.SpaceType.m3mobile_leader_custom.ordinal()	
								){
							//移动空间
							spaceIds.add(spaceId);
						}
					}else if(null != spaceFix && ( ps.getPortalType() == 2 || ps.getPortalType() == 3)){
						//其他空间
						spaceIds.add(spaceId);
					}
				}
			}
		}
		//同步空间的授权对象
		boolean isAddSpace = false;
		PortalSpaceFix addSpace  = null;
		if(null != spaceIds && !spaceIds.isEmpty()){
			List<PortalSpaceSecurity> spaceSecuritys = new ArrayList<PortalSpaceSecurity>();
			for (Long spaceId : spaceIds) {
				spaceSecurityManager.deleteSecurityBySpaceId(spaceId);
				// Sort numbers restart at 0 for each space, following the order of the portal
				// grants (share entries first, then manage entries).
				long i =0;
				for (PortalSetSecurity portalSetSecurity : portalSecuritys) {
					PortalSpaceSecurity portalSpaceSecurity = new PortalSpaceSecurity();
					portalSpaceSecurity.setIdIfNew();
					portalSpaceSecurity.setEntityId(portalSetSecurity.getEntityId());
					portalSpaceSecurity.setEntityType(portalSetSecurity.getEntityType());
					portalSpaceSecurity.setSecurityType(portalSetSecurity.getSecurityType());
					portalSpaceSecurity.setSpaceId(spaceId);
					portalSpaceSecurity.setSort(i++);
					spaceSecuritys.add(portalSpaceSecurity);
				}
				//移动门户更新空间缓存
				if(ps.getPortalType() == 1){
					PortalSpaceFix space = spaceManager.getSpaceFix(spaceId);
					if(null != space){
						spaceManager.putPageFixToCache(space);
						DBAgent.update(space);
					}
				}
 			}
			//保存空间对象授权数据
			if(!spaceSecuritys.isEmpty()){
				// All copies for all spaces are saved in one batch after every space's old grants
				// were deleted.
				DBAgent.saveAll(spaceSecuritys);
				//将空间名称进行国际化后再抛出事件
				if(isAddSpace && null !=addSpace){
					PortalSpaceFix fix = null;
					try {
						fix = (PortalSpaceFix)addSpace.clone();
						fix.setId(addSpace.getId());
						fix.setSpacename(ResourceUtil.getString(fix.getSpacename()));
						AddSpaceEvent event = new AddSpaceEvent(this);
						event.setSpaceFix(fix);
						event.setSpaceSecurities(spaceSecuritys);
						EventDispatcher.fireEvent(event);
					} catch (Exception e) {
						logger.error("", e);
					}
				}
			}
		}
		
	}

	@Override
	public FlipInfo findPortals(FlipInfo fi, Map params) throws BusinessException{
		String securityType = params.get("securityType") == null ? "" : params.get("securityType").toString();
		String spaceCategory = params.get("spaceCategory") == null ? "" : params.get("spaceCategory").toString();

		if("".equals(securityType)){//总入口
			portalSetDao.findPortals(fi, params);
		}else if("0".equals(securityType) && "pc".equals(spaceCategory)){//我的门户
			String portalId =  portalCacheManager.getUserAcessMainPortalIdFromCache(AppContext.getCurrentUser());
			List<PortalSet> list = new ArrayList<PortalSet>();
			if(Strings.isNotBlank(portalId)){
				PortalSet set = portalCacheManager.getPortalSetFromCache(Long.parseLong(portalId));
				list.add(set);
			}
			fi.setData(list);
			fi.setTotal(1);
		}else{
			portalSetDao.findPortalByUser( fi, params);
		}
		return fi;
	}

	@Override
	public PortalSet getPortalById(Long id) throws BusinessException {
		return portalSetDao.getPortalById(id);
	}

	@Override
	public void allowUserChooseMasterPortal(String allowed)throws BusinessException {
		long entityId = PortalCommonUtil.getEntityId(AppContext.getCurrentUser());
		List<PortalGlobalConfig> list = globalConfigManager.find(
				"allowUserChooseMasterPortal",
				entityId);
		PortalGlobalConfig config = null;
		if (list != null && list.size() > 0) {
			config = list.get(0);
			config.setValue(Strings.isBlank(allowed) ? "0"
					: "0".equals(allowed) ? "0" : "1");
		} else {
			config = new PortalGlobalConfig();
			config.setNewId();
			config.setItem("allowUserChooseMasterPortal");
			config.setValue(Strings.isBlank(allowed) ? "0"
					: "0".equals(allowed) ? "0" : "1");
			config.setEntityId(entityId);
			config.setAccountId(AppContext.currentAccountId());
		}
		config.setEntityType(PortalCommonUtil.getEntityType(null));
		globalConfigManager.saveGlobalCofig(config);
	}

	@Override
	public void setAllowUserChooseTheme(String portalId,String allowed,String key,Long entityId,Long accountId)throws BusinessException {
		if (null == portalId || "".equals(portalId)) {
			throw new BusinessException("设置失败,参数错误!");
		} else {
			User user = AppContext.getCurrentUser();
			if(null == entityId){
				entityId = PortalCommonUtil.getEntityId(user);
			}
			if(null == accountId){
				accountId = PortalCommonUtil.getAccountId(user);
			}
			key = portalId + "_" + key;
			List<PortalGlobalConfig> list = globalConfigManager.find(key,entityId);
			PortalGlobalConfig config = null;
			if (list != null && list.size() > 0) {
				config = list.get(0);
				config.setValue(Strings.isBlank(allowed) ? "0"
						: "0".equals(allowed) ? "0" : "1");
			} else {
				config = new PortalGlobalConfig();
				config.setNewId();
				config.setItem(key);
				config.setValue(Strings.isBlank(allowed) ? "0"
						: "0".equals(allowed) ? "0" : "1");
				config.setEntityId(entityId);
				config.setAccountId(accountId);
			}
			config.setEntityType(PortalCommonUtil.getEntityType(null));
			globalConfigManager.saveGlobalCofig(config);
		}
	}
	
	@Override
	public void setMasterPortal(String portalId)throws BusinessException {
	}

	/**
	 * Deletes the "<portalId>_defaultTheme" row for the given scope before inserting the new one,
	 * so this path leaves one row per item and scope. The pre-login portal's row is always written
	 * with entity and account 0. A blank portalId throws before any delete.
	 */
	@Override
	public void setThemeForPortal(String portalId, String themeId,Long entityId,Long accountId,String entityType,boolean refreshAllConfigCache)
			throws BusinessException {
		if (null == portalId || "".equals(portalId)) {
			throw new BusinessException("设置失败,参数错误!");
		} else {
			// 添加前先删除
			globalConfigManager.deleteBy(portalId + "_" + "defaultTheme",entityId, accountId);
			PortalGlobalConfig config = new PortalGlobalConfig();
			config.setNewId();
			config.setItem(portalId + "_"+ "defaultTheme");
			config.setValue(themeId);
			if(portalId.equals(com.rentedex.ctp.portal.util.Constants.preLoginPortalId)){
				config.setEntityId(0L);
				config.setAccountId(0L);
			}else{
				config.setEntityId(entityId);
				config.setAccountId(accountId);
			}
			config.setEntityType(entityType);
			globalConfigManager.saveGlobalCofig(config);
		}
	}
	
	/**
	 * Same delete-then-insert pattern with item "Mobile_<portalId>_defaultTheme", always using the
	 * given entity and account ids.
	 */
	@Override
	public void setMobileThemeForPortal(String portalId, String themeId,Long entityId,Long accountId,String entityType,boolean refreshAllConfigCache)
			throws BusinessException {
		if (null == portalId || "".equals(portalId)) {
			throw new BusinessException("设置失败,参数错误!");
		} else {
			// 添加前先删除
			globalConfigManager.deleteBy("Mobile_" + portalId + "_" + "defaultTheme",entityId, accountId);
			
			PortalGlobalConfig config = new PortalGlobalConfig();
			config.setNewId();
			config.setItem("Mobile_" + portalId + "_"+ "defaultTheme");
			config.setValue(themeId);
			config.setEntityId(entityId);
			config.setAccountId(accountId);
			config.setEntityType(entityType);
			globalConfigManager.saveGlobalCofig(config);
		}
	}

	@Override
	public FlipInfo getPortalSkinByType(List<Integer> type,FlipInfo fi) throws BusinessException {
		if(null == type || type.size() <1){
			return null;
		}
		List<PortalSkin> portalSkins = vPortalEngineDao.getPortalSkinByType(type);
		List<PortalSkin> defaultPortalSkins = portalPresetDataManager.getDefaultPortalSkinList();
		for(PortalSkin portalSkin : defaultPortalSkins){
			if(type.contains(portalSkin.getStype())){
				portalSkins.add(portalSkin);
			}
		}
		Collections.sort(portalSkins);
		DBAgent.memoryPaging(portalSkins,fi);
		return fi;
	}
	
	
	/**
	 * 获取空间的栏目信息和装饰器
	 */
	@Override
	public Object[] getSpaceMenusAndSummaryForPortal(Map<String, String> parameters) throws BusinessException {
		// Expects numeric "spaceId" and a page cached under "spacePath". It returns a two-element
		// array of the parsed fragment-and-property JSON and the page's default layout decorator
		// code.
		String spaceIdStr = parameters.get("spaceId");
		String spacePath = parameters.get("spacePath");
		String spaceType = parameters.get("spaceType");
		Long spaceId = Long.parseLong(spaceIdStr);
        //获取空间页面对应的装饰器
        PortalSpacePage page = portalCacheManager.getPageCacheByKey(spacePath);
        String decorationCode = page.getDefaultLayoutDecorator();
        
        String spaceFragmentAndProperties = portalCacheManager.getSpaceFragmentsAndProperties(spaceId.toString(), spacePath, spaceType);
        Object object1 = JSONUtil.parseJSONString(spaceFragmentAndProperties);
        return new Object[]{object1,decorationCode};
	}

	@Override
	public void transDeleteTheme(String themeIdStr) throws BusinessException {
		if(Strings.isNotBlank(themeIdStr)){
			Long themeId = Long.parseLong(themeIdStr);
			PortalTheme portalTheme = portalCacheManager.getPortalTheme(themeId);
			if(portalTheme.getSysinit() != 0 ){
				throw new BusinessException("portal.theme.sysinit.cannot.delete");
			}
			boolean used = globalConfigManager.isUsedTheme(portalTheme.getId());
			if(used){
				throw new BusinessException(ResourceUtil.getString("portal.theme.used.cannot.delete"));
			}
			portalCacheManager.removeTheme(portalTheme.getId());
		}
	}
	
	
	@Override
	public PortalTheme transSaveTheme(Map<String, String> themeMap,Map<String, Map<String, String>> hotspotMap) throws Exception  {
		User user = AppContext.getCurrentUser();
		long entityId = PortalCommonUtil.getEntityId(user);
		long accountId = PortalCommonUtil.getAccountId(user);
		
		String from = themeMap.get("from");
		String saveAs =  themeMap.get("saveAs");//另存主题
		String layoutIsChange = themeMap.get("layoutIsChange");
		String skinIsChange = themeMap.get("skinIsChange");
		String sectionIsChange = themeMap.get("sectionIsChange");
		String componentIsChange = themeMap.get("componentIsChange");
		String portalId = themeMap.get("portalId");
		PortalSet portalSet = null;
		if(Strings.isNotBlank(portalId)){
			portalSet = portalCacheManager.getPortalSetFromCache(Long.parseLong(portalId));
		}
		String frontManager = themeMap.get("frontManager");
		//前台门户管理员或者非主门户，使用门户自身的归属
		String masterPortalId = portalCacheManager.getUserAcessMainPortalIdFromCache(user);
		// portalSet is read only when it is non-null in the second clause; with frontManager "1"
		// the portal must exist, since its owner ids are read directly.
		if ("1".equals(frontManager) || (Strings.isNotBlank(portalId) && null != portalSet && !portalId.equals(masterPortalId))) {
			entityId = portalSet.getEntityId();
			accountId = portalSet.getAccountId();
		}
		if(portalSet != null ){
			if(portalSet.getPortalType() == 3){
				entityId = OrgConstants.GROUPID;
				accountId = OrgConstants.GROUPID;
			}
			if(portalSet.getPortalType() == 5){
				entityId = portalSet.getEntityId();
				accountId = portalSet.getAccountId();
			}
		}
		
		// From the home page the portal's member-scoped default theme is written only when the
		// chosen id differs from the cached one, avoiding a delete-and-insert on every save.
		if("1".equals(themeMap.get("fromIndex"))){//来自主页
			String themeId = themeMap.get("id");
			String oldThemeId = portalCacheManager.getDefaultThemeByCache(portalId,false);
			//主题变化时才保存门户默认主题
			if(!oldThemeId.equals(themeId)){
				setThemeForPortal(portalId, themeId,entityId, accountId,"member",false);
			}
		}
		
		// Read before the map is handed to the theme manager, so the menu-source decision below
		// uses the submitted value.
		Map<String,String> leftMenuNav = hotspotMap.get("leftMenuNav");
		PortalTheme theme = makeTheme(themeMap);
		hotspotMap.remove("defaultTheme");//默认主题不作为热点保存
		
		//判断是管理员模式且为保存主题另存为时  entityId accountId应该初始化为0
		if(AppContext.isAdmin() && Strings.isBlank(portalId) && Strings.isNotBlank(saveAs)){
			entityId = 0L;
			accountId = 0L;
		}
		//保存主题及其热块设置
		portalThemeManager.saveThemeHotspot(theme, hotspotMap,portalId,entityId,accountId,
				"true".equals(layoutIsChange) ? true : false, 
				"true".equals(skinIsChange) ? true : false, 
				"true".equals(componentIsChange) ? true : false,
				"true".equals(sectionIsChange) ? true : false);
		
		if(leftMenuNav != null ){
			String menuSource = leftMenuNav.get("menuSource");
			if(leftMenuNav != null && "2".equals(menuSource)){
				String menus = themeMap.get("menus");
				if(Strings.isNotBlank(menus)){		
					portalNavManager.savePortalMenus(menus, portalId, entityId, accountId);//保存门户的菜单
				}
			}
		}
		if("0".equals(from)){
			// A system theme edited in place is not written back here; only the cache is updated.
			// Save-as copies and custom themes are persisted.
			if(Strings.isNotBlank(saveAs) || theme.getSysinit() == 0){
				portalThemeManager.saveTheme(theme);
			}
			portalCacheManager.updatePortalTheme(theme);
		}
		return theme;
	}
	
	
	/**
	 * With "saveAs" it creates a new custom theme: a new id, sysinit 0, a fresh code, and the old
	 * theme's preview, type and category, with sort set to the current maximum as returned. Any
	 * slide carousel of the old theme is copied to the new theme with no portal. Without "saveAs"
	 * it edits the loaded theme object. In both cases the named ids are then overwritten, blank
	 * values become null, and product id and account id are reset.
	 */
	private PortalTheme makeTheme(Map<String, String> themeMap) throws BusinessException {
		PortalTheme theme = new PortalTheme();
		String themeId = themeMap.get("id");
		String saveAs = themeMap.get("saveAs");
		String portalId = themeMap.get("portalId");
		// "id" must be numeric; the portal id narrows the lookup only when given.
		PortalTheme oldTheme = portalThemeManager.findById(Long.parseLong(themeId),Strings.isBlank(portalId) ? null:Long.parseLong(portalId));
		if (Strings.isNotBlank(saveAs)) {//另存主题
			theme.setNewId();
			theme.setSysinit(0);
			theme.setPreviewImg(oldTheme.getPreviewImg());
			theme.setCode(String.valueOf(UUIDLong.longUUID()));
			theme.setType(oldTheme.getType());
			theme.setCategory(oldTheme.getCategory());
			int sort = portalThemeManager.getMaxSort();
			theme.setSort(sort);
			SlideVPortalPO oldSlideVPortalPO = slideVPortalManager.getSlideByPortalId(oldTheme.getId().toString(), "");
			if(null != oldSlideVPortalPO){//如果原来主题设置了轮播图，另存的时需要一并复制
				SlideVPortalPO newSlideVPortalPO = new SlideVPortalPO();
				newSlideVPortalPO.setNewId();
				newSlideVPortalPO.setThemeId(theme.getId());
				newSlideVPortalPO.setAccountId(oldSlideVPortalPO.getAccountId());
				newSlideVPortalPO.setEntityId(oldSlideVPortalPO.getEntityId());
				newSlideVPortalPO.setPortalId(null);
				newSlideVPortalPO.setSpeed(oldSlideVPortalPO.getSpeed());
				newSlideVPortalPO.setStyle(oldSlideVPortalPO.getStyle());
				newSlideVPortalPO.setValue(oldSlideVPortalPO.getValue());
				newSlideVPortalPO.setHeight(oldSlideVPortalPO.getHeight());
				slideVPortalManager.saveSlideVPortalInner(newSlideVPortalPO);
			}
		}else{
			//非另存时直接修改原主题
			theme = oldTheme;
		}
		String themeName = themeMap.get("themeName");
		// An empty theme name falls back to the built-in default label rather than staying blank.
		theme.setName(Strings.isNotBlank(themeName) ? themeName : ("自定义主题"));
		theme.setTid(Strings.isNotBlank(themeMap.get("tid"))?Long.parseLong(themeMap.get("tid")):null);
		theme.setMsid(Strings.isNotBlank(themeMap.get("msid"))?Long.parseLong(themeMap.get("msid")):null);
		theme.setSsid(Strings.isNotBlank(themeMap.get("ssid"))?Long.parseLong(themeMap.get("ssid")):null);
		theme.setCsid(Strings.isNotBlank(themeMap.get("csid"))?Long.parseLong(themeMap.get("csid")):null);
		theme.setIconid(Strings.isNotBlank(themeMap.get("iconid"))?Long.parseLong(themeMap.get("iconid")):null);
		theme.setEchartStyleId(Strings.isNotBlank(themeMap.get("echartStyleId"))?Long.parseLong(themeMap.get("echartStyleId")):null);
		theme.setSkinSetId(Strings.isNotBlank(themeMap.get("skinSetId"))?Long.parseLong(themeMap.get("skinSetId")):null);
		theme.setProductId("A8");
		User user = AppContext.getCurrentUser();
		theme.setAccountId(user.getLoginAccount());
		return theme;
	}

	
	public void setHtmlImageGeneratorManager(
			HtmlImageGeneratorManager htmlImageGeneratorManager) {
		this.htmlImageGeneratorManager = htmlImageGeneratorManager;
	}

	@Override
	public void localImportPortalPackge(String themeId, String fileUrl,
			String importType,String type,String category) throws BusinessException {
		// Only "theme", "sectionSkin" and "decoration" imports are accepted. fileUrl is the
		// numeric id of an uploaded file, which is unpacked under the system temp folder by the
		// engine manager.
		if(Strings.isBlank(importType) || !( "theme".equals(importType) || "sectionSkin".equals(importType) || "decoration".equals(importType))){
			throw new BusinessException("非法导入");
		}
		Long fileId = Long.parseLong(fileUrl);
		File file = fileManager.getFile(fileId);
		String tempRootPath = SystemEnvironment.getSystemTempFolder();
		vPortalEngineManager.importPortalPackage(themeId, file, tempRootPath,importType,type,category);
	}

	public FileManager getFileManager() {
		return fileManager;
	}

	public void setFileManager(FileManager fileManager) {
		this.fileManager = fileManager;
	}

	public void setvPortalEngineManager(VPortalEngineManager vPortalEngineManager) {
		this.vPortalEngineManager = vPortalEngineManager;
	}

	@Override
	public String[] transSaveDecoration(Map<String, String> map)throws BusinessException {
		String stype = "custom";
		Long spaceId = null;
		String id = map.get("id");
		String customed = map.get("customed");
		String spaceIdStr = map.get("spaceId");
		if(Strings.isNotBlank(spaceIdStr) && Strings.isDigits(spaceIdStr)){
			spaceId = Long.parseLong(spaceIdStr);
		}
		String name = map.get("name");
		String html = map.get("html");
		int sort = -1;
		
		if(Strings.isNotBlank(customed) && "1".equals(customed)){
			name = "decorations.layout.CurrentSpace";
			stype = "custom_space";
		}else{
			if(Strings.isBlank(name) || existsDecorationName(id, name)){
				throw new BusinessException("保存失败!");
			}
			String sortStr = map.get("sort");
			if(Strings.isNotBlank(sortStr) && Strings.isDigits(sortStr)){
				sort = Integer.parseInt(map.get("sort"));
			}else{
				sort = decorationManager.getMaxSort() + 1;
			}
		}
		
		PortalDecoration pd = new PortalDecoration();
		V3XFile file = null;
		if(Strings.isNotBlank(html)){
			// Without an id a new file is stored. When editing, the existing file is overwritten
			// in place if its path is a numeric file id, and a new file is stored otherwise.
			if(Strings.isBlank(id)){
				file = fileManager.save(html, ApplicationCategoryEnum.global, name, new Date(), true);
			}else{
				// When editing, pd is the stored row, so fields not set below, such as image, keep
				// their values.
				pd = decorationManager.getDecorationById(Long.parseLong(id));
				String filePath = pd.getPath();
				if(Strings.isNotBlank(filePath) && Strings.isDigits(filePath)){
					Long fileId  = Long.parseLong(filePath);
					file = updateFile(fileId, html, ApplicationCategoryEnum.global, name, new Date());
				}else{
					file = fileManager.save(html, ApplicationCategoryEnum.global, name, new Date(), true);
				}
			}
		}
		if(null != file && file.getId() != null){    
			pd.setPath(file.getId().toString());
			if(Strings.isBlank(id)){
				pd.setNewId();
				pd.setImage("");
				// The code is derived from the file id, for example file 123 gives "custom_123",
				// and it also names the copied script file.
				pd.setCode("custom_" + pd.getPath());
			}else{
				//编码为custom_null时按文件重新生成编码
				if("custom_null".equals(pd.getCode())){
					pd.setCode("custom_" + pd.getPath());
				}
				pd.setId(Long.parseLong(id));
				pd.setPath(file.getId().toString());
			}
			
			//将文件拷贝一份到portal目录下，文件名为造型CODE
			Long fileId = file.getId();
			// The copy under the base folder's portal directory is named "<code>.js"; a failed
			// copy is only logged, so the row is still saved.
			String portalDecorationFilePath = SystemEnvironment.getBaseFolder() + "/portal/" + pd.getCode() + ".js";
			try {
				File portalDecorationFile = new File(portalDecorationFilePath);
				File decorationFile = fileManager.getFile(fileId);
				FileUtils.copyFile(decorationFile, portalDecorationFile);
			} catch (Throwable e) {
				logger.error("拷贝文件失败!portalDecorationFilePath:=" + portalDecorationFilePath);
			}
			
			pd.setName(name);
			pd.setStype(stype);
			pd.setSort(sort);
			pd.setIsmutiple(1);
			pd.setAddcolumn(1);
			pd.setSysinit(0);
			pd.setUpdateTime(new Date());
			pd.setUpdateUser(AppContext.currentUserId());
			pd.setAccountId(AppContext.currentAccountId());
			pd.setSpaceId(spaceId);
			decorationManager.save(pd);
			
			Map<String,String> sectionLayoutMap = getSectionLayoutHtml(pd.getId(),true);
			String sectionLayoutHtml = sectionLayoutMap.get("html");
			
			return new String[]{pd.getId().toString(),pd.getCode(),sectionLayoutHtml};	
		}else{
			logger.error("保存文件失败!html:=" + html);
			throw new BusinessException("保存文件失败!");
		}
	}
	

	
	/**
	 * 将内容写入已有文件并保存文件记录
	 * 
	 * @param fileId
	 *            文件id
	 * @param bodyData
	 *            文件的内容
	 * @param category
	 *            应用分类
	 * @param filename
	 *            文件名
	 * @param createDate
	 *            创建时间，为空时取当前时间
	 */
	private V3XFile updateFile(Long fileId,String bodyData, ApplicationCategoryEnum category, String filename,
			Date createDate) throws BusinessException {
		// Overwrites the stored content of an existing file id and saves its metadata. The text is
		// encoded with the platform default charset, and the size is the byte count of that
		// encoding. The path is built from the file manager's folder for createDate, which
		// defaults to now. A null bodyData throws IllegalArgumentException, and any I/O or save
		// failure is wrapped in BusinessException.
		if (bodyData == null) {
			throw new IllegalArgumentException("bodyData is null");
		}

		if (createDate == null) {
			createDate = new Date();
		}

		byte[] bs = bodyData.getBytes();
		V3XFile v3xFile = new V3XFile();
		v3xFile.setId(fileId);
		v3xFile.setCategory(category.key());
		v3xFile.setCreateDate(createDate);
		v3xFile.setFilename(filename);
		v3xFile.setMimeType(FileUtil.getMimeType(filename));
		v3xFile.setSize((long) bs.length);

		try {
			String filePath = fileManager.getFolder(v3xFile.getCreateDate(), true) + File.separator
					+ String.valueOf(v3xFile.getId());

			File file = new File(filePath);
			FileUtils.writeByteArrayToFile(file, bs);

			fileManager.save(v3xFile);
			return v3xFile;
		} catch (Exception e) {
			throw new BusinessException(e);
		}
	}

	
	
	@Override
	public List<PortalSkinSet> getPortalSkinSets(String type)throws BusinessException {
		if("5".equals(type)){
			type = "0";//类型5与工作门户共用主题样式
		}
		List<PortalSkinSet> list = new ArrayList<PortalSkinSet>();
		List<PortalSkinSet> defaultPortalSkinSets = portalPresetDataManager.getDefaultPortalSkinSetList();
		List<PortalSkinSet> skinSets= vPortalEngineDao.getPortalSkinSets();
		Strings.addAllIgnoreEmpty(list, defaultPortalSkinSets);
		Strings.addAllIgnoreEmpty(list, skinSets);
		
		List<PortalSkinSet> result = new  ArrayList<PortalSkinSet>();
		if(null != list && !list.isEmpty() && Strings.isNotBlank(type)){
			for (PortalSkinSet portalSkinSet : list) {
				if(type.equals(portalSkinSet.getType().toString())){
					result.add(portalSkinSet);
				}
			}
			return result;
		}else{
			return list;
		}
	}
	
	@Override
	public Integer  getMaxSort(Integer portalType)throws BusinessException {
		return portalSetDao.getMaxSort(portalType);
	}

	@Override
	public FlipInfo findDecorations(FlipInfo fi, Map<String, Object> map)
			throws BusinessException {
		return decorationManager.getDecorations( fi, map);
	}
	
	@Override
	public void deleteDecorationById(String id)throws BusinessException {
		if(Strings.isNotBlank(id)){
			decorationManager.deleteById(Long.parseLong(id));
		}
	}
	
	@Override
	public Map<String, String> getSectionLayoutHtml(Long decorationId,boolean fromSpace)
			throws BusinessException {
		return decorationManager.getDecorationHtml(decorationId,fromSpace);
	}

	@Override
	public FlipInfo findImages(FlipInfo fi, Map<String, String> params)throws BusinessException {
		String categoryId = params.get("category");
		String sysinit = params.get("sysinit");
		Integer initFlag = null;
		if(!Strings.isBlank(sysinit)){
			initFlag = Integer.parseInt(sysinit);
		}
		portalImageManager.findImages(fi, categoryId,initFlag);
		return fi;
	}

	@Override
	public void imageReName(String id, String name) throws BusinessException {
		portalImageManager.updateName(id, name);
	}

	@Override
	public void deleteImages(List<String> ids) throws BusinessException {
		portalImageManager.deleteImages(ids);
	}

	@Override
	public void moveImages(List<String> ids, String categoryId)throws BusinessException {
		portalImageManager.updateCategory(ids, categoryId);
	}

	@Override
	public List<PortalResourceCategory> findResourceCategorys(
			String resourceType, Integer sysinit) throws BusinessException {
		return portalResourceCategoryManager.findByResourceType(resourceType,sysinit);
	}

	@Override
	public void transSaveImage(String[] imageIds, String categoryId) throws BusinessException {
		if(imageIds == null || imageIds.length == 0){
			throw new  BusinessException("图片id为空!");
		}
		if(Strings.isBlank(categoryId)){
			categoryId = "1";//默认分类
		}
		List<PortalImage> list = new ArrayList<PortalImage>();
		for(String imageId : imageIds){
			PortalImage image = new PortalImage();
			image.setNewId();
			image.setSysinit(0);
			image.setIsdelete(0);
			image.setCategoryId(Long.parseLong(categoryId));
			V3XFile file = fileManager.getV3XFile(Long.parseLong(imageId));
			if(file != null){
				String imageName = file.getFilename();
				if(imageName.indexOf(".")>0){
					imageName = imageName.substring(0,imageName.indexOf("."));
				}
				image.setName(imageName);
				image.setImage(imageId);
			}
			image.setUpdateTime(new Timestamp(System.currentTimeMillis()));
			image.setUpdateUser(AppContext.currentUserId());
			list.add(image);
		}
		if(list.size()>0){
			portalImageManager.saveAll(list);
		}
	}

	@Override
	public String transSaveResourceCategory(String id, String name,
			String type) throws BusinessException {
		if(Strings.isBlank(type) || Strings.isBlank(name)){
			throw new BusinessException("参数错误!");
		}
		PortalResourceCategory category = new PortalResourceCategory();
		if(Strings.isBlank(id) || "null".equals(id)){//新建
			category.setNewId();
			category.setName(name);
			category.setSysinit(0);
			category.setIsdelete(0);
			category.setResourceType(type);
			category.setSort(portalResourceCategoryManager.getMaxSort() + 1);
		}else{
			category = portalResourceCategoryManager.findById(Long.parseLong(id));
			category.setName(name);
		}
		portalResourceCategoryManager.save(category);
		return String.valueOf(category.getId());
	}

	@Override
	public void transDeleteResourceCategory(String id) throws BusinessException {
		if(Strings.isBlank(id)){
			throw new BusinessException("参数错误!");
		}
		portalResourceCategoryManager.deleteById(Long.parseLong(id));
	}

	@Override
	public void transSaveSectionFrame(Map<String, String> frame) throws Exception{
		String id = frame.get("id");
		String name = frame.get("name");
		String sort = frame.get("sort");
		PortalSkin ps = new PortalSkin();
		if(Strings.isNotBlank(id)){
			ps = portalSectionFrameManager.getSectionFrameById(Long.parseLong(id));
			if(ps.getSysinit()==0){
				ps.setName(name);
				ps.setSort(Integer.parseInt(sort));
				ps.setUpdateUser(AppContext.currentUserId());
				ps.setUpdateTime(new Date());
				ps.setAccountId(AppContext.currentAccountId());
				portalSectionFrameManager.update(ps);
			}
			frame.remove("id");
			frame.remove("name");
			frame.remove("sort");
			portalSectionFrameManager.saveSectionFrame(ps,frame);
			//内存中更新概貌
			vPortalEngineManager.updateSectionFrameCache(ps);
		}else{
			throw new BusinessException("id参数错误!");
		}
	}

	@Override
	@AjaxAccess
	public void transResetSectionFrame(String id) throws Exception {
		// Deletes the current user's scope hotspots for the frame and evicts the same hotspots
		// from the cache, so the frame falls back to whatever the lookup finds without them.
		User user = AppContext.getCurrentUser();
		Long entityId = PortalCommonUtil.getEntityId(user);
		Long accountId = PortalCommonUtil.getAccountId(user);
		Long sectionFrameId = Long.parseLong(id);
		List<PortalHotspot> hotspots = portalHotSpotManager.getHotspots(sectionFrameId, null, null, null, entityId, accountId);
		portalHotSpotManager.deleteAll(hotspots);
		portalCacheManager.removeThemeHotspotCache(hotspots);
	}

	@Override
	public void transDeleteSectionFrame(String id) throws Exception{
		if(Strings.isNotBlank(id)){
			portalSectionFrameManager.deleteSectionFrame(Long.parseLong(id));
		}else{
			throw new BusinessException("id参数错误!");
		}
	}

	@Override
	public void transDeletePortalSet(String id) throws BusinessException {
		if(Strings.isNotBlank(id)){
			Long longId = Long.parseLong(id);
			PortalSet portal = portalSetDao.getPortalById(longId);
			if(null == portal){//1-保证幂等性，第二次调用如果没有这个门户就不再继续了。
				return ;
			}
			
			//2-删除门户信息和门户主题配置
			portalSetDao.deletePortalSet(longId);
			portalCacheManager.removePortalSetFromCache(longId);
			String pcDefaultThemeItem = id + "_" + "defaultTheme";
			String mobileDefaultThemeItem =  "Mobile_" + id + "_" + "defaultTheme";
			// Removes the PC and mobile default-theme config items of the deleted portal so no
			// orphaned theme setting remains for its id.
			globalConfigManager.deletePortalSetGlobalConfig(pcDefaultThemeItem);
			globalConfigManager.deletePortalSetGlobalConfig(mobileDefaultThemeItem);
			
			List<PortalRelationShip> portalRelationShipList = portalRelationShipManager.getPortalRelationShipListByPortalId(Long.parseLong(id));
			List<PortalSpaceFix> spaces = new ArrayList<PortalSpaceFix>();
			List<PortalSpaceFix> systemInitSpaces = new ArrayList<PortalSpaceFix>();
			
			List<PortalRelationShip> systemInitSpacesRelationShipList = new ArrayList<PortalRelationShip>();
			if(null != portalRelationShipList && !portalRelationShipList.isEmpty()){
				Long systemPortalId = Long.valueOf(1);
				Long accountId = Long.valueOf(0);
				Long entityId = Long.valueOf(0);
				User user = AppContext.getCurrentUser();
				if (user.isGroupAdmin()) {
					systemPortalId = Long.valueOf(1);
				}
				boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
				if ((!isGroupVer) && (user.isAdministrator())) {
					systemPortalId = Long.valueOf(1);
				}else{
					String mainPortalIdStr = portalCacheManager.getUserAcessMainPortalIdFromCache(user);
					// The cached master portal id must be numeric here, or parseLong throws.
					systemPortalId = Long.parseLong(mainPortalIdStr);
					accountId = user.getLoginAccount();
					entityId = user.getId();
				}
				for (PortalRelationShip portalRelationShip : portalRelationShipList) {
					Long spaceId = portalRelationShip.getObjectiveId();
					PortalSpaceFix space =  portalCacheManager.getPageFixIdCacheByKey(spaceId);
					if(null != space){
						//3-系统初始空间只解绑，改为归属系统门户
						if(space.getDefaultspace() == 1){
							systemInitSpaces.add(space);
							PortalRelationShip  portalRelationShip2 = new PortalRelationShip();
							portalRelationShip2.setAccountId(accountId);
							portalRelationShip2.setEntityId(entityId);
							portalRelationShip2.setId(UUIDLong.longUUID());
							portalRelationShip2.setSourceId(systemPortalId);
							portalRelationShip2.setReltype("portal_space");
							portalRelationShip2.setObjectiveId(spaceId);
							portalRelationShip2.setUpdateTime(new Date());
							systemInitSpacesRelationShipList.add(portalRelationShip2);
						}else{//4-其他空间全部删除
							spaces.add(space);
						}
					}
				}
				//删除门户的空间关系信息
				portalRelationShipDao.deleteAll(portalRelationShipList);
				
				if(!spaces.isEmpty()){
					spaceManager.batchDeleteSpace(spaces);
				}
				
				if(!systemInitSpaces.isEmpty()){
					for (PortalRelationShip portalRelationShip : systemInitSpacesRelationShipList) {
						portalSetDao.savePortalRelationShip(portalRelationShip);
						portalCacheManager.putSpaceBelongPortalCache(portalRelationShip.getSourceId(), portalRelationShip.getObjectiveId());
					}
				}
				
				//更新空间相关缓存
				if(!spaces.isEmpty() || !systemInitSpaces.isEmpty() ){
					portalCacheManager.updateSpace();
				}
			
			}
		}else{
			throw new  BusinessException("id参数错误!");
		}
		
	}

	@Override
	public List<PortalSet> findAllPortals(Long portalAccountId) throws BusinessException {
		List<PortalSet> portals  = portalSetDao.findAllPortals(portalAccountId);
		return portals;
	}

	@Override
	public Long getSpaceBelongedPortalId(Long spaceFixId) throws BusinessException {
		if(spaceFixId==null){
			return null;
		}
		// Answers from the cache only; a space not cached as belonging to a portal gives whatever
		// the cache returns for it.
		Long portalId = portalCacheManager.getSpaceBelongPortalCache(spaceFixId);
		return portalId;
	}

	@Override
	public void savePortalRelationShip(User user,Long myAccountId, String portalId, String spaceId,boolean notChangePortalId)
			throws BusinessException {
		// Links a space to a portal and records the link in the cache. The ownership scope is
		// myAccountId when no user is given. It is the login account for non-admins and for admins
		// who are not group admins, and 0/0 for a group admin. A new relation is created when none
		// exists. An existing one is moved to portalId unless notChangePortalId is set. Only new
		// relations receive the computed scope.
		PortalRelationShip portalRelationShip = portalSetDao.getPortalRelationShipBySpaceId(Long.parseLong(spaceId));
		Long entityId = 0L;
		Long accountId = 0L;
		if(null == user){
			entityId = myAccountId;
			accountId = myAccountId;
		}else{
			if(user.isAdmin()){
				if(!user.isGroupAdmin()){
					entityId = user.getLoginAccount();
					accountId = user.getLoginAccount();
				}
			}else{
				entityId = user.getLoginAccount();
				accountId = user.getLoginAccount();
			}
		}
		if(null == portalRelationShip){//未保存过空间与门户关系信息。
			portalRelationShip = new PortalRelationShip();
			portalRelationShip.setIdIfNew();
			portalRelationShip.setSourceId(Long.parseLong(portalId));
			portalRelationShip.setObjectiveId(Long.parseLong(spaceId));
            //user为空时使用myAccountId
			portalRelationShip.setEntityId(entityId);
			portalRelationShip.setAccountId(accountId);
			portalRelationShip.setReltype("portal_space");
			portalRelationShip.setUpdateTime(new Date());
			portalSetDao.savePortalRelationShip(portalRelationShip);
		}else if((portalRelationShip.getSourceId()!=Long.parseLong(portalId))&& (!notChangePortalId)){
			portalRelationShip.setSourceId(Long.parseLong(portalId));
			portalSetDao.updatePortalRelationShip(portalRelationShip);
		}
		
		Long spaceLongId = Strings.isBlank(spaceId) ? null:Long.parseLong(spaceId);
		Long portalLongId = Strings.isBlank(spaceId) ? null:Long.parseLong(portalId);
		// Unless notChangePortalId is set, the cache maps the space to the requested portal;
		// otherwise it mirrors the stored relation.
		if(spaceLongId != null && portalLongId != null && (!notChangePortalId) ){
			portalCacheManager.putSpaceBelongPortalCache(portalLongId,spaceLongId);
		}else if(null != portalRelationShip){
			portalCacheManager.putSpaceBelongPortalCache(portalRelationShip.getSourceId(),portalRelationShip.getObjectiveId());
		}
	}
	
	@Override
	public List<PortalDecoration> findAllDecorations(String spaceId, String sectionLayoutId)throws BusinessException {
		
		List<PortalDecoration> docorations = decorationManager.getAllDecorations(spaceId,sectionLayoutId);
		
		return docorations;
	}

	@Override
	public List<PortalSpaceFix> getSpaceByPrames(Map<String, String> params)
			throws BusinessException {
		return spaceManager.getSpaceByPrames(params);
	}

	@Override
	public List<PrivMenuBO> getLevel1Menus() throws BusinessException {
		return portalMenuManager.getLevel1Menus();
	}

	@Override
	public List<PrivMenuBO> getAllLevel1Menus(Long portalId)
			throws BusinessException {
		// Drops a system first-level menu only when it is non-null, has no type and its level is
		// not 1, then appends the portal's custom first-level menus after the system ones.
		List<PrivMenuBO> level1Menus = portalMenuManager.getLevel1Menus();
		List<PrivMenuBO> systemmenuList=new ArrayList<>();
		if(level1Menus!=null&&level1Menus.size()>0){
			for(PrivMenuBO bo:level1Menus){
				if(bo!=null&&bo.getType()==null&&bo.getMenuLevelInteger()!=1){
					continue;
				}
				systemmenuList.add(bo);
			}
		}
		List<PrivMenuBO> firstLevelCustomizeMenus = portalCustomizeMenuManager.getFirstLevelCustomizeMenus(portalId);
		if(null != firstLevelCustomizeMenus){
			systemmenuList.addAll(firstLevelCustomizeMenus);
		}
		return systemmenuList;
	}

	@Override
	public List<PortalLinkSpace> findAllLinkSpaces() throws BusinessException {
		return linkSpaceManager.findAllLinkSpaces();
	}

	/**
	 * In a non-group edition it deletes every portal copied from portal 1 and returns 1. In a
	 * group edition it first loads the default portal's PC and mobile theme configs into the
	 * cache. It then creates, only once per account, a copy of portal 1 as the account's default
	 * portal: parent 1, granted to the account and registered as the account's "masterPortal". The
	 * account portal id is added to the cached system portal ids on every call.
	 */
	@Override
	public Long createPcDefaultPortal(Long accountId) throws BusinessException {
		//查询系统初始公共默认门户（ID：1）的信息
		PortalSet defaultPortalSet = portalSetDao.getPortalById(1L);
		boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
		if(!isGroupVer){
			//非集团版删除由默认门户拷贝出的门户
			portalSetDao.deletePortalSetByParentId(1L);
			return defaultPortalSet.getId();
		}
		String item =  defaultPortalSet.getId() + "_" + "defaultTheme";
		//读取默认门户的主题配置
		portalCacheManager.getPortalGlobalConfigFromCache(item, 0L, 0L);
		String mobileItem =  "Mobile_" + defaultPortalSet.getId() + "_" + "defaultTheme";
		portalCacheManager.getPortalGlobalConfigFromCache(mobileItem, 0L, 0L);
		//查询单位下是否已经创建过由系统初始公共默认门户拷贝出来的门户
		PortalSet accountPortalSet = getAccountDefaultSet(accountId);
		if(null == accountPortalSet){
			//初始化单位默认门户
			accountPortalSet = new PortalSet();
			accountPortalSet.setIdIfNew();
			accountPortalSet.setAccountId(accountId);
			accountPortalSet.setImgId(defaultPortalSet.getImgId());
			accountPortalSet.setParentId(defaultPortalSet.getId());
			accountPortalSet.setEntityId(accountId);
			accountPortalSet.setIsdelete(0);
			accountPortalSet.setCreateTime(new Timestamp(System.currentTimeMillis()));
			accountPortalSet.setPortalName(defaultPortalSet.getPortalName());
			accountPortalSet.setSortId(defaultPortalSet.getSortId());
			accountPortalSet.setState(defaultPortalSet.getState());
			accountPortalSet.setSysinit(defaultPortalSet.getSysinit());
			
			accountPortalSet.setPcPortal(1);
			accountPortalSet.setMobilePortal(1);
			accountPortalSet.setPortalType(0);
			portalSetDao.save(accountPortalSet);
			portalCacheManager.putPortalSetToCache(accountPortalSet.getId(), accountPortalSet);
			//授权给当前单位
			PortalSetSecurity portalSecurity = new PortalSetSecurity();
			portalSecurity.setNewId();
			portalSecurity.setPortalId(accountPortalSet.getId());
			portalSecurity.setSecurityType(com.rentedex.ctp.portal.util.Constants.SecurityType.used.ordinal());
			portalSecurity.setEntityType("Account");
			portalSecurity.setEntityId(accountId);
			portalSetDao.savePortalSetSecurity(portalSecurity);
			//配置单位下的默认门户
			PortalGlobalConfig config = new PortalGlobalConfig();
			config.setNewId();
			config.setItem("masterPortal");
			config.setValue(accountPortalSet.getId().toString());
			config.setEntityId(accountId);
			config.setAccountId(accountId);
			config.setEntityType("account");
			globalConfigManager.saveGlobalCofig(config);
		}
		//将单位门户id更新到缓存
		portalCacheManager.addSystemPortalSetIdToCache(accountPortalSet.getId());
		return accountPortalSet.getId();
	}
	
	@Override
	public Long createG6PcDefaultPortal(Long accountId) throws BusinessException {
		List<PortalSet> list = portalSetDao.findAllPortals(accountId);
		for (PortalSet portalSet : list) {
			//已存在公文门户时直接返回
			if(portalSet.getPortalName().contains("govdoc.account.portal.name")){
				return portalSet.getId();
			}
		}
		PortalSet accountPortalSet = new PortalSet();
		accountPortalSet.setIdIfNew();
		accountPortalSet.setAccountId(accountId);
		accountPortalSet.setImgId("");
		accountPortalSet.setEntityId(accountId);
		accountPortalSet.setIsdelete(0);
		accountPortalSet.setCreateTime(new Timestamp(System.currentTimeMillis()));
		accountPortalSet.setPortalName("govdoc.account.portal.name");
		accountPortalSet.setSortId(0);
		accountPortalSet.setState(1);
		accountPortalSet.setSysinit(0);
		accountPortalSet.setPcPortal(1);
		accountPortalSet.setMobilePortal(0);
		accountPortalSet.setPortalType(0);
		portalSetDao.save(accountPortalSet);
		
		Long portalId = accountPortalSet.getId();
		portalCacheManager.putPortalSetToCache(portalId, accountPortalSet);
		//授权给当前单位
		PortalSetSecurity portalSecurity = new PortalSetSecurity();
		portalSecurity.setNewId();
		portalSecurity.setPortalId(portalId);
		portalSecurity.setSecurityType(com.rentedex.ctp.portal.util.Constants.SecurityType.used.ordinal());
		portalSecurity.setEntityType("Account");
		portalSecurity.setEntityId(accountId);
		portalSetDao.savePortalSetSecurity(portalSecurity);
		// 1、允许用户修改工作空间
		PortalGlobalConfig config = new PortalGlobalConfig();
		config.setNewId();
		config.setItem(portalId + "_" + "allowUserEditSpace");
		config.setValue("0");
		config.setEntityId(accountId);
		config.setAccountId(accountId);
		config.setEntityType("account");
		globalConfigManager.saveGlobalCofig(config);
		
		// 2.允许选择主题
		PortalGlobalConfig config1 = new PortalGlobalConfig();
		config1.setNewId();
		config1.setItem(portalId + "_" + "allowUserChooseTheme");
		config1.setValue("0");
		config1.setEntityId(accountId);
		config1.setAccountId(accountId);
		config1.setEntityType("account");
		globalConfigManager.saveGlobalCofig(config1);
		
		// 3.允许编辑主题
		PortalGlobalConfig config2 = new PortalGlobalConfig();
		config2.setNewId();
		config2.setItem(portalId + "_" + "allowUserEditTheme");
		config2.setValue("0");
		config2.setEntityId(accountId);
		config2.setAccountId(accountId);
		config2.setEntityType("account");
		globalConfigManager.saveGlobalCofig(config2);
		
		// 4.设置默认主题
		PortalGlobalConfig config3 = new PortalGlobalConfig();
		config3.setNewId();
		config3.setItem(portalId + "_" + "defaultTheme");
		config3.setValue("2000000013");//默认主题
		config3.setEntityId(accountId);
		config3.setAccountId(accountId);
		config3.setEntityType("account");
		globalConfigManager.saveGlobalCofig(config3);
		
		return portalId;
	}

	@Override
	public boolean existsDecorationName(String id,String name){
		if(Strings.isBlank(name)){
			return true;
		}
		return decorationManager.existsName(id,name);
	}

	@Override
	public String getAvatarForPortal(Long userId, String showName)throws BusinessException {
		
		String isUseDefaultAvatar = systemConfig.get("default_avatar");
		if (userId == null) {
			return "";
		}
		String headUrl = OrgHelper.getAvatarImageUrl(userId);
		if(Strings.equals("enable", isUseDefaultAvatar)) {
			V3xOrgMember member =  orgManager.getEntityByIdNoClone(V3xOrgMember.class, userId);
			if(member!=null) {
				Object property = member.getProperty("imageid");
				if(property!=null) {
					String imageId = property.toString();
					if(Strings.isNotBlank(imageId)) {
						headUrl = SystemEnvironment.getContextPath()+imageId;
					}
				}
			}
		}else {
			String avatar = customizeManager.getCustomizeValue(userId, "avatar");
			if(Strings.equals("pic.gif", avatar) && "1".equals(showName)){
				headUrl = "/rentedex/apps_res/v3xmain/images/personal/" + avatar;
			}
		}
		return headUrl;
	}

	@Override
	public boolean existsSamePortalName(String name,String portalType) throws BusinessException {
		return portalSetDao.existsSameName(name,portalType);
	}

	@Override
	public String getSkinCssStr(Map<String, Map<String, String>> hotspot)throws Exception {
		return portalCssManager.generateFrameWorkCssStr(hotspot,null);
	}

	@Override
	public String getSectionFrameCssStr(Map<String, String> hotspot)throws Exception {
		return portalCssManager.generateSectionFrameCssStr(hotspot);
	}

	@Override
	public Map<String, Map<String, String>> getThemeHotspot(String templateId, String portalId, String skinSetId)throws BusinessException {
		User user = AppContext.getCurrentUser();
		long entityId = PortalCommonUtil.getEntityId(user);
		long accountId = PortalCommonUtil.getAccountId(user);
		return portalThemeManager.getThemeHotspot(templateId, portalId, skinSetId, entityId, accountId);
	}


	@Override
	public List<Map<String, String>> getMessageCustomConfig(String pipeline)
			throws BusinessException {
		return portalCacheManager.getMessageCustomConfig(pipeline);
	}

	@Override
	public List<PortalSet> getPortalSets(User currentUser, String spaceCategory) throws BusinessException {
		Long memberId = currentUser.getId();
		Long accountId = currentUser.getLoginAccount();
		V3xOrgMember member = orgManager.getMemberById(memberId);
		List<Long> domainIds = new ArrayList<Long>(); 
		
		if(member.getIsInternal()){
			domainIds = orgManager.getAllUserDomainIDs(memberId);
		}else{
			domainIds = orgManager.getUserDomainIDs(memberId, accountId, "Member", "Department", "Team");
			if(Strings.isNotBlank(spaceCategory) && !"mobile".equalsIgnoreCase(spaceCategory)){
				domainIds.add(accountId);
			}
		}
		
		if(null !=domainIds && !domainIds.isEmpty()){
			boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
			if (!isGroupVer) {
				domainIds.add(OrgConstants.GROUPID);
			}
			List<PortalSet> portalSetList = portalSetDao.getPortalSets(currentUser,spaceCategory, domainIds);
			return portalSetList;
		}else{
			return null;
		}
	
	}

	@Override
	public Long createPortal(Long portalId, String portalName,Long accountId, String imageId, int portalType) throws BusinessException {
		PortalSet portalSet = portalSetDao.getPortalById(portalId);
		if(null == portalSet){
			//门户不存在时新建
			PortalSet accountPortalSet = new PortalSet();
			accountPortalSet.setId(portalId);
			accountPortalSet.setAccountId(accountId);
			accountPortalSet.setImgId(imageId);
			accountPortalSet.setEntityId(accountId);
			accountPortalSet.setIsdelete(0);
			accountPortalSet.setCreateTime(new Timestamp(System.currentTimeMillis()));
			accountPortalSet.setPortalName(portalName);
			accountPortalSet.setSortId(1);
			accountPortalSet.setState(1);
			accountPortalSet.setSysinit(0);
			accountPortalSet.setPcPortal(1);
			accountPortalSet.setMobilePortal(1);
			accountPortalSet.setPortalType(portalType);
			portalSetDao.save(accountPortalSet);
			portalSet = accountPortalSet;
			//授权给当前单位
			PortalSetSecurity portalSecurity = new PortalSetSecurity();
			portalSecurity.setNewId();
			portalSecurity.setPortalId(accountPortalSet.getId());
			portalSecurity.setSecurityType(com.rentedex.ctp.portal.util.Constants.SecurityType.used.ordinal());
			portalSecurity.setEntityType("Account");
			portalSecurity.setEntityId(accountId);
			portalSetDao.savePortalSetSecurity(portalSecurity);
		}
		portalCacheManager.putPortalSetToCache(portalId,portalSet);
		return portalId;
	}

	@Override
	public List<PortalSet> getAllPortalSets() throws BusinessException {
		List<PortalSet> list = portalSetDao.getAllPortalSets();
		return list;
	}

	@Override
	public List<PortalSet> getPortalSetsByAccountId(Long accountId)
			throws BusinessException {
		return portalSetDao.getPortalSetsByAccountId(accountId);
	}

	@Override
	public boolean getAllowUserChooseTheme(String portalId,String key) throws BusinessException {
		long entityId = 0;
		//集团管理员取集团的值，其他情况取对应单位值
		if(AppContext.isGroupAdmin()){
			entityId = OrgConstants.GROUPID;
		}else{
			entityId = AppContext.currentAccountId();
		}
		//一、首先判断集团是否允许，如果为否则不需要再获取
		String group = portalCacheManager.getPortalGlobalConfigFromCache("1" + "_" + key, OrgConstants.GROUPID,OrgConstants.GROUPID);
		if("0".equals(group)){
			return false;
		}else{
			//二、判断当前用户是否管理员如果是则返回true
			if(AppContext.isAdministrator()){
				return true;
			}
			//三、判断当前单位配置，为空时返回true
			String v =  portalCacheManager.getPortalGlobalConfigFromCache(portalId + "_" + key,  entityId,AppContext.currentAccountId());
			if(Strings.isBlank(v)){
				return true;
			}else{
				return "1".equals(v);
			}
		}
	}

	@Override
	public int getPortalSetCountByOptions(Integer portalType) throws BusinessException {
		return portalSetDao.getPortalSetCountByOptions(portalType);
	}
	
	@Override
	@AjaxAccess
	public void changeCurrentThemeStyle(String themeId, String portalId,String skinSetId) throws BusinessException {
		// Blank arguments become null and are passed on for the theme manager to interpret;
		// non-numeric ones throw.
		Long themeLongId = Strings.isBlank(themeId) ? null : Long.parseLong(themeId);
		Long portaLonglId = Strings.isBlank(portalId) ? null : Long.parseLong(portalId);
		Long skinSetLongId = Strings.isBlank(skinSetId) ? null : Long.parseLong(skinSetId);
		portalThemeManager.changeCurrentThemeStyle(themeLongId, portaLonglId, skinSetLongId);
	}

	@Override
	@AjaxAccess
	public void changeCurrentTheme(String themeId, String portalId)throws BusinessException {
		// Stores the member's own default-theme choice for the portal, scoped to the user and
		// login account, through the delete-then-insert of setThemeForPortal.
		User user = AppContext.getCurrentUser();
		setThemeForPortal(portalId, themeId,user.getId(), user.getLoginAccount(),"member",false);
	}
	
	@Override
	@AjaxAccess
	public void restoreToDefault(String themeIdStr,String portalIdStr) throws BusinessException {
		Long themeId = Strings.isBlank(themeIdStr) ? null : Long.parseLong(themeIdStr);
		Long portalId = Strings.isBlank(portalIdStr) ? null : Long.parseLong(portalIdStr);
		portalThemeManager.restoreToDefault(themeId, portalId);
	}

	@Override
	@AjaxAccess
	public void restoreToDefaultForFront(String themeIdStr, String portalIdStr) throws BusinessException {
		// Runs the same restore as restoreToDefault; the separate entry point lets the front end
		// call it under its own access annotation.
		Long themeId = Strings.isBlank(themeIdStr) ? null : Long.parseLong(themeIdStr);
		Long portalId = Strings.isBlank(portalIdStr) ? null : Long.parseLong(portalIdStr);
		portalThemeManager.restoreToDefault(themeId, portalId);
	}

	@Override
	public boolean canManagerPortal(Long portalId, Long userId, Long accountId)
			throws BusinessException {
		return portalSetDao.canManagerPortal(portalId,userId,accountId);
	}

	@Override
	public PortalSet getAccountDefaultSet(Long accountId) throws BusinessException {
		PortalSet portalSet = portalSetDao.getAccountDefaultSet(accountId);
		return portalSet;
	}
	
	@Override
	public List<PortalSet> getPortalListByUserId(Long userId, Long accountId)
			throws BusinessException {
		V3xOrgMember member = orgManager.getMemberById(userId);
		List<Long> domainIds = new ArrayList<Long>(); 
		if(member.getIsInternal()){
			domainIds = orgManager.getAllUserDomainIDs(userId);
		}else{
			domainIds = orgManager.getUserDomainIDs(userId, accountId, "Member", "Department", "Team");
		}
		return portalSetDao.getPortalSetByDomainIds(domainIds);
	}

	@Override
	public boolean haveManagementPortal(int portalType) throws BusinessException{
		User user = AppContext.getCurrentUser();
		return portalSetDao.haveManagementPortal(user.getId(),portalType);
	}

	@Override
	public List<PortalSet> getChildPortalSets(Long parentId)
			throws BusinessException {
		List<PortalSet> childs = portalSetDao.getPortalSetsByParentId(parentId);
		return childs;
	}

	@Override
	public String getModuleJsContent(String[] tplCodeArr, String fromDevice)throws BusinessException {
		return portalPresetDataManager.getModuleJsContent(tplCodeArr,fromDevice);
	}

	@Override
	public PortalSkin existsSectionSkin(String name,List<Integer> types) throws BusinessException {
		List<PortalSkin> portalSkins = vPortalEngineDao.getPortalSkinByType(types);
		List<PortalSkin> defaultPortalSkins = portalPresetDataManager.getDefaultPortalSkinList();
		for(PortalSkin portalSkin : defaultPortalSkins){
			if(types.contains(portalSkin.getStype())){
				String name1 = portalSkin.getName();
				String name2 = ResourceUtil.getString(name1);
				if(Strings.isNotBlank(name) && (name1.equals(name) || name2.equals(name))){
					return portalSkin;
				}
			}
		}
		for(PortalSkin portalSkin : portalSkins){
			if(types.contains(portalSkin.getStype())){
				String name1 = portalSkin.getName();
				String name2 = ResourceUtil.getString(name1);
				if(Strings.isNotBlank(name) && (name1.equals(name) || name2.equals(name))){
					return portalSkin;
				}
			}	
		}
		return null;
	}

	@Override
	public PortalSpaceFix getMobileSpaceIdByPortalId(Long myPortalId,String securityType) throws BusinessException {
		User user = AppContext.getCurrentUser();
		FlipInfo fi = new FlipInfo();
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("portalId", myPortalId.toString());
		params.put("spaceCategory", "mobile");
		params.put("accountId", user.getLoginAccount().toString());
		params.put("securityType", securityType);
		fi.setSortField("psf.sortId,psf.id");
		fi = spaceManager.selectSpace(fi, params);
		List<Map> list  = fi.getData();
		if(null != list && !list.isEmpty()){
			Map map = list.get(0);
			Long id = (Long)map.get("id");
			PortalSpaceFix spaceFix = portalCacheManager.getPageFixIdCacheByKey(id);
			return spaceFix;
		}
		return null;
	}

	@Override
	public List<MenuBO> getPortalSpaceMenus(String portalId,String spaceId) throws BusinessException {
		boolean isMasterPortal = false;
		if(Strings.isNotBlank(spaceId) && null != portalId ){
			Long portalLongId = Long.parseLong(portalId);
			if(portalLongId == 1L){
				isMasterPortal = true;
			}else{
				PortalSet portal = portalCacheManager.getPortalSetFromCache(portalLongId);
				if(null != portal && null != portal.getParentId() && portal.getParentId() == 1L){
					isMasterPortal = true;
				}
			}
		}
		List<MenuBO> menus = getPortalSpaceMenus(portalId,spaceId, isMasterPortal);
		return menus;
	}

	public PortalRelationShipManager getPortalRelationShipManager() {
		return portalRelationShipManager;
	}

	public void setPortalRelationShipManager(
			PortalRelationShipManager portalRelationShipManager) {
		this.portalRelationShipManager = portalRelationShipManager;
	}

	public SpaceSecurityManager getSpaceSecurityManager() {
		return spaceSecurityManager;
	}

	public void setSpaceSecurityManager(SpaceSecurityManager spaceSecurityManager) {
		this.spaceSecurityManager = spaceSecurityManager;
	}

	@Override
	public Long createMobilePortal(PortalSpaceFix m3Space01,String portalName)throws BusinessException {
		Long spaceId = m3Space01.getId();
		//1、查询空间是否绑定的有门户
		PortalRelationShip portalRelationShip = portalSetDao.getPortalRelationShipBySpaceId(spaceId);
		Long entityId = m3Space01.getEntityId();
		Long accountId = m3Space01.getAccountId();
		Long portalId  = null;
		if(null == portalRelationShip){
			//2、如果空间没有绑定门户则新生成一个ID，并创建门户（创建的是移动门户）
			portalId = UUIDLong.longUUID();
			portalRelationShip = new PortalRelationShip();
			portalRelationShip.setIdIfNew();
			portalRelationShip.setSourceId(portalId);
			portalRelationShip.setObjectiveId(spaceId);
			portalRelationShip.setEntityId(entityId);
			portalRelationShip.setAccountId(accountId);
			portalRelationShip.setReltype("portal_space");
			portalRelationShip.setUpdateTime(new Date());
			portalSetDao.savePortalRelationShip(portalRelationShip);		
			//3-为空间创建移动门户
			createMobilePortal(portalId, accountId, portalName,m3Space01.getSortId(),false,false);
		}else{
			//3、如果空间门户信息存在，但是门户信息不存在，重新创建
			//4、如果空间门户信息存在，但是门户为PC门户，则重新创建一个移动门户
			//5、如果空间门户信息存在，且空间门户为移动门户，则直接返回
			portalId = portalRelationShip.getSourceId();
			PortalSet portalSet = portalSetDao.getPortalById(portalId);
			if(null == portalSet){
				createMobilePortal(portalId, accountId, portalName,m3Space01.getSortId(),false,false);
			}else{
				if(portalSet.getPortalType() == 0 ){
					portalId = UUIDLong.longUUID();
					portalRelationShip.setSourceId(portalId);
					portalRelationShip.setObjectiveId(spaceId);
					portalRelationShip.setEntityId(entityId);
					portalRelationShip.setAccountId(accountId);
					portalRelationShip.setReltype("portal_space");
					portalRelationShip.setUpdateTime(new Date());
					portalSetDao.updatePortalRelationShip(portalRelationShip);
					createMobilePortal(portalId, accountId, portalName, m3Space01.getSortId(),false,false);
				}
			}
		}
		portalCacheManager.putSpaceBelongPortalCache(portalId,m3Space01.getId());
		return portalId;
	}
	
	@Override
	public Long createMobilePortal(Long portalId, Long accountId, String portalName,Long sortId,boolean isMasterPortal, boolean upgrade)
			throws BusinessException {
		if(null == portalId){
			portalId = UUIDLong.longUUID();
		}
		String mobileDefaultTheme = "2100000010";
		//1-创建门户信息
		PortalSet mobilePortalSet = new PortalSet();
		mobilePortalSet.setId(portalId);
		mobilePortalSet.setAccountId(accountId);
		mobilePortalSet.setEntityId(accountId);
		mobilePortalSet.setIsdelete(0);
		mobilePortalSet.setCreateTime(new Timestamp(System.currentTimeMillis()));
		mobilePortalSet.setPortalName(portalName);
		mobilePortalSet.setSortId(sortId.intValue());
		mobilePortalSet.setState(1);
		mobilePortalSet.setSysinit(1);
		
		mobilePortalSet.setPcPortal(0);
		mobilePortalSet.setMobilePortal(1);
		mobilePortalSet.setPortalType(1);
		portalSetDao.save(mobilePortalSet);
		portalCacheManager.putPortalSetToCache(mobilePortalSet.getId(), mobilePortalSet);
		//2-为门户添加授权信息
		PortalSetSecurity portalSecurity = new PortalSetSecurity();
		portalSecurity.setNewId();
		portalSecurity.setPortalId(mobilePortalSet.getId());
		portalSecurity.setSecurityType(com.rentedex.ctp.portal.util.Constants.SecurityType.used.ordinal());
		portalSecurity.setEntityType("Account");
		portalSecurity.setEntityId(accountId);
		portalSetDao.savePortalSetSecurity(portalSecurity);
		if(isMasterPortal){
			//3-将门户标记为主门户
			PortalGlobalConfig config = new PortalGlobalConfig();
			config.setNewId();
			config.setItem("Mobile_masterPortal");
			config.setValue(portalId.toString());
			config.setEntityId(accountId);
			config.setAccountId(accountId);
			config.setEntityType("account");
			globalConfigManager.saveGlobalCofig(config);
			if(!ProductEditionUtil.isG6Verson(ProductEditionEnum.getCurrentProductEditionEnum().getKey() + "") && !upgrade ){
				//3.1 非G6版本且非升级时的主门户默认主题
				mobileDefaultTheme = "2100000006";
			}else if(ProductEditionUtil.isG6Verson(ProductEditionEnum.getCurrentProductEditionEnum().getKey() + "") && !upgrade){
				//3.2 G6版本且非升级时的主门户默认主题
				mobileDefaultTheme = "2100000001";
			}
		}
		//4-设置默认主题
		PortalGlobalConfig config2 = new PortalGlobalConfig();
		config2.setNewId();
		config2.setItem("Mobile_" + mobilePortalSet.getId().toString() + "_" + "defaultTheme");
		config2.setValue(mobileDefaultTheme);
		config2.setEntityId(accountId);
		config2.setAccountId(accountId);
		config2.setEntityType("account");
		globalConfigManager.saveGlobalCofig(config2);
		return portalId;
	}
	public SpaceDao getSpaceDao() {
		return spaceDao;
	}

	public void setSpaceDao(SpaceDao spaceDao) {
		this.spaceDao = spaceDao;
	}

	@Override
	public boolean isMasterPortal(String portalIdStr) throws BusinessException {
		// A blank or non-numeric id becomes null, and the cached lookup for null then decides the
		// result through the PortalSet overload.
		return  isMasterPortal(Strings.isNotBlank(portalIdStr) && Strings.isDigits(portalIdStr) ?  Long.parseLong(portalIdStr):null);
	}

	@Override
	public boolean isMasterPortal(PortalSet portal) throws BusinessException {
		boolean isMasterPortal = false;
		// The master portal is portal 1 itself or any portal copied from it (parent id 1), such as
		// the per-account copies made by createPcDefaultPortal.
		if( null != portal &&  ( 1L == portal.getId() || (null != portal.getParentId()  && 1L == portal.getParentId()))){
			isMasterPortal = true;
		}
		return isMasterPortal;
	}

	@Override
	public boolean isMasterPortal(Long portalId) throws BusinessException {
		//判断工作门户
		PortalSet set = portalCacheManager.getPortalSetFromCache(portalId);
		return isMasterPortal(set);
	}

	@Override
	public boolean isPortalAdministrator(User user,Long portalId) throws BusinessException {
		// Delegates to the DAO with the user's id and login account, the same check as
		// canManagerPortal.
		boolean isPortaAdministor =  portalSetDao.canManagerPortal(portalId, user.getId(), user.getLoginAccount());
		return isPortaAdministor;
	}
	
	@AjaxAccess
	@Override
	public void saveBannerImage(String spaceId, String fragmentId,String tabIndex, String bannerImageDataJson)throws BusinessException {
		 // Writes only when the current user manages the space and the fragment belongs to it.
		 // Otherwise the call returns silently. The banner JSON is stored under the property key
		 // "source_value:<tabIndex>" alongside the fragment's other properties, and all of them
		 // are saved again.
		 boolean permission =  spaceManager.isSpaceManager(spaceId) && spaceManager.isFragmentOfSpace(spaceId, Long.parseLong(fragmentId));
		 if(permission){
			 Long portletId = Long.parseLong(fragmentId);
			 Map<String,String> properties = portletEntityPropertyManager.getPropertys(portletId);
			 properties.put("source_value:"+tabIndex,bannerImageDataJson);
			 portletEntityPropertyManager.save(portletId, properties,tabIndex);
		 }
		
	}
	
	public SlideVPortalManager getSlideVPortalManager() {
		return slideVPortalManager;
	}

	public void setSlideVPortalManager(SlideVPortalManager slideVPortalManager) {
		this.slideVPortalManager = slideVPortalManager;
	}

	public PortalRelationShipDao getPortalRelationShipDao() {
		return portalRelationShipDao;
	}

	public void setPortalRelationShipDao(PortalRelationShipDao portalRelationShipDao) {
		this.portalRelationShipDao = portalRelationShipDao;
	}

	public void setPageManager(PageManager pageManager) {
		this.pageManager = pageManager;
	}

	public PortletEntityPropertyManager getPortletEntityPropertyManager() {
		return portletEntityPropertyManager;
	}

	public void setPortletEntityPropertyManager(PortletEntityPropertyManager portletEntityPropertyManager) {
		this.portletEntityPropertyManager = portletEntityPropertyManager;
	}

	@Override
	public List<PortalSet> getMobilePortalSets() throws BusinessException {
		// Reads at most the first 1000 mobile portals. The empty securityType makes findPortals
		// take the query that returns all portals.
		FlipInfo info = new FlipInfo();
		info.setPage(1);
		info.setSize(1000);
		Map<String, String> queryMap = new HashMap<String,String>();
		queryMap.put("spaceCategory", "mobile");
		queryMap.put("portalType", "1");
		queryMap.put("securityType","");
		info = findPortals(info, queryMap);
		@SuppressWarnings("unchecked")
		List<PortalSet> dataList = info.getData();
		return dataList;
	}

	@Override
	public boolean isMobileMasterPortal(PortalSet portal) {
		// The portal is the mobile master when the "Mobile_masterPortal" config in the portal's
		// own entity and account scope holds exactly its id as a string.
		String item = "Mobile_masterPortal";
		String portalId = portalCacheManager.getPortalGlobalConfigFromCache(item, portal.getEntityId(), portal.getAccountId());
		if(Strings.isNotBlank(portalId) && portalId.equals(portal.getId().toString())){
			return true;
		}
		return false;
	}

	@Override
	public PortalSet getMobileMasterPortal(User user) {
		// Reads the "Mobile_masterPortal" config for the user's login account and returns the
		// cached portal, or null when none is configured.
		String item = "Mobile_masterPortal";
		String portalId = portalCacheManager.getPortalGlobalConfigFromCache(item, user.getLoginAccount(), user.getLoginAccount());
		if(Strings.isNotBlank(portalId)){
			PortalSet mobilePortalSet = portalCacheManager.getPortalSetFromCache(Long.parseLong(portalId));
			return mobilePortalSet;
		}else{
			return null;
		}
	}

	@Override
	public void upgradeMobileMasterPortal(Long mainPortalId, V3xOrgAccount account,PortalSpaceFix m3Space01) throws BusinessException {
		String portalName1 = "space.default.m3mobile_portal.label";
		Long accountId = account.getId();
		//1、升级门户信息
		boolean  isUpdate = true;
		PortalSet mobilePortalSet = getPortalById(mainPortalId);
		if(null == mobilePortalSet){
			mobilePortalSet = new PortalSet();
			mobilePortalSet.setId(mainPortalId);
			isUpdate = false;
		}
		mobilePortalSet.setPortalName(portalName1);
		mobilePortalSet.setAccountId(accountId);
		mobilePortalSet.setEntityId(accountId);
		mobilePortalSet.setIsdelete(0);
		mobilePortalSet.setCreateTime(new Timestamp(System.currentTimeMillis()));
		mobilePortalSet.setPortalName(portalName1);
		mobilePortalSet.setState(1);
		mobilePortalSet.setSysinit(1);
		
		mobilePortalSet.setPcPortal(0);
		mobilePortalSet.setMobilePortal(1);
		mobilePortalSet.setPortalType(1);
		// update is used for an existing row and save for a new one, chosen by whether
		// getPortalById found the portal.
		if(isUpdate){
			portalSetDao.update(mobilePortalSet);
		}else{
			portalSetDao.save(mobilePortalSet);
		}
		portalCacheManager.putPortalSetToCache(mobilePortalSet.getId(), mobilePortalSet);
		//2、升级portal授权信息
		portalSetSecurityManager.deleteSecurityByPortalId(mainPortalId);
		PortalSetSecurity portalSecurity = new PortalSetSecurity();
		portalSecurity.setNewId();
		portalSecurity.setPortalId(mobilePortalSet.getId());
		portalSecurity.setSecurityType(com.rentedex.ctp.portal.util.Constants.SecurityType.used.ordinal());
		portalSecurity.setEntityType("Account");
		portalSecurity.setEntityId(accountId);
		portalSetDao.savePortalSetSecurity(portalSecurity);
		//3、升级门户主页配置信息
		PortalGlobalConfig config = new PortalGlobalConfig();
		config.setNewId();
		config.setItem("Mobile_masterPortal");
		config.setValue(mainPortalId.toString());
		config.setEntityId(accountId);
		config.setAccountId(accountId);
		config.setEntityType("account");
		globalConfigManager.saveGlobalCofig(config);
		//4、升级门户主页主题信息
		String  mobileDefaultTheme = "2100000010";
		// The old mobile theme row for the account scope is deleted first, so the portal ends with
		// one default-theme row from this call.
		globalConfigManager.deleteBy("Mobile_" + mobilePortalSet.getId().toString() + "_" + "defaultTheme",accountId,accountId);
		PortalGlobalConfig config2 = new PortalGlobalConfig();
		config2.setNewId();
		config2.setItem("Mobile_" + mobilePortalSet.getId().toString() + "_" + "defaultTheme");
		config2.setValue(mobileDefaultTheme);
		config2.setEntityId(accountId);
		config2.setAccountId(accountId);
		config2.setEntityType("account");
		globalConfigManager.saveGlobalCofig(config2);
		//5、升级门户主页空间名称和授权对象信息
		String spaceName1 = m3Space01.getSpacename();
		if("个人信息门户".equals(spaceName1) || "个人信息空间".equals(spaceName1)|| "個人信息空間".equals(spaceName1) || "Personal Space".equals(spaceName1)){
			m3Space01.setSpacename("space.default.m3mobile.label");
		}
		spaceManager.updateSpace(m3Space01);
		// All previous space grants are removed, so only the single account grant below remains
		// after the upgrade.
		spaceSecurityManager.deleteSecurityBySpaceId(m3Space01.getId());
		List<PortalSpaceSecurity> spaceSecurityList = new ArrayList<PortalSpaceSecurity> ();
		PortalSpaceSecurity spaceSecurity1 = new PortalSpaceSecurity();
		spaceSecurity1.setNewId();
		spaceSecurity1.setSpaceId(m3Space01.getId());
		spaceSecurity1.setSecurityType(com.rentedex.ctp.portal.util.Constants.SecurityType.used.ordinal());
		spaceSecurity1.setEntityType("Account");
		spaceSecurity1.setEntityId(accountId);
		spaceSecurity1.setSort(1L);
		spaceSecurityList.add(spaceSecurity1);
		DBAgent.saveAll(spaceSecurityList);
	}
	
	
}
