/*
 * Keeps the system switches in a cache map named systemOpen, backed by stored config items of the
 * system_switch category. The setters supply the ConfigManager and the defaults. init then loads
 * the stored items and adds any missing defaults. update writes to the store before the cache, and
 * the getters read only the cache.
 */
package com.rentedex.ctp.common.config;

import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.po.config.ConfigItem;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 系统开关
 *
 */
public class SystemConfig {

    private static final Log log = LogFactory.getLog(SystemConfig.class);

    private static final String SWITCH = "system_switch";

    private ConfigManager configManager;

    private CacheMap<String, String> systemSwitch;

    /**
     * Maps each switch name to its default. init walks every entry, so this must be set before
     * init runs.
     */
    private Map<String, String> DefaultValue;

    public void setConfigManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public void setDefaultValue(Map<String, String> dv) {
        this.DefaultValue = dv;
    }

    public void init() {
        CacheAccessable c = CacheFactory.getInstance(getClass());
        systemSwitch = c.createMap("systemOpen");
        // Stored values load first, so a stored value beats a default of the same name. For
        // example, stored a=off with default a=on leaves a=off.
        List<ConfigItem> configs = configManager.listAllConfigByCategory(SWITCH, 1L);
        for (ConfigItem configItem : configs) {
            String name = configItem.getConfigItem();
            systemSwitch.put(name, configItem.getConfigValue());
        }
        Iterator<Map.Entry<String, String>> iterator = DefaultValue.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> d = iterator.next();
            String name = d.getKey();
            String value = d.getValue();
            // Only defaults missing from the store are persisted, so each one is written once, on
            // the first init that lacks it.
            if (!systemSwitch.contains(name)) {
                configManager.addConfigItem(SWITCH, name, value, 1L);
                systemSwitch.put(name, value);
            }
        }

        log.info("加载系统配置开关: " + systemSwitch.size());
    }

    /**
     * 修改系统开关的配置
     *
     * @param name
     * @param value
     */
    public void update(String name, String value) {
        // The write is skipped only when the cached value equals the new one. A missing name or a
        // null cached value always goes through.
        if (systemSwitch.get(name) != null && systemSwitch.get(name).equals(value)) {
            return;
        }
        // An item missing from the store is created, otherwise it is updated in place. The cache
        // is set last, so a failing store call leaves the cache unchanged.
        ConfigItem config = configManager.getConfigItem(SWITCH, name,1L);
        if (config == null) {
            configManager.addConfigItem(SWITCH, name, value, 1L);
        } else {
            config.setConfigValue(value);
            configManager.updateConfigItem(config);
        }
        systemSwitch.put(name, value);
    }

    /**
     * 返回指定开关的默认值
     */
    public String getDefaultValue(String name) {
        return DefaultValue.get(name);
    }

    /**
     * 返回所有已知的开关名称集合
     */
    public Set<String> names() {
        // Returns a copy, so changes to the returned set do not touch the cache keys.
        return new HashSet<>(systemSwitch.keySet());
    }

    /**
     * 返回所有开关的配置
     */
    public Map<String, String> getAll() {
        return systemSwitch.toMap();
    }

    /**
     * 返回指定开关的配置值
     *
     * @param name 开关的名称
     */
    public String get(String name) {
        // A missing name only logs a warning. The lookup still runs, and its result is returned.
        if (!systemSwitch.contains(name)) {
            log.warn("开关配置[" + name + "]不存在");
        }
        return systemSwitch.get(name);
    }

}
