package com.rentedex.ctp.plugin.sensor.controller;

import com.rentedex.ctp.common.plugin.PluginDefinition;
import com.rentedex.ctp.common.plugin.PluginInitializer;

import org.apache.log4j.Logger;

/**
 * 通过判断配置文件的配置信息，决定是否加载监测插件。<br>
 * config键值： monitor.enable=on
 */
public class SensorPluginDefinition implements PluginInitializer {
	
	/**
	 * 是否允许启动插件
	 */
	@Override
	public boolean isAllowStartup(PluginDefinition pluginDefinition, Logger logger) {
		return "on".equals(pluginDefinition.getPluginProperty("monitor.enable"));
	}

}
