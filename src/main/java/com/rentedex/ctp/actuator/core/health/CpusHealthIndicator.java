/*
 * Reports the per-processor CPU time counters, nine details each, keyed like the aggregate CPU
 * indicator plus a one-based index suffix.
 */
package com.rentedex.ctp.actuator.core.health;

import com.rentedex.ctp.actuator.common.Const;

import org.hyperic.sigar.Cpu;

public class CpusHealthIndicator extends AbstractHealthIndicator {

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		// The suffixes follow the order in which Sigar returns the list, so _1 means the first
		// entry of that list.
		Cpu[] cpus = sigar.getCpuList();
		for (int i = 0;i < cpus.length;i++) {
			Cpu cpu = cpus[i];
			int count = (i+1);
			// To get a rate, subtract two samples of a field and divide by the difference of their
			// totals.
			builder.withDetail(Const.CPUHealthEnum.CPU_Idle.getKey()+"_"+count, cpu.getIdle()+"")
			.withDetail(Const.CPUHealthEnum.CPU_Irq.getKey()+"_"+count, cpu.getIrq()+"")
			.withDetail(Const.CPUHealthEnum.CPU_Nice.getKey()+"_"+count, cpu.getNice()+"")
			.withDetail(Const.CPUHealthEnum.CPU_SoftIr.getKey()+"_"+count, cpu.getSoftIrq()+"")
			.withDetail(Const.CPUHealthEnum.CPU_Stolen.getKey()+"_"+count, cpu.getStolen()+"")
			.withDetail(Const.CPUHealthEnum.CPU_Sys.getKey()+"_"+count, cpu.getSys()+"")
			.withDetail(Const.CPUHealthEnum.CPU_Tota.getKey()+"_"+count, cpu.getTotal()+"")
			.withDetail(Const.CPUHealthEnum.CPU_User.getKey()+"_"+count, cpu.getUser()+"")
			.withDetail(Const.CPUHealthEnum.CPU_Wait.getKey()+"_"+count, cpu.getWait()+"");
		}
	}

	

}
