/*
 * Serves the portal designer pages. Each public handler reads request parameters, checks the
 * current user's rights through AppContext and the managers, and then either fills a ModelAndView
 * for a JSP under ctp/portal/ctpDesigner or returns a redirect. The collaborators are set through
 * setters and shared by all requests, while each page keeps its working values in local variables.
 * A denial shows up either as a thrown BusinessException or as an errorMsg attribute on the normal
 * view. Several pages repeat one lookup that exposes the custom icon stylesheet URL only when its
 * stored file exists on disk.
 */
package com.rentedex.ctp.portal.designer.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.fileupload.util.FileUploadUtil;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.manager.GuestManager;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.api.PortalSetInterface;
import com.rentedex.ctp.portal.api.PortalSetInterfaceManager;
import com.rentedex.ctp.portal.engine.model.VPortalObj;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.manager.PortalCustomizeMenuManager;
import com.rentedex.ctp.portal.manager.PortalDecorationManager;
import com.rentedex.ctp.portal.manager.PortalIconLabelManager;
import com.rentedex.ctp.portal.manager.PortalIconManager;
import com.rentedex.ctp.portal.manager.PortalIconStyleManager;
import com.rentedex.ctp.portal.manager.PortalManager;
import com.rentedex.ctp.portal.manager.PortalNavManager;
import com.rentedex.ctp.portal.manager.PortalResourceCategoryManager;
import com.rentedex.ctp.portal.manager.PortalSectionFrameManager;
import com.rentedex.ctp.portal.manager.PortalThemeManager;
import com.rentedex.ctp.portal.manager.VPortalEngineManager;
import com.rentedex.ctp.portal.mobile.manager.MobilePortalManager;
import com.rentedex.ctp.portal.nav.bo.PortalNavBo;
import com.rentedex.ctp.portal.po.PortalDecoration;
import com.rentedex.ctp.portal.po.PortalIconLabel;
import com.rentedex.ctp.portal.po.PortalIconStyle;
import com.rentedex.ctp.portal.po.PortalResourceCategory;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.portal.po.PortalSkin;
import com.rentedex.ctp.portal.po.PortalSkinChoice;
import com.rentedex.ctp.portal.po.PortalSkinSet;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.portal.po.PortalTheme;
import com.rentedex.ctp.portal.po.PortalThemeCategory;
import com.rentedex.ctp.portal.section.SectionRegisterManager;
import com.rentedex.ctp.portal.space.bo.DefaultSpaceSetting;
import com.rentedex.ctp.portal.space.bo.MenuTreeNode;
import com.rentedex.ctp.portal.space.bo.PortalSpaceProperties;
import com.rentedex.ctp.portal.space.bo.SpaceBO;
import com.rentedex.ctp.portal.space.manager.SpaceManager;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.portal.util.PortalCommonUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.NeedlessCheckLogin;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

/**
 * Extends BaseController, whose redirectModelAndView builds the redirect returned from vPortalSet.
 * The bigScreen and preLoginPortal redirects are built directly with Spring's "redirect:"
 * view-name prefix instead.
 */
public class PortalDesignerController extends BaseController {

	private static final Log LOGGER = LogFactory.getLog(PortalDesignerController.class);
	/**
	 * Each manager field is assigned only by its setter and read by the handlers below. If a
	 * setter is never called, its field stays null, and the first handler that uses it fails with
	 * a NullPointerException.
	 */
	private PortalManager portalManager;
    private SpaceManager spaceManager;
    private PortalCacheManager portalCacheManager;
    private PortalThemeManager portalThemeManager;
    private PortalDecorationManager decorationManager;
    private FileManager fileManager;
    private VPortalEngineManager vPortalEngineManager;
    private OrgManager orgManager;
	private PortalResourceCategoryManager portalResourceCategoryManager;
	private PortalSectionFrameManager portalSectionFrameManager;
	private PortalIconManager portalIconManager;
	private GuestManager guestManager;
	private PortalIconLabelManager portalIconLabelManager;
	private PortalIconStyleManager portalIconStyleManager;
	private SectionRegisterManager sectionRegisterManager;
    private PortalNavManager portalNavManager;
    private PortalCustomizeMenuManager portalCustomizeMenuManager;
    private MobilePortalManager mobilePortalManager;
    
    
    public MobilePortalManager getMobilePortalManager() {
		return mobilePortalManager;
	}

	public void setMobilePortalManager(MobilePortalManager mobilePortalManager) {
		this.mobilePortalManager = mobilePortalManager;
	}

	public PortalCustomizeMenuManager getPortalCustomizeMenuManager() {
		return portalCustomizeMenuManager;
	}

	public void setPortalCustomizeMenuManager(PortalCustomizeMenuManager portalCustomizeMenuManager) {
		this.portalCustomizeMenuManager = portalCustomizeMenuManager;
	}

	public void setPortalNavManager(PortalNavManager portalNavManager) {
        this.portalNavManager = portalNavManager;
    }

    public void setPortalIconLabelManager(PortalIconLabelManager portalIconLabelManager) {
		this.portalIconLabelManager = portalIconLabelManager;
	}

	public void setPortalSectionFrameManager(
			PortalSectionFrameManager portalSectionFrameManager) {
		this.portalSectionFrameManager = portalSectionFrameManager;
	}

	public void setPortalResourceCategoryManager(
			PortalResourceCategoryManager portalResourceCategoryManager) {
		this.portalResourceCategoryManager = portalResourceCategoryManager;
	}

	public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    /**
     * The lowercase v after "set" makes the JavaBeans property name vPortalEngineManager. Renaming
     * the setter to setVPortalEngineManager would turn the property into VPortalEngineManager,
     * because two leading capitals are kept as they are.
     */
    public void setvPortalEngineManager(VPortalEngineManager vPortalEngineManager) {
        this.vPortalEngineManager = vPortalEngineManager;
    }

    public void setFileManager(FileManager fileManager) {
        this.fileManager = fileManager;
    }
    
    public void setDecorationManager(PortalDecorationManager decorationManager) {
        this.decorationManager = decorationManager;
    }

    public void setPortalThemeManager(PortalThemeManager portalThemeManager) {
		this.portalThemeManager = portalThemeManager;
	}

