/*
 * Spring MVC handlers that open the hasten dialog view and fill its userList with the members who
 * can be hastened. openHastenDialog starts from an affair id and openHasten starts from a summary
 * id. Both delegate to HastenManager and render the same view. A manager failure is logged, and
 * the dialog then shows an empty list instead of an error.
 */
package com.rentedex.ctp.common.supervise.controller;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.supervise.manager.HastenManager;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

public class HastenController extends BaseController {

	private static final Log LOGGER = LogFactory.getLog(HastenController.class);

	/**
	 * Injected through setHastenManager, and both handlers call it without a null check.
	 */
	private HastenManager hastenManager;

	public HastenManager getHastenManager() {
		return hastenManager;
	}

	public void setHastenManager(HastenManager hastenManager) {
		this.hastenManager = hastenManager;
	}

	public ModelAndView openHastenDialog(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("common/hasten/hastenDialog");
		// A blank or missing affairId becomes -1. A non-numeric value throws NumberFormatException
		// here, outside the try, so it leaves the handler instead of giving an empty list.
		Long affairId = Strings.isBlank(request.getParameter("affairId")) ? -1L
				: Long.parseLong(request.getParameter("affairId"));
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		try {
			result = hastenManager.getReminderMemberList(affairId);
		} catch (Exception e) {
			LOGGER.error("获取催办人员出错", e);
		}
		mav.addObject("userList", result);
		return mav;
	}

	public ModelAndView openHasten(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("common/hasten/hastenDialog");
		// Same parsing rule as affairId: a blank value gives -1, and a non-numeric summaryId
		// escapes as NumberFormatException.
		Long summaryId = Strings.isBlank(request.getParameter("summaryId")) ? -1L
				: Long.parseLong(request.getParameter("summaryId"));

		   List<Map<String,String>> result = new ArrayList<Map<String,String>>();
		   try {
			result = hastenManager.getReminderMemberListBySummaryId(summaryId);
		} catch (Exception e) {
			LOGGER.error("获取催办人员出错", e);
		}
		mav.addObject("userList",result);
		return mav;
	}
}
