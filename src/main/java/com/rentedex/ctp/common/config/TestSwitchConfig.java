/*
 * Keeps named test-environment switches. Reads go through a cache map whose loader fetches the
 * "test_switch" rows for account 1, and fall back to an injected map of defaults. Writes go to
 * ConfigManager first and then into the cache. init must run before update, get or getAll because
 * it creates the cache map, and the defaults map must be set before any of them. names and getAll
 * cover only the names present in the defaults map.
 */
package com.rentedex.ctp.common.config;

import com.rentedex.ctp.common.config.loader.TestSwitchMapDataLoader;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.component.cache.CacheAccessable;
import com.rentedex.ctp.component.cache.CacheFactory;
import com.rentedex.ctp.component.cache.CacheMap;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * 测试环境专用开关配置类
 */
public class TestSwitchConfig {
    private final static Log log = CtpLogFactory.getLog(TestSwitchConfig.class);

    public final static String SWITCH = "test_switch";
    public final static String ENABLE = "enable";
    public final static String DISABLE = "disable";
    private ConfigManager configManager;
    private CacheMap<String, String> testSwitch;
    /**
     * Maps each switch name to its default value; its key set decides which switches names and
     * getAll report.
     */
    private Map<String, String> DefaultValue;

    public void setConfigManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public void setDefaultValue(Map<String, String> dv) {
        this.DefaultValue = dv;
    }

    /**
     * Blank names or values are ignored. If nothing is cached for the name and the value is its
     * default, the default is cached and nothing is stored. An unchanged value writes nothing.
     * Otherwise the "test_switch" row for account 1 is created or updated, then cached.
     */
    public void update(String name, String value) {
        if (Strings.isBlank(name) || Strings.isBlank(value)) {
            return;
        }
        String item = testSwitch.get(name);
        String defaultItem = DefaultValue.get(name);
        if (Strings.isBlank(item) && value.equals(defaultItem)) {
            testSwitch.put(name, defaultItem);
            return;
        } else if (item != null && item.equals(value)) {
            return;
        } else {
            ConfigItem config = configManager.getConfigItem(SWITCH, name);
            if (config == null) {
                configManager.addConfigItem(SWITCH, name, value, 1L);
            } else {
                config.setConfigValue(value);
                configManager.updateConfigItem(config);
            }
            testSwitch.put(name, value);
        }
    }

    public String getDefaultValue(String name) {
        return DefaultValue.get(name);
    }

    public Set<String> names() {
        return DefaultValue.keySet();
    }

    /**
     * For each default name, a blank cached value is replaced by a non-blank default, and that
     * default is also written back into the cache. For example, name "x" with default "enable" and
     * no stored row yields x=enable. A name whose default is blank keeps whatever the cache
     * returned, possibly null.
     */
    public Map<String, String> getAll() {
        Map<String, String> map = new HashMap<>();
        for (String key : DefaultValue.keySet()) {
            String value = testSwitch.get(key);
            String defaultValue = DefaultValue.get(key);
            if (Strings.isBlank(value) && Strings.isNotBlank(defaultValue)) {
                testSwitch.put(key, defaultValue);
                value = defaultValue;
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Unlike getAll, only a null cached value falls back to the default (a blank one does not),
     * and the cache is never written here.
     */
    public String get(String name) {
        String value = testSwitch.get(name);
        String defaultItem = DefaultValue.get(name);
        if (value == null) {
            value = defaultItem;
        }
        if (value == null) {
            log.debug("测试环境数据开关配置[" + name + "]不存在");
        }
        return value;
    }

    /**
     * The map is created only while the field is null, so repeated init calls keep the existing
     * cache map.
     */
    public void init() {
        CacheAccessable c = CacheFactory.getInstance(TestSwitchConfig.class);
        if (testSwitch == null)
            testSwitch = c.createMap("testOpen", new TestSwitchMapDataLoader());
    }

    public int getSortOrder() {
        return -999;
    }
}
