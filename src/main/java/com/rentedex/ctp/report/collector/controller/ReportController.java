/*
 * Serves the report-collector dashboard page to system administrators. It loads runtime data from
 * the collector control manager and reads three optional display flags from the request. It
 * exposes a task-id-to-name map only when the run-task or collector-log section is requested.
 */
package com.rentedex.ctp.report.collector.controller;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.report.collector.manager.RptCollectorControlManager;
import com.rentedex.ctp.report.collector.manager.RptCollectorTask;
import com.rentedex.ctp.report.collector.vo.CollectorRuntime;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.MapUtils;
import org.springframework.web.servlet.ModelAndView;

public class ReportController extends BaseController {

	/**
	 * Injected through the setter at the end of the class; the dashboard calls it without a null
	 * check.
	 */
	private RptCollectorControlManager rptCollectorControlManager;

	/**
	 * 进入报表搜集管理
	 */
	@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.SystemAdmin })
	public ModelAndView collectorDashboard(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		ModelAndView mv = new ModelAndView("ctp/report/collector/collectorDashboard");
		// Runtime data is loaded on every request, whatever the display flags say.
		List<CollectorRuntime> dates = rptCollectorControlManager.loadRuntime();
		// 判断是否显示某些相关数据
		boolean showRuntask = ReqUtil.getBoolean(request, "showRuntask", false);
		boolean showCollectorlog = ReqUtil.getBoolean(request, "showCollectorlog", false);
		boolean showTimeSetting = ReqUtil.getBoolean(request, "showTimeSetting", false);

		mv.addObject("datas", dates);
		mv.addObject("showRuntask", showRuntask);
		mv.addObject("showCollectorlog", showCollectorlog);
		mv.addObject("showTimeSetting", showTimeSetting);

		// The "tasks" model entry exists only when one of these two flags is true, so the view
		// must handle its absence.
		if (showRuntask || showCollectorlog) {
			// LinkedHashMap keeps the task order returned by the manager.
			Map<String, String> tasks = new LinkedHashMap<String, String>();
			Map<String, RptCollectorTask> ts = rptCollectorControlManager.getAllTask();
			// A null or empty task map leaves "tasks" as an empty map rather than omitting it.
			if (MapUtils.isNotEmpty(ts)) {
				for (Map.Entry<String, RptCollectorTask> key : ts.entrySet()) {
					tasks.put(key.getKey(), key.getValue().getTaskName());
				}
			}
			mv.addObject("tasks", tasks);
		}
		return mv;
	}

	public void setRptCollectorControlManager(RptCollectorControlManager rptCollectorControlManager) {
		this.rptCollectorControlManager = rptCollectorControlManager;
	}

}
