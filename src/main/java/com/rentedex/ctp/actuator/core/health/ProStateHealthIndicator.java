/*
 * Reads the state of the current process through the sigar object inherited from
 * AbstractHealthIndicator. It records eight of its fields as string details on the health builder:
 * name, nice value, parent pid, priority, processor, state, thread count and tty.
 */
package com.rentedex.ctp.actuator.core.health;

import com.rentedex.ctp.actuator.common.Const;

import org.hyperic.sigar.ProcState;

public class ProStateHealthIndicator extends AbstractHealthIndicator {
	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		long pid = sigar.getPid();
		// Appending "" turns each value into text, so a null name would be stored as the text null
		// rather than failing.
		ProcState procState = sigar.getProcState(pid);
		builder
				.withDetail(Const.ProStateHealthEnum.ProState_Name.getKey(), procState.getName() + "").
				withDetail(Const.ProStateHealthEnum.ProState_Nice.getKey(), procState.getNice() + "").
				withDetail(Const.ProStateHealthEnum.ProState_Ppid.getKey(), procState.getPpid() + "").
				withDetail(Const.ProStateHealthEnum.ProState_Priority.getKey(), procState.getPriority() + "").
				withDetail(Const.ProStateHealthEnum.ProState_Processor.getKey(), procState.getProcessor() + "").
				withDetail(Const.ProStateHealthEnum.ProState_State.getKey(), procState.getState() + "").
				withDetail(Const.ProStateHealthEnum.ProState_Threads.getKey(), procState.getThreads() + "").
				withDetail(Const.ProStateHealthEnum.ProState_Tty.getKey(), procState.getTty() + "");
	}
}
