package com.rentedex.ctp.plugin.sensor.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.monitor.perfmon.PerfLogConfig;
import com.rentedex.ctp.plugin.sensor.domain.Task;
import com.rentedex.ctp.plugin.sensor.manager.SensorIntf;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SensorInit implements SystemInitializer{
	private static Log log = LogFactory.getLog(SensorInit.class);

	@Override
	public void destroy() {
		
	}

	@Override
	public void initialize() {		
		Map<String, SensorIntf> sensorImps = AppContext.getBeansOfType(SensorIntf.class);
		Task.getInstance().sortTask(sensorImps);
		log.info("传感器初始化工作完毕。。。");
		
		PerfLogConfig.setRunning(false);
		
		if (QuartzHolder.hasQuartzJob("uploadLogFileToFtpAutoPerDay")) {
			// 存在任务，不再重复执行。
			QuartzHolder.deleteQuartzJob("uploadLogFileToFtpAutoPerDay");
		}
	}
}
