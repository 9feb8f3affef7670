/*
 * Serves the thread monitor page by returning its view name, without adding any model data.
 */
package com.rentedex.ctp.view.modules.operationcenter.threadmonitor.controller;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * SystemAdmin is the only role type listed for this controller's access check.
 */
@CheckRoleAccess(roleTypes = {OrgConstants.Role_NAME.SystemAdmin})
public class ThreadMonitorController extends BaseController {

    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception{
        // The string is a view name that Spring's view resolver maps to the page template.
        return new ModelAndView("ctp/view/operationcenter/threadmonitor/threadmonitor");
    }
}