	public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
		this.portalCacheManager = portalCacheManager;
	}

	public void setSpaceManager(SpaceManager spaceManager) {
		this.spaceManager = spaceManager;
	}
	
	public void setPortalManager(PortalManager portalManager) {
		this.portalManager = portalManager;
	}
	
	public PortalIconManager getPortalIconManager() {
		return portalIconManager;
	}

	public void setPortalIconManager(PortalIconManager portalIconManager) {
		this.portalIconManager = portalIconManager;
	}
	
	public void setPortalIconStyleManager(
			PortalIconStyleManager portalIconStyleManager) {
		this.portalIconStyleManager = portalIconStyleManager;
	}
	
	public ModelAndView vPortalEngineIndex(HttpServletRequest request,
            HttpServletResponse response) throws BusinessException {
        // spaceCategory only changes the platform title and is passed back to the page. Any value
        // other than m3 or weixin keeps the default title.
        String spaceCategory = request.getParameter("spaceCategory");
        ModelAndView view = new ModelAndView("ctp/portal/ctpDesigner/vPortalEngineIndex");
        String platformName = "V-Portal门户配置平台";
        // The check is exact and case-sensitive. For example, "m3" gives the title "m3" plus the
        // suffix, while "M3" or "pc" leaves the default V-Portal title.
        if(Strings.isNotBlank(spaceCategory) && ("m3".equals(spaceCategory) || "weixin".equals(spaceCategory))){
            platformName = spaceCategory + "门户配置平台";
        }
        
        String securityType =  request.getParameter("securityType");
        boolean isBigScreenManager = false;
        boolean isBeforeLoginManager = false;
        boolean isPortalManager = false;
        boolean isPcSpaceManager = false;
        boolean isMobileSpaceManager = false;
        boolean isMobilePortalManager = false;
        // The management flags are computed only when securityType is exactly "1"; for any other
        // value, or a missing one, all six stay false. Each portal flag queries
        // haveManagementPortal with a different portal-type code, and the two space flags query by
        // "pc" and "mobile".
        if("1".equals(securityType)){
        	isBigScreenManager = portalManager.haveManagementPortal(2);
        	isBeforeLoginManager = portalManager.haveManagementPortal(3);
        	isPortalManager  = portalManager.haveManagementPortal(0);
        	isPcSpaceManager = spaceManager.haveManagementSpace("pc");
        	isMobileSpaceManager = spaceManager.haveManagementSpace("mobile");
        	isMobilePortalManager =portalManager.haveManagementPortal(1);
        }
        
        view.addObject("isBigScreenManager", isBigScreenManager);
        view.addObject("isBeforeLoginManager", isBeforeLoginManager);
        view.addObject("isPortalManager", isPortalManager);
        view.addObject("isPcSpaceManager", isPcSpaceManager);
        view.addObject("isMobileSpaceManager", isMobileSpaceManager);
        view.addObject("isMobilePortalManager", isMobilePortalManager);
        
        // The main portal id comes from the per-user cache, so this page shows whichever main
        // portal the cache currently resolves for the logged-in user.
        String masterPortalId = portalCacheManager.getUserAcessMainPortalIdFromCache(AppContext.getCurrentUser());
        view.addObject("masterPortalId", masterPortalId);
        view.addObject("platformName", platformName);
        view.addObject("spaceCategory", spaceCategory);
        return view;
    }	
	
	public ModelAndView portalMainPage(HttpServletRequest request,
            HttpServletResponse response) throws BusinessException {
		ModelAndView view = new ModelAndView("ctp/portal/ctpDesigner/portalMainPage");
		
		// The system flag is unboxed from Object through a Boolean cast. If the flag is not a
		// Boolean, the cast fails with ClassCastException; if it is null, unboxing throws
		// NullPointerException.
		boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
		
		// Each count asks the portal manager for the number of portal sets with one type code. The
		// space count instead comes from the space manager with a false option.
		int beforeLogin = portalManager.getPortalSetCountByOptions(3);
		int bigPingCount = portalManager.getPortalSetCountByOptions(2);
		int childPortalCount = portalManager.getPortalSetCountByOptions(0);
		int bizPortalCount = portalManager.getPortalSetCountByOptions(5);
		int mobileCount = portalManager.getPortalSetCountByOptions(1);
		int pcCount = spaceManager.getSpaceFixCountByOptions(false);
		    
		view.addObject("beforeLogin", beforeLogin);
		view.addObject("bigPingCount", bigPingCount);
		// Portal types 0 and 5 are reported together as child portals. For example, 4 sets of type
		// 0 and 2 of type 5 show as 6.
		view.addObject("childPortalCount", childPortalCount + bizPortalCount);
		view.addObject("pcCount", pcCount);
		// The mobile figure is the stored count of type-1 sets plus one. With 3 such sets the page
		// receives 4.
		view.addObject("mobileCount", mobileCount + 1);
		
		// Only the totals of these three paged queries are used. Each query gets a fresh FlipInfo,
		// and the page reads getTotal from it rather than the rows. map1 filters base themes by
		// type "0", and style1 asks for skins of style 1.
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("type", "0");
		List<Integer> style1 = new ArrayList<Integer>();
		style1.add(1);
		FlipInfo tempCount1 = portalThemeManager.findBaseThemes(new FlipInfo(), map1);
		FlipInfo tempCount2 = portalManager.findDecorations(new FlipInfo(), new HashMap<>());
		FlipInfo tempCount3 = portalManager.getPortalSkinByType(style1, new FlipInfo());
		int tempCount4 = portalIconManager.getIconCount();
		
		view.addObject("tempCount1", tempCount1.getTotal());
		view.addObject("tempCount2", tempCount2.getTotal());
		view.addObject("tempCount3", tempCount3.getTotal());
		view.addObject("tempCount4", tempCount4);
		
		view.addObject("isAccountAdmin", AppContext.getCurrentUser().isAdministrator());
		view.addObject("isGroupAdmin", AppContext.getCurrentUser().isGroupAdmin());
		view.addObject("isGroupVer", isGroupVer);

		// isCustomLogin is added only in the group edition for an account administrator. In every
		// other case the attribute is absent from the model, so the page must handle it being
		// missing.
		if (isGroupVer && AppContext.getCurrentUser().isAdministrator()) {
			V3xOrgAccount account = orgManager.getAccountById(AppContext.currentAccountId());
			boolean isCustomLogin = account.isCustomLogin();
			view.addObject("isCustomLogin", isCustomLogin);

		}
		
		return view;
	}
	
	public ModelAndView vPortalSet(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		User user = AppContext.getCurrentUser();
	    String portalType = request.getParameter("portalType");
	    // A missing portalType defaults to "0". It also becomes the suffix of the resource keys
	    // read below.
	    if (Strings.isBlank(portalType)) {
	        portalType = "0";
	    }
	    // Without the vPortalAdvanced plugin, type 0 has no list page. The user is sent straight
	    // to the detail page of the main portal the cache resolves for them.
	    if("0".equals(portalType) && !AppContext.hasPlugin("vPortalAdvanced")) {
	        String portalId = portalCacheManager.getUserAcessMainPortalIdFromCache(user);
	        return redirectModelAndView("portalDesigner.do?method=vPortalDetailSet&portalType=0&portalId=" + portalId);
	    }
	    ModelAndView view = new ModelAndView("ctp/portal/ctpDesigner/vPortalSet");
	    String spaceCategory = request.getParameter("spaceCategory"); 

	    if (Strings.isBlank(spaceCategory)) spaceCategory = "pc";

		// entityId is the group id for a group administrator and the current account otherwise.
		// The group-admin branch below does not use it.
		long entityId = 0;
		if (AppContext.isGroupAdmin()) {
			entityId = OrgConstants.GROUPID;
		} else {
			entityId = AppContext.currentAccountId();
		}
		String masterPortal = "";
		// A group administrator reads the masterPortal setting at the (0, 0) scope. Everyone else
		// reads it at their own entity and account scope.
		if (user.isGroupAdmin()) {
			masterPortal = portalCacheManager.getPortalGlobalConfigFromCache("masterPortal", 0L, 0L);
		}else{
			masterPortal = portalCacheManager.getPortalGlobalConfigFromCache("masterPortal", entityId, AppContext.currentAccountId());
		}
	    
		// A blank setting is normalised to "0", so the page always receives a value.
		if (Strings.isBlank(masterPortal)) {
			masterPortal = "0";
		}
		//得到当前门户名称标签
		String portalLabel = ResourceUtil.getString("portal.name.label" + portalType);
		//得到子门户名称标签
		String childPortalLabel = ResourceUtil.getString("portal.child.name.label" + portalType);
		// Icon style 1 may carry a modified stylesheet id. The V3XFile record supplies the
		// creation date needed to locate the stored file. The cssData URL is exposed only when all
		// three exist: the style, the file record, and the file on disk. Otherwise the page gets
		// an empty path and uses its default icons.
		String iconCustomPath = "";
	    PortalIconStyle file = portalCacheManager.getPortalIconStyleFromCache(1L);
	    if(file != null && null != file.getModifiedCssId()){
	    	V3XFile f = fileManager.getV3XFile(file.getModifiedCssId());
	        if(f != null){
	        	Date createDate = f.getCreateDate();
	        	File file1 = fileManager.getFile(file.getModifiedCssId(), createDate);
	        	if(null != file1 && file1.exists()){
	        		iconCustomPath = "/portal/portalController.do?method=cssData&fileId=" + file.getModifiedCssId();
	        	}
	        }
	    }
	    view.addObject("iconCustomPath", iconCustomPath);
	    view.addObject("portalType", portalType);
		view.addObject("masterPortal", masterPortal);
		view.addObject("spaceCategory", spaceCategory);
		view.addObject("portalLabel", portalLabel);
		view.addObject("childPortalLabel", childPortalLabel);
		return view;
	}
	
	//移动端门户进入页面
	public ModelAndView mVPortalSet(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		// The mobile entry page reuses the vPortalSet view with portalType fixed to "1" and
		// spaceCategory fixed to "mobile". Unlike vPortalSet, it never redirects and does not
		// resolve a master portal.
		String securityType =  request.getParameter("securityType");
		ModelAndView view = new ModelAndView("ctp/portal/ctpDesigner/vPortalSet");
		//得到子门户名称标签
		String childPortalLabel = ResourceUtil.getString("portal.child.name.label1");
		
		String iconCustomPath = "";
	    PortalIconStyle file = portalCacheManager.getPortalIconStyleFromCache(1L);
	    if(file != null && null != file.getModifiedCssId()){
	    	V3XFile f = fileManager.getV3XFile(file.getModifiedCssId());
	        if(f != null){
	        	Date createDate = f.getCreateDate();
	        	File file1 = fileManager.getFile(file.getModifiedCssId(), createDate);
	        	if(null != file1 && file1.exists()){
	        		iconCustomPath = "/portal/portalController.do?method=cssData&fileId=" + file.getModifiedCssId();
	        	}
	        }
	    }
	    view.addObject("iconCustomPath", iconCustomPath);
		// The page is told whether vPortalAdvanced is installed, rather than being redirected, so
		// it can adjust its own controls.
		boolean hasVportalAdvancedPlugin = AppContext.hasPlugin("vPortalAdvanced");
		view.addObject("portalType", "1");
		view.addObject("hasVportalAdvancedPlugin", hasVportalAdvancedPlugin);
		view.addObject("spaceCategory", "mobile");
		view.addObject("securityType", securityType);
		view.addObject("childPortalLabel", childPortalLabel);
		return view;
	}
	
	/**
	 * 打开门户属性设置页面
	 */
	public ModelAndView vPortalDetailSet(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		// Builds one attribute page for both creating and editing a portal. The request fixes the
		// portal type and id; the stored portal then overrides the type and drives the locks on
		// name, sort, icon, theme and terminals. Theme defaults are resolved last. Most flags are
		// strings used directly as HTML attribute or CSS values, such as "checked", "disabled",
		// "none" and "true"/"false".
		User user = AppContext.getCurrentUser();
		ModelAndView view = new ModelAndView("ctp/portal/ctpDesigner/vPortalDetailSet");
		String subPortal = request.getParameter("subPortal");
		String portalType = request.getParameter("portalType");
		String frontManager = request.getParameter("securityType");
		// The two mobile display values start hidden. Type 1 clears them, and an m3 or weixin
		// plugin then forces "block". mobileCfgDisplay1 can be hidden again further down when the
		// portal is not mobile.
		String mobileCfgDisplay = "none";
		String mobileCfgDisplay1 = "none";

		String userCustomSpace = "1"; 
		// Portal type "1" switches to the mobile detail view. All model attributes added later go
		// into this replacement view.
		if("1".equals(portalType)) {
			view = new ModelAndView("ctp/portal/ctpDesigner/mVPortalDetailSet");
			mobileCfgDisplay = "";
			mobileCfgDisplay1 = "";
		}

		String pcCfgDisplay1 = "";

		String pcPortalChecked = "";
		String pcPortalDisabled = "";
		String mobilePortalChecked = "";
		String mobilePortalDisabled = "";
		String chooseTheme = ""; 
		String chooseThemeDisabled = ""; 
		String canChooseTheme= "true";
		String model = "add";
		PortalSet portal = null;
		String userModify = ""; 
		String userModifyDisabled = ""; 
		String canModifyTheme= "true";
		String defaultTheme = "";
		String portalNameDisabled = "false";
		String portalSortDisabled ="false";
		String portalIconDisabled = "false";	
		String portalIconDisplay = "block";	
		String mobileDefaultTheme = "";
		PortalTheme theme = null;
		PortalTheme mobileTheme = null;
		String portalSortDisplay = "";
		boolean onlyLoginAccount = true;
		boolean onlyManageLoginAccount = true;
		boolean newPortal = false;
		boolean isGroupVer = Functions.isGroupVer();
		String mobileSpaceType = "";
		// An m3 or weixin plugin shows the mobile settings even for PC portal types, overriding
		// the initial "none".
		if(AppContext.hasPlugin("m3") || AppContext.hasPlugin("weixin")){
			mobileCfgDisplay = "block";
			mobileCfgDisplay1 = "block";
		}
		view.addObject("mobileCfgDisplay", mobileCfgDisplay);
		
		String spaceCategory = request.getParameter("spaceCategory");
		// A group administrator is not limited to the login account for either sharing or
		// management.
		long entityId = 0;
		if (AppContext.isGroupAdmin()) {
			entityId =  OrgConstants.GROUPID;
			onlyLoginAccount = false;
			onlyManageLoginAccount = false;
		} else {
			entityId = AppContext.currentAccountId();
		}
		
		// For an account administrator editing a sub-portal, only management stays limited to the
		// login account; sharing is not.
		if(!AppContext.isGroupAdmin() && Strings.isNotBlank(subPortal) && "true".equals(subPortal)) {
			onlyManageLoginAccount = true;
			onlyLoginAccount = false;
		}
		
		// Mobile portals never limit sharing to the login account, whichever branch set the flag
		// earlier.
		if("mobile".equals(spaceCategory)  || "1".equals(portalType)) {
			onlyLoginAccount = false;
		}
		
		String portalId = request.getParameter("portalId");
	    // A non-blank portalId must be numeric. Otherwise Long.parseLong throws
	    // NumberFormatException before any page logic runs.
	    Long portalLongId = Strings.isNotBlank(portalId) ? Long.valueOf(Long.parseLong(portalId)) : null;
	    
	    String tipMsg = "";
		String stateDisabled = "";
		
		// When the pre-login portal is opened while the guest account is disabled, a tip is shown
		// and the state control is disabled. The disable is lifted further down if the stored
		// portal's state is already 1.
		if(Strings.isNotBlank(portalId) && Constants.preLoginPortalId.equals(portalId)) {
			boolean isLoginGuestOpened = guestManager.isGuestEnable();
			if(!isLoginGuestOpened){
				tipMsg = ResourceUtil.getString("portal.prelogin.msgLabel");
				stateDisabled = "disabled";
			}
		}
		
		String canshareValue = "";
		String canshare= "";
		String canshareDisplay = "";
		String canshareText= "";
		String canmanageValue = "";
		String canmanage= "";
		String canmanageText= "";
		
		// The business designer role is checked against the user's login account. It decides
		// whether type 5 may be opened at all.
		boolean isBusinessDesigner = orgManager.isRole(user.getId(), user.getLoginAccount(), OrgConstants.Role_NAME.BusinessDesigner.name());
		// Type 3 gets a fixed, non-editable sharing value and caption. No other sharing lookup is
		// done for it.
		if (Strings.isNotBlank(portalType) && "3".equals(portalType)) {
			canshareValue = "Guest|-6964000252392685202";
			canshare= "disabled";
			canshareText= "系统登录前guest账号";
		} else if (Strings.isNotBlank(portalType) && "5".equals(portalType)) {
		    if(!isBusinessDesigner) {
		        throw new BusinessException("非法访问!");
		    }
			PortalSetInterface portalSetInterface = PortalSetInterfaceManager.getPortalSet(portalType);
		    if(null != portalSetInterface){
		    	String[] useAuthArr = portalSetInterface.getUseAuthArr(portalId);
				String[] manageAuthArr = portalSetInterface.getManageAuthArr(portalId);
				canshareValue = useAuthArr[0];
				canshareText = useAuthArr[1];
				canshare = useAuthArr[2];
				canmanageValue = manageAuthArr[0]; 
				canmanageText = manageAuthArr[1];
				canmanage = manageAuthArr[2];
				canChooseTheme = "true";
				canModifyTheme = "true";
				view.addObject("canManager", true);				
				canshareDisplay = "none";
				frontManager = "1";
	    	}
		} else {
			// For types other than 5, the role flag is cleared. This makes the front-manager
			// permission check further down apply to them.
			isBusinessDesigner = false;
		}
	    
	    // portalType must parse as an integer at this point. A missing parameter reaches here as
	    // null, and Integer.parseInt throws NumberFormatException. A new portal is offered the
	    // next sort value, max plus one.
	    Integer sort = portalManager.getMaxSort(Integer.parseInt(portalType));
	    
	    // With no id, the page is in add mode with both terminals pre-checked and an empty theme
	    // hotspot object.
	    if (Strings.isBlank(portalId)) {
	        view.addObject("model", "add");
	        view.addObject("sort", sort + 1);
	        view.addObject("themeHotspot", "{}");
	        pcPortalChecked = "checked";
	        mobilePortalChecked = "checked";
	        newPortal = true;
	    } else {
	        //编辑
	        model = "edit";
	        // An id that no longer matches a stored portal falls back to add mode, with theme
	        // choice and editing locked. When the portal exists, its stored type replaces the
	        // requested portalType for every later decision.
	        portal = portalManager.getPortalById(portalLongId);
	        if (null == portal) {
	            model = "add";
	            canChooseTheme = "false";
	            canModifyTheme = "false";
	            newPortal = true;
	            view.addObject("sort", sort + 1);
	        } else {
	        	portalType = portal.getPortalType() + "";
	            view.addObject("sort", portal.getSortId());
	        }
	        
	        //默认主题pc
	        defaultTheme = portalCacheManager.getDefaultThemeByCache(portalId, false);
	        //默认主题Mobile
	        mobileDefaultTheme = portalCacheManager.getDefaultThemeByCache(portalId, true);
	        
	        // Theme ids from the cache must be numeric. The theme found here may be replaced
	        // later, once defaultTheme has been resolved.
	        if (Strings.isNotBlank(defaultTheme)) {
				theme = portalThemeManager.findById(Long.parseLong(defaultTheme), portalLongId);
			}
	        if (Strings.isNotBlank(mobileDefaultTheme)) {
	        	mobileTheme = portalThemeManager.findById(Long.parseLong(mobileDefaultTheme), portalLongId);
			}
	        
	        // For type 0, the allowUserChooseTheme and allowUserEditTheme settings are keyed by
	        // portalId. The group administrator, and any account administrator whose portal is not
	        // a child of portal 1, read them at their own scope.
	        if (Strings.isNotBlank(portalType) && "0".equals(portalType)) {
	        	if(AppContext.isAdmin()){
	        		if(AppContext.isGroupAdmin()){
	        			chooseTheme = portalCacheManager.getPortalGlobalConfigFromCache(portalId + "_" + "allowUserChooseTheme", entityId, AppContext.currentAccountId());
	            		userModify = portalCacheManager.getPortalGlobalConfigFromCache(portalId + "_" + "allowUserEditTheme", entityId, AppContext.currentAccountId());
					} else if(portal == null || portal.getParentId() == null || !portal.getParentId().equals(1L)){
	            		chooseTheme = portalCacheManager.getPortalGlobalConfigFromCache(portalId + "_" + "allowUserChooseTheme", entityId, AppContext.currentAccountId());
	            		userModify = portalCacheManager.getPortalGlobalConfigFromCache(portalId + "_" + "allowUserEditTheme", entityId, AppContext.currentAccountId());
	        		}else{
	        			// An account administrator editing a child of portal 1 is bound by the
	        			// group's portal-1 settings. A group value of "0" forces the option off
	        			// and disables it; any other value falls through to the account's own
	        			// setting.
	        			String gChooseTheme = portalCacheManager.getPortalGlobalConfigFromCache("1_allowUserChooseTheme", OrgConstants.GROUPID, OrgConstants.GROUPID);
						String gUserModify = portalCacheManager.getPortalGlobalConfigFromCache("1_allowUserEditTheme", OrgConstants.GROUPID, OrgConstants.GROUPID);
						//集团控制单位不能选择主题
	            		if("0".equals(gChooseTheme)){
								chooseTheme = "0";
								chooseThemeDisabled = "disabled";
								canChooseTheme = "false";
	            		}else{
	            			chooseTheme = portalCacheManager.getPortalGlobalConfigFromCache(portalId + "_" + "allowUserChooseTheme", entityId, AppContext.currentAccountId());
	            		}
	            		if("0".equals(gUserModify)) {
								userModify = "0";
								userModifyDisabled = "disabled";
								canModifyTheme = "false";
	            		} else {
	            			userModify = portalCacheManager.getPortalGlobalConfigFromCache(portalId + "_" + "allowUserEditTheme", entityId, AppContext.currentAccountId());
	            		}
	            	}
	        	} else {
	    			// Non-admin users are locked out of choosing or editing themes if either the
	    			// group-level or the portal-level setting is "0". For example, group "1" with
	    			// portal "0" still locks.
	    			String gChooseTheme = portalCacheManager.getPortalGlobalConfigFromCache("1_allowUserChooseTheme", OrgConstants.GROUPID, OrgConstants.GROUPID);
	        		String gUserModify = portalCacheManager.getPortalGlobalConfigFromCache("1_allowUserEditTheme", OrgConstants.GROUPID, OrgConstants.GROUPID);
	        		String uChooseTheme = portalCacheManager.getPortalGlobalConfigFromCache(portalId + "_" + "allowUserChooseTheme", entityId, AppContext.currentAccountId());
	        		String uUserModify = portalCacheManager.getPortalGlobalConfigFromCache(portalId + "_" + "allowUserEditTheme", entityId, AppContext.currentAccountId());
	        		//集团和单位控制是否可以选择主题
	                if("0".equals(uChooseTheme) || "0".equals(gChooseTheme)) {
	                	chooseTheme = "0";
						chooseThemeDisabled = "disabled";
						canChooseTheme = "false";
	                }
	                //集团和单位控制是否可以修改主题
	                if("0".equals(uUserModify) || "0".equals(gUserModify)) {
	                	userModify = "0";
						userModifyDisabled = "disabled";
						canModifyTheme = "false";
	                }
	        	}
	        } 
	        
	        // A front manager, other than a business designer on type 5, must hold manage rights
	        // on this portal, or a BusinessException ends the request. Sort and icon are then
	        // locked while the name stays editable.
	        if("1".equals(frontManager) && !isBusinessDesigner) {
	    		boolean canManager = portalManager.canManagerPortal(portalLongId, AppContext.currentUserId(), AppContext.currentAccountId());
	    		view.addObject("canManager", canManager);
	    		if(!canManager){
	    			throw new BusinessException("管理员已取消了您的授权!");
	    		}
	    		portalNameDisabled = "false";
    			portalSortDisabled ="true";
    			portalIconDisabled = "true";
    			portalIconDisplay = "none";
	    	}
	        
	        if (null != portal) {
	        	
	        	// For preset portals of type 0, only the group administrator, or an administrator
	        	// in the non-group edition, may edit name, sort and icon. The empty if-branch
	        	// keeps the fields open for the latter.
	        	if (portal.getSysinit().intValue() == 1) {
		        	if ("0".equals(portalType)) {
		            	//系统预置门户
		        		if (!user.isGroupAdmin()) {
			        		if (!isGroupVer && user.isAdministrator()) {
			        			//单组织内管理员用户可以编辑
			        		}
			        		else {
			        			portalNameDisabled = "true";
				    			portalSortDisabled ="true";
				    			portalIconDisabled = "true";
				    			portalIconDisplay = "none";
			        		}
			        	}
		        	} else if (portal.getPortalType() == 1) {
		        		//移动端门户
		        		String securityType = "1";
		        		// For preset mobile portals, the allowUserEditSpace setting and the type
		        		// of the linked mobile space are read. A back-office opening with
		        		// securityType "0" locks name, sort and icon.
		        		userCustomSpace = portalCacheManager.getPortalGlobalConfigFromCache(portalId + "_" + "allowUserEditSpace", entityId, AppContext.currentAccountId());
		        		PortalSpaceFix spaceFix = portalManager.getMobileSpaceIdByPortalId(portal.getId(), securityType);		
		        		if(null != spaceFix) {
		        			mobileSpaceType = spaceFix.getType() + "";
		        		}
		        		onlyLoginAccount = false;
		        		if("0".equals(frontManager)) {
		        			portalNameDisabled = "true";
			    			portalSortDisabled ="true";
			    			portalIconDisabled = "true";
			    			portalIconDisplay = "none";
		        		}
		        	}
		        	// Preset portals always show both terminals checked and disabled, whatever
		        	// their stored PC and mobile flags.
		        	pcPortalChecked = "checked";
					pcPortalDisabled = "disabled";
					mobilePortalChecked = "checked";
					mobilePortalDisabled = "disabled";
				} else {
					// A non-preset portal is treated as mobile if its mobile flag is 1 or its type
					// is 1. Otherwise the mobile block is hidden. The mobile-portal branch repeats
					// the space and lock handling of the preset case.
					if (portal.getMobilePortal().intValue() == 1 || portal.getPortalType() == 1) {
						mobilePortalChecked = "checked";
						if (portal.getPortalType() == 1) {
							//移动端门户
			        		String securityType = "1";
			        		userCustomSpace = portalCacheManager.getPortalGlobalConfigFromCache(portalId + "_" + "allowUserEditSpace", entityId, AppContext.currentAccountId());
			        		PortalSpaceFix spaceFix = portalManager.getMobileSpaceIdByPortalId(portal.getId(), securityType);		
			        		if(null != spaceFix) {
			        			mobileSpaceType = spaceFix.getType() + "";
			        		}
			        		if("0".equals(frontManager)) {
			        			portalNameDisabled = "true";
				    			portalSortDisabled ="true";
				    			portalIconDisabled = "true";
				    			portalIconDisplay = "none";
			        		}
			        	}
					} else {
						mobileCfgDisplay1 = "none";
					}
					// The PC block is hidden when the stored PC flag is not 1, leaving
					// pcPortalChecked empty.
					if (portal.getPcPortal().intValue() == 1) {
						pcPortalChecked = "checked";
					} else {
						pcCfgDisplay1 = "none";
					}
				}
	        	
	        }
	        
	        // The pre-login portal may not be stored yet. A placeholder with state 0 and the
	        // localized default name lets the page render, with the name editable and the sort row
	        // hidden.
	        if(Strings.isNotBlank(portalId) && Constants.preLoginPortalId.equals(portalId)) {
	        	if(null == portal) {
	        		portal = new PortalSet();
	        		portal.setState(0);
	        	}
	        	if(Strings.isBlank(portal.getPortalName())) {
	        		portal.setPortalName(ResourceUtil.getString("portal.preloginportal.name"));
	        	}
	        	portalNameDisabled = "false";
	        	portalSortDisplay = "none";
	        }
	        
	    }
	    
	    // When no theme is configured, each portal type gets a fixed built-in theme id. Types
	    // without an entry, such as 4, keep a blank default.
	    if(null == theme && Strings.isBlank(defaultTheme) && Strings.isNotBlank(portalType)){
	    	if (portalType.equals("0")) {
	    		defaultTheme = "2000000005";
	    	} else if (portalType.equals("2")) {
				defaultTheme = "2300000003";
			} else if(portalType.equals("3")){
				defaultTheme = "2200000001";
			} else if(portalType.equals("5")){
				defaultTheme = "2000000005";
			}
	    }
	    // Any non-blank default theme is re-read from the cache. This replaces the theme found
	    // through portalThemeManager above, so the cached copy is what the page shows.
	    if(Strings.isNotBlank(defaultTheme)){
	    	theme=portalCacheManager.getPortalTheme(Long.valueOf(Long.parseLong(defaultTheme)));
	    }
	    // Only mobile portals and type 5 receive a built-in mobile theme when none is configured.
	    if(null == mobileTheme && Strings.isBlank(mobileDefaultTheme) && Strings.isNotBlank(portalType) && (portalType.equals("1")|| portalType.equals("5"))){
	    	mobileDefaultTheme = "2100000010";
	    }
	    if(Strings.isNotBlank(mobileDefaultTheme)){
	    	mobileTheme=portalCacheManager.getPortalTheme(Long.valueOf(Long.parseLong(mobileDefaultTheme)));
	    }
	    // The mobile settings block is hidden whenever mobile is not checked, including new
	    // portals with neither branch taken.
	    if(Strings.isBlank(mobilePortalChecked)) {
	    	mobileCfgDisplay1 = "none";
	    }
	    // For a preset mobile portal, the Mobile_masterPortal setting is read at the scope of that
	    // portal's own account. If it names this portal, sharing is disabled and the page is told
	    // this is the main mobile portal. The cached PortalSet is assumed present here.
	    if(null != portal && portal.getPortalType() == 1 && portal.getSysinit().intValue() == 1) {
	    	PortalSet portalSetFromCache = portalCacheManager.getPortalSetFromCache(Long.valueOf(portalId));
	    	String item = "Mobile_masterPortal";
	    	Long accountIdPass = portalSetFromCache.getAccountId();
	    	String mainPortalIdStr = portalCacheManager.getPortalGlobalConfigFromCache(item,accountIdPass,accountIdPass);
	    	if(mainPortalIdStr!=null && mainPortalIdStr.equals(portalId)){
	    		canshareDisplay  = "disabled";
	    		view.addObject("isMobileMainPortal", true);
	    	}
	    }
	    
	    view.addObject("canshareDisplay", canshareDisplay);
	    view.addObject("isGroupVer", isGroupVer);
	    view.addObject("mobileSpaceType", mobileSpaceType);
	    view.addObject("onlyManageLoginAccount", onlyManageLoginAccount);
		view.addObject("userCustomSpace", userCustomSpace);
		view.addObject("newPortal", newPortal);
	    view.addObject("onlyLoginAccount", onlyLoginAccount);
		view.addObject("canshareValue", canshareValue);
		view.addObject("canshare", canshare);
		view.addObject("canshareText", canshareText); 
		
		view.addObject("canmanageValue", canmanageValue);
		view.addObject("canmanage", canmanage);
		view.addObject("canmanageText", canmanageText);
	    
	    // Column captions come from resource keys suffixed with the resolved type. For example,
	    // type 2 reads portal.name2 and portal.used.power2.
	    Map<String, String> columnLabel = new HashMap<String, String>();
	    columnLabel.put("baseInfoSetting", ResourceUtil.getString("portal.base.info.setting" + portalType));
	    columnLabel.put("styleSetting", ResourceUtil.getString("portal.style.setting" + portalType));
	    columnLabel.put("portalName", ResourceUtil.getString("portal.name" + portalType));
	    columnLabel.put("managerPower", ResourceUtil.getString("portal.manager.power" + portalType));
	    columnLabel.put("usedPower", ResourceUtil.getString("portal.used.power" + portalType)); 
	    
	    // An already enabled pre-login portal (state 1) keeps its state control usable even while
	    // guest access is off.
	    if ("disabled".equals(stateDisabled) && null != portal && portal.getState().intValue() == 1) {
	    	stateDisabled = "";
	    }
	    
	    String iconType = "";
	    String iconValue = "";
	    // An all-digit imgId is reported as icon type "0", and any other non-blank value as type
	    // "1". For example, "1024" gives type 0, while a class name gives type 1.
	    if(null != portal){
		    String imgId = portal.getImgId();
			if(Strings.isNotBlank(imgId) && Strings.isDigits(imgId)){
				iconValue = imgId;
				iconType = "0";
			}else if (Strings.isNotBlank(imgId)){
				iconType = "1";
				iconValue = imgId;
			}
			// The portal's stored name is passed through ResourceUtil before display. This changes
			// the name on the PortalSet object that is then put into the model.
			portal.setPortalName(ResourceUtil.getString(portal.getPortalName()));
	    }
	    String iconCustomPath = "";
	    PortalIconStyle file = portalCacheManager.getPortalIconStyleFromCache(1L);
	    if(file != null && null != file.getModifiedCssId()){
	    	V3XFile f = fileManager.getV3XFile(file.getModifiedCssId());
	        if(f != null){
	        	Date createDate = f.getCreateDate();
	        	File file1 = fileManager.getFile(file.getModifiedCssId(), createDate);
	        	if(null != file1 && file1.exists()){
	        		iconCustomPath = "/portal/portalController.do?method=cssData&fileId=" + file.getModifiedCssId();
	        	}
	        }
	    }
	    // portalType here may differ from the request, because a stored portal's own type replaced
	    // it during edit.
	    view.addObject("portalType", portalType);
	    view.addObject("iconCustomPath", iconCustomPath);
	    view.addObject("iconType", iconType);
	    view.addObject("iconValue", iconValue);
	    view.addObject("stateDisabled", stateDisabled);
	    view.addObject("tipMsg", tipMsg);
	    view.addObject("portalSortDisplay", portalSortDisplay);
	    view.addObject("chooseTheme", chooseTheme);
	    view.addObject("chooseThemeDisabled", chooseThemeDisabled);
	    view.addObject("canChooseTheme", canChooseTheme);
	    view.addObject("userModify", userModify);
	    view.addObject("userModifyDisabled", userModifyDisabled);
	    view.addObject("canModifyTheme", canModifyTheme);
	    view.addObject("pcCfgDisplay1", pcCfgDisplay1);
	    view.addObject("mobileCfgDisplay1", mobileCfgDisplay1);
		view.addObject("theme", theme);
		view.addObject("mobileTheme", mobileTheme);
		view.addObject("portalNameDisabled", portalNameDisabled);
		view.addObject("portalSortDisabled", portalSortDisabled);
		view.addObject("portalIconDisabled", portalIconDisabled);
		view.addObject("pcPortalChecked", pcPortalChecked);
		view.addObject("pcPortalDisabled", pcPortalDisabled);
		view.addObject("mobilePortalChecked", mobilePortalChecked);
		view.addObject("mobilePortalDisabled", mobilePortalDisabled);
	    view.addObject("defaultTheme", defaultTheme);
	    view.addObject("mobileDefaultTheme", mobileDefaultTheme);
	    view.addObject("portal", portal);
		view.addObject("portalId", portalId);
		view.addObject("model", model);
		view.addObject("columnLabel", columnLabel);
		view.addObject("spaceCategory", spaceCategory);
		view.addObject("portalIconDisplay", portalIconDisplay);
		view.addObject("frontManager", frontManager);
		return view;
	}	
	
	
	public ModelAndView spaceDesigner(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/spaceDesigner");
		User user = AppContext.getCurrentUser();
		String editKeyId = request.getParameter("editKeyId");
		String from = request.getParameter("from");
		String openFrom = request.getParameter("openFrom");
		String spaceIdStr = request.getParameter("spaceId");
		String portalId = request.getParameter("portalId");
		String pagePath = request.getParameter("pagePath");
		String newDecorationDisplay = "";
		// Non-administrators coming from personal space settings get the new-decoration control
		// hidden.
		if(!user.isAdmin() && "personalSpaceSetting".equals(from)) {
			newDecorationDisplay = "none";
		}
		// The permission checks below run only when the request carries no editKeyId. A request
		// with one goes straight to loading the space.
		if (Strings.isBlank(editKeyId)) {
			boolean isBusinessDesigner = orgManager.isRole(user.getId(), user.getLoginAccount(), OrgConstants.Role_NAME.BusinessDesigner.name());		
			// A business designer counts as an application-modelling administrator only when a
			// portal id is given and a type 5 PortalSetInterface is registered.
			boolean isCap4Admin = isBusinessDesigner && Strings.isNotBlank(portalId) && (null!=PortalSetInterfaceManager.getPortalSet("5"));
			
			boolean isPortalManager = false;
			if (Strings.isNotBlank(portalId) && Strings.isDigits(portalId)) {
				isPortalManager = portalManager.isPortalAdministrator(user, Long.parseLong(portalId));
			}
			//从门户管理进入时，非门户管理员不能设计空间
			if (!user.isAdmin() && Strings.isNotBlank(openFrom) && "portalManage".equals(openFrom) && !isPortalManager) {
		    	// From portal management, a non-administrator who does not manage this portal gets
		    	// an error message on the designer view instead of an exception.
		    	mv.addObject("errorMsg", ResourceUtil.getString("space.forbiddendefined.label"));
				return mv;
			} else if (!user.isAdmin() && Strings.isNotBlank(openFrom) && "portalManage".equals(openFrom) && isPortalManager) {
				if (Strings.isNotBlank(spaceIdStr)) {
					PortalSpaceFix fix = spaceManager.getSpaceFix(Long.valueOf(Long.parseLong(spaceIdStr)));
					if (null == fix) {
				    	mv.addObject("errorMsg", ResourceUtil.getString("space.delete.prompt6"));
						return mv;
					}
				}
			} else if (!user.isAdministrator() && !user.isGroupAdmin() && (!isCap4Admin || "personalSpaceSetting".equals(from))) {
				if (Strings.isBlank(openFrom) || !"portalManage".equals(openFrom)) {
					if (!isPortalManager) {
						if (Strings.isNotBlank(spaceIdStr)) {
							boolean canEdit = spaceManager.canEditThisSpace(Long.valueOf(Long.parseLong(spaceIdStr)));
							if (!canEdit) {
						    	mv.addObject("errorMsg", ResourceUtil.getString("space.forbiddendefined.label"));
								return mv;
							}
						} else {
					    	mv.addObject("errorMsg", ResourceUtil.getString("space.forbiddendefined.label"));
							return mv;
						}
					}
				}
			} else if (isCap4Admin) {
				//业务建模则默认创建
				pagePath = "/rentedex/custom/default-page.psml";
			}
		}
		
		// Looks up any custom decoration kept for this space under the current user and login
		// account.
		PortalDecoration spaceCustomDecoration = decorationManager.getSpaceCustomDecoration(spaceIdStr,user.getId(),user.getLoginAccount());
        mv.addObject("spaceCustomDecoration", spaceCustomDecoration);
        
        // This decoration code is the fallback whenever the space has none or its stored code no
        // longer resolves.
        String decorationCode = "D3-M_3-4-3_N";
        List<PortalDecoration> allLayout = decorationManager.getAllDecorations(spaceIdStr, "");
        //加载栏目框架的html模版
        String sectionMainFrameHtmlContent = vPortalEngineManager.getSectionMainFrameHtmlContent("Designer");
        // A null result means the space could not be resolved, and the page shows the
        // deleted-space message instead.
        PortalSpaceProperties portalSpaceProperties = spaceManager.getPortalSpaceProperties(user,portalId,spaceIdStr,pagePath);
        if (null == portalSpaceProperties) {
        	mv.addObject("errorMsg", ResourceUtil.getString("space.delete.prompt6"));
			return mv;
        }
        // A space without a decoration code is given the default in its properties, so the page
        // and the lookup below agree.
        if (Strings.isNotBlank(portalSpaceProperties.getDecorationCode())) {
        	decorationCode = portalSpaceProperties.getDecorationCode();
        } else {
        	portalSpaceProperties.setDecorationCode(decorationCode);
        }
        // An unknown stored code is logged with its portal, space and page path, then replaced by
        // the default. The lookup is repeated with the final code, which must resolve, because its
        // id is read immediately afterwards.
        PortalDecoration dPortalDecoration = vPortalEngineManager.getPortalDecoration(decorationCode);
        if (null == dPortalDecoration) {
        	logger.warn("decorationCode:=" + decorationCode +";" + "portalId:=" + portalId +";" + 
        			"spaceId:=" +spaceIdStr +";" + "pagePath:=" + pagePath);
        	decorationCode = "D3-M_3-4-3_N";
        }
        dPortalDecoration = vPortalEngineManager.getPortalDecoration(decorationCode);
        Map<String, String> sectionLayoutMap = portalManager.getSectionLayoutHtml(dPortalDecoration.getId(), true);
        String sectionLayoutHtml = sectionLayoutMap.get("html");
        // replaceAll treats its first argument as a regular expression. Every occurrence of the
        // built-in add-section caption in the layout HTML becomes the localized button label.
        sectionLayoutHtml = sectionLayoutHtml.replaceAll("添加栏目", ResourceUtil.getString("portal.button.sectionAdd"));
        
        mv.addObject("spaceId" , spaceIdStr);
		mv.addObject("portalSpaceProperties", portalSpaceProperties);		
		mv.addObject("allLayout", allLayout);
		// The layout HTML is escaped for JavaScript because the view embeds it in script.
		mv.addObject("sectionLayoutHtml", Strings.escapeJavascript(sectionLayoutHtml));
	    mv.addObject("sectionMainFrameHtmlContent", sectionMainFrameHtmlContent);
	    // A fresh editKeyId is issued on every render. Follow-up requests that send it back skip
	    // the permission block above.
	    mv.addObject("editKeyId", UUIDLong.longUUID());
	    mv.addObject("spaceDecorationId", dPortalDecoration.getId());
	    mv.addObject("from", from);
	    mv.addObject("openFrom", openFrom);
	    mv.addObject("newDecorationDisplay", newDecorationDisplay);
	    long random = System.currentTimeMillis();
	    mv.addObject("random", random);
	    // The group space page path is built from the root account id. Spaces on that path cannot
	    // change portal selection.
	    Long groupId = orgManager.getRootAccount().getId();
		String groupSpacePath = Constants.GROUP_FOLDER + groupId + Constants.DOCUMENT_TYPE;
	    // Portal selection is disabled when any of four conditions holds: a portal id was given,
	    // the space is the current default ("1"), it is the group space, or its page path contains
	    // "corporation". Conditions are checked in that order, and the first match wins.
	    if (Strings.isNotBlank(portalId)) {
	    	mv.addObject("portalSelectedDisabled","disabled");
	    } else if ("1".equals(portalSpaceProperties.getCurrentSpaceDefault())) {
	    	mv.addObject("portalSelectedDisabled","disabled");
	    } else if (portalSpaceProperties != null && Strings.isNotBlank(portalSpaceProperties.getPagePath()) && groupSpacePath.equals(portalSpaceProperties.getPagePath())) {
	    	mv.addObject("portalSelectedDisabled","disabled");
	    } else if (portalSpaceProperties != null && Strings.isNotBlank(portalSpaceProperties.getPagePath()) && portalSpaceProperties.getPagePath().contains("corporation")) {
	    	mv.addObject("portalSelectedDisabled","disabled");
	    }
	    String iconCustomPath = "";
	    PortalIconStyle file = portalCacheManager.getPortalIconStyleFromCache(1L);
	    if(file != null && null != file.getModifiedCssId()){
	    	V3XFile f = fileManager.getV3XFile(file.getModifiedCssId());
	        if(f != null){
	        	Date createDate = f.getCreateDate();
	        	File file1 = fileManager.getFile(file.getModifiedCssId(), createDate);
	        	if(null != file1 && file1.exists()){
	        		iconCustomPath = "/portal/portalController.do?method=cssData&fileId=" + file.getModifiedCssId();
	        	}	        		
	        }
	    }
	    mv.addObject("iconCustomPath", iconCustomPath);
	    mv.addObject("admin", user.isAdmin());
		return mv;
	}
	
	public ModelAndView selectTheme(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
	    String type = request.getParameter("type");
	    // Type 5 portals pick from the type 0 theme list.
	    if("5".equals(type)){
	    	type = "0";
	    }
	    String securityType = request.getParameter("securityType");
	    ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/selectTheme");
	    mv.addObject("type", type);
	    mv.addObject("securityType", securityType);
	    List<PortalThemeCategory> categorys = portalThemeManager.getThemeCategorys();
	    mv.addObject("categorys", categorys);
	    return mv;
	}
	
	public ModelAndView themeDesigner(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
	    ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/themeDesigner");
	    String type = request.getParameter("type");
	    String themeId = request.getParameter("themeId");
	    String portalId = request.getParameter("portalId");
	    // A blank portalId becomes null and is passed through to the theme and skin lookups. A
	    // non-numeric value throws NumberFormatException.
	    Long portalLongId = Strings.isBlank(portalId) ? null : Long.valueOf(Long.parseLong(portalId));
	    String from = request.getParameter("from");
	    String frontManager = request.getParameter("frontManager");
		// The page caption key is suffixed with the raw type parameter. For example, type 1 reads
		// portal.theme.label1.
		String themeDesignerLabel = ResourceUtil.getString("portal.theme.label" + type);
	    mv.addObject("themeDesignerLabel", themeDesignerLabel);
	    User user = AppContext.getCurrentUser();
	    // Entity and account default to the current user's. Below they may be replaced by the
	    // portal's own scope or the group.
	    long entityId = PortalCommonUtil.getEntityId(user);
	    long accountId = PortalCommonUtil.getAccountId(user);
	    String showDefault = "0";
	    boolean canChooseTheme = true;
	    boolean canConfigNav = false;
	    boolean canConfigMenu = false;
	    boolean canConfigLogo = true;
	    boolean fromMasterPortal = false;
	    PortalTheme theme = null;
	    if (Strings.isNotBlank(themeId)) {
	    	// A front manager who is not an administrator must supply a portal id and administer
	    	// that portal. Either failure is logged with the user and theme, then refused.
	    	if ("1".equals(frontManager) && !user.isAdmin()) {
	    		if (Strings.isBlank(portalId)) {
		    		logger.warn("非法修改门户模板!" + user.getId() + ";" + user.getName() + ";" + themeId);
		    		throw new BusinessException("非法访问!");
	    		}
	    		boolean isPortalAdministrator = portalManager.isPortalAdministrator(user, portalLongId);
	    		if (!isPortalAdministrator) {
		    		logger.warn("非法修改门户模板!" + user.getId() + ";" + user.getName() + ";" + themeId + ";" + portalId);
		    		throw new BusinessException("非法访问!");
	    		}
	    	}
	    	theme = portalThemeManager.findById(Long.parseLong(themeId), portalLongId);
	        if(null == theme) {
	        	throw new BusinessException("门户模板已被删除，请重新绑定!");
	        }
	        // The skin set id comes from the cached skin choice for this theme and portal, or is
	        // null when there is no choice. A theme without its own ssid or msid takes it from
	        // that skin set, which must then exist.
	        PortalSkinChoice choice = portalCacheManager.getPortalSkinChoiceFromCache(theme.getId(), portalLongId);
	        Long skinSetId = choice == null ? 	null : Long.valueOf(Long.parseLong(choice.getSkinStyle()));	        
	        PortalSkinSet skinSet = portalCacheManager.getPortalSetSkinById(skinSetId);
	        
	        if(null == theme.getSsid()){
	        	theme.setSsid(skinSet.getSsid());
	        }
	        // Mobile themes (type 1) still lacking a usable ssid get a fixed one chosen by theme
	        // id. Any unlisted theme gets the first value.
	        if("1".equals(type) && (theme.getSsid() == null || theme.getSsid().longValue() == -1)){
	        	Long ssId = null;
	        	if(themeId.equals("2100000001")){
	        		ssId = 3500000001L;
	        	} else if(themeId.equals("2100000002")){
	        		ssId = 3500000002L;
	        	} else{
	        		ssId = 3500000001L;
	        	}
	        	theme.setSsid(ssId);
	        }

	        if(null == theme.getMsid()){
	        	theme.setMsid(skinSet.getMsid());
	        }
	        
	        // From "0", the restore-default check uses the user's own scope. Any other origin with
	        // a portal id uses the portal's scope instead.
	        if ("0".equals(from)) {
	        	boolean showToDefault = portalThemeManager.showToDefault(theme.getId(), portalLongId, skinSetId, entityId, accountId);
	        	if (showToDefault) {
	        		showDefault = "1";
	        	}
	        } else {
	        	if(portalLongId != null) {
		        	PortalSet set = portalCacheManager.getPortalSetFromCache(portalLongId);
		        	// A front manager works in the portal's own entity and account. Otherwise the
		        	// scope changes only for the pre-login portal (type 3), which always maps to
		        	// the group.
		        	if ("1".equals(frontManager)) {
		        		if (set.getPortalType().intValue() == 3) {
			        		entityId = OrgConstants.GROUPID;
			        		accountId = OrgConstants.GROUPID;
			        	} else {
			        		entityId = set.getEntityId();
			        		accountId = set.getAccountId();
			        	}
		        	} else {
		        		if (set.getPortalType().intValue() == 3) {
			        		entityId = OrgConstants.GROUPID;
			        		accountId = OrgConstants.GROUPID;
			        	}
		        	}
		        	boolean showToDefault = portalThemeManager.showToDefault(theme.getId(), portalLongId, skinSetId, entityId, accountId);
		        	if (showToDefault) {
		        		showDefault = "1";
		        	}
		        	// For PC and type 5, portal 1 and its direct children count as the master
		        	// portal. A non-group administrator there gets the stored choose-theme
		        	// permission plus nav and menu configuration, and only administrators may
		        	// change the logo.
		        	if (("0".equals(type) || "5".equals(type))) {
		        		if((portalLongId.longValue() == 1L)
		        				|| (set.getParentId() != null && set.getParentId().longValue() == 1L)) {
		        			fromMasterPortal = true;
				        	if (!AppContext.isGroupAdmin()) {
				        		canChooseTheme = portalManager.getAllowUserChooseTheme(portalId, "allowUserChooseTheme");
				        		canConfigNav = true;
				        		canConfigMenu = true;
				        		if(!AppContext.isAdmin()) {
				        			canConfigLogo = false;
				        		}
				        	}
		        		} else {
		        			// Other portals get nav and menu configuration, except the pre-login
		        			// portal.
		        			if (set.getPortalType().intValue() != 3) {
		        				canConfigNav = true;
				        		canConfigMenu = true;
		        			}
		        		}
		        		 mv.addObject("portalType", set.getPortalType());
		        		 mv.addObject("portalName", set.getPortalName());
			        } else if ("1".equals(type)) {
			        	mv.addObject("portalName", ResourceUtil.getString(set.getPortalName()));
			        }
	        	}
	        }
	        
	        // The theme hotspot values resolved for this portal, skin set and scope are sent as
	        // JSON, or as an empty object when there are none.
	        Map<String, Object> hotspot = portalThemeManager.getThemeHotspotForMap(theme, portalLongId, skinSetId, entityId, accountId);
	        if(hotspot != null){
	        	mv.addObject("themeHotspot", JSONUtil.toJSONString(hotspot));
	        }else{
	        	mv.addObject("themeHotspot", "{}");
	        }
	        
	    } else {
	    	// Creating a new theme (no themeId) is limited to administrators. For them the theme
	    	// attribute stays null.
	    	if (!user.isAdmin()) {
	    		logger.warn("非法修改门户模板!" + user.getId() + ";" + user.getName());
	    		throw new BusinessException("非法访问!");
	    	}
	    }
	    mv.addObject("theme", theme);
	    mv.addObject("fromMasterPortal", fromMasterPortal);
	    mv.addObject("canChooseTheme", canChooseTheme);
	    mv.addObject("canConfigNav", canConfigNav); 
	    mv.addObject("canConfigMenu", canConfigMenu); 
	    mv.addObject("canConfigLogo", canConfigLogo); 
	    // The org info array is read at index 0 for the group short name and index 2 for the
	    // account short name. Both are escaped for use inside script.
	    String[] orgInfo = portalCacheManager.getCurrentOrgInfo();
	    String groupShortName = orgInfo[0];
	    mv.addObject("groupShortName", Strings.escapeJavascript(groupShortName));
	    String accountShortName = orgInfo[2];
	    mv.addObject("accountShortName", Strings.escapeJavascript(accountShortName));
	    mv.addObject("showDefault", showDefault);
	    mv.addObject("portalId", portalId);
	    mv.addObject("themeId", themeId);
	    mv.addObject("from", from);
	    return mv;
	}
	
	/**
	 * Exempt from the login check. It renders a portal with a chosen theme, skin and space, or
	 * only one space when the portal is type 4.
	 */
	@NeedlessCheckLogin
	public ModelAndView themeShow(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
	    ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/themeShow");
	    String pId = request.getParameter("portalId");
	    String themeId = request.getParameter("themeId");
	    
	    String tid = request.getParameter("tid");
	    String skinSetId = request.getParameter("skin_set_id");
	    
	    String msid = request.getParameter("msid");
	    String ssid = request.getParameter("ssid");
	    String csid = request.getParameter("csid");
	    String spaceId = request.getParameter("spaceId");
	    String spaceName = request.getParameter("spaceName");
	    String from = request.getParameter("from");
	    User user = AppContext.getCurrentUser();
	    // When previewing from the space designer, the portal's cached default PC theme replaces
	    // any requested themeId.
	    if (Strings.isNotBlank(from) && ("spaceDesigner".equals(from) || "previewVPortalSpace".equals(from))) {
	    	themeId = portalCacheManager.getDefaultThemeByCache(pId, false);
	    }
	    
	    //门户类型为4时只展示空间，直接进入空间展示
	    boolean isOnlySpace = false;
	    // A given portal id must be numeric and present in the cache; it is used at once to read
	    // the portal type.
	    if (Strings.isNotBlank(pId)) {
	    	PortalSet portalSet = portalCacheManager.getPortalSetFromCache(Long.parseLong(pId));
	    	if (portalSet.getPortalType() == 4) {
	    		isOnlySpace = true;
	    	}
	    }
	    
		// The space-only branch needs a numeric spaceId whose space is cached. A blank id fails in
		// parseLong, and an uncached one fails when its name is read. It renders the raw layout
		// JSP directly.
		if (isOnlySpace) {
			PortalSpaceFix spaceFix = null;
			if (Strings.isNotBlank(spaceId)) {
				spaceFix = portalCacheManager.getPageFixIdCacheByKey(Long.parseLong(spaceId));
			}
			VPortalObj vPortalObj = portalCacheManager.getVPortalObj(user, pId, Long.valueOf(Long.parseLong(spaceId)), true);
			ModelAndView modelAndView = new ModelAndView("raw:/portal/decoration/layout/layout.jsp");
			modelAndView.addObject("vPortalObj", vPortalObj);
			long random = System.currentTimeMillis();
			modelAndView.addObject("random", random);
			modelAndView.addObject("onlySpace", true);
			modelAndView.addObject("spaceName", spaceFix.getSpacename());
			return modelAndView;
		} else {
			// Every theme, skin and space parameter is passed on as raw strings. VPortalObj
			// resolution, including blanks, is left to the cache manager.
			VPortalObj vPortalObj = portalCacheManager.getVPortalObj(user, pId, themeId, skinSetId, tid, msid, ssid, csid, spaceId);
		    long random = System.currentTimeMillis();
		    mv.addObject("random", random);
		    mv.addObject("spaceId", spaceId);
		    mv.addObject("spaceName", spaceName);
		    mv.addObject("from", from);
		    mv.addObject("vPortalObj", vPortalObj);
		    return mv;
		}
		
		
	}
	
	@NeedlessCheckLogin
	public ModelAndView layoutShow(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
	    ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/layoutShow");
	    String tIdStr = request.getParameter("tId");
	    // tId must be numeric and name an existing template. Otherwise parsing or the getters
	    // below throw.
	    Long tId = Long.parseLong(tIdStr);
	    PortalTemplate pageLayout = vPortalEngineManager.getPortalTemplate(tId);
	    pageLayout.getStyleCode();
	    String pageLayoutHtmlContent = vPortalEngineManager.getPageLayoutHtmlContent(pageLayout.getId());
		mv.addObject("pageLayoutHtmlContent", pageLayoutHtmlContent);
		mv.addObject("jsPath", pageLayout.getJsPath());
		mv.addObject("cssPath", pageLayout.getCssPath());
		return mv;
	}
	
	public ModelAndView themeEdit(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
	    ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/themeEdit");
	    String pId = request.getParameter("portalId");
	    String themeId = request.getParameter("themeId");
	    String tid = request.getParameter("tid");
	    String skinSetId = request.getParameter("skin_set_id");
	    String msid = request.getParameter("msid");
	    String ssid = request.getParameter("ssid");
	    String csid = request.getParameter("csid");
	    User user = AppContext.getCurrentUser();
	    // The editor is built like themeShow but with an empty space id, so no particular space is
	    // selected.
	    VPortalObj vPortalObj = portalCacheManager.getVPortalObj(user, pId, themeId, skinSetId, tid, msid, ssid, csid, "");
	    long random = System.currentTimeMillis();
	    mv.addObject("themeId", themeId);
	    mv.addObject("random", random);
	    mv.addObject("vPortalObj", vPortalObj);
	    return mv;
	}
	
	public ModelAndView baseLibraryIndex(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
	    ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/baseLibraryIndex");
	    return mv;
	}
	
	public ModelAndView themeLibrary(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
	    ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/themeLibraryIndex");
	    boolean showLoginTheme = false;
	    User user = AppContext.getCurrentUser();
	    // Login-page themes are offered to the group administrator and, in the non-group edition,
	    // to the account administrator.
	    if (user.isGroupAdmin()) {
	    	showLoginTheme = true;
	    } else {
	    	boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();        
		    if (!isGroupVer &&  user.isAdministrator()) {
		    	showLoginTheme = true;
		    }
	    }
	    mv.addObject("showLoginTheme", showLoginTheme);
	    return mv;
	}
	
	public ModelAndView showThemeLibrary(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
	    String type = request.getParameter("type");
	    ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/themeLibrary");
	    List<PortalThemeCategory> categorys = portalThemeManager.getThemeCategorys();
	    mv.addObject("categorys", categorys);
	    
	    mv.addObject("type", type);
	    
	    
	    return mv;
	}
	
	public ModelAndView sectionLayoutLibrary(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
	    ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/sectionLayoutLibrary");
	    return mv;
	}
	
	public ModelAndView sectionLayoutDesigner(HttpServletRequest request, HttpServletResponse response) throws Exception {
	    ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/sectionLayoutDesigner");
	    String id = request.getParameter("layoutId");
	    List<PortalDecoration> allLayout = decorationManager.getAllDecorations("", "");
	    mv.addObject("allLayout", allLayout);
	    // A new layout is offered the next sort value, the current maximum plus one.
	    mv.addObject("sort", decorationManager.getMaxSort() + 1);
	    // With a layoutId, the stored decoration and its editing HTML are loaded. The id must be
	    // numeric and stored, since getDecorationHtml receives the result directly.
	    if (Strings.isNotBlank(id)) {
	    	PortalDecoration pd = decorationManager.getDecorationById(Long.parseLong(id));
	    	String html = decorationManager.getDecorationHtml(pd, false);
	    	mv.addObject("decorationHtml", html);
	    	mv.addObject("decoration", pd);
	    }
	    return mv;
	}
	
	@NeedlessCheckLogin
	public ModelAndView sectionLayoutShow(HttpServletRequest request, HttpServletResponse response) throws Exception {
	    ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/sectionLayoutShow");
	    String id = request.getParameter("id");
	    if (Strings.isNotBlank(id)) {
	    	// A given id must be numeric. Without an id the preview gets empty HTML.
	    	Map<String, String> sectionLayoutMap = portalManager.getSectionLayoutHtml(Long.parseLong(id), false);
	        String sectionLayoutHtml = sectionLayoutMap.get("html");
	        mv.addObject("html", sectionLayoutHtml);
	    } else {
	    	mv.addObject("html", "");
	    }
	    return mv;
	}
	
	public ModelAndView sectionFrameLibrary(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
	    ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/sectionFrameLibrary");
	    User user = AppContext.getCurrentUser();
	    boolean groupAdmin = false;
	    // groupAdmin is true under the same rule as showLoginTheme: group administrator, or
	    // account administrator in the non-group edition.
	    if (user.isGroupAdmin()) {
	    	groupAdmin = true;
	    } else {
	    	boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
		    if (!isGroupVer &&  user.isAdministrator()) {
		    	groupAdmin = true;
		    }
	    }
	    mv.addObject("groupAdmin", groupAdmin);
	    return mv;
	}
	
	public ModelAndView sectionFrameEdit(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
	    ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/sectionFrameEdit");
	    String id = request.getParameter("id");
	    if (Strings.isNotBlank(id)) {
	    	PortalSkin frame = portalSectionFrameManager.getSectionFrameById(Long.parseLong(id));
	    	Map<String, String> hotspot = portalSectionFrameManager.getSectionFrameHotspot(Long.parseLong(id));
	    	// The stylesheet is resolved in order. A hotspot cssPath overrides the frame's path. A
	    	// value starting with "/" is used as a URL, any other value is treated as a stored
	    	// file id served by cssData, and a blank value falls back to the A.css skin. For
	    	// example, "8821" becomes the cssData URL with fileId=8821.
	    	String css = frame.getPath();
	    	String cssPath = hotspot.get("cssPath");
	    	if (Strings.isNotBlank(cssPath)) {
	    		css = cssPath;
	    	}
	    	if (Strings.isNotBlank(css)) {
	    		if (css.startsWith("/")) {
	    			mv.addObject("css", css);
	    		} else {
	    			mv.addObject("css", "/portal/portalController.do?method=cssData&fileId=" + css);
	    		}
	    	} else {
	    		mv.addObject("css", "/portal/sections/skin/A.css");
	    	}
	    	mv.addObject("frame", frame);
	    	mv.addObject("hotspot", hotspot);
	    }
	    return mv;
	}
	
	@NeedlessCheckLogin
	public ModelAndView sectionFrameShow(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
	    ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/sectionFrameShow");
	    String id = request.getParameter("id");
	    if (Strings.isNotBlank(id)) {
	    	// The frame must exist for a given id, since its path is read. The stylesheet is
	    	// resolved exactly as in sectionFrameEdit.
	    	PortalSkin frame = portalSectionFrameManager.getSectionFrameById(Long.parseLong(id));
	    	Map<String, String> hotspot = portalSectionFrameManager.getSectionFrameHotspot(Long.parseLong(id));
	    	
	    	mv.addObject("frame", frame);
	    	mv.addObject("hotspot", hotspot);
	    	String css = frame.getPath();
	    	String cssPath = hotspot.get("cssPath");
	    	if (Strings.isNotBlank(cssPath)) {
	    		css = cssPath;
	    	}
	    	if (Strings.isNotBlank(css)) {
	    		if (css.startsWith("/")) {
	    			mv.addObject("css", css);
	    		} else {
	    			mv.addObject("css", "/portal/portalController.do?method=cssData&fileId=" + css);
	    		}
	    	} else {
	    		mv.addObject("css", "/portal/sections/skin/A.css");
	    	}
	    }
	    return mv;
	}
	
	public ModelAndView resourceLibraryIndex(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
	    ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/resourceLibraryIndex");
	    return mv;
	}
	
	public ModelAndView pictureLibrary(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
	    // Only administrators may open the picture library; anyone else gets a BusinessException.
	    if (!AppContext.isAdmin()) {
	    	throw new BusinessException("portal.design.alert.errormsg");
	    }
	    ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/pictureLibrary");
	    // Categories are listed separately for the system flag 1 and the custom flag 0.
	    List<PortalResourceCategory> sysList = portalResourceCategoryManager.findByResourceType("image", 1); 
	    List<PortalResourceCategory> customList = portalResourceCategoryManager.findByResourceType("image", 0); 
	    mv.addObject("sysList", sysList);
	    mv.addObject("customList", customList);
	    return mv;
	}
	
	public ModelAndView selectPictures(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
	    String maxSelectNum = request.getParameter("msn");
	    // The selection limit falls back to "1" if missing, "0", or not all digits. For example,
	    // "abc" or "-2" become "1", and "05" is kept.
	    if (Strings.isBlank(maxSelectNum) || "0".equals(maxSelectNum) || !NumberUtils.isDigits(maxSelectNum)) {
	    	maxSelectNum = "1";
	    }
	    ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/pictureLibraryUpload");
	    List<PortalResourceCategory> allCategoryList = portalResourceCategoryManager.findByResourceType("image", null); 
	    mv.addObject("allCategoryList", allCategoryList);
	    mv.addObject("maxSelectNum", maxSelectNum);
	    return mv;
	}
	
	public ModelAndView menuSelect(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
	    ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/menuSelect");
	    String portalId = request.getParameter("portalId");
	    boolean canAddPortalCustomize = false;
	    // Anyone other than an account or group administrator needs portal-administrator rights,
	    // which requires a numeric portalId.
	    if(AppContext.isAdministrator()
	    		|| AppContext.isGroupAdmin()
	    		|| portalManager.isPortalAdministrator(AppContext.getCurrentUser(), Long.valueOf(portalId))){
	    	canAddPortalCustomize = true;
	    }
	    
	    List<MenuTreeNode> nodes = null;
	    if (Strings.isNotBlank(portalId)) {
	    	// The menu tree is built for the given portal, or for no portal when portalId is
	    	// blank.
	    	nodes = portalNavManager.getPortalMenuTree(Long.parseLong(portalId));
	    } else {
	    	nodes = portalNavManager.getPortalMenuTree(null);
	    }
	    
	    
	    if (Strings.isNotBlank(portalId)) {
	    	List<MenuTreeNode> portalCustomizeMenuListByPortalId = portalCustomizeMenuManager.getPortalCustomizeMenuListByPortalId(Long.valueOf(portalId));
	    	if(portalCustomizeMenuListByPortalId != null && portalCustomizeMenuListByPortalId.size() > 0){
	    		//根节点在列表末尾，先取出，追加菜单后再放回末尾
	    		MenuTreeNode rootGet = nodes.remove(nodes.size()-1);
	    		nodes.addAll(portalCustomizeMenuListByPortalId);
	    		nodes.add(rootGet);
	    	}
	    }
	    
	    if (Strings.isNotBlank(portalId)) {
	    	Map<String, Object> menuFromCIPCurrentUser = portalCustomizeMenuManager.getMenuFromThirdPartyCurrentUser(Long.valueOf(portalId));
	    	List<MenuTreeNode> menuFromCIPCurrentUserList = null;
	    	Object menuTreeNodeListObj = menuFromCIPCurrentUser.get("menuTreeNodeList");
	    	if(menuTreeNodeListObj != null){
	    		// The map value is cast without checking, so the list must hold MenuTreeNode
	    		// items.
	    		menuFromCIPCurrentUserList = (List<MenuTreeNode>)menuTreeNodeListObj;
	    	}
	    	if(menuFromCIPCurrentUserList != null && menuFromCIPCurrentUserList.size() > 0){
	    		//根节点在列表末尾，先取出，追加菜单后再放回末尾
	    		MenuTreeNode rootGet = nodes.remove(nodes.size()-1);
    			nodes.addAll(menuFromCIPCurrentUserList);
    			nodes.add(rootGet);
	    	}
	    }
	    
	    if(nodes != null && nodes.size() > 0){
	    	//按sort排列
	    	Comparator<MenuTreeNode> comparator = new Comparator<MenuTreeNode>(){
				@Override
				public int compare(MenuTreeNode o1, MenuTreeNode o2) {
					// Nodes are ordered by numeric sort. A blank sort on either side compares
					// equal, and a non-numeric sort throws NumberFormatException. For example,
					// sorts "3" and "10" give -7, placing "3" first.
					if(Strings.isBlank(o1.getSort()) || Strings.isBlank(o2.getSort())){
						return 0;
					}else{
						return (Integer.parseInt(o1.getSort())-Integer.parseInt(o2.getSort()));
					}
				}
	    	};
	    	Collections.sort(nodes, comparator);

	    	// After sorting, the last node is treated as the tree root and given the localized
	    	// root caption before being sent as JSON.
	    	MenuTreeNode root = nodes.get(nodes.size() - 1);
	    	root.setNameKey(ResourceUtil.getString("portal.hotspot.menu.treeroot"));
	    	mv.addObject("nodes", JSONUtil.toJSONString(nodes));
		    
	    } else {
	    	mv.addObject("nodes", "[]");
	    }
	    mv.addObject("portalId", portalId);
	    mv.addObject("canAddPortalCustomize", canAddPortalCustomize);
	    return mv;
	}
	
	public ModelAndView navigationSelect(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
	    ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/navigationSelect");
	    String pid = request.getParameter("portalId");
	    
	    boolean canAddPortalCustomize = false;
	    if(AppContext.isAdministrator()
	    		|| AppContext.isGroupAdmin()
	    		|| portalManager.isPortalAdministrator(AppContext.getCurrentUser(), Long.valueOf(pid))){
	    	canAddPortalCustomize = true;
	    }
	    
	    Long portalId = Strings.isBlank(pid) ? null : Long.valueOf(Long.parseLong(pid));
	    User user = AppContext.getCurrentUser();
	    String masterPortalId = portalCacheManager.getUserAcessMainPortalIdFromCache(user);
	    mv.addObject("masterPortalId", masterPortalId);

	    // The account's default space setting for this portal selects the default space. Its id,
	    // which may be null, steers the back-filled navigation list.
	    DefaultSpaceSetting accountSetting = DefaultSpaceSetting.getDefaultSpaceSettingForAccount(AppContext.currentAccountId(), pid);
	    PortalSpaceFix defaultSpace = portalNavManager.getDefaultSpace(accountSetting);
	    Long defaultSpaceId = defaultSpace == null ? null : defaultSpace.getId();
	    List<PortalNavBo> list = portalNavManager.getBackFillData(portalId, defaultSpaceId);
	    List<SpaceBO> spaces = portalCacheManager.getSpaceBoList(user,"pc");
	    // The PC spaces in the user's cache are preferred. With none, the manager's navigation
	    // spaces are sent instead.
	    if (spaces != null && !spaces.isEmpty()) {
	    	mv.addObject("spaces", JSONUtil.toJSONString(spaces));
	    } else {
	    	List<PortalNavBo> bos = portalNavManager.getSpaceForNav(null);
	    	mv.addObject("spaces", JSONUtil.toJSONString(bos));
	    }
	    
	    if (defaultSpace != null) {
	    	// For the user's main portal, the page gets the default space key and a custom space
	    	// derived from it. The first cached space whose parent is the default wins, unless the
	    	// first navigation entry is itself marked default. Other portals always allow changing
	    	// the default space.
	    	if (pid != null && pid.equals(masterPortalId)) {
	    		String defaultCustomSpaceId = "";
	    		for (SpaceBO space : spaces) {
	    			String parentId = space.getParentId();
	    			String id = space.getSpaceId();
	    			if (Strings.isNotBlank(parentId) && defaultSpaceId.toString().equals(parentId)) {
	    				defaultCustomSpaceId = "space_" + id;
	    				break;
	    			}
	    		}
	    		mv.addObject("defaultSelectedKey", "space_" + defaultSpace.getId());
	    		if (!list.isEmpty() && list.get(0).isDefaultSpace()) {
	    			defaultCustomSpaceId = "space_" + list.get(0).getId();
	    		}
	    		mv.addObject("defaultCustomSpaceId", defaultCustomSpaceId);
	    		String allowChangeDefaultSpace = "0";
	    		// The account's setting decides whether users may change the default space.
	    		// Without a setting, the answer is "0".
	    		if (accountSetting != null) {
		    		allowChangeDefaultSpace = accountSetting.getAllowChangeDefaultSpace();
		    	}
		    	mv.addObject("allowChangeDefaultSpace", allowChangeDefaultSpace);
	    	} else {
	    		mv.addObject("allowChangeDefaultSpace", "1");
	    	}
	    }
	    
	    this.loadThirdPortal(mv);
	    mv.addObject("navs", JSONUtil.toJSONString(list));
	    mv.addObject("portalId", pid);
	    mv.addObject("showLinkProject", !AppContext.isGroupAdmin());
	    mv.addObject("unitId", AppContext.currentAccountId());
	    mv.addObject("canAddPortalCustomize", canAddPortalCustomize);
	    return mv;
	}
	
	private void loadThirdPortal(ModelAndView mv) {
		// Each registered PortalSetInterface bean with both a portal type and a category name adds
		// a category and its optional navigation entries. A null entry list becomes empty. With no
		// beans, neither attribute is added.
		Map<String, PortalSetInterface> initsMap = AppContext.getBeansOfType(PortalSetInterface.class);
		if(initsMap != null && !initsMap.isEmpty()) {
			List<Map<String, String>> thirdCategorys = new ArrayList<Map<String,String>>();
			// The LinkedHashMap keeps navigation lists in the order the beans were visited, and a
			// later bean with the same portal type replaces an earlier list.
			Map<String, List<PortalNavBo>> thirdNavs = new LinkedHashMap<String, List<PortalNavBo>>();
			Set<String> keys = initsMap.keySet();
			for(String key : keys) {
				PortalSetInterface face = initsMap.get(key);
				List<PortalNavBo> navs = face.getPortalNavOptional();
				if(!Strings.isBlank(face.getPortalType()) && !Strings.isBlank(face.getNavSelectCategoryName())) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("portalType", face.getPortalType());
					map.put("categoryName", face.getNavSelectCategoryName());
					thirdCategorys.add(map);
					if(navs == null) navs = new ArrayList<PortalNavBo>();
					thirdNavs.put(face.getPortalType(), navs);
				}
			}
			mv.addObject("thirdCategorys", thirdCategorys);
			mv.addObject("thirdNavs", JSONUtil.toJSONString(thirdNavs));
		}
	}
	
	public ModelAndView messageContentCategorySelect(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
	    boolean isAdmin = AppContext.isAdmin();
	    ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/messageContentCategorySelect");
	    mv.addObject("isAdmin", isAdmin);
	    return mv;
	}
	
	public ModelAndView deving(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/deving");
	    return mv;
	}
	
	//大屏维护
	public ModelAndView bigScreen(HttpServletRequest request, HttpServletResponse response){
		// Big-screen maintenance is the portal list for type 2.
		return new ModelAndView("redirect:/portal/portalDesigner.do?method=vPortalSet&portalType=2");
	}
	
	//登录前门户维护
	public ModelAndView preLoginPortal(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		// Pre-login maintenance opens the detail page of the fixed pre-login portal id as type 3.
		// securityType is forwarded only when present.
		String portalId = Constants.preLoginPortalId;
		String securityType = request.getParameter("securityType");
		String url = "redirect:/portal/portalDesigner.do?method=vPortalDetailSet&portalType=3&portalId=" + portalId;
		if(Strings.isNotBlank(securityType)) {
			url += "&securityType=" + securityType;
		}
		return new ModelAndView(url);
	}
	
	public void setGuestManager(GuestManager guestManager) {
		this.guestManager = guestManager;
	}

	public ModelAndView iconLibrary(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
	    ModelAndView mv = new ModelAndView("ctp/portal/ctpDesigner/iconLibrary");
	    String oprate = request.getParameter("oprate");
	    String styleId = request.getParameter("styleId");
	    String portalLableId = request.getParameter("portalLableId");
	    String lableSort = request.getParameter("lableSort ");
	    String iconSort = request.getParameter("iconSort ");
	    String iconClassification = request.getParameter("iconClassification");
	    String showType = request.getParameter("showType");
	    String pageNo = request.getParameter("pageNo");
	    // Non-administrators may open the library only with an operation given. Administrators
	    // default to "chooseAll" and page 1.
	    if (!AppContext.isAdmin() && Strings.isBlank(oprate)) {
	    	throw new BusinessException("portal.design.alert.errormsg");
	    }
	    if (Strings.isBlank(pageNo)) {
	    	pageNo = "1";
	    }
	    if (Strings.isBlank(oprate)) {
	    	oprate = "chooseAll";
	    }
	    
	    String isOnlyShowBusiness = "false";
	    List<String> showTypes = new ArrayList<String>();
	    // The literal strings "undefined" and "null" sent by a client count as no filter. A list
	    // like "3,4" limits the library to those types, and its first entry becomes the
	    // classification when none was given.
	    if (Strings.isNotBlank(showType) && !"undefined".equals(showType) && !"null".equals(showType)) {
	    	showTypes = Arrays.asList(showType.split(","));
	    	if(Strings.isBlank(iconClassification)) {
	    		iconClassification = showTypes.get(0);
	    	}
	    	isOnlyShowBusiness = "true";
	    }
	    
	    PortalIconStyle file = null;
	    // A missing style id means style 0, which the page shows as "line". Any other id shows as
	    // "plane". The style's modified stylesheet id is exposed when the style exists.
	    if(Strings.isBlank(styleId)) {
	    	file = portalIconStyleManager.getPortalIconStyleById(Long.parseLong("0"));
	    	styleId = "0";
	    }
	    file = portalIconStyleManager.getPortalIconStyleById(Long.parseLong(styleId));
	    
	    if (file != null) {
	    	mv.addObject("fileId", file.getModifiedCssId());
	    }
	    if ("0".equals(styleId)) {
	    	mv.addObject("styleType", "line");
	    } else {
	    	mv.addObject("styleType", "plane");
	    }
	    
	    // Labels are loaded only for classifications 0 and 6. A blank classification reaches the
	    // page as "5".
	    if ("0".equals(iconClassification) || "6".equals(iconClassification)) {
	    	List<PortalIconLabel> portalLableList = portalIconLabelManager.findByPortalIconStyleId(Integer.parseInt(iconClassification));
		    mv.addObject("portalLableList", portalLableList);
	    }
	    
	    mv.addObject("styleId", styleId);
	    mv.addObject("pageNo", pageNo);
	    mv.addObject("portalLableId", Strings.isBlank(portalLableId) ? "" : portalLableId);
	    mv.addObject("lableSort", Strings.isBlank(lableSort) ? "" : lableSort);
	    mv.addObject("iconSort", Strings.isBlank(iconSort) ? "" : iconSort);
	    mv.addObject("iconClassification", Strings.isBlank(iconClassification) ? "5" : iconClassification);
	    mv.addObject("oprate", oprate);
	    mv.addObject("isOnlyShowBusiness", isOnlyShowBusiness);
	    mv.addObject("showTypes", showTypes);
	    mv.addObject("showType", showType);
	    return mv;
	}
	
	public ModelAndView exportTheme(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		String id = request.getParameter("id");
		String exportType = request.getParameter("exportType");
		String type = request.getParameter("type");
		Long themeId = Long.parseLong(id);
		// The zip name comes from a localized prefix chosen by exportType, plus the current
		// milliseconds. exportType must be present, because equals is called on it.
		String fileName = ResourceUtil.getString("protal.export.template01") +  "_" + System.currentTimeMillis() + ".zip";
		
		if(exportType.equals("decoration")) {
			fileName = ResourceUtil.getString("protal.export.template02") + "_"+ System.currentTimeMillis() + ".zip";
		} else if(exportType.equals("sectionSkin")) {
			fileName = ResourceUtil.getString("protal.export.template03") + "_"+ System.currentTimeMillis() + ".zip";
		}
		// The file is created relative to the working directory. It is filled by exportTheme,
		// streamed to the response, and then closed and deleted in finally after the download
		// returns. A missing file or a failed close becomes a BusinessException.
		File outFile = new File(fileName);
		portalCacheManager.exportTheme(outFile, themeId, exportType, type);
		FileInputStream fis = null;
		response.setCharacterEncoding("utf-8");
		try {
			fis = new FileInputStream(outFile);
			request.setAttribute("filename", fileName);
			return FileUploadUtil.downLoadStream(request, response, fis);
		} catch (FileNotFoundException e) {
			throw new BusinessException(e);
		}finally{
			try {
				if(fis!=null)
					fis.close();
				outFile.delete();
			} catch (IOException e) {
				throw new BusinessException(e);
			}
			
		}
	}
	
	public ModelAndView sectionHelpIndex(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		ModelAndView mav = new ModelAndView("ctp/portal/ctpDesigner/sectionHelpIndex");
	    return mav;
	}
	
	public ModelAndView setHeadColumn(HttpServletRequest request,
			HttpServletResponse response) throws BusinessException{
		ModelAndView mav = new ModelAndView("ctp/portal/ctpDesigner/setHeadColumn");
		String themeId = request.getParameter("themeId");
		// The head-column sections are looked up with a fixed code and the theme id, and returned
		// to the page together with that id.
		List<Map<String, String>> sections = mobilePortalManager.getSectionsHeadColumn("36", themeId);
		mav.addObject("sections", sections);
		mav.addObject("themeId", themeId);
	    return mav;
	}
	
	public ModelAndView setWelcomeList(HttpServletRequest request,
			HttpServletResponse response) throws BusinessException{
		ModelAndView mav = new ModelAndView("ctp/portal/ctpDesigner/setWelcomeList");
	    return mav;
	}

	public SectionRegisterManager getSectionRegisterManager() {
		return sectionRegisterManager;
	}

	public void setSectionRegisterManager(
			SectionRegisterManager sectionRegisterManager) {
		this.sectionRegisterManager = sectionRegisterManager;
	}

}
