/*
 * Collects JDBC dump data by fetching the JDBC_DUMP result from HealthIndicatorFactory and
 * wrapping it in a success response. MonitorFactory then rewraps that data with the monitor type.
 */
package com.rentedex.ctp.actuator.service.impl;

import com.rentedex.ctp.actuator.common.Const;
import com.rentedex.ctp.actuator.common.ServerResponse;
import com.rentedex.ctp.actuator.core.health.HealthIndicatorFactory;
import com.rentedex.ctp.actuator.service.MonitorStrategyService;

/**
 * jdbc采集
 */
public class JdbcDumpStrategyServiceImpl implements MonitorStrategyService{
	@Override
	public ServerResponse doRealTimeMonitor() {
		return ServerResponse.createBySuccess(HealthIndicatorFactory.getHealthIndicatorResult(Const.HealthIndicType.JDBC_DUMP.getKey()));
	}
}
