/*
 * Reports thread counts of the running JVM, not of the operating system, using the platform
 * ThreadMXBean instead of the inherited sigar object.
 */
package com.rentedex.ctp.actuator.core.health;

import com.rentedex.ctp.actuator.common.Const;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

public class ThreadHealthIndicator extends AbstractHealthIndicator {
	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		  ThreadMXBean tmbean = ManagementFactory.getThreadMXBean();  
		  // Thread and daemon counts are current values. The peak is the highest live count since
		  // JVM start or the last reset, and the started count is cumulative over the JVM's life.
		  builder.withDetail(Const.ThreadHealthEnum.Thread_Count.getKey(), tmbean.getThreadCount() + "")  
				.withDetail(Const.ThreadHealthEnum.Daemon_Thread_Count.getKey(), tmbean.getDaemonThreadCount() + "")  
				.withDetail(Const.ThreadHealthEnum.Peak_Thread_Count.getKey(), tmbean.getPeakThreadCount() + "")  
				.withDetail(Const.ThreadHealthEnum.Total_Started_Thread_Count.getKey(), tmbean.getTotalStartedThreadCount() + "");  
	}
}
