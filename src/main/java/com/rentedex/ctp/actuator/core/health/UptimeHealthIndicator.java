/*
 * Stores the system uptime reported by sigar as a single string detail.
 */
package com.rentedex.ctp.actuator.core.health;

import com.rentedex.ctp.actuator.common.Const;

import org.hyperic.sigar.Uptime;

public class UptimeHealthIndicator extends AbstractHealthIndicator {
	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		Uptime uptime = sigar.getUptime();
		// The uptime is a double, so the stored text keeps its decimal part, for example 3600.5.
		builder.withDetail(Const.UptimeHealthEnum.Uptime_Uptime.getKey(),uptime.getUptime() + "");
	}
}
