/*
 * Builds the layout for a preset third-party learning-system icon. It looks up a link system
 * registered under a fixed login URL. If one is found, the portlet URL goes through the portal's
 * link controller with that system's id, and the registered name is shown. Otherwise a fixed
 * external home URL and a built-in display name are used. Lookup failures are logged as warnings
 * and handled like a missing system.
 */
package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.portal.link.manager.LinkSystemManager;
import com.rentedex.ctp.portal.po.PortalLinkSystem;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 预置云学堂图标
 *
 */
public class YunxuetangPortlet implements ThirdPartyPortlet {

	private static final Log log = LogFactory.getLog(YunxuetangPortlet.class);
	
	/**
	 * Injected by setter; must be set before getImagePortletLayout is called.
	 */
	private LinkSystemManager linkSystemManager;

	public void setLinkSystemManager(LinkSystemManager linkSystemManager) {
		this.linkSystemManager = linkSystemManager;
	}
	@Override
	public ImagePortletLayout getImagePortletLayout() {
		
		String linkSystemUrl="http://api.yunxuetang.cn/el/sso/login";
		String systemUrl="http://www.yunxuetang.cn/";
		// Stays null when the lookup finds nothing or fails, which selects the fallback name and
		// URL below.
		PortalLinkSystem system=null;
		
		try {
			system=linkSystemManager.selectLinkSystemByUrl(linkSystemUrl);
			if (null != system) {
				// Prefixes the context path, e.g. context "/app" and id 9 give
				// "/app/portal/linkSystemController.do?method=linkConnect&linkId=9".
				systemUrl= SystemEnvironment.getContextPath() +"/portal/linkSystemController.do?method=linkConnect&linkId="+system.getId();
			}
		} catch (Throwable e) {
			log.warn("查找预置云学堂关联系统异常！", e);
		}
		
        ImagePortletLayout yxtLayout = new ImagePortletLayout();
        yxtLayout.setId("yunxuetangId");
        yxtLayout.setCategory("thirdPartyProducts");
        if (null == system) {
        	yxtLayout.setDisplayName("云学堂");
            yxtLayout.setPortletName("云学堂");
        }else{
        	// The registered name passes through Strings.toHTML before it is used for both names.
        	String systemName=Strings.toHTML(system.getLname());
        	yxtLayout.setDisplayName(systemName);
            yxtLayout.setPortletName(systemName);
        }
        yxtLayout.setPluginId("");
        yxtLayout.setPortletId("yunxuetang");
        yxtLayout.setPortletUrl(systemUrl);
        yxtLayout.setOrder(2);
        yxtLayout.setPortletUrlType(PortletConstants.UrlType.link.name());
        // Size is stored as the ordinal of the large size constant.
        yxtLayout.setSize(PortletConstants.PortletSize.large.ordinal());

        // 设置图标
        ImageLayout yxtImage = new ImageLayout();
        // The icon file is fixed and does not depend on whether the lookup succeeded.
        yxtImage.setImageUrl("yunxuetang.png");
        yxtImage.setImageName("云学堂");

        List<ImageLayout> yxtIms = new ArrayList<ImageLayout>();
        yxtIms.add(yxtImage);

        yxtLayout.setImageLayouts(yxtIms);

		return yxtLayout;
	}

}
