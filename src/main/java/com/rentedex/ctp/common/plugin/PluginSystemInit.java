package com.rentedex.ctp.common.plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.config.PropertiesLoader;
import com.rentedex.ctp.common.init.DirOnlyFilter;

/**
 * The plugins of this installation: each folder cfgHome/plugin/&lt;id&gt; with a pluginCfg.xml
 * (Java XML properties). A plugin whose property "initializer" names a {@link PluginInitializer}
 * is enabled only when that initializer allows its start. No such folder: no plugins.
 */
public final class PluginSystemInit {

    public static final String INITIALIZER_KEY = "initializer";

    private static final Logger LOGGER = Logger.getLogger(PluginSystemInit.class);

    private static volatile PluginSystemInit instance;

    private final List<PluginDefinition> allDefinitions;

    private final List<PluginDefinition> definitions;

    private PluginSystemInit(File pluginRoot) {
        List<PluginDefinition> all = new ArrayList<PluginDefinition>();
        List<PluginDefinition> enabled = new ArrayList<PluginDefinition>();
        File[] folders = pluginRoot == null ? null : pluginRoot.listFiles(new DirOnlyFilter());
        if (folders != null) {
            Arrays.sort(folders);
            for (File folder : folders) {
                File cfg = new File(folder, "pluginCfg.xml");
                if (!cfg.isFile()) {
                    continue;
                }
                Properties props = PropertiesLoader.load(cfg);
                PluginDefinition def = new PluginDefinition(folder.getName(), folder, props);
                all.add(def);
                if (isAllowStartup(def)) {
                    enabled.add(def);
                }
            }
        }
        this.allDefinitions = Collections.unmodifiableList(all);
        this.definitions = Collections.unmodifiableList(enabled);
    }

    public static PluginSystemInit getInstance() {
        if (instance == null) {
            synchronized (PluginSystemInit.class) {
                if (instance == null) {
                    File cfgHome = AppContext.getCfgHome();
                    instance = new PluginSystemInit(cfgHome == null ? null : new File(cfgHome, "plugin"));
                }
            }
        }
        return instance;
    }

    private static boolean isAllowStartup(PluginDefinition def) {
        String initializer = def.getPluginProperty(INITIALIZER_KEY);
        if (initializer == null || initializer.trim().isEmpty()) {
            return true;
        }
        try {
            PluginInitializer pi = (PluginInitializer) Class.forName(initializer.trim()).newInstance();
            return pi.isAllowStartup(def, LOGGER);
        } catch (Exception e) {
            LOGGER.error("plugin " + def.getId() + ": initializer " + initializer + " failed", e);
            return false;
        }
    }

    /** Ids of the enabled plugins. */
    public List<String> getPluginIds() {
        List<String> ids = new ArrayList<String>();
        for (PluginDefinition def : definitions) {
            ids.add(def.getId());
        }
        return ids;
    }

    /** The enabled plugins. */
    public List<PluginDefinition> getPluginDefinitions() {
        return definitions;
    }

    public List<PluginDefinition> getAllPluginDefinitions() {
        return allDefinitions;
    }
}
