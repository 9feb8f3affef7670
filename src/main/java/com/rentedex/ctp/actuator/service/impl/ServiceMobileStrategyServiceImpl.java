/*
 * Returns a fixed success message saying mobile application system data is being created, without
 * collecting anything.
 */
package com.rentedex.ctp.actuator.service.impl;

import com.rentedex.ctp.actuator.common.ServerResponse;
import com.rentedex.ctp.actuator.service.MonitorStrategyService;

/**
 * 移动应用指标信息
 */
public class ServiceMobileStrategyServiceImpl implements MonitorStrategyService {
	@Override
	public ServerResponse doRealTimeMonitor() {
		return ServerResponse.createBySuccess("移动应用系统数据创建中...");
	}
}
