/*
 * Declares read access to server performance switches, performance entries, plans and single
 * config values by key.
 */
package com.rentedex.ctp.common.config.manager;

import java.util.List;
import java.util.Map;

/**
 * 服务器性能配置管理类
 */

public interface PerformanceConfigManager {

	Map<String, String> getPerformanceSwitch();
	
	List<Map<String, Object>> getAllPerformanceList();
	
	List<Map<String, String>> getPlanList();
	
	String getConfig(String key);
}
