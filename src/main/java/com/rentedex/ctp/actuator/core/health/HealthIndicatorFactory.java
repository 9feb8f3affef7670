/*
 * Maps a type key to one long-lived indicator and returns that indicator's detail map on request.
 * The map is filled only by the static block and is only read afterwards. Every caller asking for
 * the same key therefore shares one instance. For indicators built on AbstractHealthIndicator,
 * that also means one Sigar handle and one lock.
 */
package com.rentedex.ctp.actuator.core.health;

import com.rentedex.ctp.actuator.common.Const;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HealthIndicatorFactory {
	
	/**
	 * Never instantiated; everything is static.
	 */
	private HealthIndicatorFactory() {
	}
	
	/**
	 * Keys come from Const.HealthIndicType; if two entries share a key, the later put replaces the
	 * earlier indicator.
	 */
	private static final Map<String,HealthIndicator> HealthFactoryMap = new HashMap<String, HealthIndicator>();
	static{
		HealthFactoryMap.put(Const.HealthIndicType.CPU_HEALTH.getKey(), new CpuHealthIndicator());
		HealthFactoryMap.put(Const.HealthIndicType.CPUINFO_HEALTH.getKey(), new CpuInfoHealthIndicator());
		HealthFactoryMap.put(Const.HealthIndicType.CPUPERC_HEALTH.getKey(), new CpuPercHealthIndicator());
		HealthFactoryMap.put(Const.HealthIndicType.CPUPERCS_HEALTh.getKey(), new CpuPercsHealthIndicator());
		HealthFactoryMap.put(Const.HealthIndicType.CPUS_HEALTH.getKey(), new CpusHealthIndicator());
		HealthFactoryMap.put(Const.HealthIndicType.FILE_HEALTH.getKey(), new FileHealthIndicator());
		HealthFactoryMap.put(Const.HealthIndicType.MEMORY_HEALTH.getKey(), new MemoryHealthIndicator());
		HealthFactoryMap.put(Const.HealthIndicType.NETINFO_HEALTH.getKey(), new NetInfoHealthIndicator());
		HealthFactoryMap.put(Const.HealthIndicType.OS_HEALTH.getKey(), new OSHealthIndicator());
		HealthFactoryMap.put(Const.HealthIndicType.PROCPU_HEALTH.getKey(), new ProCpuHealthIndicator());
		HealthFactoryMap.put(Const.HealthIndicType.PROMEM_HEALTH.getKey(), new ProMemHealthIndicator());
		HealthFactoryMap.put(Const.HealthIndicType.PROSTATE_HEALTH.getKey(), new ProStateHealthIndicator());
		HealthFactoryMap.put(Const.HealthIndicType.PROSTAT_HEALTH.getKey(), new ProStatHealthIndicator());
		HealthFactoryMap.put(Const.HealthIndicType.SWAP_HEALTH.getKey(), new SwapHealthIndicator());
		HealthFactoryMap.put(Const.HealthIndicType.UPTIME_HEALTH.getKey(), new UptimeHealthIndicator());
		HealthFactoryMap.put(Const.HealthIndicType.ONLINEUSER_HEALTH.getKey(), new OnlineUserHealthIndicator());
		HealthFactoryMap.put(Const.HealthIndicType.JVM_HEALTH.getKey(), new JvmHealthIndicator());
		HealthFactoryMap.put(Const.HealthIndicType.THREAD_DUMP.getKey(), new ThreadDumpHealthIndicator());
		HealthFactoryMap.put(Const.HealthIndicType.JDBC_DUMP.getKey(), new JdbcDumpHealthIndicator());
		HealthFactoryMap.put(Const.HealthIndicType.THREAD.getKey(), new ThreadHealthIndicator());
		HealthFactoryMap.put(Const.HealthIndicType.HTTP.getKey(), new HttPHealthIndicator());
	}
	
	/**
	 * Returns null for a blank key, such as "  ", and for a key not in the map, so callers must
	 * check for null. A known key runs a new check on every call. Failures inside Sigar-based
	 * checks come back as the built result, not as a thrown exception, because the base class
	 * catches them.
	 */
	public static Map<String,Object> getHealthIndicatorResult(String healthIndicatorType){
		HealthIndicator healthIndicator = null;
		if(StringUtils.isNotBlank(healthIndicatorType)){
			if(HealthFactoryMap.containsKey(healthIndicatorType)){//实现类
				healthIndicator = HealthFactoryMap.get(healthIndicatorType);
				return healthIndicator.health().getDetails();
			}
			return null;
		}
		return null;
	}

}
