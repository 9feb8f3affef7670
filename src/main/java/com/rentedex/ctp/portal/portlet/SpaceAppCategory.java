/*
 * Supplies the space category of the portlet picker: a tree of sub-categories, the layouts under
 * one sub-category, a lookup of one layout, and a batch lookup by id. Each entry point turns the
 * request's spaceType into a mobile or pc platform by substring tests against two fixed lists, and
 * stops early when neither matches. Portals come from PortalCacheManager and projects from
 * ProjectApi. Spaces are read through PortalManager or SpaceManager for administrators and group
 * administrators, and from PortalCacheManager for other users. All of these become
 * ImagePortletLayout objects whose ids join portletId, sub-category and category id with "|". The
 * managers and ProjectApi are set through setters before use, and only projectApi is checked for
 * null.
 */
package com.rentedex.ctp.portal.portlet;

import com.rentedex.apps.project.api.ProjectApi;
import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.manager.PortalManager;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.portlet.manager.BaseAbstractPortletCategory;
import com.rentedex.ctp.portal.space.bo.PortalCustomizeMenuParam;
import com.rentedex.ctp.portal.space.bo.SpaceBO;
import com.rentedex.ctp.portal.space.manager.SpaceManager;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.util.EnumUtil;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps no per-request state. Each call reads the current user from AppContext and works only with
 * its own locals and the injected collaborators.
 */
public class SpaceAppCategory extends BaseAbstractPortletCategory {
	/**
	 * Most catch blocks log through this with an empty message, then the method returns whatever
	 * it had built up to the failure.
	 */
	private static final Log LOGGER = LogFactory.getLog(SpaceAppCategory.class);
	/**
	 * Source of the user's portals, space lists, display names and the portal that owns a space;
	 * nearly every method depends on it.
	 */
	private PortalCacheManager portalCacheManager;
	/**
	 * Read only on the administrator path for the pc platform, to list spaces by account and
	 * portal.
	 */
	private PortalManager portalManager;
	/**
	 * Read only on the administrator path for the mobile platform.
	 */
	private SpaceManager spaceManager;
	/**
	 * May be left unset; both project paths check it for null and for the project plugin before
	 * calling it.
	 */
	private ProjectApi projectApi;
	private OrgManager orgManager;
	
	public OrgManager getOrgManager() {
		return orgManager;
	}
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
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
	public void setProjectApi(ProjectApi projectApi) {
		this.projectApi = projectApi;
	}
	/**
	 * The id also becomes each layout's category and the last segment of every layout id built
	 * here, so changing it changes all of those ids.
	 */
	public String getCategoryId() {
		return "SpaceAppCategory";
	}

	public String getCategoryName() {
		return ResourceUtil.getString("desk.metro.portal.space");
	}


	/**
	 * A fixed sort position for this category; nothing in this class reads it.
	 */
	public Integer getCategoryOrder() {
		return 2;
	}

	/**
	 * Hides this category only for the before_login space type; any other value, including a
	 * missing one, allows it.
	 */
	public boolean isAllowUsed(Map<String, Object> param) {
		String spaceType = ParamUtil.getString(param, "spaceType");
		if ("before_login".equals(spaceType)) {
			return false;
		}
		return true;
	}

