/*
 * Reports memory of the current process, found through sigar.getPid(), from one ProcMem reading
 * keyed by Const.ProMemHealthEnum entries.
 */
package com.rentedex.ctp.actuator.core.health;

import com.rentedex.ctp.actuator.common.Const;

import org.hyperic.sigar.ProcMem;

public class ProMemHealthIndicator extends AbstractHealthIndicator {

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		
		long pid = sigar.getPid();
		ProcMem proMem = sigar.getProcMem(pid);
		// Page-fault counts stay as counts, while resident, shared and total size are divided by
		// 1024L with truncation, like the kibibyte figures of the JVM indicator.
		builder.withDetail(Const.ProMemHealthEnum.ProMem_MajorFaults.getKey(), proMem.getMajorFaults()+"")
		.withDetail(Const.ProMemHealthEnum.ProMem_MinorFaults.getKey(), proMem.getMinorFaults()+"")
		.withDetail(Const.ProMemHealthEnum.ProMem_PageFaults.getKey(), proMem.getPageFaults()+"")
		.withDetail(Const.ProMemHealthEnum.ProMem_Resident.getKey(), proMem.getResident()/1024L+"")
		.withDetail(Const.ProMemHealthEnum.ProMem_Share.getKey(), proMem.getShare()/1024L+"")
		.withDetail(Const.ProMemHealthEnum.ProMem_Size.getKey(), proMem.getSize()/1024L+"");
	}

}
