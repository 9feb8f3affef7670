package com.rentedex.ctp.plugin.sensor.controller;

import com.rentedex.ctp.common.plugin.PluginDefinition;
import com.rentedex.ctp.common.plugin.PluginInitializer;

import org.apache.log4j.Logger;

/**
 * 插件初始化接口的自定义实现类
 */
public class SensorPluginDefinition implements PluginInitializer {

    @Override
    public boolean isAllowStartup(PluginDefinition pluginDefinition, Logger logger) {
        return true;
    }
}
