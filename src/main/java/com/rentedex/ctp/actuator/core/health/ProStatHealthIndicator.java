/*
 * Reports counts of processes by state from one sigar.getProcStat() reading: idle, running,
 * sleeping, stopped and zombie, plus thread and process totals, each turned into text under a
 * Const.ProStatHealthEnum key.
 */
package com.rentedex.ctp.actuator.core.health;

import com.rentedex.ctp.actuator.common.Const;

import org.hyperic.sigar.ProcStat;

public class ProStatHealthIndicator extends AbstractHealthIndicator {

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		
		ProcStat proStat = sigar.getProcStat();
		// Unlike the ProCpu and ProMem checks, no pid is looked up, since getProcStat takes no
		// process id.
		builder.withDetail(Const.ProStatHealthEnum.ProStat_Idle.getKey(), proStat.getIdle()+"")
		.withDetail(Const.ProStatHealthEnum.ProStat_Running.getKey(), proStat.getRunning()+"")
		.withDetail(Const.ProStatHealthEnum.ProStat_Sleeping.getKey(), proStat.getSleeping()+"")
		.withDetail(Const.ProStatHealthEnum.ProStat_Stopped.getKey(), proStat.getStopped()+"")
		.withDetail(Const.ProStatHealthEnum.ProStat_Threads.getKey(), proStat.getThreads()+"")
		.withDetail(Const.ProStatHealthEnum.ProStat_Total.getKey(), proStat.getTotal()+"")
		.withDetail(Const.ProStatHealthEnum.ProStat_Zombie.getKey(), proStat.getZombie()+"");
		
	}

}
