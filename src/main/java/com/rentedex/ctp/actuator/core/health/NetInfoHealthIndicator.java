/*
 * Adds the host's network settings from a single sigar.getNetInfo() call to the builder: default
 * gateway, domain name, host name and primary and secondary DNS, each keyed by a
 * Const.NetInfoHealthEnum entry.
 */
package com.rentedex.ctp.actuator.core.health;

import com.rentedex.ctp.actuator.common.Const;

import org.hyperic.sigar.NetInfo;

public class NetInfoHealthIndicator extends AbstractHealthIndicator {

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		
		NetInfo netInfo = sigar.getNetInfo();
		// Concatenating with an empty string turns a null field into the text "null" instead of
		// failing.
		builder.withDetail(Const.NetInfoHealthEnum.NETINFO_DefaultGateway.getKey(), netInfo.getDefaultGateway()+"")
		.withDetail(Const.NetInfoHealthEnum.NETINFO_DomainName.getKey(), netInfo.getDomainName()+"")
		.withDetail(Const.NetInfoHealthEnum.NETINFO_HostName.getKey(), netInfo.getHostName()+"")
		.withDetail(Const.NetInfoHealthEnum.NETINFO_PrimaryDns.getKey(), netInfo.getPrimaryDns()+"")
		.withDetail(Const.NetInfoHealthEnum.NETINFO_SecondaryDns.getKey(), netInfo.getSecondaryDns()+"");
	}

}
