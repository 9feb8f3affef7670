/*
 * Serves the performance settings page. index asks the injected manager for the category
 * definitions, the predefined plans and the current switch values, and hands each to the view as a
 * JSON string. The class is annotated for the system administrator role type.
 */
package com.rentedex.ctp.common.config.controller;

import com.rentedex.ctp.common.config.manager.PerformanceConfigManager;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.springframework.web.servlet.ModelAndView;

@CheckRoleAccess(roleTypes = {OrgConstants.Role_NAME.SystemAdmin})
public class PerformanceConfigController extends BaseController {
    private static final Log log = CtpLogFactory.getLog(PerformanceConfigController.class);
    private PerformanceConfigManager performanceConfigManager;

    public PerformanceConfigManager getPerformanceConfigManager() {
        return this.performanceConfigManager;
    }

    public void setPerformanceConfigManager(PerformanceConfigManager performanceConfigManager) {
        this.performanceConfigManager = performanceConfigManager;
    }

    // The manager must be set through its setter before any request, because the field is used
    // directly. Each call reads all three sources again, so the page shows saves made since
    // startup.
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("common/performance/performanceSetting");
        List<Map<String, Object>> allPerformanceList = this.performanceConfigManager.getAllPerformanceList();
        List<Map<String, String>> planList = this.performanceConfigManager.getPlanList();
        Map<String, String> performanceSwitch = this.performanceConfigManager.getPerformanceSwitch();
        mav.addObject("allPerformanceListJson", JSONUtil.toJSONString4Ajax(allPerformanceList));
        mav.addObject("allPlans", JSONUtil.toJSONString4Ajax(planList));
        mav.addObject("performanceSwitch", JSONUtil.toJSONString4Ajax(performanceSwitch));
        return mav;
    }
}
