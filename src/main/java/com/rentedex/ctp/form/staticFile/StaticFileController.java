/*
 * Spring MVC handlers that return fixed view names for static form pages: one for the unflow
 * search help and one for the mobile designer.
 */
package com.rentedex.ctp.form.staticFile;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.controller.BaseController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class StaticFileController extends BaseController{

	public ModelAndView getUnflowSearchHelp(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return new ModelAndView("ctp/form/staticFile/unflowSearchHelp");
	}
	
	//获取移动端设计器的静态页面
	public ModelAndView getMobileDesignerView(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Only the mobile designer view gets a model value: the current locale, under the key
		// language.
		ModelAndView modelAndView = new ModelAndView("ctp/form/staticFile/setFormIphone5s_biz_v_2_0");
		modelAndView.addObject("language", AppContext.getLocale());
		return modelAndView;
	}
	
}
