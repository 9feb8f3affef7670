/*
 * Reads eight indicator results from HealthIndicatorFactory by key and returns them together in a
 * ServiceSynergyVO as success data, so a caller gets one service-level snapshot per call.
 */
package com.rentedex.ctp.actuator.service.impl;

import com.rentedex.ctp.actuator.common.Const;
import com.rentedex.ctp.actuator.common.ServerResponse;
import com.rentedex.ctp.actuator.core.health.HealthIndicatorFactory;
import com.rentedex.ctp.actuator.service.MonitorStrategyService;
import com.rentedex.ctp.actuator.vo.ServiceSynergyVO;

/**
 * The class has no fields, so one instance can serve repeated or concurrent calls, and each call
 * builds a fresh value object.
 */
public class ServiceSynergyStrategyServiceImpl implements MonitorStrategyService {
	@Override
	public ServerResponse doRealTimeMonitor() {
		// Combines process CPU, memory and state, online users, JVM, threads, HTTP and JDBC into
		// one ServiceSynergyVO. JDBC uses the JDBC_DUMP key, the same result
		// JdbcDumpStrategyServiceImpl returns on its own.
		ServiceSynergyVO vo = new ServiceSynergyVO();
		vo.setProCpu(HealthIndicatorFactory.getHealthIndicatorResult(Const.HealthIndicType.PROCPU_HEALTH.getKey()));
		vo.setProMem(HealthIndicatorFactory.getHealthIndicatorResult(Const.HealthIndicType.PROMEM_HEALTH.getKey()));
		vo.setProState(HealthIndicatorFactory.getHealthIndicatorResult(Const.HealthIndicType.PROSTATE_HEALTH.getKey()));
		vo.setOnlineUser(HealthIndicatorFactory.getHealthIndicatorResult(Const.HealthIndicType.ONLINEUSER_HEALTH.getKey()));
		vo.setJvm(HealthIndicatorFactory.getHealthIndicatorResult(Const.HealthIndicType.JVM_HEALTH.getKey()));
		vo.setThread(HealthIndicatorFactory.getHealthIndicatorResult(Const.HealthIndicType.THREAD.getKey()));
		vo.setHttp(HealthIndicatorFactory.getHealthIndicatorResult(Const.HealthIndicType.HTTP.getKey()));
		vo.setJdbc(HealthIndicatorFactory.getHealthIndicatorResult(Const.HealthIndicType.JDBC_DUMP.getKey()));
		// The result is always wrapped as success; an exception from any indicator lookup is not
		// caught here and reaches the caller instead.
		return ServerResponse.createBySuccess(vo);
	}
}
