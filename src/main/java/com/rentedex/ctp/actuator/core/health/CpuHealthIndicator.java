/*
 * Reports the host's aggregate CPU times as string details from the instance's Sigar handle; Sigar
 * gives these as counters that keep growing, so a load figure needs two samples.
 */
package com.rentedex.ctp.actuator.core.health;

import com.rentedex.ctp.actuator.common.Const;

import org.hyperic.sigar.Cpu;

public class CpuHealthIndicator extends AbstractHealthIndicator {

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		// Any exception here reaches the base class, which logs it and marks the result down.
		Cpu cpu = sigar.getCpu();
		builder.withDetail(Const.CPUHealthEnum.CPU_Idle.getKey(), cpu.getIdle()+"")
		.withDetail(Const.CPUHealthEnum.CPU_Irq.getKey(), cpu.getIrq()+"")
		.withDetail(Const.CPUHealthEnum.CPU_Nice.getKey(), cpu.getNice()+"")
		.withDetail(Const.CPUHealthEnum.CPU_SoftIr.getKey(), cpu.getSoftIrq()+"")
		.withDetail(Const.CPUHealthEnum.CPU_Stolen.getKey(), cpu.getStolen()+"")
		.withDetail(Const.CPUHealthEnum.CPU_Sys.getKey(), cpu.getSys()+"")
		.withDetail(Const.CPUHealthEnum.CPU_Tota.getKey(), cpu.getTotal()+"")
		.withDetail(Const.CPUHealthEnum.CPU_User.getKey(), cpu.getUser()+"")
		.withDetail(Const.CPUHealthEnum.CPU_Wait.getKey(), cpu.getWait()+"");
	}

}
