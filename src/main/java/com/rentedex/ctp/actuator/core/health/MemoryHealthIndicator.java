/*
 * Reports system-wide memory from one Mem snapshot taken through the inherited sigar object,
 * adding eight of its values to the builder as strings keyed by Const.MemoryHealthEnum entries.
 */
package com.rentedex.ctp.actuator.core.health;

import com.rentedex.ctp.actuator.common.Const;

import org.hyperic.sigar.Mem;

public class MemoryHealthIndicator extends AbstractHealthIndicator {

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		
		Mem mem = sigar.getMem();
		// Values are turned into text exactly as Sigar returns them, with no 1024 division, so
		// their units differ from the kibibyte sizes of the JVM indicator.
		builder.withDetail(Const.MemoryHealthEnum.MEMORY_ActualFree.getKey(), mem.getActualFree()+"")
		.withDetail(Const.MemoryHealthEnum.MEMORY_ActualUsed.getKey(), mem.getActualUsed()+"")
		.withDetail(Const.MemoryHealthEnum.MEMORY_Free.getKey(), mem.getFree()+"")
		.withDetail(Const.MemoryHealthEnum.MEMORY_FreePercent.getKey(), mem.getFreePercent()+"")
		.withDetail(Const.MemoryHealthEnum.MEMORY_Ram.getKey(), mem.getRam()+"")
		.withDetail(Const.MemoryHealthEnum.MEMORY_Total.getKey(), mem.getTotal()+"")
		.withDetail(Const.MemoryHealthEnum.MEMORY_Used.getKey(), mem.getUsed()+"")
		.withDetail(Const.MemoryHealthEnum.MEMORY_UsedPercent.getKey(), mem.getUsedPercent()+"");
		
	}

}
