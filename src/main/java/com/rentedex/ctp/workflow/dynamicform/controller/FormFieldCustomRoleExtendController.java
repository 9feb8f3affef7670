/*
 * Serves the role-selection plug-in page: formToPlug ignores its request and response and always
 * returns the view ctp/workflow/dynamicform/roleCustomPlug.
 */
package com.rentedex.ctp.workflow.dynamicform.controller;

import com.rentedex.ctp.common.controller.BaseController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class FormFieldCustomRoleExtendController extends BaseController{
	
	 public ModelAndView formToPlug(HttpServletRequest request,
	            HttpServletResponse response) throws Exception {
	        return new ModelAndView("ctp/workflow/dynamicform/roleCustomPlug");
	    }

}
