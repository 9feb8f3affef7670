/*
 * Handles the HTTP requests that build the configuration pages for portal shortcuts and mobile
 * navigation, and returns the magnet template map as JSON. Both page handlers read the current
 * user and request parameters and sort the portlet categories from shortCutManager by category
 * order. They keep the categories whose isAllowUsed accepts the space type and attach them to the
 * view with skin, icon-style and current mobile navigation data. addPortalThemeIconType is shared
 * by both handlers to resolve the theme's icon style and an optional custom icon stylesheet. The
 * managers are injected through setters and must be set before any handler runs.
 */
package com.rentedex.ctp.portal.portlet.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.portal.magnettemplete.MagnetStyle;
import com.rentedex.ctp.portal.magnettemplete.MagnetTempleteConfig;
import com.rentedex.ctp.portal.magnettemplete.manager.MagnettempleteManager;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.manager.PortalNavManager;
import com.rentedex.ctp.portal.manager.PortalThemeManager;
import com.rentedex.ctp.portal.nav.bo.PortalNavBo;
import com.rentedex.ctp.portal.po.PortalIconStyle;
import com.rentedex.ctp.portal.po.PortalNav;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalTheme;
import com.rentedex.ctp.portal.portlet.manager.BasePortletCategory;
import com.rentedex.ctp.portal.portlet.manager.ShortCutManager;
import com.rentedex.ctp.portal.util.PortalFunctions;
import com.rentedex.ctp.portal.util.SpaceFixUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class ShortCutController extends BaseController{
	private static final Log log = CtpLogFactory.getLog(ShortCutController.class);
    /**
     * shortCutManager supplies the category map. portalCacheManager serves portal set, theme,
     * space fix and icon style lookups. fileManager locates the stored custom icon stylesheet.
     */
    private ShortCutManager shortCutManager;
    
    private PortalCacheManager portalCacheManager;
    
    private PortalThemeManager portalThemeManager;
    
    private PortalNavManager portalNavManager;
    
    private FileManager fileManager;
    
    private MagnettempleteManager magnettempleteManager;
    
    public PortalNavManager getPortalNavManager() {
        return portalNavManager;
    }
    
    public void setPortalNavManager(PortalNavManager portalNavManager) {
        this.portalNavManager = portalNavManager;
    }

    public MagnettempleteManager getMagnettempleteManager() {
    	return magnettempleteManager;
    }
    
    public void setMagnettempleteManager(
    		MagnettempleteManager magnettempleteManager) {
    	this.magnettempleteManager = magnettempleteManager;
    }

	public void setShortCutManager(ShortCutManager shortCutManager) {
		this.shortCutManager = shortCutManager;
	}
	
	public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
		this.portalCacheManager = portalCacheManager;
	}
	
	public void setPortalThemeManager(PortalThemeManager portalThemeManager) {
		this.portalThemeManager = portalThemeManager;
	}
	
	public void setFileManager(FileManager fileManager) {
		this.fileManager = fileManager;
	}

	/**
     * 添加可选择的导航卡片
     * @param request
     * @param response
     * @return 
     * @throws BusinessException 
     */
	public ModelAndView mobileAddNavConfig(HttpServletRequest request, HttpServletResponse response) throws BusinessException
	{
		// Builds the view for adding navigation cards on mobile: a fixed list of selectable
		// portlets, the allowed categories and the user's current mobile navigation.
		ModelAndView mv =new ModelAndView("ctp/portal/shortcut/mobileAddNav");
		
		// Each entry is split on '|' into portlet id, sub-category and base category, and entries
		// without exactly three parts are skipped. Only the first two parts are used in this
		// method.
		String[] addNavArray = new String[]{
				"newaffair|common|PortletCategory"
				,"meetingCreatePortlet|common|PortletCategory"
				,"newCreateTask|common|PortletCategory"
				,"scanPortlet|common|PortletCategory"
				,"newaffair|collaboration|PortletCategory"
				,"newCreateTask|timeManagement|PortletCategory"
				,"meetingCreatePortlet|meeting|PortletCategory"
				,"appMeetingRoom|meeting|PortletCategory"
				,"hrSign|common|PortletCategory"
				,"newCalEvent|common|PortletCategory"
				,"newCalEvent|timeManagement|PortletCategory"
				,"*|*|templateCategory"
				};
		
		// After the loop, alllayoutIds is "newaffair,meetingCreatePortlet,newCreateTask,...,*,"
		// and allSubCategory is "common,common,common,...,*,". There is one item per array
		// element, in order, with duplicates kept and a comma after each, including the last.
		String alllayoutIds = "";
		String allSubCategory = "";
		for(int index = 0;index<addNavArray.length;index++){
			String portletIds = addNavArray[index];
			String[] allIdArray = portletIds.split("\\|");
			if(allIdArray.length == 3){
				alllayoutIds = alllayoutIds + allIdArray[0] + ",";
				allSubCategory = allSubCategory + allIdArray[1] + ",";
				
				// Re-added on every pass, so the model ends up holding the fully built strings.
				mv.addObject("alllayoutIds", alllayoutIds);
				mv.addObject("allSubCategory", allSubCategory);
			}
		}
		
		User user = AppContext.getCurrentUser();
    	String skinPathKey = request.getParameter("skinPathKey");
    	String spaceType = request.getParameter("spaceType");
    	String fromStr = request.getParameter("configFrom");
    	String portalId = request.getParameter("portalId");
    	// A blank request value falls back to the user's own skin path key.
    	if(Strings.isBlank(skinPathKey)){
			skinPathKey = PortalFunctions.getSkinPathKey(user);
		}
    	// Puts iconType and, when theme resolution succeeds, iconCustomPath on the model.
    	addPortalThemeIconType(mv,request);
    	List<String[]> metroCategoryList = new ArrayList<String[]>();
    	// Copies the map values into a new list so they can be sorted without touching the
    	// manager's map.
    	List<BasePortletCategory> deskList = new ArrayList<BasePortletCategory>(shortCutManager.getPortletCategoryMap().values());
		// Sorts ascending by categoryOrder. A category with no order comes before any that has
		// one, and two without order compare equal, so the stable sort keeps their original
		// relative order.
		Collections.sort(deskList, new Comparator<BasePortletCategory>(){
			@Override
			public int compare(BasePortletCategory o1, BasePortletCategory o2) {
				Integer sort1 = o1.getCategoryOrder();
				Integer sort2 = o2.getCategoryOrder();
				if(sort1 != null && sort2 != null){
					return sort1 - sort2;
				}else if(sort1 == null && sort2 != null){
					return -1;
				}else if(sort2 == null && sort1 != null){
					return 1;
				}
				return 0;
			}});
	    // isAllowUsed receives only spaceType, which is null when the request omits it.
	    Map<String,Object> param = new HashMap<String,Object>();
	    param.put("spaceType", spaceType);
		for(BasePortletCategory desk:deskList){
			if(desk.isAllowUsed(param)){
				// Mobile cards are limited to these two category ids, and each kept entry is
				// stored as [categoryId, categoryName].
				if("templateCategory".equals(desk.getCategoryId()) || "PortletCategory".equals(desk.getCategoryId())){
					metroCategoryList.add(new String[]{desk.getCategoryId(),desk.getCategoryName()});
				}
			}
		}
		
		// mobileNavStr is set only when the user already has a mobile navigation for this portal
		// and configFrom value, so the page must cope with it missing.
		PortalNav currentUserMobileNav = portalNavManager.getCurrentUserMobileNav(portalId,fromStr);
        if (currentUserMobileNav != null) {
            List<PortalNavBo> portalNavBoList = currentUserMobileNav.getPortalNavBoList();
            String mobileNavStr = JSONUtil.toJSONString(portalNavBoList);
            mv.addObject("mobileNavStr", mobileNavStr);
        }
    	
		mv.addObject("metroCategoryList", metroCategoryList);
		mv.addObject("skinPathKey", skinPathKey);
		mv.addObject("configFrom", fromStr);
		mv.addObject("portalId", portalId);
		
		
		return mv;
	}
	
	/**
     * 配置快捷方式
     * @param request
     * @param response
     * @return 
	 * @throws BusinessException 
     */
	public ModelAndView shortcutSectionConfig(HttpServletRequest request, HttpServletResponse response) throws BusinessException
	{
		// Builds the shortcut configuration view, where the configFrom parameter decides which
		// categories are offered.
		ModelAndView mv =new ModelAndView("ctp/portal/shortcut/shortcutSectionConfig");
		
    	User user = AppContext.getCurrentUser();
    	String skinPathKey = request.getParameter("skinPathKey");
    	String spaceType = request.getParameter("spaceType");
    	String fromStr = request.getParameter("configFrom");
    	String portalId = request.getParameter("portalId");
    	String firstCustomizeMenuId = request.getParameter("firstCustomizeMenuId");
    	String spaceId = request.getParameter("spaceId");
    	// isAllowdefined is added only when spaceId is all digits and its space fix is found in
    	// the cache; otherwise the model lacks it.
    	if(Strings.isNotBlank(spaceId) && Strings.isDigits(spaceId)){
    		PortalSpaceFix pageFix = portalCacheManager.getPageFixIdCacheByKey(Long.valueOf(spaceId));
    		if(pageFix!=null){
    			SpaceFixUtil fixUtil = new SpaceFixUtil(pageFix.getExtAttributes());
    			if(fixUtil!=null){
    				mv.addObject("isAllowdefined", fixUtil.isAllowdefined());
    			}
    		}
    	}
    	
		if(Strings.isBlank(skinPathKey)){
			skinPathKey = PortalFunctions.getSkinPathKey(user);
		}
		addPortalThemeIconType(mv,request);
		
		List<String[]> metroCategoryList = new ArrayList<String[]>();
		
		List<BasePortletCategory> deskList = new ArrayList<BasePortletCategory>(shortCutManager.getPortletCategoryMap().values());
		Collections.sort(deskList, new Comparator<BasePortletCategory>(){
			@Override
			public int compare(BasePortletCategory o1, BasePortletCategory o2) {
				Integer sort1 = o1.getCategoryOrder();
				Integer sort2 = o2.getCategoryOrder();
				if(sort1 != null && sort2 != null){
					return sort1 - sort2;
				}else if(sort1 == null && sort2 != null){
					return -1;
				}else if(sort2 == null && sort1 != null){
					return 1;
				}
				return 0;
			}});
		
		/**所有可被选择的资源Id，以类别加子类别为Key，值为资源Id用逗号隔开**/
		Map<String,String> allCanSelectPorletIdMap = new HashMap<String,String>();
		/**所有可被选择的资源图的子类别，用逗号隔开**/
		Map<String,String> allCanSelectSubcategoryMap = new HashMap<String,String>();
		/**可选的基础类别**/
		Set<String> baseCatetorySet = new HashSet<String>();
		/**shortCut4Coll配置时只允许选择下列资源**/
		if("shortCut4Coll".equals(fromStr))
		{
			// Worked result: key PortletCategory_common gets
			// "newaffair,meetingCreatePortlet,newplan", templateCategory_* gets "*" and
			// thirdPartyCategory_singleURL gets "*". The sub-category map gets PortletCategory
			// mapped to "common,common,common", since repeats are not removed. The set ends up
			// holding six base categories.
			String[] canSelectPortletIdsArray = new String[]{
					"newaffair|common|PortletCategory"
					,"meetingCreatePortlet|common|PortletCategory" 
					,"newplan|common|PortletCategory"
					,"*|*|templateCategory"
					,"*|*|formSearchCategory"
					,"*|*|formStatsCategory"
					,"*|*|vReportPortletCategory"
					,"*|singleURL|thirdPartyCategory"
					};
			
			for(String layoutIds:canSelectPortletIdsArray)
			{
				String[] allIdArray = layoutIds.split("\\|");
				if(allIdArray.length == 3){
					String tempPorletId = allIdArray[0];
					String tempSubcategory = allIdArray[1];
					String baseCategory = allIdArray[2];
					
					// The key is the base category and sub-category joined by '_', and later ids
					// for the same key are appended after a comma.
					String allPortletIds = allCanSelectPorletIdMap.get(baseCategory + "_" + tempSubcategory);
					if(allPortletIds == null)
						allCanSelectPorletIdMap.put(baseCategory + "_" + tempSubcategory, tempPorletId);
					else
						allCanSelectPorletIdMap.put(baseCategory + "_" + tempSubcategory, allPortletIds + "," + tempPorletId);
					
					String allSubCategory = allCanSelectSubcategoryMap.get(baseCategory);
					if(allSubCategory == null)
						allCanSelectSubcategoryMap.put(baseCategory, tempSubcategory);
					else
						allCanSelectSubcategoryMap.put(baseCategory, allSubCategory + "," + tempSubcategory);
					
					// Collects the base categories that the category loop below uses as its
					// whitelist.
					baseCatetorySet.add(baseCategory);
				}
			}
			
			// Both maps reach the page as JSON strings, and only in shortCut4Coll mode.
			mv.addObject("allCanSelectPorletIdMap", JSONUtil.toJSONString(allCanSelectPorletIdMap)) ;
		    mv.addObject("allCanSelectSubcategoryMap", JSONUtil.toJSONString(allCanSelectSubcategoryMap)) ;
		}
		
	    Map<String,Object> param = new HashMap<String,Object>();
	    param.put("spaceType", spaceType);
		for(BasePortletCategory desk:deskList){
			if(desk.isAllowUsed(param)){
				// mTopOrMiddleNav and any other configFrom value, including none, offer every
				// allowed category. Only shortCut4Coll narrows the list to baseCatetorySet.
				if("mTopOrMiddleNav".equals(fromStr))
				{
					metroCategoryList.add(new String[]{desk.getCategoryId(),desk.getCategoryName()});
				}
				else if("shortCut4Coll".equals(fromStr)){
					if(baseCatetorySet != null && baseCatetorySet.size() > 0)
					{
						for(String categoryId:baseCatetorySet)
						{
							// Matches category ids exactly, and since set entries are distinct, a
							// matching category is added once.
							if(desk.getCategoryId().equals(categoryId))
								metroCategoryList.add(new String[]{desk.getCategoryId(),desk.getCategoryName()});
						}
					}
				}
				else{
					metroCategoryList.add(new String[]{desk.getCategoryId(),desk.getCategoryName()});
				}
			}
		}
		// The current mobile navigation is looked up only for these two mobile navigation
		// configFrom values.
		if ("mTopOrMiddleNav".equals(fromStr) || "mBottomNav".equals(fromStr)) {
		    PortalNav currentUserMobileNav = portalNavManager.getCurrentUserMobileNav(portalId,fromStr);
		    if (currentUserMobileNav != null) {
		        List<PortalNavBo> portalNavBoList = currentUserMobileNav.getPortalNavBoList();
		        String mobileNavStr = JSONUtil.toJSONString(portalNavBoList);
		        mv.addObject("mobileNavStr", mobileNavStr);
		    }
		}
		mv.addObject("metroCategoryList", metroCategoryList);
		mv.addObject("skinPathKey", skinPathKey);
		mv.addObject("configFrom", fromStr);
		mv.addObject("portalId", portalId);
		mv.addObject("firstCustomizeMenuId", firstCustomizeMenuId);
		
		// Both configs are placed on the model further down even when a lookup returns null.
		MagnetTempleteConfig pcMagnetConfig = magnettempleteManager.getMagnetConfig("pc");
		MagnetTempleteConfig mobileMagnetConfig = magnettempleteManager.getMagnetConfig("mobile");
		if(mobileMagnetConfig != null){
			List<MagnetStyle> shortcutStyleList = mobileMagnetConfig.getShortcutStyleList();
			List<MagnetStyle> groupStyleList = mobileMagnetConfig.getGroupStyleList();
			// Replaces each style's i18nname key with its localized text on the returned style
			// objects before the list is serialised.
			if(shortcutStyleList != null && shortcutStyleList.size() >0){
				for (int j = 0; j < shortcutStyleList.size(); j++) {
					MagnetStyle magnetStyle = shortcutStyleList.get(j);
					String i18nname = magnetStyle.getI18nname();
					i18nname = ResourceUtil.getString(i18nname);
					magnetStyle.setI18nname(i18nname);
				}
				mv.addObject("mobileShortCutListStr",JSONUtil.toJSONString(shortcutStyleList));
			}
			if(groupStyleList != null && groupStyleList.size() >0){
				for (int j = 0; j < groupStyleList.size(); j++) {
					MagnetStyle magnetStyle = groupStyleList.get(j);
					String i18nname = magnetStyle.getI18nname();
					i18nname = ResourceUtil.getString(i18nname);
					magnetStyle.setI18nname(i18nname);
				}
				mv.addObject("mobileGroupListStr",JSONUtil.toJSONString(groupStyleList));
			}
		}
		// Mobile icon styles are appended to the pc list itself, and the combined list is
		// serialised into iconTypeStyleStr.
		List<Map<String, Object>> iconTypeStylesPc = magnettempleteManager.getIconTypeStyles("pc");
		List<Map<String, Object>> iconTypeStylesMobile = magnettempleteManager.getIconTypeStyles("mobile");
		if(iconTypeStylesMobile != null && iconTypeStylesMobile.size() >0){
			iconTypeStylesPc.addAll(iconTypeStylesMobile);
		}
		String iconTypeStyleStr = JSONUtil.toJSONString(iconTypeStylesPc);
		mv.addObject("pcMagnetConfig",pcMagnetConfig);
		mv.addObject("mobileMagnetConfig",mobileMagnetConfig);
		mv.addObject("iconTypeStyleStr", iconTypeStyleStr);
		
		 // Assumes a logged-in user, as the user object is dereferenced directly here.
		 Long accountId = user.getLoginAccount();
	     mv.addObject("accountId", accountId);
		
		return mv;
	}
	
	
	
	
	
	/**
	 * Writes {"result": ...} straight to the response. The result value is itself a JSON string of
	 * the template map, or an empty string when the manager returns null.
	 */
	public ModelAndView getTplTemplete(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Map<String, String> allTpltempleteMap = magnettempleteManager.getAllTpltempleteMap();
		String alltplTemplete = "";
		if(allTpltempleteMap != null){
			alltplTemplete = JSONUtil.toJSONString(allTpltempleteMap);
		}
		JSONObject obj = new JSONObject();
		obj.put("result", alltplTemplete);
		// The encoding is set before getWriter is called so that the writer uses UTF-8.
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		out.write(obj.toString());
		out.flush();
		out.close();
		// Returning null means the response is already written and no view is rendered.
		return null;
	}
	
	/**
	 * Adds iconType ("line" or "plane") and iconCustomPath (a cssData URL or empty) to the model
	 * from the portal's default theme. With a blank portalId it adds the defaults "line" and "".
	 */
	private void addPortalThemeIconType(ModelAndView mv,
			HttpServletRequest request) {
		String portalId = request.getParameter("portalId");
		String spaceType = request.getParameter("spaceType");
		boolean isMobile = false;
		// Only spaceType m3mobile selects the mobile default theme.
		if(Strings.isNotBlank(spaceType) && "m3mobile".equals(spaceType)){
			isMobile = true;
		}
		try {
      String iconCustomPath = "";
			String styleType = "line";
			if(Strings.isNotBlank(portalId)){
				// portalLongId keeps the requested id even if portalId is replaced below, so the
				// theme and hotspot lookups use the original id. A non-numeric portalId throws
				// NumberFormatException, which this method does not catch.
				Long portalLongId = Strings.isBlank(portalId) ? null : Long.valueOf(Long.parseLong(portalId));
				PortalSet ps = portalCacheManager.getPortalSetFromCache(portalLongId);
				// A portal missing from the cache, or one of type 4, falls back to the user's main
				// portal id when choosing the default theme.
				if(ps ==null || ps.getPortalType() == 4){
					portalId = portalCacheManager.getUserAcessMainPortalIdFromCache(AppContext.getCurrentUser());
				}
				String themeIdStr = portalCacheManager.getDefaultThemeByCache(portalId,isMobile);
				// The default theme id arrives as a string and must parse as a long.
				Long themeId = Long.parseLong(themeIdStr);
				PortalTheme theme = portalCacheManager.getPortalTheme(themeId,portalLongId);
				Map<String, Object> hotspot = portalThemeManager.getThemeHotspotForMap(theme, portalLongId, null, AppContext.currentUserId(),
						AppContext.currentAccountId());
				Object icon = hotspot.get("icon");
				// The style defaults to "1" when the hotspot has no icon map or its iconStyle is
				// blank. Style "1" switches styleType to "plane" and any other value keeps "line";
				// for example, iconStyle "3" gives "line" and looks up icon style 3.
				String styleId = "1";
				if (null != icon) {
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String,String>)icon;
					styleId = map.get("iconStyle");
				}
				if(Strings.isBlank(styleId)){
					styleId = "1";
				}
				if("1".equals(styleId)){
					styleType = "plane";
				}
				
				// A custom path is set only when the style has a modified CSS id, its file record
				// exists and the stored file is present on disk.
				PortalIconStyle file = portalCacheManager.getPortalIconStyleFromCache(Long.parseLong(styleId));
				if(file != null && null!=file.getModifiedCssId()){
					V3XFile f = fileManager.getV3XFile(file.getModifiedCssId());
					if(f!=null){
						Date createDate = f.getCreateDate();
						File file1 = fileManager.getFile(file.getModifiedCssId(), createDate);
						if(null != file1 && file1.exists()){
							iconCustomPath = "/portal/portalController.do?method=cssData&fileId="+file.getModifiedCssId();
						}
					}
				}
			}
			
			mv.addObject("iconType", styleType);
			mv.addObject("iconCustomPath", iconCustomPath);
		} catch (BusinessException e) {
			log.error("", e);
		}
	}
	
}
