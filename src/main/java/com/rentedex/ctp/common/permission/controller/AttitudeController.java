/*
 * Two controller actions render attitude pages: one for choosing among a permission's attitudes
 * and one for entering a new attitude. Each copies named request parameters, unchanged and
 * unparsed, into the model of a fixed view. Nothing is looked up or validated here. The
 * CheckRoleAccess annotation limits both actions to the same five role names.
 */
package com.rentedex.ctp.common.permission.controller;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class AttitudeController extends BaseController {
	/**
	 * A parameter missing from the request reaches the model as null. These keys match those that
	 * AttitudeManagerImpl.getAttitude reads from its parameter map.
	 */
	@CheckRoleAccess(roleTypes={ OrgConstants.Role_NAME.AccountAdministrator,OrgConstants.Role_NAME.EdocManagement,
			OrgConstants.Role_NAME.InfoManager,
			OrgConstants.Role_NAME.FormAdmin,
			OrgConstants.Role_NAME.BusinessDesigner})
	public ModelAndView attitudeChoose(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		ModelAndView mav = new ModelAndView("common/permission/attitude/listAttitude");

		String permissionId = request.getParameter("permissionId");
		mav.addObject("permissionId", permissionId);

		String chooseAttitude = request.getParameter("chooseAttitude");
		mav.addObject("chooseAttitude", chooseAttitude);
		
		String defaultAttitude = request.getParameter("defaultAttitude");
		mav.addObject("defaultAttitude", defaultAttitude);

		String haveRead = request.getParameter("haveRead");
		mav.addObject("haveRead", haveRead);
		
		String agree = request.getParameter("agree");
		mav.addObject("agree", agree);
		
		String disagree = request.getParameter("disagree");
		mav.addObject("disagree", disagree);
		
		return mav;
	}
	/**
	 * Only echoes labelName and displayName back to the view; nothing is saved by this action.
	 */
	@CheckRoleAccess(roleTypes={ OrgConstants.Role_NAME.AccountAdministrator,OrgConstants.Role_NAME.EdocManagement,
			OrgConstants.Role_NAME.InfoManager,
			OrgConstants.Role_NAME.FormAdmin,
			OrgConstants.Role_NAME.BusinessDesigner})
	public ModelAndView newAttitude(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		ModelAndView mav = new ModelAndView("common/permission/attitude/newAttitude");
		mav.addObject("labelName", request.getParameter("labelName"));
		mav.addObject("displayName", request.getParameter("displayName"));
		return mav;
	}

}
