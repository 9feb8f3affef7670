/*
 * Starts performance monitoring at system startup: it sets the monitor's output folder, then
 * starts one AppStatus thread. destroy does nothing, so the thread is not stopped here.
 */
package com.rentedex.ctp.monitor;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.monitor.domain.MonitorConfig;

import org.apache.commons.logging.Log;

public class MonitorInitial implements SystemInitializer {
    private static Log log = CtpLogFactory.getLog(MonitorInitial.class);
    @Override
    public void initialize() {
        // Set before start, because the thread builds both the perflog and thread-dump file names
        // from this path.
        MonitorConfig.setFilePath(SystemEnvironment.getApplicationFolder() + "/logs/");
        log.info("性能监控守护线程启动。");
        AppStatus appStatus = new AppStatus("Rentedex-monitor");
        appStatus.start();
    }
    @Override
    public void destroy() {
    }

}
