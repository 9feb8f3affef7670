/*
 * Serves a page that lists loggers from LogTool, plus two actions that change levels: one logger
 * named by request parameters, or all of them through LogTool.updateLevels. The CheckRoleAccess
 * annotation limits the class to the system admin role type. Both actions end by redirecting to
 * the listing handler, so the page is rebuilt from LogTool's current state.
 */
package com.rentedex.ctp.common.log.controller;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.log.LogInfo;
import com.rentedex.ctp.common.log.LogTool;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

@CheckRoleAccess(roleTypes={OrgConstants.Role_NAME.SystemAdmin})
public class LogController extends BaseController {
	
	/**
	 * 查看所有log
	 */
	public ModelAndView showOperationPage(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView();
		List<LogInfo> logInfos = LogTool.getLogInfos();
		// The view reads the list under the name loggers.
		modelAndView.addObject("loggers", logInfos);
		modelAndView.setViewName("common/log/set-log-level");
		return modelAndView;
	}

	/**
	 * 编辑log日志级别
	 */
	
	public String editLevel(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		String loggerName = request.getParameter("loggerName");
		String loggerLevel = request.getParameter("loggerLevel");
		// Both values are forwarded exactly as read, so a missing parameter reaches LogTool as
		// null.
		LogTool.updateLevel(loggerName, loggerLevel);
		
		return "redirect:/ctp/sysmgr/monitor/log.do?method=showOperationPage";
	}

	/**
	 * log日志级别还原为default
	 */
	
	public String backInitLevel(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		LogTool.updateLevels();
		
		return "redirect:/ctp/sysmgr/monitor/log.do?method=showOperationPage";
	}

}
