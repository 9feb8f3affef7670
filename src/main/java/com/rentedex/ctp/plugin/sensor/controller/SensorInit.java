package com.rentedex.ctp.plugin.sensor.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.plugin.sensor.domain.Dispatcher;
import com.rentedex.ctp.plugin.sensor.domain.Task;
import com.rentedex.ctp.plugin.sensor.manager.SensorIntf;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SensorInit implements SystemInitializer {
	private static Log log = LogFactory.getLog(SensorInit.class);

	@Override
	public void initialize() {
		if(!SystemProperties.getInstance().getProperty("monitor.enable").equalsIgnoreCase("on")){
			return ;
		}
		log.info("传感器自检开始。。。");

		Map<String, SensorIntf> sensorImps = AppContext.getBeansOfType(SensorIntf.class);
		Task.getInstance().sortTask(sensorImps);
		Dispatcher.getInstance().autoDispatch();

	}

	@Override
	public void destroy() {

	}

}
