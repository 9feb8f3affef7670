/*
 * Lists and deletes REST call log records for system administrators within a date range taken from
 * the startDay and endDay request parameters. Both actions resolve that range with getDateTime,
 * call the log manager with -1 as the user id, and echo the range back to the same restLog view,
 * filling in a formatted default for any blank parameter. The list action also loads all REST
 * users once and turns each log record into a seven-column row showing the user name instead of
 * the id.
 */
package com.rentedex.ctp.common.restlog.controller;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.po.restlog.CtpRestLogs;
import com.rentedex.ctp.common.restlog.manager.CtpRestLogsManager;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.usersystem.manager.RestUserManager;
import com.rentedex.ctp.usersystem.po.RestUser;
import com.rentedex.ctp.util.CommonTools;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.SystemAdmin })
public class RestLogController extends BaseController {

	private static Log				log	= LogFactory.getLog(RestLogController.class);
	private CtpRestLogsManager		ctpRestLogsManager;
	private RestUserManager 		restUserManager;	
	public void setRestUserManager(RestUserManager restUserManager) {
		this.restUserManager = restUserManager;
	}
	public void setCtpRestLogsManager(CtpRestLogsManager ctpRestLogsManager) {
		this.ctpRestLogsManager = ctpRestLogsManager;
	}

	public ModelAndView restLogList(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mv = new ModelAndView("apps/usersystem/restLog");
		String startDay = request.getParameter("startDay");
		String endDay = request.getParameter("endDay");
		Date[] dates = getDateTime(startDay, endDay);
		Date startTime = dates[0];
		Date endTime = dates[1];

		// resultList holds CtpRestLogs entities despite the manager's declared element type, which
		// is why each element is cast below.
		List resultList = null;

		resultList = ctpRestLogsManager.getRestLogManager(-1, startTime, endTime, true);
		
		List returnlist = new ArrayList();
		// Users are fetched once per request and matched in memory for every log row, rather than
		// looked up per row.
		FlipInfo userInfo = restUserManager.findUser();
		
		List<RestUser> restUserList = userInfo.getData();
		for (int i = 0; i < resultList.size(); i++) {
			CtpRestLogs object = (CtpRestLogs) resultList.get(i);
			// A fresh row array is made on each pass; null records are skipped entirely, so they
			// produce no row at all.
			Object[] result = new Object[7];
			RestUser restName = null;
			if(object != null){
				setRestLogs(returnlist, restUserList, object, result, restName);
			}
		}
		//针对列表分页
		returnlist=CommonTools.pagenate(returnlist);
		mv.addObject("results", returnlist);
		mv.addObject("startDay", startDay != null && !"".equals(startDay) ? startDay : Datetimes.format(startTime, "yyyy-MM-dd"));
		mv.addObject("endDay", endDay != null && !"".equals(endDay) ? endDay : Datetimes.format(endTime, "yyyy-MM-dd"));
		return mv;
	}
	// Fills the seven row slots in the order the view expects (user name, token, login time,
	// status, IP, login type, URL), writing "-" for any null value, then appends the row.
	private void setRestLogs(List returnlist, List<RestUser> restUserList,
			CtpRestLogs object, Object[] result, RestUser restName) {
		// The scan runs through every user without stopping, so if several ids match, the last one
		// wins; with no match the name column shows "-".
		for (RestUser restUserInfo : restUserList) {
			if(object.getUserId() == restUserInfo.getId()){
				restName = restUserInfo;
			}
		}
		//用户名
		result[0] = restName==null?"-": restName.getUserName();
		//token
		result[1] = (object.getToken()==null)?"-":object.getToken();
		//登录时间
		result[2] = (object.getLoginTime()==null)?"-":object.getLoginTime();
		//状态status
		result[3] = (object.getStatus()==null)?"-":object.getStatus();
		//登录IP
		result[4] = (object.getLoginIp()==null)?"-":object.getLoginIp();
		//登录类型
		result[5] = (object.getLoginType()==null)?"-":object.getLoginType();
		//执行链接
		result[6] = (object.getExeurl()==null)?"-":object.getExeurl();
		returnlist.add(result);
	}
	
	public ModelAndView deleteRestLogs(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        ModelAndView mv = new ModelAndView("apps/usersystem/restLog");
        String startDay = request.getParameter("startDay");
        String endDay = request.getParameter("endDay");
        
        Date[] dates = getDateTime(startDay, endDay);
        Date startTime = dates[0];
        Date endTime = dates[1];
        
        System.out.println(startTime + "--" + endTime);
        // Deletion uses strict bounds in the DAO, so a record stamped exactly at the start or end
        // instant is kept. For example, a bare endDay becomes 23:59:59 of that day, and a record
        // at that second survives.
        ctpRestLogsManager.clearDataManager(-1, startTime, endTime);

        mv.addObject("startDay", startDay != null && !"".equals(startDay) ? startDay : Datetimes
                .format(startTime, "yyyy-MM-dd"));
        mv.addObject("endDay", endDay != null && !"".equals(endDay) ? endDay : Datetimes.format(endTime,
                "yyyy-MM-dd"));
        return mv;
    }
	
	// Resolves the two bounds. If both parameters are blank, the range runs from the first day of
	// the current month to now. Otherwise a blank start falls back to the first day of this month,
	// and a blank end falls back to now.
	private Date[] getDateTime(String startTime, String endTime) {
        Date[] dates = new Date[2];
        if (Strings.isNotBlank(startTime) || Strings.isNotBlank(endTime)) {
            if (!Strings.isNotBlank(startTime)) {
                dates[0] = Datetimes.getFirstDayInMonth(new Date());
            } else if (startTime.indexOf(" ") > 0) {
                dates[0] = Datetimes.parseDatetime(startTime);
                                
            } else {
            	dates[0] = Datetimes.parseDatetime(startTime+" 00:00:00");
                
            }
            
            if (!Strings.isNotBlank(endTime)) {
            	dates[1] = new Date();
            } else if (endTime.indexOf(" ") > 0) {
            	dates[1] = Datetimes.parseDatetime(endTime);
                
            } else {
            	dates[1] = Datetimes.parseDatetime(endTime+" 23:59:59");

            }
        } else {
            dates[1] = new Date();
            //默认查询从本月 1号开始 到现在为止
            dates[0] = Datetimes.getFirstDayInMonth(dates[1]);
        }
        
        return dates;
    }
	
}
