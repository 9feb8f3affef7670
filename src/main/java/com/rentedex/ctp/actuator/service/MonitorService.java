/*
 * Starts monitoring for one type, once or on a repeating period, bounded by a time value.
 */
package com.rentedex.ctp.actuator.service;

public interface MonitorService {
	public int realTimeMonitor(String monitorType, int period, long dateLong);
}
