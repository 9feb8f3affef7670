/*
 * Serves the workflow detail page: showWorkflowDetail copies the affairId and app request
 * parameters, as raw strings or null when absent, into the model of the
 * apps/collaboration/showWorkflowDetail view.
 */
package com.rentedex.ctp.common.trace.controller;

import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.controller.BaseController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;

public class TrackWorkflowController extends BaseController {
	private static final Logger LOGGER = Logger.getLogger(TrackWorkflowController.class);
	private AffairManager affairManager;

	public AffairManager getAffairManager() {
		return affairManager;
	}

	public void setAffairManager(AffairManager affairManager) {
		this.affairManager = affairManager;
	}
	/**
     * 转向流程明细页面，传递affairId和app
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
	public ModelAndView showWorkflowDetail(HttpServletRequest request, HttpServletResponse response) throws Exception{
		ModelAndView mav = new ModelAndView("apps/collaboration/showWorkflowDetail");
		String _affairId = request.getParameter("affairId");
		String _app = request.getParameter("app");
		// No parsing or checking happens here, so a non-numeric affairId reaches the view
		// unchanged.
		mav.addObject("affairId",_affairId);
		mav.addObject("app",_app);
		return mav;
	}
}
