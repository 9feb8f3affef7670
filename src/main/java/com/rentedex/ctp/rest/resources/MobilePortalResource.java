/*
 * Serves the mobile portal client as a JSON REST resource under the path mobilePortal. It lists
 * the portals and spaces the current user may open and returns space layouts and section data. It
 * assembles the frame data for one portal: theme, skins, layout templates, user card, head column
 * data and the space list. It also stores banner image settings and personalized space choices.
 * Each endpoint reads the current user from AppContext, hands the work to portal, space, section,
 * navigation or customize managers, and flattens the results into string-keyed maps. Personalized
 * space choices are kept per user as a JSON list in a customize record whose key is C_VALUE
 * followed by a portal or type id.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.customize.manager.CustomizeManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.customize.CtpCustomize;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.api.PortalSetInterface;
import com.rentedex.ctp.portal.api.PortalSetInterfaceManager;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.manager.PortalIconStyleManager;
import com.rentedex.ctp.portal.manager.PortalManager;
import com.rentedex.ctp.portal.manager.PortalNavManager;
import com.rentedex.ctp.portal.manager.PortalThemeManager;
import com.rentedex.ctp.portal.manager.SlideVPortalManager;
import com.rentedex.ctp.portal.mobile.manager.MobilePortalManager;
import com.rentedex.ctp.portal.nav.bo.PortalNavBo;
import com.rentedex.ctp.portal.po.PortalIconStyle;
import com.rentedex.ctp.portal.po.PortalNav;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.portal.po.PortalSkin;
import com.rentedex.ctp.portal.po.PortalSkinSet;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.portal.po.PortalTheme;
import com.rentedex.ctp.portal.po.SlideVPortalPO;
import com.rentedex.ctp.portal.section.BaseSection;
import com.rentedex.ctp.portal.section.SectionManager;
import com.rentedex.ctp.portal.section.SectionProperty;
import com.rentedex.ctp.portal.section.SectionReference;
import com.rentedex.ctp.portal.section.SectionReferenceImpl;
import com.rentedex.ctp.portal.section.SectionReferenceValueRange;
import com.rentedex.ctp.portal.section.SectionRegisterManager;
import com.rentedex.ctp.portal.space.bo.SpaceBO;
import com.rentedex.ctp.portal.space.manager.PageManager;
import com.rentedex.ctp.portal.space.manager.PortletEntityPropertyManager;
import com.rentedex.ctp.portal.space.manager.SpaceManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Managers are looked up lazily by bean name through the getters and then kept in fields, so a
 * value given to a setter replaces the lookup. Endpoints that catch exceptions log them and answer
 * with status 500.
 */
@Path("mobilePortal")
@Produces({MediaType.APPLICATION_JSON})
public class MobilePortalResource extends BaseResource {
    private static final Log log = LogFactory.getLog(MobilePortalResource.class);
    // Prefix of the per-user customize key, for example typeId or portalId "123" gives the key
    // "member_mobile_space_123"; saveUserSpaceCustomize, getAlternativeSpace and saveCustomSpace
    // all build keys this way.
    private static final String C_VALUE = "member_mobile_space_";

    // Each manager field stays null until its getter first runs. A few places read
    // portalCacheManager or fileManager directly, and in each of them the matching getter has
    // already run earlier in the same method.
    private PortalCacheManager portalCacheManager;
    private SectionManager sectionManager;
    private MobilePortalManager mobilePortalManager;
    private CustomizeManager customizeManager;
    private SectionRegisterManager sectionRegisterManager;
    private PageManager pageManager;
    private SpaceManager spaceManager;
    private PortletEntityPropertyManager portletEntityPropertyManager;
    private SlideVPortalManager slideVPortalManager;
    private PortalThemeManager portalThemeManager;
    private PortalManager portalManager;
    private PortalIconStyleManager portalIconStyleManager;
    private FileManager fileManager;
    private OrgManager orgManager;
    private PortalNavManager portalNavManager;

