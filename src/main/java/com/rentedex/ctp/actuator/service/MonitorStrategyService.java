/*
 * Contract for one collector per monitor type; MonitorFactory calls doRealTimeMonitor and keeps
 * only the returned data.
 */
package com.rentedex.ctp.actuator.service;

import com.rentedex.ctp.actuator.common.ServerResponse;

public interface MonitorStrategyService {
	public ServerResponse doRealTimeMonitor();
}
