/*
 * Reports the same utilisation fractions for each CPU Sigar lists. The keys are those of the
 * aggregate indicator plus a one-based suffix, so they differ from its unsuffixed keys.
 */
package com.rentedex.ctp.actuator.core.health;

import com.rentedex.ctp.actuator.common.Const;

import org.hyperic.sigar.CpuPerc;

public class CpuPercsHealthIndicator extends AbstractHealthIndicator {

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		// As with the aggregate figures, each entry is measured against the previous per-CPU
		// sample taken through this handle.
		CpuPerc[] cupPercs = sigar.getCpuPercList();
		int l = cupPercs.length;
		for (int i = 0;i < l;i++) {
			CpuPerc cpuPerc = cupPercs[i];
			int count = (i+1);
			// For four CPUs the loop writes 36 details, nine per CPU, keyed _1 through _4.
			builder.withDetail(Const.CpuPercHealthEnum.CPUPERC_Combined.getKey()+"_"+count, cpuPerc.getCombined()+"")
			.withDetail(Const.CpuPercHealthEnum.CPUPERC_Idle.getKey()+"_"+count, cpuPerc.getIdle()+"")
			.withDetail(Const.CpuPercHealthEnum.CPUPERC_Irq.getKey()+"_"+count, cpuPerc.getIrq()+"")
			.withDetail(Const.CpuPercHealthEnum.CPUPERC_Nice.getKey()+"_"+count,cpuPerc.getNice()+"")
			.withDetail(Const.CpuPercHealthEnum.CPUPERC_SoftIr.getKey()+"_"+count, cpuPerc.getSoftIrq()+"")
			.withDetail(Const.CpuPercHealthEnum.CPUPERC_Stolen.getKey()+"_"+count, cpuPerc.getStolen()+"")
			.withDetail(Const.CpuPercHealthEnum.CPUPERC_Sys.getKey()+"_"+count, cpuPerc.getSys()+"")
			.withDetail(Const.CpuPercHealthEnum.CPUPERC_User.getKey()+"_"+count, cpuPerc.getUser()+"")
			.withDetail(Const.CpuPercHealthEnum.CPUPERC_Wait.getKey()+"_"+count, cpuPerc.getWait()+"");
		}
	}

}
