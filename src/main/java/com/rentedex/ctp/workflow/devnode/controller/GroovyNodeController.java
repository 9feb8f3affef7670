/*
 * Serves the script node's configuration page and stores what it submits. edit loads the saved
 * name and script for an activity id from the injected GroovyNodeManager into the config view,
 * falling back to a default name. save writes the name, activity id and script from the request
 * parameters back to the same manager, which GroovyScriptNodeAction reads when it executes.
 */
package com.rentedex.ctp.workflow.devnode.controller;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.workflow.devnode.manager.GroovyNodeManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class GroovyNodeController extends BaseController {

    private GroovyNodeManager groovyNodeManager ;

    public GroovyNodeManager getGroovyNodeManager() {
        return groovyNodeManager;
    }

    public void setGroovyNodeManager(GroovyNodeManager groovyNodeManager) {
        this.groovyNodeManager = groovyNodeManager;
    }

    @Override
    public ModelAndView index(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws BusinessException {
        return null;
    }

    public ModelAndView save(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        // Parameters are passed on unchecked; with the in-memory manager, a null activityId or
        // script makes ConcurrentHashMap.put throw NullPointerException.
        this.groovyNodeManager.saveScript(request.getParameter("name"), request.getParameter("activityId"), request.getParameter("script"));
        // A null ModelAndView tells Spring MVC that no view is to be rendered for this request.
        return null;
    }

    public ModelAndView edit(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        ModelAndView model = new ModelAndView("/apps/workflow/devnode/config");
        String token = request.getParameter("token");
        String activityId = request.getParameter("activityId");
        String nodeName = this.groovyNodeManager.getNodeName(activityId);
        // The default name is only displayed; it is stored only when save is called.
        nodeName = nodeName ==  null ? "脚本节点":nodeName;
        model.addObject("name",nodeName);
        // May be null for an activity that was never saved.
        model.addObject("script", this.groovyNodeManager.getScript(activityId));
        model.addObject("token",token);
        model.addObject("activityId",activityId);
        return model;
    }
}
