package com.rentedex.ctp.common.plugin;

import org.apache.log4j.Logger;

/** A plugin's start check: the plugin is started only when this answers true. */
public interface PluginInitializer {

    boolean isAllowStartup(PluginDefinition pluginDefinition, Logger log);
}
