/*
 * Spring MVC controller whose index action renders the common/map/mapLbs view with an empty model,
 * without reading anything from the request.
 */
package com.rentedex.ctp.common.lbs.controller;

import com.rentedex.ctp.common.controller.BaseController;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class LbsController extends BaseController{
	public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception{
		Map<String, Object> map = new HashMap<String, Object>();
		return new ModelAndView("common/map/mapLbs", map);
	}
}
