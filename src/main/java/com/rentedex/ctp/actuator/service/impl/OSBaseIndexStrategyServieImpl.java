/*
 * Builds one OSBaseIndexVO from eight indicator results: CPU, memory, disk, OS, network, process
 * state, swap and uptime. Each is fetched by its HealthIndicType key from HealthIndicatorFactory.
 * The fetches run one after another, so the values are taken at slightly different moments. The
 * whole VO becomes the data that MonitorFactory passes on.
 */
package com.rentedex.ctp.actuator.service.impl;

import com.rentedex.ctp.actuator.common.Const;
import com.rentedex.ctp.actuator.common.ServerResponse;
import com.rentedex.ctp.actuator.core.health.HealthIndicatorFactory;
import com.rentedex.ctp.actuator.service.MonitorStrategyService;
import com.rentedex.ctp.actuator.vo.OSBaseIndexVO;

/**
 * 
 * OS基础指标信息
 */
public class OSBaseIndexStrategyServieImpl implements MonitorStrategyService {
	@Override
	public ServerResponse doRealTimeMonitor() {
		// A new VO is built per call, so nothing carries over between runs.
		OSBaseIndexVO vo = new OSBaseIndexVO(); // CPU
		vo.setCpu(HealthIndicatorFactory.getHealthIndicatorResult(Const.HealthIndicType.CPU_HEALTH.getKey()));
		// 内存
		vo.setMemory(HealthIndicatorFactory.getHealthIndicatorResult(Const.HealthIndicType.MEMORY_HEALTH.getKey()));
		// 磁盘
		vo.setDisk(HealthIndicatorFactory.getHealthIndicatorResult(Const.HealthIndicType.FILE_HEALTH.getKey()));
		// OS 系统版本等
		vo.setOs(HealthIndicatorFactory.getHealthIndicatorResult(Const.HealthIndicType.OS_HEALTH.getKey()));
		// 网络
		vo.setNetInfo(HealthIndicatorFactory.getHealthIndicatorResult(Const.HealthIndicType.NETINFO_HEALTH.getKey()));
		// 系统进程指标
		vo.setProStat(HealthIndicatorFactory.getHealthIndicatorResult(Const.HealthIndicType.PROSTAT_HEALTH.getKey()));
		// 内存交换
		vo.setSwap(HealthIndicatorFactory.getHealthIndicatorResult(Const.HealthIndicType.SWAP_HEALTH.getKey()));
		// 时间/上线时长
		vo.setUpTime(HealthIndicatorFactory.getHealthIndicatorResult(Const.HealthIndicType.UPTIME_HEALTH.getKey()));
		return ServerResponse.createBySuccess(vo);
	}
}
