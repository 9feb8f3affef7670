/*
 * Returns a fixed success message saying database data is being created, without collecting
 * anything.
 */
package com.rentedex.ctp.actuator.service.impl;

import com.rentedex.ctp.actuator.common.ServerResponse;
import com.rentedex.ctp.actuator.service.MonitorStrategyService;

public class ServiceDBStrategyServiceImpl implements MonitorStrategyService {
	@Override
	public ServerResponse doRealTimeMonitor() {
		return ServerResponse.createBySuccess("数据库数据创建中...");
	}
}
