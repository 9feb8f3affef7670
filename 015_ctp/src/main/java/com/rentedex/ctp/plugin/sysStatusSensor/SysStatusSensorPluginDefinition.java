/*
 * Lets the system-status sensor plugin start only when its sysStatusSensor.enable property equals
 * "on"; a missing property gives false.
 */
package com.rentedex.ctp.plugin.sysStatusSensor;

import com.rentedex.ctp.common.plugin.PluginDefinition;
import com.rentedex.ctp.common.plugin.PluginInitializer;

import org.apache.log4j.Logger;

public class SysStatusSensorPluginDefinition implements PluginInitializer {

    @Override
    public boolean isAllowStartup(PluginDefinition pluginDefinition, Logger log) {
	return "on".equals(pluginDefinition.getPluginProperty("sysStatusSensor.enable"));
    }

}