	/**
	 * 获取栏目树
	 */
	public SubCategory getSubCategory(Map<String, Object> params) {
        // Read once and used only for the administrator check in the pc branch; the portal lookups
        // below fetch the current user again.
        User user = AppContext.getCurrentUser();
		SubCategory ctgPortlet = new SubCategory();
		String spaceType = ParamUtil.getString(params, "spaceType", "");
		// The "portalSet" node is always added first, whatever the spaceType.
		ctgPortlet.addSubCategorys(new String[] { "portalSet", ResourceUtil.getString("space.portal.label") });
		
		// Selects which platform's portals are fetched. It stays empty when spaceType matches
		// neither list, and then no portal nodes are added.
		String spaceCategory = "";
		// Joined list of pc space types, tested with String.contains, so any substring of it also
		// matches, for example "pers".
		String pcSpaceType = "personal,personal_custom,leader,outer,custom,department,corporation,public_custom,group,public_custom_group,cooperation_work,objective_manage,edoc_manage,meeting_manage,performance_analysis,form_application,related_project_space";
		// String.contains is a substring test against the joined list, not a match on one whole
		// entry. An empty spaceType, which is this method's default, therefore lands in the mobile
		// branch.
		if ("m3mobile,weixinmobile".contains(spaceType)) {
			spaceCategory = "mobile";
			try {
				// The tree lists every portal returned, including the portalType 0 with sysinit 1
				// portals that getPortletDeskDatas leaves out.
				List<PortalSet> getPortalSetPortlet = portalCacheManager.getPortalSets(AppContext.getCurrentUser(), spaceCategory);
				if (Strings.isNotEmpty(getPortalSetPortlet)) {
					for (PortalSet pSet : getPortalSetPortlet) {
						// Each node pairs the portal id as text with its display name.
						// getPortletDeskDatas treats any sub-category key other than portalSet and
						// projectSpace as such a portal id.
						ctgPortlet.addSubCategorys(new String[] { pSet.getId().toString(), portalCacheManager.getShowPortalName(pSet) });
					}
				}
			} catch (Exception e) {
				LOGGER.error("", e);
			}
		} else if (pcSpaceType.contains(spaceType)) {
			spaceCategory = "pc";
			// Unlike the mobile branch, only BusinessException is caught here, so runtime
			// exceptions from this loop propagate to the caller.
			try {
				List<PortalSet> getPortalSetPortlet = portalCacheManager.getPortalSets(AppContext.getCurrentUser(), spaceCategory);
				if (Strings.isNotEmpty(getPortalSetPortlet)) {
					for (PortalSet pSet : getPortalSetPortlet) {
						//管理员不显示其他单位的门户
						if (user.isAdmin() && !pSet.getAccountId().equals(user.getLoginAccount())) {
							//ID 为 1 的门户仍然显示
							if(pSet.getId().longValue() != 1){
								continue;
							}
                        }
						ctgPortlet.addSubCategorys(new String[] { pSet.getId().toString(), portalCacheManager.getShowPortalName(pSet) });						
					}
				}
			} catch (BusinessException e) {
				LOGGER.error("", e);
			}			
		}
		
		//判断是否有权限使用项目空间,空间编辑时候的代码
		if(AppContext.hasPlugin("project")){
			// Group administrators never get the projectSpace node. Everyone else gets it unless
			// spaceType is mobile, including when spaceType matched neither list.
			if(!AppContext.isGroupAdmin()){
				if(!"m3mobile,weixinmobile".contains(spaceType)){
					// The enum name is "projectSpace", the same literal that getPortletDeskDatas
					// and doBatchAuthCheck test for, so the node key and those checks must stay in
					// step.
					ctgPortlet.addSubCategorys(new String[] { PortletConstants.PortletCategory.projectSpace.name(), ResourceUtil.getString("space.default.project.label") });
				}
			}
		}
		
		// Returned after a logged failure too, still holding the portalSet node and any portals
		// added before it.
		return ctgPortlet;
	}

