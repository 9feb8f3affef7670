/*
 * Returns a fixed success message saying other service data is being created, without collecting
 * anything.
 */
package com.rentedex.ctp.actuator.service.impl;

import com.rentedex.ctp.actuator.common.ServerResponse;
import com.rentedex.ctp.actuator.service.MonitorStrategyService;

public class ServiceOtherStrategyServiceImpl implements MonitorStrategyService {
	@Override
	public ServerResponse doRealTimeMonitor() {
		return ServerResponse.createBySuccess("其他服务数据创建中...");
	}
}
