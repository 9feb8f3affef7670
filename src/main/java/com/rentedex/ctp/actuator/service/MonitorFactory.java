/*
 * Routes a monitor type key to the collector registered for it and wraps the outcome in a
 * ServerResponse. Seven collectors are created once in the static block and held in a map that
 * nothing else writes to, so later lookups only read it. realTimeMonitorResult checks the key for
 * blankness first and for registration second. A known key runs its collector's doRealTimeMonitor
 * anew on every call.
 */
package com.rentedex.ctp.actuator.service;

import com.rentedex.ctp.actuator.common.Const;
import com.rentedex.ctp.actuator.common.ServerResponse;
import com.rentedex.ctp.actuator.service.impl.JdbcDumpStrategyServiceImpl;
import com.rentedex.ctp.actuator.service.impl.OSBaseIndexStrategyServieImpl;
import com.rentedex.ctp.actuator.service.impl.ServiceDBStrategyServiceImpl;
import com.rentedex.ctp.actuator.service.impl.ServiceMobileStrategyServiceImpl;
import com.rentedex.ctp.actuator.service.impl.ServiceOtherStrategyServiceImpl;
import com.rentedex.ctp.actuator.service.impl.ServiceSynergyStrategyServiceImpl;
import com.rentedex.ctp.actuator.service.impl.ThreadDumpStrategyServiceImpl;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MonitorFactory {
	/**
	 * Private constructor: the class is used only through its static method.
	 */
	private MonitorFactory() {
	}

	/* 监控策略适配服务Map缓存 */
	private static final Map<String, MonitorStrategyService> monitorStrategyServiceMap = new HashMap<>();

	static {
		// 缓存注册监控策略适配服务,可根据自己实际需要实现收集服务，然后加入到缓存
		monitorStrategyServiceMap.put(Const.MonitoryType.OS_BASE_INDEX.getKey(), new OSBaseIndexStrategyServieImpl());
		// Each key must be distinct; a repeated key would make the later put replace the earlier
		// collector.
		monitorStrategyServiceMap.put(Const.MonitoryType.SERVICE_SYNERGY.getKey(), new ServiceSynergyStrategyServiceImpl());
		monitorStrategyServiceMap.put(Const.MonitoryType.SERVICE_MOBILE.getKey(), new ServiceMobileStrategyServiceImpl());
		monitorStrategyServiceMap.put(Const.MonitoryType.SERVICE_DB.getKey(), new ServiceDBStrategyServiceImpl());
		monitorStrategyServiceMap.put(Const.MonitoryType.SERVICE_OTHER.getKey(), new ServiceOtherStrategyServiceImpl());
		monitorStrategyServiceMap.put(Const.MonitoryType.THREAD_DUMP.getKey(), new ThreadDumpStrategyServiceImpl());
		monitorStrategyServiceMap.put(Const.MonitoryType.JDBC_DUMP.getKey(), new JdbcDumpStrategyServiceImpl());
	}

	/**
	 * 实时监控指标数据相应结果
	 * 
	 * @param monitorType
	 * @return
	 */
	public static ServerResponse realTimeMonitorResult(String monitorType) {
		ServerResponse response = null;
		// isNotBlank rejects null, empty and whitespace-only keys, so those get FAILE_STATUS_2
		// without any map lookup.
		if (StringUtils.isNotBlank(monitorType)) {
			if (monitorStrategyServiceMap.containsKey(monitorType)) {
				// Only the collector's data is kept. Its own status and message are discarded, and
				// a new success response is built around that data together with monitorType.
				response = ServerResponse.createBySuccess(monitorType, monitorStrategyServiceMap.get(monitorType).doRealTimeMonitor().getData(), monitorType);
			} else {
				// A non-blank key with no registered collector, such as a misspelled type, yields
				// FAIL_STATUS_1.
				response = ServerResponse.createByErrorCodeMessage(Const.FailStatus.FAIL_STATUS_1.getCode(), Const.FailStatus.FAIL_STATUS_1.getValue());
			}
		} else {
			response = ServerResponse.createByErrorCodeMessage(Const.FailStatus.FAILE_STATUS_2.getCode(), Const.FailStatus.FAILE_STATUS_2.getValue());
		}
		return response;
	}
}
