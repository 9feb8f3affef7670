package com.rentedex.ctp.common.plugin;

import java.io.File;
import java.util.Properties;

/** A plugin: its id, its folder and the properties of its plugin configuration. */
public class PluginDefinition {

    private final String id;

    private final File pluginFoler;

    private final Properties properties;

    public PluginDefinition(String id, File pluginFoler, Properties properties) {
        this.id = id;
        this.pluginFoler = pluginFoler;
        this.properties = properties;
    }

    public String getId() {
        return id;
    }

    public File getPluginFoler() {
        return pluginFoler;
    }

    public String getPluginProperty(String key) {
        return properties.getProperty(key);
    }
}