	/**
	 * 根据子栏目的Id获取栏目下的列表
	 * @param subCategroyKey 子栏目
	 * @param params 参数，含 spaceType
	 */
	public List<ImagePortletLayout> getPortletDeskDatas(String subCategroyKey, Map<String, Object> params) {
		// Every return statement hands back this list. It is empty when nothing applies, and
		// partial when a BusinessException is logged midway.
		List<ImagePortletLayout> layouts = new ArrayList<ImagePortletLayout>();
		try {
			User user = AppContext.getCurrentUser();
			// The default "NULL" is not a substring of either list, so a request without spaceType
			// gets a blank category and an empty result below.
			String spaceType = ParamUtil.getString(params, "spaceType", "NULL");
			
			String spaceCategory = "";
			String pcSpaceType = "personal,personal_custom,leader,outer,custom,department,corporation,public_custom,group,public_custom_group,cooperation_work,objective_manage,edoc_manage,meeting_manage,performance_analysis,form_application,related_project_space";
			// Tested first, so a value that is a substring of both lists is treated as mobile; for
			// example "e" gives mobile.
			if ("m3mobile,weixinmobile".contains(spaceType)) {
				spaceCategory = "mobile";
			} else if (pcSpaceType.contains(spaceType)) {
				spaceCategory = "pc";
			}
			
			// A spaceType found in neither list yields no layouts rather than guessing a platform.
			if(Strings.isBlank(spaceCategory)){
				return layouts;
			}
			
			//子栏目为门户，第一层
			if ("portalSet".equals(subCategroyKey)) {
				// Portals come from the cache for this user and platform in the cache's order.
				// subCategroyKey plays no further part on this path.
				List<PortalSet> getPortalSetPortlet = portalCacheManager.getPortalSets(user, spaceCategory);
				if (Strings.isNotEmpty(getPortalSetPortlet)) {
					int order = 0;
					for (PortalSet pSet : getPortalSetPortlet) {
                        // Portals with portalType 0 and sysinit 1 are never offered as portlets.
                        // order only advances for portals that are added, so the orders stay
                        // contiguous (0, 1, 2…).
                        if (pSet.getPortalType().intValue() == 0 && pSet.getSysinit().intValue() == 1) {
                            continue;
                        }
						// A BusinessException while building one portal ends the loop. The outer
						// catch then returns the portals added so far.
						layouts.add(getPortalSetPortlet(pSet, order));
						order++;
					}
				}
				// Returns whether or not any portal was added, so a portalSet key never falls
				// through to the space lookup.
				return layouts;
			}else if("projectSpace".equals(subCategroyKey)) {//子栏目为我的项目空间
				// Appends project layouts to the same list. getPorjectSpacePortlet logs its own
				// BusinessException, so none of its failures reach the outer catch.
				this.getPorjectSpacePortlet(layouts,user,subCategroyKey);
				return layouts;
			}

			//子栏目为首页空间
			if (user.isAdministrator() || user.isGroupAdmin()) {
				List<PortalSpaceFix> spaces = null;
				if("mobile".equals(spaceCategory)){
					// Mobile spaces come from SpaceManager; PC spaces are filtered by portal
					// through the "portalId" entry.
					spaces = spaceManager.getMobileSpace4Admin(user.getLoginAccount(), spaceCategory,subCategroyKey);
				}else{
					Map<String, String> map = new HashMap<String, String>();
					map.put("spaceType", "");
					map.put("accountId", user.getLoginAccount() + "");
					map.put("portalId", subCategroyKey);
					spaces = portalManager.getSpaceByPrames(map);
				}
				
				if (Strings.isNotEmpty(spaces)) {
					for (PortalSpaceFix space : spaces) {
						// The comparison unboxes state. Spaces with state 1 are skipped and any
						// other value is listed.
						Integer state = space.getState();
						if (state == 1) {
							continue;
						}
						ImagePortletLayout layout = new ImagePortletLayout();
						
						// Custom and other unlisted types keep the numeric space id as their
						// portletId.
						String portletId = space.getId().toString();
						// The stored type number is used as an ordinal of Constants.SpaceType, so
						// reordering that enum changes how every stored space is read.
						Constants.SpaceType type = EnumUtil.getEnumByOrdinal(Constants.SpaceType.class, space.getType());
						// A continue inside this switch continues the enclosing for loop, so
						// related_system, related_project_space and related_project spaces produce
						// no layout. The built-in types get fixed portlet ids instead of their
						// numeric space id.
						switch (type) {
							case Default_personal :
							case personal :
								portletId = "personalSpace";
								break;
							case leader :
								portletId = "leaderSpace";
								break;
							case corporation :
								portletId = "corporationSpace";
								break;
							case group :
								portletId = "groupSpace";
								break;
							case related_system:
							case related_project_space:
							case related_project:
								continue;
							default :
								break;
						}
						
						// Layout ids have the form portletId|subCategoryKey|categoryId, for
						// example "personalSpace|12|SpaceAppCategory".
						layout.setId(portletId + "|" + subCategroyKey + "|" + this.getCategoryId());
						layout.setCategory(this.getCategoryId());
						layout.setSubCategory(subCategroyKey);
						layout.setPortletId(portletId);
		
						layout.setPortletUrlType(PortletConstants.UrlType.space.name());
						// displayName and portletName get the same value. This administrator path
						// sets no order, URL, mobile URL, entity id or size, unlike the user path
						// below.
						layout.setDisplayName(portalCacheManager.getShowSpaceName(space));
						layout.setPortletName(portalCacheManager.getShowSpaceName(space));
						// pubImages uses the space's own icon when it has one, otherwise an icon
						// class chosen by type.
						layout.setImageLayouts(pubImages(space.getSpaceIcon(), type));
						layouts.add(layout);
					}
				}
			} else {
				// Restricted to the portal given as subCategroyKey.
				List<SpaceBO> spacesList = portalCacheManager.getSpaceBoList(user, spaceCategory,subCategroyKey);
				if (Strings.isNotEmpty(spacesList)) {				
					//第三方要加以区分
					int order = 0;
					for (SpaceBO space : spacesList) {
						String spaceId = space.getSpaceId();
						// portletId starts as the space id and may be replaced by the parent id
						// and then by a fixed name, while spaceId keeps the original value.
						String portletId = space.getSpaceId();
						// The URL defaults to the space id; only third-party spaces replace it
						// with a path.
						String portletUrl = spaceId;
						String portletUrlType = PortletConstants.UrlType.space.name();
						// A parent id replaces the space id as portletId. The switch below can
						// still override it with a fixed name for built-in types.
						if (Strings.isNotBlank(space.getParentId())) {
							portletId = space.getParentId();
						}
		
						//构建ImageLayout
						Constants.SpaceType type = EnumUtil.getEnumByOrdinal(Constants.SpaceType.class, Integer.parseInt(space.getSpaceType()));
						switch (type) {
							case Default_personal :
							case personal :
								portletId = "personalSpace";
								break;
							case leader :
								portletId = "leaderSpace";
								break;
							case corporation :
								portletId = "corporationSpace";
								break;
							case group :
								portletId = "groupSpace";
								break;
							case related_system:
							case related_project_space:
							case related_project:
								continue;
							case thirdparty:
								// Third-party spaces open their own path rather than a space.
								// Every "/rentedex" is stripped, so "/rentedex/x.do" becomes "/x.do";
								// a blank path gives an empty URL.
								portletUrl = Strings.isNotBlank(space.getSpacePath())?space.getSpacePath().replaceAll("/rentedex", ""):"";
								portletUrlType = PortletConstants.UrlType.open.name();
								break;
							default :
								break;
						}
																								
						ImagePortletLayout layout = new ImagePortletLayout();
						layout.setCategory(this.getCategoryId());
						layout.setSubCategory(subCategroyKey);
						// Built from the final portletId, so spaces mapped to the same fixed name
						// under one portal, such as two personal spaces, get the same id.
						layout.setId(portletId + "|"  + subCategroyKey + "|" + this.getCategoryId());
						layout.setDisplayName(portalCacheManager.getShowSpaceName(space));
						layout.setOrder(order);
						layout.setPortletId(portletId);
						layout.setEntityId("");
						layout.setPortletName(portalCacheManager.getShowSpaceName(space));
						layout.setPortletUrl(portletUrl);
						layout.setPortletUrlType(portletUrlType);
						// The mobile URL always carries the real space id, even when portletId was
						// replaced by a parent id or a fixed name.
						layout.setMobileUrl("spaceId|" + spaceId);
						layout.setSize(PortletConstants.PortletSize.middle.ordinal());
						
						List<ImageLayout> ims = pubImages(space.getSpaceIcon(), type);
						layout.setImageLayouts(ims);
						
						layouts.add(layout);
						order++;
					}
				}			
			}			
		} catch (BusinessException e) {
			LOGGER.error("", e);
		}
		return layouts;
	}
	
