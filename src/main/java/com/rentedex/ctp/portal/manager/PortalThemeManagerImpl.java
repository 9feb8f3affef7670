/*
 * Manages portal themes and their hotspots, which are JSON style settings keyed by names such as
 * "skin", "page", "layout", "section", "portalTop" and "main", stored per theme, portal, skin set,
 * entity and account. Theme lists merge preset themes from PortalPresetDataManager with stored
 * themes from the DAO. Hotspot reads go through PortalCacheManager and fall back to preset
 * defaults of the skin set when nothing is cached. Saving hotspots regenerates CSS through
 * PortalCssManager, records the chosen skin set as a skin choice, then writes new and changed rows
 * via DBAgent and refreshes the cache. Style switching, reset to default and CSS path lookup build
 * on the same cache, and every collaborator is injected through setters before use.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.portal.dao.PortalThemeDao;
import com.rentedex.ctp.portal.hotspot.manager.PortalHotSpotManager;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.portal.po.PortalSkin;
import com.rentedex.ctp.portal.po.PortalSkinChoice;
import com.rentedex.ctp.portal.po.PortalSkinSet;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.portal.po.PortalTheme;
import com.rentedex.ctp.portal.po.PortalThemeCategory;
import com.rentedex.ctp.portal.portaltemplate.manager.PortalSkinChoiceManager;
import com.rentedex.ctp.portal.space.manager.PortletEntityPropertyManager;
import com.rentedex.ctp.portal.util.PortalCommonUtil;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.digester.Digester;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortalThemeManagerImpl implements PortalThemeManager {

	private static final Log logger = LogFactory.getLog(PortalThemeManagerImpl.class);

	private PortalThemeDao portalThemeDao;
	private PortalHotSpotManager portalHotSpotManager;
	private PortalCacheManager portalCacheManager;
	private VPortalEngineManager vPortalEngineManager;
	private PortalCssManager portalCssManager;
	private PortalSkinChoiceManager portalSkinChoiceManager;
	private PortalPresetDataManager portalPresetDataManager;
	private PortalSectionFrameManager portalSectionFrameManager;
	private SlideVPortalManager slideVPortalManager;
	/**
	 * Used to tell whether a portal is the master portal and whether the current user administers
	 * a portal.
	 */
	private PortalManager portalManager;
	
	
	/**
	 * The property manager is used only when restoring defaults, to drop column properties of
	 * portals whose layout carries an application header.
	 */
	public PortletEntityPropertyManager getPortletEntityPropertyManager() {
		return portletEntityPropertyManager;
	}

	public void setPortletEntityPropertyManager(PortletEntityPropertyManager portletEntityPropertyManager) {
		this.portletEntityPropertyManager = portletEntityPropertyManager;
	}

	public PortalManager getPortalManager() {
		return portalManager;
	}

	public void setPortalManager(PortalManager portalManager) {
		this.portalManager = portalManager;
	}

	private PortletEntityPropertyManager portletEntityPropertyManager;
	
	/**
	 * Loaded lazily from an XML file on the first getThemeCategorys call; it stays null when
	 * parsing fails, so a later call tries again.
	 */
	private List<PortalThemeCategory> themeCategorys = null;

	public void setPortalThemeDao(PortalThemeDao portalThemeDao) {
		this.portalThemeDao = portalThemeDao;
	}

	public void setPortalHotSpotManager(PortalHotSpotManager portalHotSpotManager) {
		this.portalHotSpotManager = portalHotSpotManager;
	}

	public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
		this.portalCacheManager = portalCacheManager;
	}

	public void setvPortalEngineManager(VPortalEngineManager vPortalEngineManager) {
		this.vPortalEngineManager = vPortalEngineManager;
	}

	public void setPortalCssManager(PortalCssManager portalCssManager) {
		this.portalCssManager = portalCssManager;
	}

	public void setPortalSkinChoiceManager(PortalSkinChoiceManager portalSkinChoiceManager) {
		this.portalSkinChoiceManager = portalSkinChoiceManager;
	}
	
	public void setPortalPresetDataManager(PortalPresetDataManager portalPresetDataManager) {
		this.portalPresetDataManager = portalPresetDataManager;
	}

	public void setPortalSectionFrameManager(PortalSectionFrameManager portalSectionFrameManager) {
		this.portalSectionFrameManager = portalSectionFrameManager;
	}

	public void setSlideVPortalManager(SlideVPortalManager slideVPortalManager) {
		this.slideVPortalManager = slideVPortalManager;
	}

	@Override
	public List<PortalTheme> getAllPortalTheme() throws BusinessException {
		// Preset themes come first and stored themes after them; the result is not sorted and no
		// main attributes are attached here.
		List<PortalTheme> list = new ArrayList<PortalTheme>();
		List<PortalTheme> defaultPortalThemes = this.portalPresetDataManager.getDefaultPortalThemeList();
		List<PortalTheme> portalTheme = this.portalThemeDao.getAllPortalTheme();
		Strings.addAllIgnoreEmpty(list, defaultPortalThemes);
		Strings.addAllIgnoreEmpty(list, portalTheme);
		return list;
	}

	@Override
	public void saveTheme(PortalTheme theme) throws BusinessException {
		portalThemeDao.saveTheme(theme);
	}

	@Override
	public PortalTheme findById(Long id,Long portalId) throws BusinessException {
		// A preset theme with this id wins over a stored one; the DAO is asked only when no preset
		// matches. If neither exists the null passes through putThemeMainAtt unchanged and is
		// returned.
		PortalTheme theme = portalPresetDataManager.getDefaultPortalTheme(id);
		if(theme==null){
			theme = portalThemeDao.findById(id);
		}
		this.putThemeMainAtt(theme, portalId);
		return theme;
	}
	
	@Override
	public void putThemeMainAtt(PortalTheme theme, Long portalId)	throws BusinessException {
		if (theme != null) {
			// The skin choice made for this portal is preferred; when there is none, the choice
			// saved without a portal id is used instead.
			PortalSkinChoice choice = portalCacheManager.getPortalSkinChoiceFromCache(theme.getId(), portalId);
			if(null == choice){
				choice = portalCacheManager.getPortalSkinChoiceFromCache(theme.getId(), null);
			}
			String skinStyle = null;
			if(choice != null && choice.getSkinStyle() != null){
				skinStyle = choice.getSkinStyle();
			}
			// The skin style holds a skin set id as a decimal string, so a choice with style "42"
			// loads the main hotspot of skin set 42 and sets the theme's skin set id to 42; a
			// non-numeric style throws NumberFormatException.
			if (choice != null && Strings.isNotBlank(skinStyle)) {
				String mainJson = getMainHotspot(theme, portalId, Long.parseLong(skinStyle));
				theme.putMainAttribute(mainJson);
				theme.setSkinSetId(Long.parseLong(skinStyle));
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public FlipInfo findBaseThemes(FlipInfo fi, Map<String, Object> map) throws BusinessException {
		// The "type" entry must be a numeric string, because Integer.parseInt below throws on null
		// or non-numeric text; "category" is optional and parsed from its toString form.
		String currentType = (String)map.get("type");
		Integer category = null;
		if(map.get("category")!=null){
			category = Integer.parseInt(map.get("category").toString());
		}
		List<PortalTheme> defaultPortalThemes = portalPresetDataManager.getDefaultPortalThemeList(Integer.parseInt(currentType),category);
		// The caller's map is changed here so the DAO query is limited to the current account.
		map.put("accountId", AppContext.currentAccountId());
		List<PortalTheme> baseThemes = portalThemeDao.findBaseThemes(map, false);
		List<PortalTheme> dataList = new ArrayList<PortalTheme>();
		Strings.addAllIgnoreEmpty(dataList, defaultPortalThemes);
		Strings.addAllIgnoreEmpty(dataList, baseThemes);
		// Sorting uses PortalTheme's natural order and happens before paging, so presets and
		// stored themes are interleaved consistently across pages.
		Collections.sort(dataList);
		// Paging is done in memory over the whole merged list, and only the themes placed in the
		// page data get their main attributes below.
		DBAgent.memoryPaging(dataList,fi);
		if(fi.getData()!=null){
			List<PortalTheme> list = (List<PortalTheme>) fi.getData();
			for(PortalTheme t:list){
				// A null portal id makes putThemeMainAtt read the portal-independent skin choice.
				putThemeMainAtt(t,null);
			}
		}
		return fi;
	}

	@SuppressWarnings("unchecked")
	@Override
	@AjaxAccess
	public List<PortalTheme> findAllBaseThemes(Map<String, Object> map)
			throws BusinessException {
		String currentType = (String)map.get("type");
		// The rewritten type is also put back into the map so the DAO query sees "0" as well as
		// the preset lookup.
		if("5".equals(currentType)){//原生布局的类型换成0
			currentType = "0";
			map.put("type", currentType);
		}
		
		Integer category = null;
		if(map.get("category") != null){
			category = Integer.parseInt(map.get("category").toString());
		}
		
		// Unlike findBaseThemes this returns the full sorted list without paging and without
		// attaching main attributes.
		List<PortalTheme> defaultPortalThemes = portalPresetDataManager.getDefaultPortalThemeList(Integer.parseInt(currentType),category);
		map.put("accountId", AppContext.currentAccountId());
		List<PortalTheme> baseThemes = portalThemeDao.findBaseThemes(map, false);
		List<PortalTheme> dataList = new ArrayList<PortalTheme>();
		Strings.addAllIgnoreEmpty(dataList, defaultPortalThemes);
		Strings.addAllIgnoreEmpty(dataList, baseThemes);
		Collections.sort(dataList);
		return dataList;
	}
	
	@Override
	public void deleteById(Long themeId) throws BusinessException {
		portalThemeDao.deleteById(themeId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> getThemeHotspotForMap(PortalTheme theme, Long portalId,Long skinSetId,Long entityId, Long accountId) {
		User user = AppContext.getCurrentUser();
		// When a portal other than the user's main portal is requested, the entity and account
		// passed in are replaced by that portal's owners, so its hotspots are read at its level.
		// The ids are compared as strings, and a null main portal id counts as a different portal.
		String masterPortalId = this.portalCacheManager.getUserAcessMainPortalIdFromCache(user);
		if(null!=portalId&&!portalId.toString().equals(masterPortalId)){
			PortalSet subPortalSet = this.portalCacheManager.getPortalSetFromCache(portalId);
			if(null!=subPortalSet){
				entityId = subPortalSet.getEntityId();
				accountId = subPortalSet.getAccountId();
			}
		}
		Map<String,Object> hots = new LinkedHashMap<String,Object>();
		try {
			// Only the skin choice of this exact portal is consulted; if it is missing too,
			// getThemeHotspotForList falls back to the theme's own skin set id.
			if(skinSetId == null){
				PortalSkinChoice choice = portalCacheManager.getPortalSkinChoiceFromCache(theme.getId(), portalId);
				if(choice != null){
					skinSetId = Long.parseLong(choice.getSkinStyle());
				}
			}
			// Once a custom wideLogo has been seen the flag stays true for the rest of the loop.
			boolean isLogoCustom = false;
			List<PortalHotspot>list = getThemeHotspotForList(theme, portalId,skinSetId,entityId,accountId);
			if(list != null){
				for(PortalHotspot hot : list){
					try {
						//是否为自定义logo
						if ("wideLogo".equals(hot.getHotspotkey()) && hot.getEntityId() != 0l) {
							isLogoCustom = true;
						}
						//热点为模板默认产品logo,并且当前产品为非自定义logo,那么，判断当前主布局是否升级过
						String hotspotvalue = StringEscapeUtils.unescapeHtml4(hot.getHotspotvalue());
						Map<String, Object> hotspotvalueMap = (Map<String, Object>) JSONUtil.parseJSONString(hotspotvalue, Map.class);
						if(!isLogoCustom && "wideLogo".equals(hot.getHotspotkey())){
							//还是要排除掉自定义logo的影响
							String upgradeLogo = portalCacheManager.getUpgradeLogo(theme.getId(), accountId);
							if (Strings.isNotBlank(upgradeLogo)) {
								// An upgraded logo file name is turned into a path by adding a
								// fixed prefix, overriding the logo of the template's default
								// hotspot.
								hotspotvalueMap.put("logo", "/rentedex/"+upgradeLogo);
							}
						}
						if("leftMenuNav".equals(hot.getHotspotkey())){
							// menuSource is forced to "2" for a leftMenuNav hotspot that is not
							// bound to a sub-portal when the portal is the master portal or its
							// cached portal set has type 5.
							if(hot.getSubTemplateid()==null&&this.portalManager.isMasterPortal(portalId)){
								hotspotvalueMap.put("menuSource", "2");
							}
							if(hot.getSubTemplateid()==null){
								PortalSet  portalSetFromCache = portalCacheManager.getPortalSetFromCache(portalId);
								if(portalSetFromCache!=null&&portalSetFromCache.getPortalType()==5){
									hotspotvalueMap.put("menuSource", "2");
								}
							}
						}
						// The linked map keeps hotspot order, and a later hotspot with the same
						// key replaces an earlier one.
						hots.put(hot.getHotspotkey(), hotspotvalueMap);
					} catch (Throwable e) {
						logger.error("", e);
					}
				}
			}
		} catch (Throwable e) {
			logger.error("", e);
		}
		return hots;
	}


	@SuppressWarnings("unchecked")
	@Override
	public List<PortalHotspot> getThemeHotspotForList(PortalTheme theme,Long portalId ,Long skinSetId ,Long entityId, Long accountId) throws BusinessException  {
		// Callers check for null, so a missing theme yields null rather than an empty list.
		if (theme == null) {
			return null;
		}
		// An explicit skin set id overrides the theme's own skin set.
		Long setId = skinSetId == null ? theme.getSkinSetId() : skinSetId;
		List<PortalHotspot> result = new ArrayList<PortalHotspot>();
		Map<String, PortalHotspot> hotMap = portalCacheManager.getThemeHotspotCache(theme.getId(), portalId, setId,entityId, accountId);
		//如果是从单位同步的模板，要把单位级别的logo hotspot拿出来
		if(entityId != null && accountId != null && !accountId.toString().equals(entityId.toString())){
			Map<String, PortalHotspot> accountHotMap = portalCacheManager.getThemeHotspotCache(theme.getId(), portalId, setId,accountId, accountId);
			PortalHotspot logoHot = accountHotMap == null ? null : accountHotMap.get("wideLogo");
			if(logoHot != null && hotMap != null){
				hotMap.put("wideLogo", logoHot);
			}
		}
		
		boolean upgrade = false;
		// With no cached hotspots at all, the whole preset hotspot list of the skin set is
		// returned.
		if (hotMap == null || hotMap.size() <= 0) {
			List<PortalHotspot> defaultThemeHotspot = getDefaultThemeHotspot(theme,setId);
			result.addAll(defaultThemeHotspot);
		} else {
			result.addAll(hotMap.values());
			// A missing section hotspot is filled from the section frame library of the theme's
			// ssid.
			if(!hotMap.containsKey("section")){//补上栏目框架热点
				PortalHotspot section = portalCacheManager.getPortalSkinHotspotFromLibrary(theme.getSsid(), "section");
				if(section!=null){
					result.add(section);
				}
			}
			//判断热点中是否存在主布局热点
			if (!hotMap.containsKey("skin")) {
				upgrade = true;
			}
			//补上缺失的skin、page、portalTop默认热点
			if(!hotMap.containsKey("skin") || !hotMap.containsKey("page") || !hotMap.containsKey("portalTop")){
				List<PortalHotspot> defaultThemeHotspot = getDefaultThemeHotspot(theme,setId);
				for (PortalHotspot portalHotspot : defaultThemeHotspot) {
					if(!hotMap.containsKey(portalHotspot.getHotspotkey())){
						if("skin".equals(portalHotspot.getHotspotkey()) || "page".equals(portalHotspot.getHotspotkey()) || "portalTop".equals(portalHotspot.getHotspotkey())){
							result.add(portalHotspot);
						}
					}
				}
			}
		}


		//没有主布局热点时，把portalTop热点的设置合并到第一个skin热点
		if(upgrade){
			Long themeId = theme.getId();
			if(themeId != null){
				PortalHotspot portalTop = hotMap.get("portalTop");
				Map<String, String> portalTopMap = null;
				if(portalTop != null && portalTop.getHotspotvalue() != null){
					portalTopMap = (Map<String, String>)JSONUtil.parseJSONString(portalTop.getHotspotvalue(),Map.class);
				}
				// For theme id 2100000001 every portalTop setting is copied into the first skin
				// hotspot and the list is returned at once; for theme id 2100000002 only
				// mHeaderBgc, stored as mWrapperBgc, and mHeaderColor are copied. Any other theme
				// id is returned unchanged.
				if("2100000001".equals(String.valueOf(themeId))){//UI3.0快速切换
					for (PortalHotspot hotspot : result) {
						if("skin".equals(hotspot.getHotspotkey())){
							String hotspotvalue = hotspot.getHotspotvalue();
							Map<String,String> skinMap = (Map<String,String>)JSONUtil.parseJSONString(hotspotvalue,Map.class);
							if(portalTopMap != null){
								skinMap.putAll(portalTopMap);
								hotspot.setHotspotvalue(JSONUtil.toJSONString(skinMap));
							}
							return result;
						}
					}
				}else if("2100000002".equals(String.valueOf(themeId))){//UI3.0(移动版)
					for (PortalHotspot hotspot : result) {
						if("skin".equals(hotspot.getHotspotkey())){
							String hotspotvalue = hotspot.getHotspotvalue();
							Map<String,String> skinMap = (Map<String,String>)JSONUtil.parseJSONString(hotspotvalue,Map.class);
							if(portalTopMap != null){
								String mHeaderBgc = portalTopMap.get("mHeaderBgc");//mwrapper 的背景色与mHeader 颜色一致
								String mHeaderColor = portalTopMap.get("mHeaderColor");//字体颜色直接赋值到mHeaderColor
								if(Strings.isNotBlank(mHeaderBgc)){
									skinMap.put("mWrapperBgc",mHeaderBgc );
								}
								if(Strings.isNotBlank(mHeaderColor)){
									skinMap.put("mHeaderColor",mHeaderColor );
								}
								hotspot.setHotspotvalue(JSONUtil.toJSONString(skinMap));
							}
							break;
						}
					}
				}
			}
		}
		return result;
	}
	
	//获取theme上默认的热点
	private List<PortalHotspot> getDefaultThemeHotspot(PortalTheme theme,Long skinSetId) throws BusinessException {
		PortalSkinSet portalSkinSet = vPortalEngineManager.getPortalSkinSet(skinSetId);
		List<PortalHotspot> result = new ArrayList<PortalHotspot>();
		List<Long> tids = new ArrayList<Long>();
		if (portalSkinSet.getMsid() != null) {
			tids.add(portalSkinSet.getMsid());
		}
		if (portalSkinSet.getSsid() != null) {
			tids.add(portalSkinSet.getSsid());
		}
		if (portalSkinSet.getCsid() != null) {
			tids.add(portalSkinSet.getCsid());
		}
		
		List<PortalHotspot> skinHots = portalPresetDataManager.getDefaultPortalHotspotList(tids);
		if (skinHots != null && skinHots.size() > 0) {
			result.addAll(skinHots);
		}
		
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Map<String, String>> getThemeHotspot(String themeId, String portalId,String skinSetId, Long entityId, Long accountId)
			throws BusinessException {

		// A blank theme id is rejected, and non-numeric theme, portal or skin set ids throw
		// NumberFormatException while parsing.
		if (Strings.isBlank(themeId)) {
			throw new BusinessException("模板id为空!");
		}
		Long pId = Strings.isBlank(portalId) ? null : Long.valueOf(Long.parseLong(portalId));
		Long ssid = Strings.isBlank(skinSetId) ? null : Long.valueOf(Long.parseLong(skinSetId));
		// The theme is read from the cache, so a theme that is not cached yields a null theme and
		// therefore an empty result.
		PortalTheme theme = portalCacheManager.getPortalTheme(Long.valueOf(Long.parseLong(themeId)), pId);
		List<PortalHotspot> list = getThemeHotspotForList(theme, pId,ssid,entityId,accountId);

		if (list != null && list.size() > 0) {
			Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
			for (PortalHotspot hot : list) {
				
				String hotspotvalue = StringEscapeUtils.unescapeHtml4(hot.getHotspotvalue());
				Map<String, String> map = (Map<String, String>) JSONUtil.parseJSONString(hotspotvalue, Map.class);
				// A hash map drops hotspot order, and the last hotspot with a given key wins.
				result.put(hot.getHotspotkey(), map);
			}
			return result;
		} else {
			return new HashMap<String, Map<String, String>>();
		}
	}
	//获取栏目框架库中的section热点
	@SuppressWarnings("unchecked")
	@Override
	@AjaxAccess
	public Map<String, String> getSectionFrameHotspot(String templateId) throws BusinessException{
		if (Strings.isBlank(templateId)) {
			throw new BusinessException("模板id为空!");
		}

		// The template id is used directly as the section frame library id; an empty map is
		// returned when the library has no section hotspot.
		PortalHotspot section = portalCacheManager.getPortalSkinHotspotFromLibrary(Long.parseLong(templateId), "section");
		if(section!=null){
			String hotspotvalue = StringEscapeUtils.unescapeHtml4(section.getHotspotvalue());
			return (Map<String, String>)JSONUtil.parseJSONString(hotspotvalue, Map.class);
		}
		return new HashMap<String, String>();
	}
	
	/**
	 * Indexes hotspots by key; on duplicate keys the last one wins, and null or empty input gives
	 * an empty map.
	 */
	private Map<String, PortalHotspot> toMap(List<PortalHotspot> hots) {
		Map<String, PortalHotspot> map = new HashMap<String, PortalHotspot>();
		if (hots != null && hots.size() > 0) {
			for (PortalHotspot h : hots) {
				map.put(h.getHotspotkey(), h);
			}
		}

		return map;
	}

	@Override
	public void saveThemeHotspot(PortalTheme theme, Map<String, Map<String, String>> hotspots, String portalId, Long entityId, Long accountId, boolean layoutIsChange,
			boolean skinChange, boolean componentChange, boolean sectionChange) throws Exception {

		// Null or empty input is a no-op: nothing is saved and the skin choice is left as it was.
		if(hotspots == null || hotspots.size() == 0 ){
            return;        
        }
		// The template's CSS path feeds layout CSS generation and stays blank when the template is
		// not in the cache.
		Long tid = theme.getTid();
		PortalTemplate template = portalCacheManager.getPortalTemplate(tid);
		String tPath = "";
		if (template != null) {
			tPath = template.getCssPath();
		}

		String msPath = "";
		Long msId = null;
		Long ssId = null;
		Long csId = null;
		Long iconId = null;
		Long echartStyleId = null;
		// The theme's skin set supplies the default skin ids, and each id set on the theme
		// overrides its counterpart; for example a set msid of 10 and a theme msid of 12 give 12.
		PortalSkinSet skinSet = portalCacheManager.getPortalSetSkinById(theme.getSkinSetId());
		msId = skinSet.getMsid();
		ssId = skinSet.getSsid();
		csId = skinSet.getCsid();
		echartStyleId = skinSet.getEchartStyleid();
		iconId=skinSet.getIconid();
		if(null!=theme.getMsid()){
			msId = theme.getMsid();
		}
		if(null!=theme.getSsid()){
			ssId = theme.getSsid();
		}
		if(null!=theme.getCsid()){
			csId = theme.getCsid();
		}
		if (null != theme.getIconid()) {
			iconId = theme.getIconid();
		}
		if (null != theme.getEchartStyleId()) {
			echartStyleId = theme.getEchartStyleId();
		}
		  
		// The main skin's path is what generateFrameWorkCss builds the skin CSS from.
		PortalSkin msFrame = portalSectionFrameManager.getSectionFrameById(msId);
		if(msFrame!=null){
			msPath = msFrame.getPath();
		}
		List<PortalHotspot> newList = new ArrayList<PortalHotspot>();
		List<PortalHotspot> updateList = new ArrayList<PortalHotspot>();

		// A main entry is always added, which changes the caller's map, so every save also writes
		// a main hotspot carrying the current ids.
		if (!hotspots.containsKey("main")) {
			hotspots.put("main", new HashMap<String, String>());
		}
		Long subTid = null;
		if(Strings.isNotBlank(portalId)){
			subTid = Long.parseLong(portalId);
		}
		// The skin choice is rewritten before the existing hotspots are loaded; the theme's skin
		// set id must be non-null here and below.
		setSkinChoice(theme.getId(), subTid, theme.getSkinSetId().toString(),entityId,accountId);

		// Existing hotspots for the same theme, portal, skin set, entity and account decide
		// whether each key is inserted or updated.
		List<PortalHotspot> hots = portalHotSpotManager.getHotspots(theme.getId(), subTid, theme.getSkinSetId(), null,entityId, accountId);
		Map<String, PortalHotspot> hotsMap = toMap(hots);
		for (String key : hotspots.keySet()) {
			Map<String, String> hotspot = hotspots.get(key);
			String cssPath = "";

			PortalHotspot oldHotspot = hotsMap.get(key);

			// CSS is regenerated only for the key whose change flag is set; otherwise the value is
			// stored as given. The skin CSS is built from the whole hotspot map, not from the skin
			// entry alone.
			if ("layout".equals(key) && layoutIsChange) {
				cssPath = portalCssManager.generateLayoutCss(hotspot, tPath);
				hotspot.put("cssPath", cssPath);
			} else if ("page".equals(key) && componentChange) {
				cssPath = portalCssManager.generateComponentCss(hotspot);
				hotspot.put("cssPath", cssPath);
			} else if ("skin".equals(key) && skinChange) {
				cssPath = portalCssManager.generateFrameWorkCss(hotspots, msPath);
				hotspot.put("cssPath", cssPath);
			} else if ("section".equals(key) && sectionChange) {
				cssPath = portalCssManager.generateSectionFrameCss(hotspot);
				hotspot.put("cssPath", cssPath);
			} else if("main".equals(key)){
				// main records the template id and skin ids as strings, with blank text for
				// missing ids; msId must be non-null because it is converted without a check.
				hotspot.put("tid", tid.toString());
				hotspot.put("msid", msId.toString());
				hotspot.put("ssid", ssId==null ?"":ssId.toString());
				hotspot.put("csid", csId==null?"":csId.toString());
				hotspot.put("iconid", iconId==null?"":iconId.toString());
				hotspot.put("echartStyleId", echartStyleId==null?"":echartStyleId.toString());
				if(theme!=null&&theme.getPreviewImg()!=null){
					hotspot.put("preview", theme.getPreviewImg());
				}else{
					hotspot.put("preview", "");
				}
			}
			String hotJson = JSONUtil.toJSONString(hotspot);
			if (oldHotspot == null) {
				// New rows get a fresh id, module 1, the account id in ext4 ("0" when null) and
				// the skin set id in ext10; the sub-portal id is set only when a portal id was
				// given.
				PortalHotspot newhotspot = new PortalHotspot();
				newhotspot.setNewId();
				newhotspot.setHotspotkey(key);
				newhotspot.setName("hotspot.name.style." + key);
				newhotspot.setEntityLevel("Group,Account,Member");
				newhotspot.setTemplateid(theme.getId());
				newhotspot.setHotspotvalue(hotJson);
				//Module(模块)：(0 门户管理,1 门户皮肤,eg...)',
				newhotspot.setModule(1);
				newhotspot.setEntityId(entityId);
				newhotspot.setExt4(accountId==null?"0":accountId.toString());
				if(Strings.isNotBlank(portalId)){
					newhotspot.setSubTemplateid(Long.parseLong(portalId));
				}
				newhotspot.setExt10(theme.getSkinSetId().toString());
				newList.add(newhotspot);
			} else {
				// Existing rows keep their identity and owner and only get the new value, portal
				// and skin set.
				oldHotspot.setHotspotvalue(hotJson);
				if(Strings.isNotBlank(portalId)){
					oldHotspot.setSubTemplateid(Long.parseLong(portalId));
				}
				oldHotspot.setExt10(theme.getSkinSetId().toString());
				updateList.add(oldHotspot);
			}
		}

		// Each batch is written to the database before the cache is updated so the cache mirrors
		// stored rows.
		if(newList.size() > 0){
			DBAgent.saveAll(newList);
			portalCacheManager.updateThemeHotspotCache(newList);
		}
		if(updateList.size() > 0){
			DBAgent.updateAll(updateList);
			portalCacheManager.updateThemeHotspotCache(updateList);
		}
	}
	
	/**
	 * Replaces the skin choice of this theme, portal, entity and account: the old one is deleted
	 * first and a new one saved with entity type "group". The portal id is set only when given,
	 * and skinStyle is stored as the text it came in.
	 */
	public void setSkinChoice(Long themeId, Long portalId,String skinStyle,Long entityId,Long accountId) throws BusinessException{
		portalCacheManager.deletePortalSkinChoiceFromCache(themeId, portalId, entityId, accountId);//先删除后新增
		
		PortalSkinChoice choice = new PortalSkinChoice();
		choice.setIdIfNew();
		choice.setTemplateId(themeId);
		choice.setEntityType("group");
		choice.setEntityId(entityId);
		choice.setCurrentAccountid(accountId);
		choice.setSkinStyle(skinStyle);
		if(portalId != null){
			choice.setPortalId(portalId);
		}
		portalCacheManager.saveOrUpdatePortalSkinChoiceToCache(choice);
	}

	@Override
	public String getMainHotspot(PortalTheme theme,Long portalId,Long skinSetId) throws BusinessException {
		// Starts from the current user's entity and account and, for a portal other than the
		// user's main portal, switches to that portal's owners, like getThemeHotspotForMap.
		User user = AppContext.getCurrentUser();
		Long entityId = PortalCommonUtil.getEntityId(user);
		Long accountId = PortalCommonUtil.getAccountId(user);
		String masterPortalId = this.portalCacheManager.getUserAcessMainPortalIdFromCache(user);
		if(null!=portalId&&!portalId.toString().equals(masterPortalId)){
			PortalSet subPortalSet = this.portalCacheManager.getPortalSetFromCache(portalId);
			if(null!=subPortalSet){
				entityId = subPortalSet.getEntityId();
				accountId = subPortalSet.getAccountId();
			}
		}
		Map<String, PortalHotspot> hotMap = portalCacheManager.getThemeHotspotCache(theme.getId(), portalId, skinSetId,entityId, accountId);
		if (hotMap != null) {
			// The whole cached hotspot map is attached to the theme as a side effect; the raw main
			// JSON is returned, or "" when the map or its main hotspot is missing.
			theme.setHotSpotMap(hotMap);	
			PortalHotspot mainHot = hotMap.get("main");
			if (mainHot != null) {
				return mainHot.getHotspotvalue();
			}
		}
		return "";
	}

	@SuppressWarnings("unchecked")
	@Override
	public String getHotspotCssPath(String hotspotKey, Long themeId, Long portalId,Long skinSetId,Long entityId,Long accountId) {
		// Returns "" for a blank key or a null theme id and when nothing is cached; a cached value
		// without a cssPath field yields null.
		if (Strings.isBlank(hotspotKey)) {
			return "";
		}
		if (themeId == null) {
			return "";
		}
		Map<String, PortalHotspot> map = portalCacheManager.getThemeHotspotCache(themeId, portalId , skinSetId,entityId,accountId);
		if (map != null) {
			PortalHotspot hot = map.get(hotspotKey);
			if (hot != null) {
				String json = hot.getHotspotvalue();
				if (Strings.isNotBlank(json)) {
					Map<String, String> temp = (Map<String, String>) JSONUtil.parseJSONString(json, Map.class);
					return temp.get("cssPath");
				}
			}
		}
		return "";
	}

	@SuppressWarnings("unchecked")
	private String getCssPath(String hotKey, Long themeId, Long portalId, Long msid, Long skinSetId) {
		User user = AppContext.getCurrentUser();
		Long entityId = PortalCommonUtil.getEntityId(user);
		Long currentAccountId = PortalCommonUtil.getAccountId(user);
		String cssPath = getHotspotCssPath(hotKey, themeId, portalId, skinSetId,entityId,currentAccountId);
		//如果是栏目热点，而且cssPath为空，从栏目框架热点库中取部分数据
		if (Strings.isBlank(cssPath) && "section".equals(hotKey)) {
			try {
				PortalHotspot sectionHot = portalCacheManager.getPortalSkinHotspotFromLibrary(msid, hotKey);
				if (sectionHot != null) {
					String json = sectionHot.getHotspotvalue();
					if (Strings.isNotBlank(json)) {
						Map<String, String> temp = (Map<String, String>) JSONUtil.parseJSONString(json, Map.class);
						cssPath = temp.get("cssPath");
					}
				}
			} catch (BusinessException e) {
				// A library error is only logged so the skin fallback below still runs.
				logger.error("取栏目外框库中热点异常!", e);
			}
		}
		//否则，根据msid找到皮肤库中的css
		if (Strings.isBlank(cssPath) && null != msid) {
			PortalSkin skin = vPortalEngineManager.getPortalSkin(msid);
			if (skin != null) {
				cssPath = skin.getPath();
			}
		}
		if(!"page".equals(hotKey) && Strings.isNotBlank(cssPath) && !cssPath.startsWith("/")){
			cssPath = "/portal/portalController.do?method=cssData&fileId=" + cssPath;
		}
		return cssPath;
	}

	@Override
	public String getLayoutCssPath(Long themeId, Long portalId, Long msid, Long skinSetId) {
		return getCssPath("layout", themeId, portalId, msid, skinSetId);
	}

	@Override
	public String getFrameSkinCssPath(Long themeId, Long portalId, Long msid, Long skinSetId) {
		return getCssPath("skin", themeId, portalId, msid, skinSetId);
	}
	
	@Override
	public String getSectionFrameCssPath(Long themeId, Long portalId, Long ssid, Long skinSetId) {
		// The section frame lookup passes the ssid through getCssPath's msid parameter.
		return getCssPath("section", themeId, portalId, ssid, skinSetId);
	}

	@Override
	public String[] getComponentCssPath(Long themeId, Long portalId, Long csid, Long skinSetId) {
		//csid 是组件类型的id
		String compPath = getCssPath("page", themeId, portalId, csid, skinSetId);
		// A relative component path holds two file ids joined by "_"; for example "11_22" gives
		// two controller URLs for ids 11 and 22. A blank path, or one starting with "/", is
		// replaced by the two default component style sheets.
		String[] cssPaths = { "", "" };
		// 组件css路径不是以"/"开头时，是用下划线拼接的两个fileId
		if (Strings.isNotBlank(compPath) && !compPath.startsWith("/")) {
			String[] fileIds = compPath.split("_");
			cssPaths[0] = "/portal/portalController.do?method=cssData&fileId=" + fileIds[0];
			cssPaths[1] = "/portal/portalController.do?method=cssData&fileId=" + fileIds[1];
		}else{//默認 
			cssPaths[0] = "/skin/dist/components/components_theme_default.css";
			cssPaths[1] = "/common/skin/dist/components/components_theme_default.css";
		}
		return cssPaths;
	}

	@SuppressWarnings("unchecked")
	private void changeMainJson(Map<String, PortalHotspot> hots, PortalSkinSet skin) throws BusinessException {
		PortalHotspot mainHot = hots.get("main");
		if (mainHot != null) {
			Long msId = skin.getMsid();
			Long ssId = skin.getSsid();
			Long csId = skin.getCsid();
			Long iconId=skin.getIconid();
			Long echartStyleId=skin.getEchartStyleid();
			Map<String, String> mainMap = (Map<String, String>) JSONUtil.parseJSONString(mainHot.getHotspotvalue(), Map.class);
			mainMap.put("msid", msId==null?"":msId.toString());
			mainMap.put("ssid", ssId==null?"":ssId.toString());
			mainMap.put("csid",csId==null?"": csId.toString());
			mainMap.put("iconid",iconId==null?"":iconId.toString());
			mainMap.put("echartStyleId",echartStyleId==null?"":echartStyleId.toString());
			mainHot.setHotspotvalue(JSONUtil.toJSONString(mainMap));
			hots.put("main", mainHot);
		} else {
			throw new BusinessException("main热点不存在!");
		}
	}
	
	//复制元素级的热点，确保不影响直接的父类的数据
	private Map<String, PortalHotspot> copyElementsHotspots(Map<String, PortalHotspot> hots,Long portalId,Long entityId,Long accountId,Long skinSetId){
		Map<String, PortalHotspot> elementsHotspots = new HashMap<String, PortalHotspot>();
		if(hots != null){
			Set<String> keys = hots.keySet();
			for(String key : keys){
				if(!"page".equals(key) && !"skin".equals(key) && !"icon".equals(key) && !"section".equals(key)){
					PortalHotspot hot = hots.get(key);
					try {
						PortalHotspot h = (PortalHotspot) hot.clone();
						h.setNewId();
						h.setSubTemplateid(portalId);
						h.setEntityId(entityId);
						h.setExt4(accountId.toString());
						h.setExt10(skinSetId.toString());
						elementsHotspots.put(key, h);
					} catch (Exception e) {
						logger.error(" copy PortalHotspot bean error!");
					}
				}
			}
		}
		return elementsHotspots;
	}
	
	//切换主题风格
	@Override
	public void changeCurrentThemeStyle(Long themeId, Long portalId,Long skinSetId) throws BusinessException {
		User user = AppContext.getCurrentUser();
		Long entityId = PortalCommonUtil.getEntityId(user);
		Long accountId = PortalCommonUtil.getAccountId(user);
		Map<String, PortalHotspot> hots = portalCacheManager.getThemeHotspotCache(themeId, portalId, skinSetId,entityId,accountId);	//1.获取兄弟元素的内存级的皮肤隔离热点
		if(hots == null) {
			PortalSkinChoice skinChoice = portalCacheManager.getPortalSkinChoiceFromCache(themeId, portalId);//父布局的风格
			if(skinChoice != null){
				String skinSet = skinChoice.getSkinStyle();
				Long skinId = Long.parseLong(skinSet);//父布局默认风格
				// The skin set looked up is the target one, so main ends up pointing at the new
				// style's skins.
				PortalSkinSet skin = portalCacheManager.getPortalSetSkinById(skinSetId);
				hots = portalCacheManager.getThemeHotspotCache(themeId, portalId, skinId,entityId, accountId);//2.父布局风格的级所有热点（内存级）
				hots = copyElementsHotspots(hots, portalId, entityId, accountId, skinSetId);//布局元素级热点，都赋予当前样式
				// This throws when the source set has no main hotspot, which happens before the
				// skin choice or any hotspot is written.
				changeMainJson(hots, skin);//3.修改main热点里的数据，修改为当前主题风格
				String skinSetIdStr = skinSetId == null?"":skinSetId.toString();
				setSkinChoice(themeId, portalId, skinSetIdStr, entityId, accountId);//4.往表中新增一条主题隔离记录
				List<PortalHotspot> list = new ArrayList<PortalHotspot>(hots.values());
				portalHotSpotManager.saveAll(list);//5.将所有的热点数据复制保存
				portalCacheManager.updateThemeHotspotCache(list);//6.更新热点缓存
			}
		} else {
			//有曾经的主题样式的皮肤数据，不需要完全copy
			String skinSetIdStr = skinSetId == null?"":skinSetId.toString();
			setSkinChoice(themeId, portalId, skinSetIdStr, entityId, accountId);//只记录当前的主题风格
		}
	}
	
	@Override
	public void restoreToDefault(Long themeId, Long portalId) throws BusinessException {
		// Defaults to the current user's entity and account; for any portal except a
		// system-initialized type 0 portal, the portal's owners are used instead, and type 3
		// portals use the group id for both.
		User user = AppContext.getCurrentUser();
		Long entityId = PortalCommonUtil.getEntityId(user);
		Long accountId = PortalCommonUtil.getAccountId(user);
		boolean isPcMasterPortal = false;
		if(portalId != null) {
			isPcMasterPortal = this.portalManager.isMasterPortal(portalId);
			PortalSet set = portalCacheManager.getPortalSetFromCache(portalId);
			if(set != null && (set.getPortalType() != 0 || set.getSysinit() != 1)) {
				if(set.getPortalType() == 3) {
					entityId = OrgConstants.GROUPID;
					accountId = OrgConstants.GROUPID;
				}else{
					entityId = set.getEntityId();
					accountId = set.getAccountId();
				}
			}
			if(set != null && set.getPortalType() != null && set.getPortalType() == 1) {//主布局设置了应用头部时，删除该门户的栏目属性
				PortalTheme theme = this.portalCacheManager.getPortalTheme(themeId, portalId);
				if(theme != null) {
					Long tid = theme.getTid();
					String datatplJsArr = this.portalCacheManager.getPortaLayoutDataTpls(tid);
					// The properties are deleted only for type 1 portals whose layout data
					// templates mention portalTopIncludeColumn.
					if(datatplJsArr != null && datatplJsArr.contains("portalTopIncludeColumn")) {
						this.portletEntityPropertyManager.deleteProperties(portalId);
					}
				}
			}
			
		}
		//真正的清空操作
		List<PortalHotspot> hotspots = portalHotSpotManager.getHotspots(themeId,portalId, null, null, entityId, accountId);
		PortalSkinChoice choice = portalSkinChoiceManager.getSelfSkinChoiceBy(themeId, portalId, entityId, accountId);
		portalHotSpotManager.deleteAll(hotspots);
		portalCacheManager.removeThemeHotspotCache(hotspots);
		if(choice != null){
			portalCacheManager.deletePortalSkinChoiceFromCache(themeId, portalId, entityId, accountId);
		}
		//如果有个性化滚动图设置 ,也要将其删除
		try {
			if(!user.isAdmin()){
				if(!isPcMasterPortal && this.portalManager.isPortalAdministrator(user, portalId)) {
					String tid = themeId == null?"":themeId.toString();
					String pid = portalId == null ?"":portalId.toString();
					this.slideVPortalManager.deleteSlide(tid, pid);
				}
			} else {
				String tid = themeId == null?"":themeId.toString();
				String pid = portalId == null ?"":portalId.toString();
				this.slideVPortalManager.deleteSlide(tid, pid);
			}
		} catch (Exception e) {
			logger.error("",e);
		}
	}

	@Override
	public boolean showToDefault(Long themeId, Long portalId, Long skinSetId, Long entityId, Long accountId)
			throws BusinessException {
		// Returns true when the cached main hotspot belongs to this entity and, when a portal is
		// given, to that portal too, meaning there are own settings to reset. A cached map is
		// expected to contain main.
		boolean showToDefault = false;
		Map<String, PortalHotspot> hotMap = portalCacheManager.getThemeHotspotCache(themeId, portalId, skinSetId,entityId, accountId);
		if(hotMap != null){
			PortalHotspot main = hotMap.get("main");
			if(portalId != null){
				if(main.getEntityId().equals(entityId) && portalId.equals(main.getSubTemplateid())){
					showToDefault = true;
				}
			}else{
				if(main.getEntityId().equals(entityId)){
					showToDefault = true;
				}
			}
		}
		return showToDefault;
	}

	@Override
	@AjaxAccess
	public boolean isExistName(String type, String themeName)
			throws BusinessException {
		// Preset names match either as stored or after ResourceUtil resolves them, so a localized
		// display name also counts as taken.
		List<PortalTheme> defaultPortalThemes = portalPresetDataManager.getDefaultPortalThemeList();
		for (PortalTheme portalTheme : defaultPortalThemes) {
			if(portalTheme.getName().equals(themeName)||ResourceUtil.getString(portalTheme.getName()).equals(themeName)){
				return true;
			}
		}
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("type", type);
		if(!AppContext.getCurrentUser().isGroupAdmin()){//集团管理员查全部，其他人只查当前单位
			map.put("accountId", AppContext.currentAccountId());
		}
		boolean isExist= true;
		// Passing true makes this a name-check query, unlike the listing calls that pass false.
		List<PortalTheme> baseThemes = portalThemeDao.findBaseThemes(map,isExist);
		for (PortalTheme portalTheme : baseThemes) {
			if(portalTheme.getName().equals(themeName)){
				return true;
			}
		}
		return false;
	}

	@Override
	public int getMaxSort() throws BusinessException {
		// Delegates straight to the DAO.
		return portalThemeDao.getMaxSort();
	}
	@SuppressWarnings("unchecked")
	private void initPortalThemeCategorys() {
		// The Digester pushes a list as the root, builds one PortalThemeCategory for each element,
		// sets code, name and type from its child elements and adds it to the list. A parse
		// failure is only logged and leaves the field null.
		Digester d = new Digester();
		d.setValidating(false);
        d.push(new ArrayList());
        d.addSetProperties("PortalThemeCategorys");
        d.addObjectCreate("PortalThemeCategorys/PortalThemeCategory", PortalThemeCategory.class);
        d.addBeanPropertySetter("PortalThemeCategorys/PortalThemeCategory/code");
        d.addBeanPropertySetter("PortalThemeCategorys/PortalThemeCategory/name");
        d.addBeanPropertySetter("PortalThemeCategorys/PortalThemeCategory/type");
        d.addSetNext("PortalThemeCategorys/PortalThemeCategory", "add");
        try {
			File file = new File(SystemEnvironment.getApplicationFolder()+File.separator+"portal" + File.separator + "config" + File.separator + "portal_themes_category" + File.separator + "portal_themes_category_pc.xml");
			themeCategorys = (List<PortalThemeCategory>) d.parse( file );
        } catch (Exception e) {
			logger.error("",e);
		}
	}

	@Override
	@AjaxAccess
	public List<PortalThemeCategory> getThemeCategorys() throws BusinessException{
		// Each call retries the load while the field is still null, and null is returned when
		// loading fails.
		if(themeCategorys == null){
			initPortalThemeCategorys();
		}
		return themeCategorys;
	}

	@Override
	public boolean isExistName(Long themeId, String type, String themeName) throws BusinessException {
		List<PortalTheme> defaultPortalThemes = portalPresetDataManager.getDefaultPortalThemeList();
		for (PortalTheme portalTheme : defaultPortalThemes) {
			if(portalTheme.getName().equals(themeName)||ResourceUtil.getString(portalTheme.getName()).equals(themeName)){
				return true;
			}
		}
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("type", type);
		if(!AppContext.getCurrentUser().isGroupAdmin()){//集团管理员查全部，其他人只查当前单位
			map.put("accountId", AppContext.currentAccountId());
		}
		boolean isExist= true;
		List<PortalTheme> baseThemes = portalThemeDao.findBaseThemes(map,isExist);
		for (PortalTheme portalTheme : baseThemes) {
			// Same check as the other isExistName, except the theme being edited is skipped by id
			// so it can keep its own name.
			if(portalTheme.getName().equals(themeName) && portalTheme.getId().longValue()!=themeId){//与最新编辑的主题除外
				return true;
			}
		}
		return false;
	}

}
