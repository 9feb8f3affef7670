package com.rentedex.ctp.view.modules.busengine.controller;

import com.rentedex.ctp.common.controller.BaseController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class BusinessEngineController extends BaseController{

    public ModelAndView org(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/view/busengine/org");
        return mav;
    }

    public ModelAndView workflow(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/view/busengine/workflow");
        return mav;
    }
    
    public ModelAndView form(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/view/busengine/form");
        return mav;
    }
    
    public ModelAndView portal(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/view/busengine/portal");
        return mav;
    }
    
    public ModelAndView report(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/view/busengine/report");
        return mav;
    }
    
    public ModelAndView exchange(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/view/busengine/exchange");
        return mav;
    }
}
