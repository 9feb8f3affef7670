/*
 * Builds the one portal portlet layout that a request names by id; this portlet has no data list
 * of its own. For an admin user, getPortlet scans the link systems from linkSystemManager and
 * turns the match into an "open"-type layout. That layout's icon URL and file id come from the
 * link's image. For other users it scans the cached PC space list, derives a portlet id from each
 * space's type, and returns the first match as a "space"-type layout whose icon pubImages picks.
 * Both managers come in through setters and must be set before getPortlet runs; no match, or a
 * logged BusinessException, gives null.
 */
package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.link.manager.LinkSystemManager;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.po.PortalLinkSystem;
import com.rentedex.ctp.portal.space.bo.SpaceBO;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.util.EnumUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SpacePortlet implements BasePortlet {

	private static final Log LOGGER = LogFactory.getLog(SpacePortlet.class);

	/**
	 * Supplies the user's space list and the portal each space belongs to; used only on the
	 * non-admin path.
	 */
	private PortalCacheManager portalCacheManager;

	/**
	 * Supplies the admin's link systems; used only on the admin path.
	 */
	private LinkSystemManager linkSystemManager;

	@Override
	public String getId() {
		return "spacePortlet";
	}

	@Override
	public List<ImagePortletLayout> getData() {
		// Always empty; layouts are built on demand by getPortlet instead.
		return Collections.emptyList();
	}

	@Override
	public ImagePortletLayout getPortlet(String portletSpaceId) {
		User user = AppContext.getCurrentUser();
		try {
		// Admins match portletSpaceId against link-system ids, everyone else against portlet ids
		// derived from their spaces.
		if(user.isAdmin()){//后台
			// Stays null unless a link id equals portletSpaceId; the loop does not break, so if
			// several match the last one wins.
			ImagePortletLayout layout = null;
			List<PortalLinkSystem> linkSpace = linkSystemManager.findSysLinkSystem(user.getId());
			if(Strings.isNotEmpty(linkSpace)){
				for(PortalLinkSystem link : linkSpace){
					if(link.getId().toString().equals(portletSpaceId)){
						layout = new ImagePortletLayout();
						// Joins link id, subcategory and category with "|", e.g. link 15 gives
						// "15|linkSystemSpace|thirdPartyCategory", the same shape the non-admin
						// path builds.
						layout.setId(link.getId()+"|linkSystemSpace|thirdPartyCategory");
						layout.setCategory("thirdPartyCategory");
						layout.setSubCategory("linkSystemSpace");
						layout.setPortletId(link.getId().toString());
						layout.setDisplayName(Strings.toHTML(link.getLname(), false));
						layout.setPortletName(Strings.toHTML(link.getLname(), false));
						layout.setPortletUrl("/portal/linkSystemController.do?method=linkConnect&linkId=" + link.getId());
						layout.setPortletUrlType(PortletConstants.UrlType.open.name());
						List<ImageLayout> imageLayouts = new ArrayList<ImageLayout>();
						ImageLayout image = new ImageLayout();
						// Built-in icon key, kept when the link has no image or uses the default
						// link-system image.
						image.setImageUrl("vp-related");
						String iconUrl = link.getImage();
						// 去掉 /rentedex 前缀
						if(Strings.isNotBlank(iconUrl) && iconUrl.indexOf("defaultLinkSystemImage")==-1){
							if(iconUrl.indexOf("/rentedex")>-1){
								// Drops the first 7 characters, the length of "/rentedex":
								// "/rentedex/fileUpload.do?fileId=42" becomes
								// "/fileUpload.do?fileId=42".
								iconUrl = iconUrl.substring(7);
							}
							// A custom image replaces the built-in key, and its fileId parameter
							// becomes the image id, e.g. "...?fileId=42&x=1" gives "42".
							image.setImageUrl(iconUrl);		
							// 设置 fileId
							image.setImageId(subStrUrl2FileId(iconUrl));
						}
						imageLayouts.add(image);
						layout.setImageLayouts(imageLayouts);
					}
				}
			}
			return layout;
		}else{//前台
			// Spaces are read from the cache for the "pc" client.
			List<SpaceBO> spacesList = portalCacheManager.getSpaceBoList(user, "pc");
			if (Strings.isNotEmpty(spacesList)) {
				for(SpaceBO space : spacesList){
					String spaceId = space.getSpaceId();
					// portletId starts as the space id, a child space takes its parent's id, and
					// the switch below may replace either with a fixed id per type.
					String portletId = space.getSpaceId();
					// The URL stays the space's own id even when portletId is replaced.
					String portletUrl = spaceId;
					if (Strings.isNotBlank(space.getParentId())) {
						portletId = space.getParentId();
					}

					// The stored type is an enum ordinal held as a string; a non-numeric value
					// throws NumberFormatException, which is not caught here.
					Constants.SpaceType type = EnumUtil.getEnumByOrdinal(Constants.SpaceType.class, Integer.parseInt(space.getSpaceType()));
					String category = "SpaceAppCategory";
					String subcategory = null;
					// Personal and leader types, default or not, collapse to one portlet id each,
					// so a personal space with id 101 matches "personalSpace", not "101". Project
					// types keep their id-based portletId and only set a subcategory. Other types
					// leave portletId and category unchanged.
					switch(type){
						case Default_personal :
							portletId = "personalSpace";
							break;
						case personal :
							portletId = "personalSpace";
							break;
						case default_leader :
							portletId = "leaderSpace";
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
						case related_system :
							subcategory = PortletConstants.PortletCategory.linkSystemSpace.name();
							category = "thirdPartyCategory";
							break;
						case related_project_space :
							subcategory = PortletConstants.PortletCategory.projectSpace.name();
							break;
						case related_project  :
							subcategory = PortletConstants.PortletCategory.projectSpace.name();
							break;
					}

					// Only the first space whose derived portletId equals the request is used.
					if(!portletSpaceId.equals(portletId)){
						continue;
					}

					if(Strings.isBlank(subcategory)){
						// With no subcategory from the type, the cached id of the portal the space
						// belongs to is used; spaceId must parse as a long.
						subcategory = portalCacheManager.getSpaceBelongPortalCache(Long.valueOf(spaceId)).toString();
					}

					ImagePortletLayout layout = new ImagePortletLayout();
					layout.setCategory(category);
					layout.setSubCategory(subcategory);
					// E.g. "personalSpace", subcategory "8" and "SpaceAppCategory" give
					// "personalSpace|8|SpaceAppCategory".
					layout.setId(portletId+"|"+subcategory +"|"+ category);
		            layout.setDisplayName(space.getSpaceName());
		            layout.setOrder(0);
		            layout.setPortletId(portletId);
		            layout.setPortletName(space.getSpaceName());
		            layout.setPortletUrl(portletUrl);
		            layout.setPortletUrlType(PortletConstants.UrlType.space.name());
		            List<ImageLayout> ims = pubImages(space);

		            layout.setImageLayouts(ims);
		            return layout;

				}
			}
			// No space matched the requested id.
			return null;
		}
		}catch (BusinessException e) {
			LOGGER.error("",e);
		}
		// Reached only after a BusinessException has been logged.
		return null;
	}

	/**
	 * 从 url 中截取 fileId 参数
	 *
	 * @param url
	 * @return
	 */
	private String subStrUrl2FileId(String url) {
		// Stays empty for a blank URL, a URL with no fileId parameter, or any exception.
		String fileId="";
		try {
			if (Strings.isNotBlank(url)) {
				int startIndex1 = url.indexOf("fileId=");
				// 7 is the length of "fileId=", so the value starts after the equals sign; without
				// a later "&" it runs to the end of the URL.
				String s1 = startIndex1 > -1 ? url.substring(startIndex1+7) : "";
				fileId = s1;
				int endIndex1 = s1.indexOf("&");
				if (endIndex1 > -1){
					fileId = s1.substring(0, endIndex1);
				}
			}
		} catch (Exception e) {
		}
		return fileId;
	}

	/**
	 * Returns a one-element list holding a built-in "vp-" key chosen by space type; a non-blank
	 * space icon overrides that key.
	 */
	private List<ImageLayout> pubImages(SpaceBO space) {
		String spaceId = space.getSpaceId();
		String spaceIcon=space.getSpaceIcon();
		Constants.SpaceType s_Type=EnumUtil.getEnumByOrdinal(Constants.SpaceType.class, Integer.parseInt(space.getSpaceType()));
		// The switch runs on the type returned by Constants.parseDefaultSpaceType, not on the raw
		// stored type.
		Constants.SpaceType spaceType = Constants.parseDefaultSpaceType(s_Type);
		ImageLayout im = new ImageLayout();
        im.setImageTitle(space.getSpaceName());
        // 使用系统内置的图标
        im.setImageType(PortletConstants.ImageType.system);
              switch (spaceType) {
			case personal:
				im.setImageUrl("vp-personal");
				break;
			case leader:
				im.setImageUrl("vp-leader");
				break;
			case personal_custom:
				im.setImageUrl("vp-personal_custom");
				break;
			case corporation:
				im.setImageUrl("vp-corporation");
				break;
			case group:
				im.setImageUrl("vp-group");
				break;
			case related_system:
				// This case sets no key on im; instead spaceIcon is forced non-blank, so the
				// override below always applies, with "vp-related" unless a custom icon is set.
				spaceIcon="vp-related";
				if(Strings.isNotBlank(space.getSpaceIcon()) && space.getSpaceIcon().indexOf("defaultLinkSystemImage")==-1){
					spaceIcon=space.getSpaceIcon();
				}
				break;
			case related_project:
				im.setImageUrl("vp-relatedproject");
				break;
			case custom:
				im.setImageUrl("vp-custom");
				break;
			case outer :
				im.setImageUrl("vp-outer");
				break;
			case department:
				im.setImageUrl("vp-department");
				break;
			case public_custom :
				im.setImageUrl("vp-public_custom");
				break;
			case public_custom_group :
				im.setImageUrl("vp-public_custom_group");
				break;
			default:
				im.setImageUrl("vp-space");
			}

        // A non-blank space icon wins over whatever key the switch set, for every type.
        if (Strings.isNotBlank(spaceIcon))
        	im.setImageUrl(spaceIcon);

        List<ImageLayout> ims = new ArrayList<ImageLayout>();
        ims.add(im);
        return ims;
	}




	@Override
	public int getDataCount(String portletId) {
		// Returns -1 for every portletId; no count is computed.
		return -1;
	}

	@Override
	public boolean isAllowDataUsed(String portletId) {
		return true;
	}

	@Override
	public boolean isAllowUsed() {
		return true;
	}

	public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
		this.portalCacheManager = portalCacheManager;
	}

	public void setLinkSystemManager(LinkSystemManager linkSystemManager) {
		this.linkSystemManager = linkSystemManager;
	}

}