	//构建项目空间栏目
	private void getPorjectSpacePortlet(List<ImagePortletLayout> layouts,User user,String subCategroyKey){
		try {
			List<ProjectBO> relatedProjectList = null;
			if(projectApi != null && AppContext.hasPlugin("project")){
	            if(!user.isAdministrator() && !user.isGroupAdmin()){
	            	relatedProjectList =projectApi.findProjects4MemberId(user.getId());
	            }else{
	            	relatedProjectList =projectApi.findProjectsByAccountId(user.getLoginAccount()); 
	            }
	            if (CollectionUtils.isNotEmpty(relatedProjectList)) {
	                for (ProjectBO rpj : relatedProjectList) {
						ImagePortletLayout layout = new ImagePortletLayout();
						// Ids and portlet ids use the project id, so a project appears once per
						// list.
						layout.setId(rpj.getId() + "|" + subCategroyKey + "|" + this.getCategoryId());
						layout.setCategory(this.getCategoryId());
						layout.setSubCategory(subCategroyKey);
						layout.setPortletId(rpj.getId().toString());

						// The project name is looked up through ResourceUtil, the same way portal
						// names are in getPortalSetPortlet.
						layout.setDisplayName(ResourceUtil.getString(rpj.getProjectName()));
						layout.setPortletName(ResourceUtil.getString(rpj.getProjectName()));
						// The project id is appended to a fixed project-space URL, and the
						// workspace URL type sets these layouts apart from space and portal
						// layouts.
						layout.setPortletUrl("/project/project.do?method=projectSpace&from=fromSpace&projectId="+rpj.getId());
						layout.setPortletUrlType(PortletConstants.UrlType.workspace.name());
						List<ImageLayout> imageLayouts = new ArrayList<ImageLayout>();
						ImageLayout image = new ImageLayout();
						// Every project gets the same single icon class.
						image.setImageUrl("vp-relatedproject");
						imageLayouts.add(image);
						layout.setImageLayouts(imageLayouts);
						layouts.add(layout);
					}
				}
			}
		} catch (BusinessException e) {
			LOGGER.error("", e);
		}
	}
	
