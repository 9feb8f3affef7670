/*
 * Serves the platform view for system administrators: index renders the platview page with a page
 * title read from portalManager, and body renders the body page with an i18nFlag.
 */
package com.rentedex.ctp.view.controller;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.portal.manager.PortalManager;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

@CheckRoleAccess(roleTypes = {OrgConstants.Role_NAME.SystemAdmin })
public class PlatViewController extends BaseController {

	  private PortalManager portalManager;

		public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
			ModelAndView mav = new ModelAndView("ctp/view/platview");
			// portalManager must be set through setPortalManager before the first request; the
			// title reaches the view as pageTitle.
			String pageTitle=portalManager.getPageTitle();
			mav.addObject("pageTitle", pageTitle);

			return mav;
		}
		
		public ModelAndView body(HttpServletRequest request, HttpServletResponse response) throws Exception {
			ModelAndView mav = new ModelAndView("ctp/view/platview_body");
			// The flag starts false and becomes true only when SystemEnvironment.isTG() returns
			// true, so the body page always receives a boolean.
			boolean i18nFlag=false;
			if(SystemEnvironment.isTG())
				i18nFlag=true;
			mav.addObject("i18nFlag", i18nFlag);
			return mav;
		}
		
		  
	    public PortalManager getPortalManager()
	    {
	        return portalManager;
	    }

	    public void setPortalManager(PortalManager portalManager)
	    {
	        this.portalManager = portalManager;
	    }
}
