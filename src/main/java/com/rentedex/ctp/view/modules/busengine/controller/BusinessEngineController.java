/*
 * Maps each business-engine section (org, workflow, form, portal, report, exchange) to its own
 * view under ctp/view/busengine. No handler reads the request or adds model data; each only names
 * its template, so a new section needs a new method and a matching view.
 */
package com.rentedex.ctp.view.modules.busengine.controller;

import com.rentedex.ctp.common.controller.BaseController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class BusinessEngineController extends BaseController{

    /**
     * The returned name is a logical view name that Spring's view resolver turns into the actual
     * template.
     */
    public ModelAndView org(HttpServletRequest request, HttpServletResponse response) throws Exception {
        return new ModelAndView("ctp/view/busengine/org");
    }

    public ModelAndView workflow(HttpServletRequest request, HttpServletResponse response) throws Exception {
        return new ModelAndView("ctp/view/busengine/workflow");
    }
    
    public ModelAndView form(HttpServletRequest request, HttpServletResponse response) throws Exception {
        return new ModelAndView("ctp/view/busengine/form");
    }
    
    public ModelAndView portal(HttpServletRequest request, HttpServletResponse response) throws Exception {
        return new ModelAndView("ctp/view/busengine/portal");
    }
    
    public ModelAndView report(HttpServletRequest request, HttpServletResponse response) throws Exception {
        return new ModelAndView("ctp/view/busengine/report");
    }
    
    public ModelAndView exchange(HttpServletRequest request, HttpServletResponse response) throws Exception {
        return new ModelAndView("ctp/view/busengine/exchange");
    }
}