	/**
	 * Builds the layout for one portal. Its portletId, portletUrl and mobile URL are all derived
	 * from the portal id.
	 */
	private ImagePortletLayout getPortalSetPortlet(PortalSet pSet, int order) throws BusinessException {
		ImagePortletLayout layout = new ImagePortletLayout();
		layout.setCategory(this.getCategoryId());
		layout.setSubCategory("portalSet");
		// Example: a portal with id 12 gets the id "12|portalSet|SpaceAppCategory".
		layout.setId(pSet.getId() + "|" + "portalSet" +  "|" + this.getCategoryId());

		// The cached display name is passed through ResourceUtil again, while the image title
		// below uses the raw portal name.
		layout.setDisplayName(ResourceUtil.getString(portalCacheManager.getShowPortalName(pSet)));
		layout.setPortletName(ResourceUtil.getString(portalCacheManager.getShowPortalName(pSet)));
		layout.setOrder(order);
		layout.setPortletId(String.valueOf(pSet.getId()));
		layout.setEntityId("");
		// portletUrl is the bare portal id, paired with the portal URL type instead of a path.
		layout.setPortletUrl(String.valueOf(pSet.getId()));
		layout.setPortletUrlType(PortletConstants.UrlType.portal.name());
		layout.setMobileUrl("portalId|" + pSet.getId());
		layout.setSize(PortletConstants.PortletSize.middle.ordinal());
		List<ImageLayout> ims = new ArrayList<ImageLayout>();
		ImageLayout image1 = new ImageLayout();
		image1.setImageTitle(ResourceUtil.getString(pSet.getPortalName()));
		image1.setSummary("");
		image1.setImageUrl("vp-Subportal");
		// A blank imgId keeps the "vp-Subportal" default. An all-digit imgId is treated as an
		// uploaded file id and turned into a download URL; any other value is used as the image
		// URL as is.
		if (Strings.isNotBlank(pSet.getImgId())) {
			if (Strings.isDigits(pSet.getImgId())) {
				// Example: imgId "345" becomes
				// "/fileUpload.do?method=showRTE&type=image&fileId=345", and the id is also kept
				// on the image.
				image1.setImageUrl("/fileUpload.do?method=showRTE&type=image&fileId=" + pSet.getImgId());
				image1.setImageId(pSet.getImgId());
			} else {
				image1.setImageUrl(pSet.getImgId());
			}
		}
		ims.add(image1);
		layout.setImageLayouts(ims);
		return layout;
	}

	/**
	 * 构建空间图片数据
	 */
	private List<ImageLayout> pubImages(String spaceIcon, Constants.SpaceType s_Type)  {
		List<ImageLayout> ims = new ArrayList<ImageLayout>();
		ImageLayout im = new ImageLayout();
		// The image goes into the list before it is filled, so the branches below modify the
		// object already in the list.
		ims.add(im);
		if (Strings.isNotBlank(spaceIcon)) {//自定義的空間類型
			// Only icons served by /fileUpload.do carry a fileId worth extracting.
			if(spaceIcon.indexOf("/fileUpload.do")>-1){
				im.setImageUrl(spaceIcon);
				// Example: "/fileUpload.do?method=showRTE&type=image&fileId=77" stores the image
				// id "77".
				im.setImageId(subStrUrl2FileId(spaceIcon));
			}else{
				im.setImageUrl(spaceIcon);
			}
		} else {//系统默认空间类型
			// Types are first folded to their default type, and anything not listed here gets
			// "vp-space".
			Constants.SpaceType spaceType = Constants.parseDefaultSpaceType(s_Type);
			switch (spaceType) {
				case personal :
					im.setImageUrl("vp-menu_personal");
					break;
				case leader :
					im.setImageUrl("vp-menu_leader");
					break;
	
				case personal_custom :
					im.setImageUrl("vp-menu_personal_custom");
					break;
				case corporation :
					im.setImageUrl("vp-menu_corporation");
					break;
	
				case group :
					im.setImageUrl("vp-menu_group");
					break;
	
				case related_system :
					im.setImageUrl(Strings.isBlank(spaceIcon)?"vp-related":spaceIcon.replace("/rentedex", ""));
					if (!"vp-related".equals(im.getImageUrl())) {
						spaceIcon = im.getImageUrl();
					}
					break;
				case outer :
					im.setImageUrl("vp-menu_outer");
					break;
				case department :
					im.setImageUrl("vp-menu_department");
					break;
	
				case custom :
					im.setImageUrl("vp-menu_custom");
					break;
				case public_custom :
					im.setImageUrl("vp-menu_public_custom");
					break;
				case public_custom_group :
					im.setImageUrl("vp-menu_public_custom_group");
					break;
				default :
					im.setImageUrl("vp-space");
					break;
			}
		}
		return ims;			
	}
	
