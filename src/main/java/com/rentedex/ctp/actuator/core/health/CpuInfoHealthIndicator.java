/*
 * Lists processor descriptions, seven details for each entry Sigar returns, each key suffixed with
 * the entry's one-based position.
 */
package com.rentedex.ctp.actuator.core.health;

import com.rentedex.ctp.actuator.common.Const;

import org.hyperic.sigar.CpuInfo;

public class CpuInfoHealthIndicator extends AbstractHealthIndicator {

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		CpuInfo[] infos = sigar.getCpuInfoList();
		int l = infos.length;
		for (int i = 0;i < l;i++) {
			CpuInfo info = infos[i];
			// The positions start at 1, so a two-entry list yields keys ending in _1 and _2, and
			// an empty array adds no details.
			int count = (i+1);
			// Appending "" turns numbers into text, and turns a null model or vendor into the text
			// null.
			builder.withDetail(Const.CpuInfoHealthEnum.CPUINFO_CacheSize.getKey()+"_"+count, info.getCacheSize()+"")
			.withDetail(Const.CpuInfoHealthEnum.CPUINFO_CoresPerSocket.getKey()+"_"+count, info.getCoresPerSocket()+"")
			.withDetail(Const.CpuInfoHealthEnum.CPUINFO_Mhz.getKey()+"_"+count, info.getMhz()+"")
			.withDetail(Const.CpuInfoHealthEnum.CPUINFO_Model.getKey()+"_"+count, info.getModel()+"")
			.withDetail(Const.CpuInfoHealthEnum.CPUINFO_TotalCores.getKey()+"_"+count, info.getTotalCores()+"")
			.withDetail(Const.CpuInfoHealthEnum.CPUINFO_TotalSockets.getKey()+"_"+count, info.getTotalSockets()+"")
			.withDetail(Const.CpuInfoHealthEnum.CPUINFO_Vendor.getKey()+"_"+count, info.getVendor()+"");
		}
	}

}
