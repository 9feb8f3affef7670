/*
 * Startup hook that points monitor output at the application's logs folder and starts the sampling
 * thread. destroy does nothing, so the thread runs until interrupted.
 */
package com.rentedex.ctp.monitor;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.monitor.domain.MonitorConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MonitorInitial implements SystemInitializer{
	
	private static Log log = LogFactory.getLog(MonitorInitial.class);
	
	public void initialize() {
		// This must run before start, because AppStatus builds its file paths from it.
		MonitorConfig.setFilePath(SystemEnvironment.getApplicationFolder() + "/logs/");
		log.info("性能监控守护线程启动。");
		new AppStatus("Rentedex-monitor").start();
	}
	
	public void destroy() {
	}
	
}