    // On the first call the bean named "orgManager" is fetched from AppContext and cached; later
    // calls return the cached instance. The other manager getters in this class follow the same
    // pattern with their own bean names.
    public OrgManager getOrgManager() {
		if(orgManager == null) {
			orgManager =  (OrgManager) AppContext.getBean("orgManager");
		}
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public PortalNavManager getPortalNavManager() {
		if( portalNavManager == null ){
			portalNavManager = (PortalNavManager)AppContext.getBean("portalNavManager");;
		}
		return portalNavManager;
	}

	public void setPortalNavManager(PortalNavManager portalNavManager) {
		this.portalNavManager = portalNavManager;
	}

	public PortalIconStyleManager getPortalIconStyleManager() {
        if(portalIconStyleManager == null){
            portalIconStyleManager=(PortalIconStyleManager)AppContext.getBean("portalIconStyleManager");
        }
        return portalIconStyleManager;
    }

	public PortalCacheManager getPortalCacheManager() {
		if(portalCacheManager == null){
			portalCacheManager=(PortalCacheManager)AppContext.getBean("portalCacheManager");
		}
		return portalCacheManager;
	}

	public SectionManager getSectionManager() {
		if (sectionManager == null) {
			sectionManager=(SectionManager)AppContext.getBean("sectionManager");
		}
		return sectionManager;
	}

	public MobilePortalManager getMobilePortalManager() {
		if (mobilePortalManager == null) {
			mobilePortalManager = (MobilePortalManager) AppContext.getBean("mobilePortalManager");
		}
		return mobilePortalManager;
	}

	public CustomizeManager getCustomizeManager() {
		if (customizeManager == null) {
			customizeManager=(CustomizeManager)AppContext.getBean("customizeManager");
		}
		return customizeManager;
	}

	public SectionRegisterManager getSectionRegisterManager() {
		if(sectionRegisterManager==null){
			sectionRegisterManager=(SectionRegisterManager)AppContext.getBean("sectionRegisterManager");
		}
		return sectionRegisterManager;
	}

	public PageManager getPageManager() {
		if (pageManager == null) {
			pageManager=(PageManager)AppContext.getBean("pageManager");
		}
		return pageManager;
	}

	public SpaceManager getSpaceManager() {
		if (spaceManager == null) {
			spaceManager=(SpaceManager)AppContext.getBean("spaceManager");
		}
		return spaceManager;
	}

	public PortletEntityPropertyManager getPortletEntityPropertyManager() {
		if(portletEntityPropertyManager==null){
			portletEntityPropertyManager=(PortletEntityPropertyManager)AppContext.getBean("portletEntityPropertyManager");
		}
		return portletEntityPropertyManager;
	}

	public PortalManager getPortalManager() {
		if (portalManager == null) {
			portalManager = (PortalManager) AppContext.getBean("portalManager");
		}
		return portalManager;
	}

	/**
	 * 获取当前登录人的全部移动门户
	 * @param spaceCategory
	 * 			空间分类
	 */
	@SuppressWarnings("unchecked")
	@GET
	@Path("portals/{spaceCategory}")
	public Response getPortals(@PathParam("spaceCategory") String spaceCategory) throws BusinessException {
		// Groups the visible portals into buckets and concatenates them in a fixed order, so the
		// client always sees the master portal first.
		try {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			User user = AppContext.getCurrentUser();
			// Users who are not V5 members get exactly one placeholder entry with portalType vjoin
			// and portalId "-1", and the portal caches are never consulted for them.
			if(!user.isV5Member()) {
			    Map<String, String> map = new HashMap<String, String>();
			    map.put("portalType", "vjoin");
                map.put("portalId", "-1");
                map.put("portalName", "vjoin");
                map.put("iconUrl", "");
                list.add(map);
                return success(list, "", HttpServletResponse.SC_OK);
			}
            List<Map<String, String>> mainlist = new ArrayList<Map<String, String>>();
            List<Map<String, String>> sublist = new ArrayList<Map<String, String>>();
            List<Map<String, String>> crossUnitlist = new ArrayList<Map<String, String>>();
            List<Map<String, String>> comprehensivelist = new ArrayList<Map<String, String>>();
			// The list comes from the portal cache for this user and the requested category; the
			// order within each bucket below follows the order of this list.
			List<PortalSet> portals = getPortalCacheManager().getPortalSets(AppContext.getCurrentUser(),spaceCategory);

			if(Strings.isNotEmpty(portals)){
				for (PortalSet portal : portals) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("portalType", "mobile");
					map.put("portalId", portal.getId().toString());
					String portalName = ResourceUtil.getString(portal.getPortalName());
					// A portal counts as belonging to another unit when its account is not the
					// login account, not 0 and not the group id. Its display name then gets the
					// account short name in parentheses, for example "Home" becomes "Home(Sales)".
					// The name is left as it is when the account lookup returns null.
					if(portal.getAccountId().longValue() != user.getLoginAccount().longValue() && portal.getAccountId() != 0l && portal.getAccountId().longValue() != OrgConstants.GROUPID.longValue()){
						OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
						V3xOrgAccount account = orgManager.getAccountById(portal.getAccountId());
						if(null != account){
							portalName += "(" + account.getShortName() + ")";
						}
					}
					map.put("portalName", portalName);
					map.put("iconUrl", portal.getImgId());

					// Only a master portal that also belongs to the login account is marked
					// masterPortal "1". A master portal of another account gets "0" and is sorted
					// into the other buckets.
					if(  getPortalManager().isMobileMasterPortal(portal) && portal.getAccountId().equals(user.getLoginAccount()) ){
						map.put("masterPortal", "1");
						mainlist.add(map);
					}else{
					    map.put("masterPortal", "0");
					    // portalType 5 is checked before the cross-unit test, so a type 5 portal
					    // of another unit still lands in the comprehensive bucket.
					    if(portal.getPortalType() == 5) {
					        comprehensivelist.add(map);
					    } else {
					        if(portal.getAccountId().longValue() != user.getLoginAccount().longValue() && portal.getAccountId() != 0l && portal.getAccountId().longValue() != OrgConstants.GROUPID.longValue()){
                                crossUnitlist.add(map);
                            } else {
                                sublist.add(map);
                            }
					    }
					}

				}
			}

			//CAP4 DIY导航移动门户
            List<Map<String, String>> cap4list1 = new ArrayList<>();
            // The portal set implementation registered under "5" supplies extra navigation
            // entries, which are emitted with portalType cap4mobile. When nothing is registered
            // under that key, or it returns null, no such entries are added.
            PortalSetInterface portalSetInterface = PortalSetInterfaceManager.getPortalSet("5");
            if(null!=portalSetInterface){
                //获取所有门户通用移动导航
                List<PortalNavBo> cap4list = portalSetInterface.getAllMobilePortalNav();
                if(null!=cap4list){
                    for(PortalNavBo portalNavBo:cap4list){
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("portalType", "cap4mobile");
                        map.put("portalId", portalNavBo.getId().toString());
                        map.put("portalName", portalNavBo.getNavName());
                        map.put("iconUrl", portalNavBo.getIcon());
                        cap4list1.add(map);
                    }
                }
            }

            // Final order: master portal, then same-unit portals, then portals of other units,
            // then comprehensive portals, then cap4mobile entries. For example, a master portal M,
            // a sub portal S and a cap4mobile entry C come out as [M, S, C].
            if (null != mainlist && !mainlist.isEmpty()) {
                list.addAll(mainlist);
            }
            if(null != sublist && !sublist.isEmpty()) {
                list.addAll(sublist);
            }
            if(null != crossUnitlist && !crossUnitlist.isEmpty()) {
                list.addAll(crossUnitlist);
            }
            if(null != comprehensivelist && !comprehensivelist.isEmpty()) {
                list.addAll(comprehensivelist);
            }

            if(null != cap4list1 && !cap4list1.isEmpty()) {
                list.addAll(cap4list1);
            }

			return success(list,"",HttpServletResponse.SC_OK);
		} catch (Exception e) {
			// The exception text is logged and also returned in the failure message with status
			// 500.
			log.error("获取门户失败,错误:"+e.getMessage(),e);
			return fail("获取门户失败,错误:"+e.getMessage(),HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * 获取指定门户下的所有空间
	 *
	 * @param portalId
	 *            门户ID
	 */
	@GET
	@Path("spaces/{portalId}")
	public Response getSpaces(@PathParam("portalId") String portalId) throws BusinessException {
		try {
			String spaceCategory = "mobile";
			// The category is fixed to "mobile", so this endpoint returns only mobile spaces of
			// the given portal.
			Map<String, Object> result = getSpacesInner(spaceCategory, portalId);
			return success(result, "", HttpServletResponse.SC_OK);
		}catch (Exception e) {
			log.error("", e);
			return fail("空间获取失败,错误:"+e.getMessage(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getSpacesInner(String spaceCategory, String portalId) throws BusinessException {
		// VJoin members ignore portalId. Their spaces come from the access-based space map, with
		// an empty iconUrl and spaceType, in that map's key iteration order.
		if(AppContext.getCurrentUser().isVJoinMember()) {
		    //外部人员直接取按权限可访问的空间
		    List<Map<String, String>> data = new ArrayList<Map<String, String>>();

            Map<String, Object> vjoinSpaceMap = getMobilePortalManager().getSpaceMapByAccess("mobile", AppContext.currentUserId());
            for(String path : vjoinSpaceMap.keySet()) {
                Map space = (Map)vjoinSpaceMap.get(path);
                Map<String, String> spa = new HashMap<String, String>();
                // Calling toString on the "id" value throws when the space map has no id entry.
                // getSpaces turns that into a 500 response, while getVPortalFrameInfo lets it
                // propagate.
                spa.put("spaceId", space.get("id").toString());
                spa.put("spaceName", (String)space.get("spaceName"));
                spa.put("iconUrl", "");
                spa.put("spacePath", (String)space.get("path"));
                spa.put("spaceType", "");
                data.add(spa);
            }
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("data", data);
		   return result;
		}

		User user = AppContext.getCurrentUser();
		// Spaces are emitted in the order the cache returns them; nothing is filtered or sorted
		// here.
		List<SpaceBO> spaces= getPortalCacheManager().getSpaceBoList(user,spaceCategory,portalId);
        Map<String, String> spa;
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (SpaceBO space : spaces) {
			spa = new HashMap<String, String>();
			spa.put("spaceId", space.getSpaceId());
			spa.put("spaceName", space.getSpaceName());
			spa.put("iconUrl", space.getSpaceIcon());
			spa.put("spacePath", space.getSpacePath());
			spa.put("spaceType", space.getSpaceType());
			data.add(spa);
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("data", data);
		return result;
	}

	/**
	 * 根据空间编码获取当前空间下所有的板块数据,包含位置信息
	 *
	 * @param params
	 */
	@POST
	@Path("space")
	@Consumes({MediaType.APPLICATION_JSON})
	@Produces({MediaType.APPLICATION_JSON})
	public Response getSpace(Map<String, String> params) throws Exception {
	    // A pc or vjoin user agent is switched to wechat on the User object from AppContext before
	    // the manager runs, so the manager sees the wechat value. Any other agent value is left
	    // untouched.
	    User user = AppContext.getCurrentUser();
        if(Constants.login_useragent_from.pc.name().equals(user.getUserAgentFrom()) ||
            Constants.login_useragent_from.vjoin.name().equals(user.getUserAgentFrom())) {
            user.setUserAgentFrom(Constants.login_useragent_from.wechat.name());
        }

		String path = params.get("path");
		String showSp = params.get("showSp");
		// The manager already returns a JSON string, which is passed through as the response body
		// without being wrapped by success.
		String result = getMobilePortalManager().getSpace(path, showSp);
		return ok(result);
	}

	/**
	 * 获取板块数据
	 *
	 * @param params
	 */
	@POST
	@Path("projection")
	@Consumes({MediaType.APPLICATION_JSON})
	@Produces({MediaType.APPLICATION_JSON})
	public Response doProjection(Map<String, Object> params) throws Exception {
	    User user = AppContext.getCurrentUser();
	    // The same user agent switch as in getSpace is applied before the projection runs.
	    if(Constants.login_useragent_from.pc.name().equals(user.getUserAgentFrom()) ||
	        Constants.login_useragent_from.vjoin.name().equals(user.getUserAgentFrom())) {
	        user.setUserAgentFrom(Constants.login_useragent_from.wechat.name());
        }
		// The whole request body map is handed to the section manager, and its result map is
		// returned as is.
		Map<String, Object> map = getSectionManager().doProjection(params);
		return ok(map);
	}

	/**
	 * 保存板块图片轮播配置
	 * @param map
	 */
	@POST
	@Path("saveBannerImage")
	@Consumes({MediaType.APPLICATION_JSON})
	@Produces({MediaType.APPLICATION_JSON})
	public Response saveBannerImage(Map<String, String> map) {
		String spaceId = map.get("spaceId");
		String fragmentId = map.get("fragmentId");
		String tabIndex = map.get("tabIndex");
		String bannerImageDataJson = map.get("bannerImageDataJson");
		String fromTopColumn = map.get("fromTopColumn");
		try {
            boolean isTopColumn = false;
            // Only the exact string "true" turns on top column mode; any other value, including
            // "TRUE", selects the space check.
            if(Strings.isNotBlank(fromTopColumn) && "true".equals(fromTopColumn)) {
                isTopColumn = true;
            }
            boolean permission = false;
            // For a top column the fragmentId is parsed as a portal id and checked for portal
            // administrator rights. Otherwise the caller must manage spaceId and the fragment must
            // be one of that space's page. Both fragmentId uses must be numeric.
            if(isTopColumn) {
                //门户顶部板块权限校验
                Long portalId = Long.parseLong(fragmentId);
                permission = getPortalManager().isPortalAdministrator(AppContext.getCurrentUser(), portalId);
            } else {
                permission = getSpaceManager().isSpaceManager(spaceId) && getSpaceManager().isFragmentOfSpace(spaceId, Long.parseLong(fragmentId));
            }
			if (permission) {
				// The same fragmentId is then used as the portlet id whose properties are edited,
				// so in top column mode the number checked as a portal id is also the portlet id.
				// A non-numeric value throws NumberFormatException, which is caught below and
				// gives the generic failure.
				Long portletId = Long.parseLong(fragmentId);
				Map<String, String> properties = getPortletEntityPropertyManager().getPropertys(portletId);

				// Per-tab keys take the tab index as a suffix, for example tabIndex "2" writes
				// "banner_source:2" = "source" and "source_value:2" = the banner JSON. The
				// "sections" key has no suffix and is overwritten for the whole portlet.
				properties.put("banner_source:" + tabIndex, "source");
				properties.put("source_value:" + tabIndex, bannerImageDataJson);
				properties.put("sections", "bannerImageSection");
                String heightKey = "height:" + tabIndex;
                String heightValue = properties.get(heightKey);
                String columnsNameKey = "columnsName:" + tabIndex;
                String columnsNameValue = properties.get(columnsNameKey);
                // A default height is only filled in when none is stored yet: 200 for a top column
                // and 150 otherwise. An existing height is kept.
                if (Strings.isBlank(heightValue)) {
                    //图片轮播设置默认150高度
                    if(isTopColumn) {
                        properties.put(heightKey, "200");//顶部栏目200的高度
                    } else {
                        properties.put(heightKey, "150");
                    }
                }
                // A blank column name defaults to the localized banner image section title.
                if (Strings.isBlank(columnsNameValue)) {
                    properties.put(columnsNameKey, ResourceUtil.getString("space.section.banner.image"));
                }
				// The full property map, including the keys of untouched tabs, is saved together
				// with the tab index.
				getPortletEntityPropertyManager().save(portletId, properties, tabIndex);
				return success("", "保存成功", HttpServletResponse.SC_OK);
			} else {
				// A refused permission check also answers with status 500, carrying its own
				// message.
				return fail("没有空间管理权限", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} catch (Exception e) {
			log.error("", e);
		}
		// Reached only when an exception was caught above.
		return fail("保存个性化设置失败", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}

	/**
	 * 保存个性化空间设置
	 *
	 * @param map
	 */
	@POST
	@Path("saveSpaceCustomize")
	@Consumes({MediaType.APPLICATION_JSON})
	@Produces({MediaType.APPLICATION_JSON})
	@Deprecated
	public Response saveUserSpaceCustomize(Map<String, String> map) {
		// Upserts the customize record for C_VALUE plus typeId. The value is stored exactly as
		// sent, and the response echoes it parsed as a List.
		Long userId = AppContext.currentUserId();
		String typeId = map.get("typeId");
		String cValue = map.get("customizeValue");

		try {
			// A null result means the user has no record for this key yet, so a new one is created
			// instead of updated.
			CtpCustomize customize = getCustomizeManager().getCustomizeInfo(userId, C_VALUE + typeId);

			if (null == customize) {
				customize = new CtpCustomize();
				// setIdIfNew gives the new record an id before the first save.
				customize.setIdIfNew();
                customize.setUserId(userId);
                customize.setCkey(C_VALUE + typeId);
                customize.setCvalue(cValue);
                customize.setCreateDate(new Date());
                customize.setUpdateDate(new Date());
				getCustomizeManager().saveCustomize(customize);
			} else {
				customize.setCvalue(cValue);
				customize.setUpdateDate(new Date());
				getCustomizeManager().updateCustomize(customize);
			}
			return success(JSONUtil.parseJSONString(cValue,List.class), "保存个性化设置成功", HttpServletResponse.SC_OK);
		} catch (Exception e) {
			log.error("", e);
		}
		return fail("保存个性化设置失败", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}

	/**
	 * 获取备选空间
	 *
	 * @param map
	 */
	@SuppressWarnings("unchecked")
	@POST
	@Path("getAlternativeSpace")
	@Consumes({MediaType.APPLICATION_JSON})
	@Produces({MediaType.APPLICATION_JSON})
	@Deprecated
	public Response getAlternativeSpace(Map<String, String> map) {
		// Returns the spaces of the portal that are not yet in the user's saved list, each in the
		// same shape as getSpaces entries.
		User user = AppContext.getCurrentUser();
		String portalId = map.get("portalId");

		try {
			CtpCustomize customize = getCustomizeManager().getCustomizeInfo(user.getId(), C_VALUE + portalId);
			List<Map<String, String>> spaces = new ArrayList<Map<String, String>>();
			Map<String, String> spa;

			// With no customize record the answer is an empty list, not every space of the portal.
			if (null != customize) {
				String cValue = customize.getCvalue();
				List<Map<String, String>> cValueList = (List<Map<String, String>>) JSONUtil.parseJSONString(cValue, ArrayList.class);

				List<SpaceBO> spaceBos = getPortalCacheManager().getSpaceBoList(user, "mobile",portalId);

				List<SpaceBO> newSpaces = new ArrayList<SpaceBO>();
				// The copy means that removals through the iterator below change only this list,
				// not the list returned by the cache manager.
				newSpaces.addAll(spaceBos);

				// Each saved entry removes at most one space with the same id. For example, saved
				// [A, C] against portal spaces [A, B, C] leaves [B]. A saved entry without a
				// spaceId throws here, and the request ends in the failure response.
				for (Map<String, String> cv: cValueList) {
					for (Iterator<SpaceBO> newSpace = newSpaces.iterator(); newSpace.hasNext();) {
						SpaceBO space = newSpace.next();
						if (cv.get("spaceId").equals(space.getSpaceId())) {
							newSpace.remove();//如果找到对应的spaceBO就移除
							break;//继续下一个空间id比对
						}
					}
				}

				for (SpaceBO spaceBo : newSpaces) {
					spa = new HashMap<String, String>();
					spa.put("spaceId", spaceBo.getSpaceId());
					spa.put("spaceName", spaceBo.getSpaceName());
					spa.put("iconUrl", spaceBo.getSpaceIcon());
					spa.put("spacePath", spaceBo.getSpacePath());
					spa.put("spaceType", spaceBo.getSpaceType());

					spaces.add(spa);
				}
			}

			return success(spaces, "", HttpServletResponse.SC_OK);
		} catch (Exception e) {
			log.error("", e);
		}
		return fail("获取个性化设置失败", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}

	@GET
	@Path("getAllCustomSection")
	@Consumes({MediaType.APPLICATION_JSON})
	@Produces({MediaType.APPLICATION_JSON})
	public Response getAllCustomSection() {
		// Scans every BaseSection bean and keeps those that allow mobile custom setting and are
		// allowed for use, then sorts them by their sort id.
		List<Map<String, String>> allSectionList=new ArrayList<Map<String, String>>();
		try {
			Map<String, BaseSection> sectionBeans = AppContext.getBeansOfType(BaseSection.class);
			Set<Map.Entry<String,BaseSection>> enities = sectionBeans.entrySet();
			for (Map.Entry<String,BaseSection> entry : enities) {
				BaseSection section = entry.getValue();
				if(section.isAllowMobileCustomSet()&&section.isAllowUsed()){
					Map<String, String> properties = new HashMap<String, String>();
					String name=null;
					// Only registered sections get a display name and default properties. Others
					// are sent with a null sectionDisplayName and properties "{}".
					if (section.isRegistrer()) {
                        name = section.getName(Collections.emptyMap());
                        properties = getProperties(section,name);
                    }
					Map<String, String> sectionPro=new HashMap<String, String>();
					sectionPro.put("sectionName", section.getId());
					sectionPro.put("sectionDisplayName", name);
					sectionPro.put("properties", JSONUtil.toJSONString(properties));
					sectionPro.put("sort", section.getSortId()+"");
					// For pendingEdocSection the generic defaults are replaced by the properties
					// the mobile portal manager generates for it.
					if("pendingEdocSection".equals(section.getId())){
						sectionPro.put("properties",JSONUtil.toJSONString(getMobilePortalManager().generateSPProperties4EdocPending()));
					}
					allSectionList.add(sectionPro);
				}
			}
			//板块根据序号排序
			Collections.sort(allSectionList, new Comparator<Map<String,String>>() {
				public int compare(Map<String,String> o1, Map<String,String> o2) {
					return Integer.parseInt(o1.get("sort"))-Integer.parseInt(o2.get("sort"));
				}
			});
		} catch (Exception e) {
			log.error("", e);
			return fail("获取所有栏目失败", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

		return success(allSectionList, "获取所有栏目成功", HttpServletResponse.SC_OK);
	}
	@POST
	@Path("getSelectedSection")
	@Consumes({MediaType.APPLICATION_JSON})
	@Produces({MediaType.APPLICATION_JSON})
	public Response getSelectedSection(Map<String, String> map) {
		String spaceId = map.get("spaceId");
		try {
			// The custom sections configured for the space are returned straight from the portal
			// cache.
			List<Map<String, String>> customSections = getPortalCacheManager().getCustomSectionMap(spaceId);
			return success(customSections, "", HttpServletResponse.SC_OK);
		} catch (Exception e) {
			log.error("", e);
		}
		return fail("获取个性化设置失败", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}

	@GET
	@Path("getVPortalFrameInfo")
	@Consumes({MediaType.APPLICATION_JSON})
	@Produces({MediaType.APPLICATION_JSON})
	public Response getVPortalFrameInfo(@QueryParam("portalId") String portalId) throws BusinessException {
		// Builds the frame data for one portal: portalId, skin paths, layout js and css, hotspot
		// data, icon paths, a current-user card, layout HTML and templates, portal name and master
		// flag, sysinit flag, head column data and the space list. No try block is used, so
		// failures propagate to the JAX-RS runtime.
		User user = AppContext.getCurrentUser();
		Long portalLongId = null;
		PortalSet portalSet = null;
		//按门户ID获取主题ID
		if(Strings.isBlank(portalId)){
			portalSet =getPortalManager().getMobileMasterPortal(user);

			if(null!=portalSet){
				portalLongId = portalSet.getId();
				portalId = portalLongId.toString();
			}
			if(!user.isV5Member()) {
			    portalId = "-1";
			}
		}else{
			// An explicit portalId must be numeric, and its portal set is read from the cache.
			portalLongId = Long.parseLong(portalId);
			portalSet = getPortalCacheManager().getPortalSetFromCache(portalLongId);
		}

		String themeIdStr = getPortalCacheManager().getDefaultThemeByCache(portalId,true);
		// When no default theme is cached for the portal, a fixed theme id is chosen by whether
		// the user is a V5 member.
		if (Strings.isBlank(themeIdStr)) {
            if(!user.isV5Member()) {
                themeIdStr = "2100000010";//单机版主题
            } else {
                themeIdStr = "2100000001";
            }
		}
		Long themeId = Long.parseLong(themeIdStr);
		PortalTheme theme = getPortalCacheManager().getPortalTheme(themeId,portalLongId);
		// When no theme is found for the portal and theme id, the fixed id 2100000001 is loaded
		// without a portal id, and themeId is changed to match so that the skin fallback below
		// sees it.
		if (null == theme) {
			themeId = 2100000001L;
			theme = portalCacheManager.getPortalTheme(themeId);
		}

		//布局的ID
		Long tid = theme.getTid();
		//皮肤集合ID
		Long skinSetId = theme.getSkinSetId();
		log.info("skinSetId:="+ skinSetId);

		String msPath = "";
		String ssPath = "";
		Long msId = theme.getMsid();
		Long ssId = theme.getSsid();

		log.info("msId:="+ msId);
		log.info("ssId:="+ ssId);
		//皮肤集合
		PortalSkinSet skinSet = getPortalCacheManager().getPortalSetSkinById(skinSetId);

		log.info("skinSet:="+ skinSet);
		// Skin ids stored on the theme take precedence. A missing value, or -1 for the ss skin,
		// falls back to the skin set's id.
		if(null==ssId || ssId == -1){
			ssId = skinSet.getSsid();
		}

		if(null==msId){
			msId = skinSet.getMsid();
		}

		// msPath stays "" when there is no ms skin id or no skin record for it.
		if (null != msId) {
			PortalSkin msSkin = getPortalCacheManager().getPortalSkinById(msId);
			if (null != msSkin) {
				msPath = msSkin.getPath();
			}
		}

		// An ss skin id that is still unset is derived from the theme id. Theme 2100000002 maps to
		// 3500000002, and every other theme, including 2100000001, maps to 3500000001.
		if (null == ssId || ssId == -1) {
			if(themeId.equals(2100000001L)){
				ssId = 3500000001L;
			} else if(themeId.equals(2100000002L)){
				ssId = 3500000002L;
			} else {
				ssId = 3500000001L;
			}
		}

		log.info("ssId:="+ ssId);

		if (null != ssId) {
			PortalSkin ssSkin = getPortalCacheManager().getPortalSkinById(ssId);
			if (null != ssSkin) {
                ssPath = ssSkin.getPath();
			}
		}

		// The layout template for tid supplies the js and css paths; the same tid is used again
		// below for the layout HTML and element templates.
		PortalTemplate pageLayout = getPortalCacheManager().getPortalTemplate(tid);
        String jsPath = pageLayout.getJsPath();
        String cssPath = pageLayout.getCssPath();

		Map<String, Object> vPortalFrameInfo = new HashMap<String, Object>();
		vPortalFrameInfo.put("portalId", portalId);
		vPortalFrameInfo.put("msPath", msPath);
		vPortalFrameInfo.put("ssPath", ssPath);
		vPortalFrameInfo.put("jsPath", jsPath);
		vPortalFrameInfo.put("cssPath", cssPath);

        //获取热点区
        String iconPath = "";
        String iconCustomPath = "";
        String styleType = "line";
        // The theme hotspot is resolved for this theme, portal, skin set, user and account. Its
        // "icon" entry decides the icon style.
        Map<String,Object> hotspot = getPortalThemeManager().getThemeHotspotForMap(theme,portalLongId,skinSetId,
                AppContext.currentUserId(), AppContext.currentAccountId());
        if(hotspot != null){
	        vPortalFrameInfo.put("themeHotspot", JSONUtil.toJSONString(hotspot));
	        //获取自定义样式的id
	        Object icon = hotspot.get("icon");
	        String styleId = "0";
	        if(null != icon) {
	            Map<String, String> map = (Map)icon;
	            styleId = map.get("iconStyle");
	        }
            // A missing or blank iconStyle counts as "0". Only "1" selects the plane font folder;
            // every other value keeps line.
            if(Strings.isBlank(styleId)) {
                styleId = "0";
            }

            if("1".equals(styleId)) {
                styleType = "plane";
            }
            //处理自定义样式
            PortalIconStyle file = portalCacheManager.getPortalIconStyleFromCache(Long.parseLong(styleId));
	        if(file!=null&& null != file.getModifiedCssId()){
	            if(file != null){
                    V3XFile f = getFileManager().getV3XFile(file.getModifiedCssId());

	                if(f !=null){
	                    Date createDate = f.getCreateDate();
	                    File file1 = fileManager.getFile(file.getModifiedCssId(),createDate);

	                    if(null!=file1 && file1.exists()){
	                    	iconCustomPath = "/portal/portalController.do?method=cssData&fileId=" + file.getModifiedCssId();
	                    }
	                }
	            }
	        }
        } else {
            // Without hotspot data the client gets an empty JSON object, the line icon style and
            // no custom CSS path.
            vPortalFrameInfo.put("themeHotspot", "{}");
        }
        // For example, styleType "plane" gives "/portal/icons/default/fonts/plane/iconfont.css".
        iconPath = "/portal/icons/default/fonts/" + styleType + "/iconfont.css";
        vPortalFrameInfo.put("iconPath", iconPath);
        vPortalFrameInfo.put("iconCustomPath", iconCustomPath);

		//添加获取头像等个人信息
		Map<String, Object> map = new HashMap<String, Object>();
        User currentUser = AppContext.getCurrentUser();
        Long memberId = NumberUtils.toLong(currentUser.getId().toString());
        V3xOrgMember member = getOrgManager().getMemberById(memberId);
        V3xOrgDepartment dept = getOrgManager().getDepartmentById(member.getOrgDepartmentId());
        //i为空时取空串
        map.put("i",member.getId()==null?"":member.getId().toString());
        map.put("n", OrgHelper.showMemberName(member.getId()));
        map.put("img", OrgHelper.getAvatarImageUrl(member.getId()));
        //判定dN
        if(dept != null)
        map.put("dN",dept.getName());
        int ext = member.getExternalType();
        V3xOrgPost postById = getOrgManager().getPostById(member.getOrgPostId());
        String pN = "";
        // For inner members without a post record, the post name comes from
        // OrgHelper.getExtMemberPriPost. For other members it is the post name or "".
        if(OrgConstants.ExternalType.Inner.ordinal()==ext) {
            if(postById!=null){
                pN = postById.getName();
            }else {
                pN = OrgHelper.getExtMemberPriPost(member);
            }
        } else {
            if(postById != null){
                pN = postById.getName();
            }
        }
        map.put("pN",pN);

        // datatplJsArr is also searched below for navBar or topNav to decide whether the
        // navigation must be consulted.
        String pageLayoutHtmlContent = getPortalCacheManager().getPageLayoutHtmlContent(tid);
        String datatplJsArr = getPortalCacheManager().getPortaLayoutDataTpls(tid);
        vPortalFrameInfo.put("portalHtml", pageLayoutHtmlContent);//模板HTML
        vPortalFrameInfo.put("portalElementTpls", datatplJsArr);
        vPortalFrameInfo.put("portalElementTpls", datatplJsArr);
        vPortalFrameInfo.put("currentUser", JSONUtil.toJSONString(map));

        // portalName and masterPortal are only set when a portal set was resolved. Unlike
        // getPortals, the master flag here does not compare the portal's account with the login
        // account.
        if(portalSet != null){
            vPortalFrameInfo.put("portalName", ResourceUtil.getString(portalSet.getPortalName()));
            if(getPortalManager().isMobileMasterPortal(portalSet)){
				vPortalFrameInfo.put("masterPortal", "1");
			}else{
				vPortalFrameInfo.put("masterPortal", "0");
			}
        }

        Integer sysinit = null;
        if(theme != null){
            sysinit = theme.getSysinit();
        }
        // A null sysinit is sent as "0".
        vPortalFrameInfo.put("sysinitPortal", (sysinit == null ? "0":sysinit.toString()));

        //获取头部栏目的要素tpl和数据
        Map<String, Object> headColumnElementData = getMobilePortalManager().getPortalHeadColumnElementData(portalId);
        if (theme != null) {
            Long themeIdGet = theme.getId();
            if (themeIdGet != null) {
                headColumnElementData = getMobilePortalManager().getPortalHeadColumnElementData(portalId, String.valueOf(themeIdGet));
            }
        }
        vPortalFrameInfo.put("headColumnInfo", headColumnElementData);

        //获取空间列表
		String spaceCategory = "mobile";
		// Same data as the getSpaces endpoint. Its "data" list may be reordered below before being
		// returned.
		Map<String, Object> spaceList = getSpacesInner(spaceCategory, portalId);
		//布局中含中间或顶部导航时才查询导航
		boolean hasMiddleOrTopNav = false;
		// This is a plain substring test on the template text, so any occurrence of "navBar" or
		// "topNav" counts.
		if (datatplJsArr != null && (datatplJsArr.contains("navBar") || datatplJsArr.contains("topNav"))) {
		    hasMiddleOrTopNav = true;
        }
		//如果有中间导航栏，先获取下中间导航的第一个空间id
        String mTopOrMiddleNavFirstSpaceId = null;
		if (hasMiddleOrTopNav) {
		    //获取中间导航的第一个空间id,放到第一位
            PortalNav userMobileNavCommon = getPortalNavManager().getCurrentUserMobileNavFront(portalId.toString(), "mTopOrMiddleNav");
            if (userMobileNavCommon != null) {
                List<PortalNavBo> navBoList = userMobileNavCommon.getPortalNavBoList();
                if (navBoList != null && navBoList.size() > 0) {
                    findMiddleFirst:{
                        for (PortalNavBo portalNavBo : navBoList) {
                            String navType = portalNavBo.getNavType();
                            if ("space".equals(navType)) {
                                String tempAllIds = portalNavBo.getAllIds();
                                if (tempAllIds.contains(portalId)) {
                                    mTopOrMiddleNavFirstSpaceId = portalNavBo.getId();
                                    break findMiddleFirst;
                                }
                            }
                        }
                    }

                }
            }
        }
        // The navigation id is replaced by the id of the first space whose parentId equals it.
        // When there is no such space, the navigation id itself is compared with the space ids
        // below.
        if (mTopOrMiddleNavFirstSpaceId != null) {
            List<SpaceBO> spaces= portalCacheManager.getSpaceBoList(AppContext.getCurrentUser(),"mobile",portalId);
            findSpace:{
                if (mTopOrMiddleNavFirstSpaceId != null) {
                    for (SpaceBO spaceBO : spaces) {
                        if (spaceBO != null) {
                            if (mTopOrMiddleNavFirstSpaceId.equals(spaceBO.getParentId())) {
                                mTopOrMiddleNavFirstSpaceId = spaceBO.getSpaceId();
                                break findSpace;
                            }
                        }
                    }
                }
            }
            //把mTopOrMiddleNavFirstSpaceId的空间移到第一位置
            Object data = spaceList.get("data");
            if (data instanceof List<?>) {
                List<Map<String, String>> mapList = (List<Map<String, String>>)data;
                int mTopOrMiddleNavFirstSpaceIdIndex = -1;
                for (int index = 0; index < mapList.size(); index++) {
                    Map<String, String> spaceMap = mapList.get(index);
                    String spaceId = spaceMap.get("spaceId");
                    if (mTopOrMiddleNavFirstSpaceId.equals(spaceId)) {
                        mTopOrMiddleNavFirstSpaceIdIndex = index;
                        break;
                    }
                }
                // The found space is swapped with the first one, not moved, so the old first space
                // takes its place. For example, [S1, S2, S3] with target S3 becomes [S3, S2, S1].
                // Nothing changes when the target is already first or not present.
                if (mTopOrMiddleNavFirstSpaceIdIndex != -1 && mTopOrMiddleNavFirstSpaceIdIndex != 0
                ) {
                    //和第一个空间交换位置
                    Collections.swap(mapList, 0, mTopOrMiddleNavFirstSpaceIdIndex);
                }
            }
        }

        vPortalFrameInfo.put("spaceList", spaceList);

		return success(vPortalFrameInfo, "", HttpServletResponse.SC_OK);
	}

	/**
     * 获取V门户轮播广告位的数据
	 * @param portalId
	 */
	@GET
	@Path("slide")
	@Consumes({MediaType.APPLICATION_JSON})
	@Produces({MediaType.APPLICATION_JSON})
	public Response getSlide(@QueryParam("portalId") String portalId) {
		try {
			// The portal's cached default theme id and the portal id together select the slide
			// record, and only its value is returned.
			String themeIdStr = getPortalCacheManager().getDefaultThemeByCache(portalId,true);

			//按主题ID取幻灯片对象
			SlideVPortalPO slide = getSlideVPortalManager().getSlideByPortalId(themeIdStr,portalId);
			return success(slide.getValue(),"",HttpServletResponse.SC_OK);
		} catch (Exception e) {
			log.error("",e);
		}
		// Any failure is answered through success with null data and status 500.
		return success(null,"",HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}

    /**
     * 获取V门户头部要素数据
     * @param entityId 当前板块的id
     */
    @GET
    @Path("topIncludeColumn")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response getTopIncludeColumnDataObj(@QueryParam("entityId") String entityId) {
        try {
            // entityId is passed where other callers pass a portal id; the head column data for it
            // is returned unchanged.
            Map<String, Object> headColumnElementData = getMobilePortalManager().getPortalHeadColumnElementData(entityId);
            return success(headColumnElementData,"",HttpServletResponse.SC_OK);
        } catch (Exception e) {
            log.error("",e);
        }
        return success(null,"",HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }

	public SlideVPortalManager getSlideVPortalManager() {
		if(slideVPortalManager== null){
			slideVPortalManager=(SlideVPortalManager)AppContext.getBean("slideVPortalManager");
		}
		return slideVPortalManager;
	}

	public PortalThemeManager getPortalThemeManager() {
		if(portalThemeManager==null){
			portalThemeManager=(PortalThemeManager)AppContext.getBean("portalThemeManager");
		}
		return portalThemeManager;
	}

	/**
	 * 保存个性化数据
	 * @param params
	 */
	@SuppressWarnings({ "unchecked" })
	@POST
	@Path("saveCustomSpace")
	@Consumes({MediaType.APPLICATION_JSON})
	@Produces({MediaType.APPLICATION_JSON})
	@Deprecated
	public Response saveCustomSpace(Map<String, Object> params) {
		// Saves a personalized copy or an edit of a mobile space and returns the saved space's
		// path. The body needs portalId, spaceId and fragments; a missing portalId or spaceId
		// throws and ends in the failure response.
		try {
			String portalId = params.get("portalId").toString();
			String spaceId = params.get("spaceId").toString();
			PortalSpaceFix space = getSpaceManager().getSpaceFix(Long.valueOf(Long.parseLong(spaceId)));
			String isNew = "modify";
			// A space without a parent is treated as "new"; one that already has a parent is
			// treated as "modify".
			if(null == space.getParentId()){
				isNew = "new";
			}
			String spaceName = "space.default.m3mobile_custom.label";
			// Leader spaces become the leader custom type; every other space type becomes the
			// plain m3mobile custom type.
			Integer spaceCategory = com.rentedex.ctp.portal.util.Constants.SpaceType.m3mobile_custom.ordinal();
			if(com.rentedex.ctp.portal.util.Constants.SpaceType.m3mobile_leader.ordinal() == space.getType().intValue()){
				spaceCategory = com.rentedex.ctp.portal.util.Constants.SpaceType.m3mobile_leader_custom.ordinal();
			}
			String path = space.getPath();
			List<Map<String, Object>> fragmentList = (List<Map<String, Object>>)params.get("fragments");
			Map<String, Object> basicParam = new HashMap<String, Object>();
			basicParam.put("isNew", isNew);
			basicParam.put("spaceId", spaceId);
			basicParam.put("spaceName", spaceName);
			basicParam.put("spaceType", spaceCategory + "");// 个性化区域
			basicParam.put("spaceEnable", true);// -自启用
			basicParam.put("spaceCategory", "mobile");// 移动端空间
			basicParam.put("canPersonal", "1");
			basicParam.put("canPush", "0");

			Map<String, Object> map = new HashMap<String,Object>();
			map.put("basicParam", basicParam);
			map.put("path", path);
			map.put("portalId", portalId);
			map.put("fragments", fragmentList);
			map.put("commonUser", "commonUser");
			// isNew=new表示从公共空间继承来的;isNew=modify表示修改个性化空间;portalId表示那个门户id
			String currentSpaceId = getMobilePortalManager().saveSpace(map);
			// The saved space is read back by the id the manager returns, so the path and details
			// in the response are those of the stored space.
			PortalSpaceFix psf = getSpaceManager().getSpaceFix(Long.valueOf(Long.parseLong(currentSpaceId)));
			//新建个性化空间时记录到用户个性化设置
			if("new".equals(isNew)){
				User user = AppContext.getCurrentUser();
				Map<String, String> spaceMap= new HashMap<String,String>();
				List<Map<String, String>> cValueList = new ArrayList<Map<String,String>>();
				spaceMap.put("spaceId", psf.getId() + "");
				spaceMap.put("spaceName", psf.getSpacename());
				spaceMap.put("iconUrl", psf.getSpaceIcon());
				spaceMap.put("spacePath", psf.getPath());
				spaceMap.put("spaceType", psf.getType() + "");
				CtpCustomize customize = getCustomizeManager().getCustomizeInfo(user.getId(), C_VALUE + portalId);
				// Without a record, a new one is created holding a one-element list. Otherwise the
				// stored JSON list is parsed, extended and written back.
				if (null == customize) {
					cValueList.add(spaceMap);
					customize = new CtpCustomize();
					customize.setIdIfNew();
					customize.setUserId(user.getId());
					customize.setCkey(C_VALUE + portalId);
					customize.setCvalue(JSONUtil.toJSONString(cValueList));
					customize.setCreateDate(new Date());
					customize.setUpdateDate(new Date());
					getCustomizeManager().saveCustomize(customize);
				} else {
					String cValue = customize.getCvalue();
					cValueList = (List<Map<String, String>>)JSONUtil.parseJSONString(cValue, ArrayList.class);
					cValueList.add(spaceMap);
					customize.setCvalue(JSONUtil.toJSONString(cValueList));
					customize.setUpdateDate(new Date());
					getCustomizeManager().updateCustomize(customize);
				}
			}

			return success(psf.getPath(),"",HttpServletResponse.SC_OK);
		} catch (Exception e) {
			log.error("",e);
		}
		return fail("保存个性化空间栏目失败",HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> getProperties(BaseSection section, String columnsName) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("sections", section.getId());

		List<SectionProperty> properties = section.getProperties();
		for (SectionProperty p : properties) {
			SectionReference[] reference = p.getReference();
			for (SectionReference r : reference) {
				//只有应用于移动端的板块才会放入
				if (null != r.getSpaceType() && r.getSpaceType().contains("m3mobile")) {
					String defValue = "";
					if (null != r.getmDefaultValue()) {
						defValue = r.getmDefaultValue();
					}else{
						defValue = r.getDefaultValue()==null?"":r.getDefaultValue();
					}
					result.put(r.getName() + ":0", defValue);
					// For clickText references, each m3mobile value range adds a name entry with
					// the localized subject and an empty value entry. When several ranges define
					// resourcesFunction or styleFunction, the last non-blank one wins.
					if (r.getValueTypeEnum() == SectionReferenceImpl.ValueType.clickText) {//点击文本框有2种模式,一个是弹出页面放置html,一个是纯文本
						SectionReferenceValueRange[] valueRanges = r.getValueRanges();
						for (SectionReferenceValueRange valueRange : valueRanges) {
							if (valueRange.getSpaceType().contains("m3mobile")) {
								result.put(valueRange.getValue()+"_name:0", ResourceUtil.getString(r.getSubject()));
								result.put(valueRange.getValue()+"_value:0", "");

								if (Strings.isNotBlank(valueRange.getMobileResourcesFunction())) {
								    result.put("resourcesFunction", valueRange.getMobileResourcesFunction());
								}
								if (Strings.isNotBlank(valueRange.getMobileStyleFunction())) {
                                    result.put("styleFunction", valueRange.getMobileStyleFunction());
                                }
							}
						}
					}
				}
			}
		}
		return result;
	}

	@GET
	@Path("getPortalId/{spaceId}")
	@Consumes({MediaType.APPLICATION_JSON})
	@Produces({MediaType.APPLICATION_JSON})
	@Deprecated
	public Response getPortalId(@PathParam("spaceId") Long spaceId) throws BusinessException{
		Long portalId;
		// The manager returns the id of the portal that owns the space.
		portalId = portalId = getPortalManager().getSpaceBelongedPortalId(spaceId);
		// A space without an owning portal answers "-1", and the id is always sent as a string.
		if (portalId == null) {
			portalId = -1L;
		}
		return success(portalId + "", "", HttpServletResponse.SC_OK);
	}

	@GET
	@Path("getPortalNav/{portalId}")
	@Consumes({MediaType.APPLICATION_JSON})
	@Produces({MediaType.APPLICATION_JSON})
	@Deprecated
	public Response getPortalNav(@PathParam("portalId") Long portalId) throws BusinessException{
		// Returns the three mobile navigation lists under mBottomNav, mTopOrMiddleNav and mAddNav.
		// Each list stays empty when its navigation is not found.
		try {
			Map<String, List<PortalNavBo>> map = new HashMap<String, List<PortalNavBo>>(3);
			String mBottomNav = "mBottomNav";
			String mTopOrMiddleNav = "mTopOrMiddleNav";
			String mAddNav = "mAddNav";
			List<PortalNavBo> bottomNavList = new ArrayList<PortalNavBo>();
			List<PortalNavBo> mTopOrMiddleNavList = new ArrayList<PortalNavBo>();
			List<PortalNavBo> mAddNavList = new ArrayList<PortalNavBo>();

			User user = AppContext.getCurrentUser();
			// Users who are not V5 members get only top or middle entries, built from their
			// accessible spaces with url "spaceId|" followed by the space id. Their bottom and add
			// lists stay empty.
			if(!user.isV5Member()) {
                Map<String, Object> vjoinSpaceMap = getMobilePortalManager().getSpaceMapByAccess("mobile", AppContext.currentUserId());
                for(String path : vjoinSpaceMap.keySet()) {
                    Map space = (Map)vjoinSpaceMap.get(path);
                    PortalNavBo bo = new PortalNavBo();
                    bo.setId(space.get("id").toString());
                    bo.setNavName((String)space.get("spaceName"));
                    bo.setUrl("spaceId|"+space.get("id").toString());
                    mTopOrMiddleNavList.add(bo);
                }
            } else {
                // A missing portalId is looked up as "-1", and each navigation type is fetched
                // with a separate call.
                if (portalId == null) {
                    portalId = -1L;
                }

                PortalNav currentUserMobileNav = getPortalNavManager().getCurrentUserMobileNavFront(portalId.toString(), mBottomNav);
                PortalNav currentUserTopOrMiddleNavList = getPortalNavManager().getCurrentUserMobileNavFront(portalId.toString(), mTopOrMiddleNav);
                PortalNav currentUerAddNavList = getPortalNavManager().getCurrentUserMobileNavFront(portalId.toString(), mAddNav);

                if (currentUserMobileNav != null ) {
                    bottomNavList = currentUserMobileNav.getPortalNavBoList();
                }
                if(currentUserTopOrMiddleNavList != null){
                    mTopOrMiddleNavList = currentUserTopOrMiddleNavList.getPortalNavBoList();
                }
                if(currentUerAddNavList != null){
                    mAddNavList = currentUerAddNavList.getPortalNavBoList();
                }
		    }

			map.put("mBottomNav", bottomNavList);
			map.put("mTopOrMiddleNav", mTopOrMiddleNavList);
			map.put("mAddNav", mAddNavList);
			return success(map,"",HttpServletResponse.SC_OK);
		}catch (Exception e) {
			log.error("",e);
			return fail("获取移动空间导航出错:"+e.getMessage(),HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	@SuppressWarnings("unused")
	private Set<String> getIntersect(List<Map<String, String>> cValues, List<SpaceBO> spaces) {
		Set<String> s1 = new LinkedHashSet<String>();
		Set<String> s2 = new LinkedHashSet<String>();
		for (Map<String,String> c : cValues) {
			String spaceId = c.get("spaceId");
			s1.add(spaceId);
		}
		for ( SpaceBO s : spaces) {
			String spaceId = s.getSpaceId();
			s2.add(spaceId);
		}
		s1.retainAll(s2);
		if (s1.isEmpty()) {
			return s2;
		}else {
			return s1;
		}

	}

	// Same lazy lookup as the other getters, for the bean named "fileManager". getVPortalFrameInfo
	// calls this getter before reading the field directly.
	public FileManager getFileManager() {
        if (fileManager == null) {
            fileManager = (FileManager) AppContext.getBean("fileManager");
        }
        return fileManager;
    }
}
