package com.rentedex.ctp.plugin.sensor.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.quartz.MutiQuartzJobNameException;
import com.rentedex.ctp.common.quartz.NoSuchQuartzJobBeanException;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.plugin.sysStatusSensor.LogSensor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class SensorControl extends BaseController{

	public ModelAndView selectLog(HttpServletRequest request, HttpServletResponse response) {

		ModelAndView mav = new ModelAndView("monitor/log/selectLog"); // 选择时间
		return mav;
	}
	
	public ModelAndView checkLog(HttpServletRequest request, HttpServletResponse response) {

		LogSensor logSensor = (LogSensor) AppContext.getBean("logSensor");
		
		String logDateStr = request.getParameter("logDateStr");
		
		String msg = logSensor.checkUpload(logDateStr);

		if(msg == null){
			msg = "";
		}
		
		ModelAndView mav = new ModelAndView("monitor/log/msg");
		mav.addObject("msg", msg);
		return mav;
	}

	/**
	 * 创建Quartz的QUARTZJOB
	 */
	public ModelAndView uploadLog(HttpServletRequest request, HttpServletResponse response) {

		String logDateStr = request.getParameter("logDateStr");

		Map<String, String> map = new HashMap<String, String>();
		map.put("logDateStr", logDateStr);

		String msg = "The upload task has been sent!";

		try {
			if (QuartzHolder.hasQuartzJob("uploadLogFileToFtpSelect")) {
				// 存在任务，不再重复执行。
				msg = "The upload task is already pending!";
			} else {
				QuartzHolder.newQuartzJob(null, "uploadLogFileToFtpSelect", new Date(), "uploadFileTask", map);
			}
		} catch (MutiQuartzJobNameException e) {
			e.printStackTrace();
			msg = "QuarzHolder的名称已经存在了，请更换";
			logger.error(msg);
		} catch (NoSuchQuartzJobBeanException e) {
			e.printStackTrace();
			msg = "不存在对应的Job Bean";
			logger.error(msg);
		}

		ModelAndView mav = new ModelAndView("monitor/log/msg");
		mav.addObject("msg", msg);
		return mav;
	}

}
