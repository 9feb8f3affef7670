/*
 * Reports CPU usage of the current process: sigar.getPid() gives this JVM's process id, and
 * getProcCpu for that id supplies times and a usage percentage, added as strings under
 * Const.ProCpuHealthEnum keys.
 */
package com.rentedex.ctp.actuator.core.health;

import com.rentedex.ctp.actuator.common.Const;

import org.hyperic.sigar.ProcCpu;

public class ProCpuHealthIndicator extends AbstractHealthIndicator {

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		
		long pid = sigar.getPid();
        ProcCpu proCpu = sigar.getProcCpu(pid);
		// Times and the percent go into the report unscaled.
		builder.withDetail(Const.ProCpuHealthEnum.ProCpu_LastTime.getKey(), proCpu.getLastTime()+"")
		.withDetail(Const.ProCpuHealthEnum.ProCpu_Percent.getKey(), proCpu.getPercent()+"")
		.withDetail(Const.ProCpuHealthEnum.ProCpu_StartTime.getKey(), proCpu.getStartTime()+"")
		.withDetail(Const.ProCpuHealthEnum.ProCpu_Sys.getKey(), proCpu.getSys()+"")
		.withDetail(Const.ProCpuHealthEnum.ProCpu_Total.getKey(), proCpu.getTotal()+"")
		.withDetail(Const.ProCpuHealthEnum.ProCpu_User.getKey(), proCpu.getUser()+"");
		
	}

}
