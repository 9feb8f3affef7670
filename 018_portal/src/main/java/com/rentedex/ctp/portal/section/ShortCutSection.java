/*
 * Renders a header-less portal section as an HTML block of shortcut tiles, followed by an optional
 * "add shortcut" tile. projection reads the comma-separated "source_value" preference, or an
 * edition-specific default list. It splits each entry on "|" into a portlet id and bean id, asks
 * the injected PortletManager for each tile's layout, and writes one clickable div per layout it
 * gets back. Image paths are resolved against the context path and a skin folder taken from the
 * current user's first template. Both managers must be set before projection is called.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.portal.portlet.ImageLayout;
import com.rentedex.ctp.portal.portlet.ImagePortletLayout;
import com.rentedex.ctp.portal.portlet.manager.PortletManager;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.HtmlTemplete;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.portal.space.manager.SpaceManager;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.portal.util.SpaceFixUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ShortCutSection extends BaseSectionImpl {
	private static Log logger = LogFactory.getLog(ShortCutSection.class);
  
	/**
	 * Injected through its setter; projection calls getData on it once per shortcut entry.
	 */
	public PortletManager portletManager;
	
	/**
	 * Injected through its setter; only consulted when the preference map carries a non-blank
	 * spaceId.
	 */
	public SpaceManager spaceManager;

	public void setSpaceManager(SpaceManager spaceManager) {
		this.spaceManager = spaceManager;
	}

	public void setPortletManager(PortletManager portletManager) {
		this.portletManager = portletManager;
	}

	@Override
	public String getId() {
		return "shortCutSection";
	}

	@Override
	public String getName(Map<String,String> preference) {
		return SectionUtils.getSectionName(ResourceUtil.getString("section.name.shortcut.label"), preference);
	}
	
	@Override
	public String getBaseName(){
		return ResourceUtil.getString("section.name.shortcut.label");
	}

	@Override
	public Integer getTotal(Map<String,String> preference) {
		return null;
	}

	@Override
	public String getIcon() {
		return null;
	}

	/**
	 * Skin folder name returned when the user, their templates or the first template's hotspots
	 * are missing.
	 */
	private final String DefaultSkinPath = "harmony";
	@Override
	public BaseSectionTemplete projection(Map<String,String> preference) {
		HtmlTemplete template = new HtmlTemplete();
		template.setModel(HtmlTemplete.ModelType.noFrame);	
		
		String path = SystemEnvironment.getContextPath();
		User user = AppContext.getCurrentUser();
		String skinPathKey = getSkinPathKey(user);
		StringBuffer html = new StringBuffer("");
		
		// Holds entries of the form "portletId|beanId"; their order decides the order the tiles
		// are rendered in.
		List<String> shortCutList = new ArrayList<String>();
		String sourceString = preference.get("source_value"); 
		
		// Use the configured shortcuts, otherwise fall back to the edition's defaults
		if (!Strings.isBlank(sourceString)) {
			// Blank pieces are dropped, so "a|x,,b|y" yields two tiles; sourceString itself is
			// kept unchanged for the hidden input written later.
			String[] sources = sourceString.split(",");
			for (String s : sources) {
				if (Strings.isNotBlank(s)) {
					shortCutList.add(s);
				}
			}
		} else {
			// Besides filling the list, each default branch rebuilds sourceString with a trailing
			// "|index" on every entry, which is the form the hidden input hands to the client
			// script.
			if (ProductEditionEnum.getCurrentProductEditionEnum() == ProductEditionEnum.government
					|| ProductEditionEnum.getCurrentProductEditionEnum() == ProductEditionEnum.governmentgroup) {
				shortCutList.add("edocSendNewPortlet|commonPortlet");
				shortCutList.add("meetingCreatePortlet|commonPortlet");
				shortCutList.add("newaffair|commonPortlet");
				shortCutList.add("newplan|commonPortlet");
				shortCutList.add("PerAdd|PersonalAffairPortlet");
				shortCutList.add("PerIsearch|PersonalAffairPortlet");
				sourceString = "edocSendNewPortlet|commonPortlet|0,meetingCreatePortlet|commonPortlet|1,newaffair|commonPortlet|2,newplan|commonPortlet|3,PerAdd|PersonalAffairPortlet|4,PerIsearch|PersonalAffairPortlet|5";
			} else {
				shortCutList.add("newaffair|commonPortlet");
				shortCutList.add("meetingCreatePortlet|commonPortlet");
				shortCutList.add("newplan|commonPortlet");
				shortCutList.add("PerAdd|PersonalAffairPortlet");
				shortCutList.add("PerIsearch|PersonalAffairPortlet");
				sourceString = "newaffair|commonPortlet|0,meetingCreatePortlet|commonPortlet|1,newplan|commonPortlet|2,PerAdd|PersonalAffairPortlet|3,PerIsearch|PersonalAffairPortlet|4";
			}
		}

		html.append("<div class=\"portal-layout-cell-banner\" style=\"background:none;\">");
		html.append("<div class=\"portal_shortcut_area\">");
			html.append("<div class=\"portal_shortcut_box clearfix\">");
			if(CollectionUtils.isNotEmpty(shortCutList)) {				
				List<ImagePortletLayout> portlets = new ArrayList<ImagePortletLayout>();
				for(String shortcut : shortCutList){
					// The brackets make the pipe a literal rather than regex alternation; a saved
					// entry such as "a|b|3" gives portlet id "a" and bean id "b", and the third
					// part is ignored.
					String[] s = shortcut.split("[|]");
					String portletId = s[0];
					String portletBeanId = s[1];	
					Map<String,String> kMap=new HashMap<String,String>();
					kMap.put("portletBeanId", portletBeanId);
					kMap.put("portletId", portletId);
					ImagePortletLayout portletLayout = null;
					// A failing lookup is logged and skipped, so one broken tile does not stop the
					// rest of the section from rendering.
					try {
						portletLayout = portletManager.getData(kMap);
						portlets.add(portletLayout);
					} catch (BusinessException e) {
						logger.error("应用磁贴获取异常:"+e);
					}
				}
				if(CollectionUtils.isNotEmpty(portlets)) {
					for(ImagePortletLayout portlet : portlets) {
						// A null layout returned by getData was still added to the list, so it is
						// skipped here instead of producing an empty tile.
						if(portlet == null) {
							continue;
						}
						html.append("<div class=\"list_item\" onclick=\"javascript:openMetroShortcut('"+portlet.getPortletUrlType()+"','"+portlet.getPortletUrl()+"','"+portlet.getEntityId()+"','"+portlet.getPortletId()+"','"+portlet.getResourceCode()+"')\">");
						// Only the first image layout of each portlet is used for its tile.
						String imageUrl = ((ImageLayout) portlet.getImageLayouts().get(0)).imageUrl;
						// A value containing a slash is treated as a path under the context root,
						// so "/img/a.png" becomes path + "/img/a.png"; a bare file name such as
						// "plan.png" is looked up in the current skin's portletImages folder.
						if(imageUrl.indexOf("/") >=  0){
							imageUrl = path + imageUrl;
						} else {
							imageUrl = path + "/main/skin/desktop/" + skinPathKey + "/portletImages/" + imageUrl;
						}
						
						html.append("<div class=\"img\"><img src=\""+imageUrl+"\" alt=\"\"></div>");
						html.append("<div class=\"text\" title=\""+ResourceUtil.getString(portlet.getDisplayName()) +"\">"+ResourceUtil.getString(portlet.getDisplayName()) +"</div>");
						html.append("</div>");
					}
				}
			}

			// Hide the add button when the space does not allow customization
			boolean canshowAddBtn = true;
			String spaceId = preference.get("spaceId");
			if (Strings.isNotBlank(spaceId)) {
				// A non-numeric spaceId makes Long.valueOf throw NumberFormatException, which is
				// not caught here; when no fix record exists, the button stays visible.
				PortalSpaceFix fix = spaceManager.getSpaceFix(Long.valueOf(spaceId));
				if (fix != null) {
					SpaceFixUtil util = new SpaceFixUtil(fix.getExtAttributes());
					if (util != null && !util.isAllowdefined()) {
						canshowAddBtn = false;
					}
				}
			}
			if (canshowAddBtn) {
				String portletModeImg = path + "/main/frames/desktop/images/shortcutBlock_more.png";
				// The entity id is JavaScript-escaped inside the onclick string but HTML-escaped
				// in the hidden input's id, matching the context each copy lands in.
				html.append("<div class=\"list_item\" id=\"shortcutMore\" onclick=\"javascript:showMoreShortcut('"+escapeJs(preference.get(PortletPropertyContants.PropertyName.entityId.name()))+"')\">");
				// The hidden input lets showMoreShortcut read the current shortcut list, including
				// the indexed default form when no preference was saved.
				html.append("<input type=\"hidden\" id=\"shortcutMore_"+escapeHtml(preference.get(PortletPropertyContants.PropertyName.entityId.name()))+"\" value=\"" + escapeHtml(sourceString) + "\">");
				html.append("<div class=\"img\"><img src=\""+portletModeImg+"\" alt=\"\" ></div>");
				html.append("<div class=\"text\" title=\""+ResourceUtil.getString("desk.btn.addshortcut") +"\" >"+ResourceUtil.getString("desk.btn.addshortcut") +"</div>");
				html.append("</div>");
			}
			html.append("</div>");
		html.append("</div>");
		html.append("</div>");
		template.setHtml(html.toString());
		return template;
	}

	/**
	 * Replaces the five HTML-special characters with entities so a value can sit inside quoted
	 * attributes or text, e.g. a"b becomes a&quot;b; null is returned as null, which string
	 * concatenation then writes as "null".
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if (c < 128 && Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Takes the skin folder from ext10 of the first hotspot of the user's first template; a null
	 * user, an empty template list or an empty hotspot list all give the default folder.
	 */
	private String getSkinPathKey(User user){
		if(user!=null){
			List<PortalTemplate> templates=user.getTemplates();
			if(CollectionUtils.isNotEmpty(templates)){
				PortalTemplate temp=templates.get(0);
				List<PortalHotspot> hotspots=temp.getPortalHotspots();
				if(CollectionUtils.isNotEmpty(hotspots)){
					return hotspots.get(0).getExt10();
				}
				return DefaultSkinPath;
			}
		} 
		return DefaultSkinPath;
	}
	
	
	@Override
	public boolean isNoHeaderSection() {
		return true;
	}

	/**
	 * Not available in the A6S edition.
	 */
	@Override
	public boolean isAllowUsed() {
		if(ProductEditionEnum.getCurrentProductEditionEnum() == ProductEditionEnum.a6s) {
			return false;
		}
		return true;
	}

}
