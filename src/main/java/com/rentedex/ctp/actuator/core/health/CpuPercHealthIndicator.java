/*
 * Reports aggregate CPU use split by kind, as fractions of one rather than percentages, from the
 * Sigar handle that the indicator keeps for its whole life. main prints the same fields for a
 * manual check.
 */
package com.rentedex.ctp.actuator.core.health;

import com.rentedex.ctp.actuator.common.Const;

import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.Sigar;

public class CpuPercHealthIndicator extends AbstractHealthIndicator {

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		// Sigar works these fractions out from the CPU times of the previous call on this handle,
		// so each result covers the interval since the last check.
		CpuPerc cpuPerc = sigar.getCpuPerc();
		builder.withDetail(Const.CpuPercHealthEnum.CPUPERC_Combined.getKey(), cpuPerc.getCombined()+"")
		.withDetail(Const.CpuPercHealthEnum.CPUPERC_Idle.getKey(), cpuPerc.getIdle()+"")
		.withDetail(Const.CpuPercHealthEnum.CPUPERC_Irq.getKey(), cpuPerc.getIrq()+"")
		.withDetail(Const.CpuPercHealthEnum.CPUPERC_Nice.getKey(),cpuPerc.getNice())
		.withDetail(Const.CpuPercHealthEnum.CPUPERC_SoftIr.getKey(), cpuPerc.getSoftIrq()+"")
		.withDetail(Const.CpuPercHealthEnum.CPUPERC_Stolen.getKey(), cpuPerc.getStolen()+"")
		.withDetail(Const.CpuPercHealthEnum.CPUPERC_Sys.getKey(), cpuPerc.getSys()+"")
		.withDetail(Const.CpuPercHealthEnum.CPUPERC_User.getKey(), cpuPerc.getUser()+"")
		.withDetail(Const.CpuPercHealthEnum.CPUPERC_Wait.getKey(), cpuPerc.getWait()+"");
	}
	/**
	 * Runs on its own with a new Sigar handle and prints each fraction and the toString form to
	 * standard output, bypassing the health builder and the base-class lock.
	 */
	public static void main(String[] args) {
		try{
			Sigar sigar = new Sigar();
			CpuPerc cpuPerc = sigar.getCpuPerc();
			System.out.println(" Combined=>"+cpuPerc.getCombined());
			System.out.println(" Idle=>"+cpuPerc.getIdle());
			System.out.println(" Irq=>"+cpuPerc.getIrq());
			System.out.println(" Nice=>"+cpuPerc.getNice());
			System.out.println(" SoftIrq=>"+cpuPerc.getSoftIrq());
			System.out.println(" Stolen=>"+cpuPerc.getStolen());
			System.out.println(" Sys=>"+cpuPerc.getSys());
			System.out.println(" User=>"+cpuPerc.getUser());
			System.out.println(" Wait=>"+cpuPerc.getWait());
			System.out.println(" toString=>"+cpuPerc.toString());
		}catch(Exception e){
			// Exceptions are only printed, so the run still ends normally.
			e.printStackTrace();
		}
	}


}
