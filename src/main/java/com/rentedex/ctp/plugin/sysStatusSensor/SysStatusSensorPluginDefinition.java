/*
 * Startup check for this plugin: isAllowStartup ignores its definition and logger arguments and
 * returns true unconditionally.
 */
package com.rentedex.ctp.plugin.sysStatusSensor;

import com.rentedex.ctp.common.plugin.PluginDefinition;
import com.rentedex.ctp.common.plugin.PluginInitializer;

import org.apache.log4j.Logger;

public class SysStatusSensorPluginDefinition implements PluginInitializer {

    @Override
    public boolean isAllowStartup(PluginDefinition d, Logger logger) {
        return true;
    }

}