	/**
	 * Returns the text after "fileId=" up to the next "&". For example,
	 * "/fileUpload.do?method=showRTE&type=image&fileId=123&x=1" gives "123". Any exception is
	 * logged and "" is returned.
	 */
	private String subStrUrl2FileId(String url){
		String fileId = "";
		try {
			if(Strings.isNotBlank(url)){
				int startIndex1 = url.indexOf("fileId=");
				// 7 is the length of "fileId=", so the substring starts just after the equals
				// sign.
				String s1 = url.substring(startIndex1+7);
				fileId = s1;	   
				// The id ends at the first "&" after it. Without one, the rest of the URL is kept,
				// so "…&fileId=9" gives "9".
				int endIndex1 = fileId.indexOf("&");
				if(endIndex1 > -1){
					fileId = s1.substring(0, endIndex1);
				}				
			}
		} catch (Exception e) {
			LOGGER.error("", e);
		}			
		return fileId;		
	}
	
	/**
	 * Rebuilds the whole list for the sub-category and returns the first layout whose portletId
	 * matches; null if none does. Built-in spaces must be looked up by their fixed names such as
	 * "personalSpace", not by space id.
	 */
	public ImagePortletLayout getPortletProperty(Map<String, Object> params) {
		// Both keys default to empty. An empty subCategory is passed on like any other portal key.
		String subCategoryKey = ParamUtil.getString(params, "subCategory", "");
		String portletId = ParamUtil.getString(params, "portletId", "");
		// params must also carry spaceType, because getPortletDeskDatas reads it from the same
		// map; without it the list is empty and null is returned.
		List<ImagePortletLayout> list = getPortletDeskDatas(subCategoryKey, params);
		if (Strings.isNotEmpty(list)) {
			for (ImagePortletLayout layout : list) {
				// Matching is on portletId alone, so when ids repeat, the first layout in list
				// order wins.
				if (layout.getPortletId().equals(portletId)) {
					// Only this returned layout has its display name passed through ResourceUtil.
					layout.setDisplayName(ResourceUtil.getString(layout.getDisplayName()));
					return layout;
				}
			}
		}
		return null;
	}

	/**
	 * -1 means this category shows no tip count.
	 */
	public int getPortletTipNumber(String portletId) {
		return -1;
	}
	
	/**
	 * Same -1 as the single-id variant.
	 */
	public int getPortletTipNumber(Map<String, Object> params) {
		return -1;
	}

