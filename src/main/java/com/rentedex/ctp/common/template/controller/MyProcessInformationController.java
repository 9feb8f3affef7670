/*
 * Fills the "my process information" page with process counts. The controller asks the injected
 * manager for one map of counts keyed by category, then copies eight entries into the model under
 * "<key>Count" names: audit, deal, inform, supervise, R, A, C and I. The manager must be set
 * through the setter before a request is handled. A key missing from the map reaches the view as
 * null rather than zero.
 */
package com.rentedex.ctp.common.template.controller;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.template.manager.MyProcessInformationManager;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class MyProcessInformationController extends BaseController {

	private MyProcessInformationManager myProcessInformationManager;

	public ModelAndView myProcessInformation(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView("common/process/myProcessInformation");
		// One manager call supplies every counter, so the eight values come from the same lookup.
		Map<String, Integer> allTypeCount = myProcessInformationManager.allTypeCount();
		modelAndView.addObject("auditCount", allTypeCount.get("audit"));
		modelAndView.addObject("dealCount", allTypeCount.get("deal"));
		modelAndView.addObject("informCount", allTypeCount.get("inform"));
		modelAndView.addObject("superviseCount", allTypeCount.get("supervise"));
		modelAndView.addObject("RCount", allTypeCount.get("R"));
		modelAndView.addObject("ACount", allTypeCount.get("A"));
		modelAndView.addObject("CCount", allTypeCount.get("C"));
		modelAndView.addObject("ICount", allTypeCount.get("I"));
		
		return modelAndView;
	}
	
	public void setMyProcessInformationManager(MyProcessInformationManager myProcessInformationManager) {
		this.myProcessInformationManager = myProcessInformationManager;
	}
	
}
