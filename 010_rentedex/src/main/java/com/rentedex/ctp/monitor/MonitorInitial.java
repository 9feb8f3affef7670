/*
 * Startup hook that sets the monitor output folder to the application's logs directory and then
 * schedules an AppStatus task on the background pool "AppStatusPool" at MonitorConfig's interval.
 * The path is set first because AppStatus builds its file names from it. destroy() does nothing.
 */
package com.rentedex.ctp.monitor;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.monitor.domain.MonitorConfig;
import com.rentedex.ctp.util.concurrent.BackgroundExecutor;

import org.apache.commons.logging.Log;

public class MonitorInitial implements SystemInitializer {
	
    private static Log log = CtpLogFactory.getLog(MonitorInitial.class);
    
    public MonitorInitial()
    {
    }

    @Override
    public void initialize() {
        MonitorConfig.setFilePath(SystemEnvironment.getApplicationFolder() + "/logs/");
        
        log.info("性能监控守护线程启动。");
        BackgroundExecutor.executeBackgroundExecutor("AppStatusPool", MonitorConfig.getIntervalTimems(), new AppStatus());        
    }
    
    @Override
    public void destroy() {
    }

}
