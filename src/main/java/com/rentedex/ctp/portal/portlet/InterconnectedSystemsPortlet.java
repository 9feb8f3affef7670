/*
 * Turns the current user's linked systems into portlet layouts. getData asks LinkSystemManager for
 * the user's systems, skips one fixed login URL, and builds a middle-size link layout for each
 * remaining system, using the system id as both id and portletId. getPortlet rebuilds that list on
 * each call and returns the first id match. An exception during the build is logged, and the
 * layouts made up to that point are returned.
 */
package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.portal.link.manager.LinkSystemManager;
import com.rentedex.ctp.portal.po.PortalLinkSystem;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InterconnectedSystemsPortlet implements BasePortlet {
	
	private static final Log log = LogFactory.getLog(InterconnectedSystemsPortlet.class);
	
	/**
	 * Fallback images; Random.nextInt(4) picks an index from 0 to 3, so all four entries can be
	 * chosen.
	 */
	private static final String[] icons = new String[]{"pic-1.png", "pic-2.png", "pic-3.png", "pic-4.png"};
	private LinkSystemManager linkSystemManager;
	
	public void setLinkSystemManager(LinkSystemManager linkSystemManager) {
		this.linkSystemManager = linkSystemManager;
	}

	@Override
	public String getId() {
		return "interconnectedSystemsPortlet";
	}
	
	@Override
	public List<ImagePortletLayout> getData() {
		List<ImagePortletLayout> layouts = new ArrayList<ImagePortletLayout>();
	    try {
	    	//获取所有的关联系统
	    	List<PortalLinkSystem> linkSystems = linkSystemManager.findAllLinkSystem(AppContext.getCurrentUser().getId());
	    	// A null list gives an empty result.
	    	if(linkSystems != null) {
	    		// i counts only the systems that are kept, so orders stay consecutive from 0 even
	    		// when one is skipped.
	    		int i = 0;
	    		for(PortalLinkSystem system : linkSystems){
	        		//过滤掉云学堂
	        		String linkSystemUrl = "http://api.yunxuetang.cn/el/sso/login";
	        		// Skipped only when the URL equals this string exactly; any other URL on the
	        		// same host is kept.
	        		if (Strings.isNotBlank(system.getUrl()) && linkSystemUrl.equals(system.getUrl())) continue;
	        		String systemUrl = SystemEnvironment.getContextPath() + "/portal/linkSystemController.do?method=linkConnect&linkId=" + system.getId();
	        		String icon = system.getImage();
	        		// Blank images and default placeholder images get a random icon, so the same
	        		// system can show a different icon on each call.
	        		if (Strings.isBlank(icon) || icon.indexOf("defaultLinkSystemImage") != -1) {
	        			int j = new Random().nextInt(4);
	        			icon = icons[j];
	        		} else {
	        			// Removes the first "/rentedex" anywhere in the path, e.g.
	        			// "/rentedex/img/a.png" becomes "/img/a.png".
	        			icon = icon.replaceFirst("/rentedex", "");
	        		}
	        		String imagePath = icon;
	        		// The name is HTML-escaped once and used as both the display name and the
	        		// portlet name.
	        		String systemName = Strings.toHTML(system.getLname());
	        		ImagePortletLayout relationSysLayout = new ImagePortletLayout();
	        		relationSysLayout.setId(system.getId().toString());
	        		relationSysLayout.setCategory("interconnectedSystems");
	        		relationSysLayout.setDisplayName(systemName);
	        		relationSysLayout.setPortletName(systemName);
	        		relationSysLayout.setPluginId("");//空的
	        		relationSysLayout.setPortletId(system.getId().toString());
	        		relationSysLayout.setPortletUrl(systemUrl);
	        		relationSysLayout.setOrder(i);
	        		relationSysLayout.setPortletUrlType(PortletConstants.UrlType.link.name());
	        		relationSysLayout.setSize(PortletConstants.PortletSize.middle.ordinal());
	        		
	        		ImageLayout relationSysImage = new ImageLayout();
	        		relationSysImage.setImageUrl(imagePath);
	    			relationSysImage.setImageName(systemName);
	    			
	    			List<ImageLayout> relationSysIms = new ArrayList<ImageLayout>();
	    			relationSysIms.add(relationSysImage);
	    			relationSysLayout.setImageLayouts(relationSysIms);
	    			
	    			layouts.add(relationSysLayout);
	        		i++ ;
	        	}
	    	}
		} catch (Exception e) {
			// Logged with an empty message; the loop stops at the failing system, and the systems
			// after it are dropped.
			log.error("", e);
		}
		return layouts;
	}
	
	@Override
	public ImagePortletLayout getPortlet(String portletId) {
		List<ImagePortletLayout> layouts = getData();
		// getData never returns null, so the list needs no check here.
		for (ImagePortletLayout layout : layouts) {
			if (layout.getPortletId().equals(portletId)) {
				return layout;
			}
		}
		return null;
	}

	@Override
	public int getDataCount(String portletId) {
		return 0;
	}

	@Override
	public boolean isAllowDataUsed(String portletId) {
		return true;
	}

	@Override
	public boolean isAllowUsed() {
		return true;
	}

}