	/**
	 * Mobile portlets are not provided by this category.
	 */
	@Override
	public Map<String, List<ImagePortletLayout>> getMobilePortlets(String string) {
		return null;
	}
	
	
    /**
     * 批量授权校验
	 */
	public Map<String, ImagePortletLayout> doBatchAuthCheck(PortalCustomizeMenuParam authParam){	   
	    authParam.getCategoryId();
	    Set<String> subCategorySet = authParam.getSubCategorySet();
	    Set<String> portletIdSet = authParam.getPortletIdSet();
	    Map<String, Set<String>> subCateGory2PortletIdsMap = authParam.getSubCateGory2PortletIdsMap();
	    String spaceType = authParam.getSpaceType();
	    // Keyed by portletId. A later layout with the same key replaces an earlier one, whereas
	    // getPortletProperty keeps the first match.
	    Map<String, ImagePortletLayout> imagePortletLayoutMap = new HashMap<String, ImagePortletLayout>();

        try {
            User user = AppContext.getCurrentUser();
            String spaceCategory = "";
            String pcSpaceType = "personal,personal_custom,leader,outer,custom,department,corporation,public_custom,group,public_custom_group,cooperation_work,objective_manage,edoc_manage,meeting_manage,performance_analysis,form_application,related_project_space";
            // Same substring matching as getPortletDeskDatas; an unrecognised spaceType returns
            // the empty map.
            if ("m3mobile,weixinmobile".contains(spaceType)) {
                spaceCategory = "mobile";
            } else if (pcSpaceType.contains(spaceType)) {
                spaceCategory = "pc";
            }
            
            if(Strings.isBlank(spaceCategory)){
                return imagePortletLayoutMap;
            }
            
            //子栏目为门户，第一层
            if (subCategorySet.contains("portalSet")) {
                List<PortalSet> getPortalSetPortlet = portalCacheManager.getPortalSets(user, spaceCategory);
                if (Strings.isNotEmpty(getPortalSetPortlet)) {
                    Set<String> portletIds = subCateGory2PortletIdsMap.get("portalSet");
                    // order counts only matched portals, so here it runs 0, 1, 2… over the
                    // requested portals rather than over all of them.
                    int order = 0;
                    for (PortalSet pSet : getPortalSetPortlet) {
                        // Same exclusion as getPortletDeskDatas, so batch checks and the desk list
                        // agree on which portals exist.
                        if (pSet.getPortalType().intValue() == 0 && pSet.getSysinit().intValue() == 1) {
                            continue;
                        }
                        Long portalId = pSet.getId();
                        String portletId = portalId.toString();
                        // Portal ids are matched as strings against the ids requested under
                        // "portalSet".
                        if(portletIds.contains(portletId)){
                            imagePortletLayoutMap.put(portletId, getPortalSetPortlet(pSet, order));
                            order++;
                        }
                    }
                }
            }
            
            if (subCategorySet.contains("projectSpace")) {
                List<ProjectBO> relatedProjectList = null;
                String subCategroyKey = "projectSpace";
                // Ids requested under the projectSpace key. Project ids are compared with them as
                // strings.
                Set<String> portletIds = subCateGory2PortletIdsMap.get(subCategroyKey);
                if(projectApi != null && AppContext.hasPlugin("project")){
                    // Same project source as getPorjectSpacePortlet: member projects for ordinary
                    // users, account projects for administrators and group administrators.
                    if(!user.isAdministrator() && !user.isGroupAdmin()){
                        relatedProjectList =projectApi.findProjects4MemberId(user.getId());
                    }else{
                        relatedProjectList =projectApi.findProjectsByAccountId(user.getLoginAccount()); 
                    }
                    if (CollectionUtils.isNotEmpty(relatedProjectList)) {
                        for (ProjectBO rpj : relatedProjectList) {
                            // Same layout as getPorjectSpacePortlet, but only for requested
                            // project ids.
                            if(portletIds.contains(rpj.getId().toString())){                            
                                ImagePortletLayout layout = new ImagePortletLayout();
                                layout.setId(rpj.getId() + "|" + subCategroyKey + "|" + this.getCategoryId());
                                layout.setCategory(this.getCategoryId());
                                layout.setSubCategory(subCategroyKey);
                                layout.setPortletId(rpj.getId().toString());
            
                                layout.setDisplayName(ResourceUtil.getString(rpj.getProjectName()));
                                layout.setPortletName(ResourceUtil.getString(rpj.getProjectName()));
                                layout.setPortletUrl("/project/project.do?method=projectSpace&from=fromSpace&projectId="+rpj.getId());
                                layout.setPortletUrlType(PortletConstants.UrlType.workspace.name());
                                List<ImageLayout> imageLayouts = new ArrayList<ImageLayout>();
                                ImageLayout image = new ImageLayout();
                                image.setImageUrl("vp-relatedproject");
                                imageLayouts.add(image);
                                layout.setImageLayouts(imageLayouts);
                                
                                imagePortletLayoutMap.put(rpj.getId().toString(), layout);
                            }
                        }
                    }
                }
            }
            // These two keys are removed from the set obtained from authParam once handled. Any
            // caller reading that set afterwards will not see them.
            subCategorySet.remove("projectSpace");
            subCategorySet.remove("portalSet");
            
            // Spaces are matched against portletIdSet as a whole rather than per sub-category.
            if (user.isAdministrator() || user.isGroupAdmin()) {
                List<PortalSpaceFix> spaces = null;
                if("mobile".equals(spaceCategory)){
                    // Spaces are fetched for all portals (empty portal key and no "portalId"),
                    // because a batch can span several portals. Each space's portal is looked up
                    // below.
                    spaces = spaceManager.getMobileSpace4Admin(user.getLoginAccount(), spaceCategory,"");
                }else{
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("spaceType", "");
                    map.put("accountId", user.getLoginAccount() + "");
                    spaces = portalManager.getSpaceByPrames(map);
                }
                
                if (Strings.isNotEmpty(spaces)) {
                    for (PortalSpaceFix space : spaces) {
                        // Same state rule as the desk list: spaces with state 1 are skipped.
                        Integer state = space.getState();
                        if (state == 1) {
                            continue;
                        }
                        String portletId = space.getId().toString();
                        // Requested ids are matched against the raw space id before it is mapped
                        // to a fixed name.
                        if(portletIdSet.contains(portletId)){
                            ImagePortletLayout layout = new ImagePortletLayout();
                            // The type is resolved only for requested spaces, after the id check.
                            Constants.SpaceType type = EnumUtil.getEnumByOrdinal(Constants.SpaceType.class, space.getType());
                            switch (type) {
                                case Default_personal :
                                case personal :
                                    portletId = "personalSpace";
                                    break;
                                case leader :
                                    portletId = "leaderSpace";
                                    break;
                                case corporation :
                                    portletId = "corporationSpace";
                                    break;
                                case group :
                                    portletId = "groupSpace";
                                    break;
                                case related_system:
                                case related_project_space:
                                case related_project:
                                    continue;
                                default :
                                    break;
                            }
                        
                            // The sub-category becomes the portal that owns the space, taken from
                            // the cache.
                            Long subCategroyKey = portalCacheManager.getSpaceBelongPortalCache(space.getId());
                            
                            layout.setId(portletId + "|" + subCategroyKey + "|" + this.getCategoryId());
                            layout.setCategory(this.getCategoryId());
                            layout.setSubCategory(subCategroyKey + "");
                            layout.setPortletId(portletId);
                    
                            layout.setPortletUrlType(PortletConstants.UrlType.space.name());
                            layout.setDisplayName(portalCacheManager.getShowSpaceName(space));
                            layout.setPortletName(portalCacheManager.getShowSpaceName(space));
                            layout.setImageLayouts(pubImages(space.getSpaceIcon(), type));
                            // Keyed by the replaced portletId, so a space requested by its numeric
                            // id is found under a fixed name such as "personalSpace" when it is a
                            // built-in type.
                            imagePortletLayoutMap.put(portletId, layout);
                        }
                    }
                }
            } else {
                // No portal argument, so spaces of every portal visible to the user are
                // considered.
                List<SpaceBO> spacesList = portalCacheManager.getSpaceBoList(user, spaceCategory); 
                if (Strings.isNotEmpty(spacesList)) {               
                    //第三方要加以区分
                    int order = 0;
                    for (SpaceBO space : spacesList) {
                        String spaceId = space.getSpaceId();
                        String portletId = space.getSpaceId();
                        // Matching uses the space id before any parent id or fixed-name
                        // replacement, although the map key is the replaced portletId.
                        if(portletIdSet.contains(portletId)){
                            String portletUrl = spaceId;
                            String portletUrlType = PortletConstants.UrlType.space.name();
                            if (Strings.isNotBlank(space.getParentId())) {
                                portletId = space.getParentId();
                            }
    
                            //构建ImageLayout
                            Constants.SpaceType type = EnumUtil.getEnumByOrdinal(Constants.SpaceType.class, Integer.parseInt(space.getSpaceType()));
                            switch (type) {
                                case Default_personal :
                                case personal :
                                    portletId = "personalSpace";
                                    break;
                                case leader :
                                    portletId = "leaderSpace";
                                    break;
                                case corporation :
                                    portletId = "corporationSpace";
                                    break;
                                case group :
                                    portletId = "groupSpace";
                                    break;
                                case related_system:
                                case related_project_space:
                                case related_project:
                                    continue;
                                case thirdparty:
                                    portletUrl = Strings.isNotBlank(space.getSpacePath())?space.getSpacePath().replaceAll("/rentedex", ""):"";
                                    portletUrlType = PortletConstants.UrlType.open.name();
                                    break;
                                default :
                                    break;
                            }
                                                                                                
                           
                            //批量授权时候 ， 需要重置 subCategroyKey
                            String spaceType1 = String.valueOf(Constants.SpaceType.thirdparty.ordinal());
                            String currentSpaceType = space.getSpaceType();
                            // Starts from the user's main portal id. Third-party spaces keep it,
                            // and other spaces are moved to the portal that owns them.
                            String subCategroyKey = portalCacheManager.getUserAcessMainPortalIdFromCache(user);
                            if(!spaceType1.equals(currentSpaceType)){
                                // Any Throwable here, including parseLong on a non-numeric id, is
                                // logged as a warning, and the main portal id is kept.
                                try {
                                    Long subCategroyKeyId = portalCacheManager.getSpaceBelongPortalCache(Long.parseLong(spaceId)); 
                                    subCategroyKey = subCategroyKeyId.toString();
                                }catch (Throwable e) {
                                    LOGGER.warn("", e);
                                }
                            }
                                 
                            
                            ImagePortletLayout layout = new ImagePortletLayout();
                            layout.setCategory(this.getCategoryId());
                            layout.setSubCategory(subCategroyKey + "");
                            layout.setId(portletId + "|"  + subCategroyKey + "|" + this.getCategoryId());
                            layout.setDisplayName(portalCacheManager.getShowSpaceName(space));
                            layout.setOrder(order);
                            layout.setPortletId(portletId);
                            layout.setEntityId("");
                            layout.setPortletName(portalCacheManager.getShowSpaceName(space));
                            layout.setPortletUrl(portletUrl);
                            layout.setPortletUrlType(portletUrlType);
                            layout.setMobileUrl("spaceId|" + spaceId);
                            layout.setSize(PortletConstants.PortletSize.middle.ordinal());
                            
                            List<ImageLayout> ims = pubImages(space.getSpaceIcon(), type);
                            layout.setImageLayouts(ims);
                            
                            order++;
                            // The map key is the final portletId, as on the administrator path.
                            imagePortletLayoutMap.put(portletId, layout);
                        }
                    }
                }           
            }
            
        } catch (BusinessException e) {
            LOGGER.error("", e);
        }
        
        // Also returned after a logged BusinessException, holding whatever was put before the
        // failure.
        return imagePortletLayoutMap;
    }
	
    
}
