/*
 * Holds system switches as name-to-value strings in a cache map, backed by config rows that
 * ConfigManager stores under category system_switch with the id argument 1. The setters must run
 * before init, which loads those rows and then stores and persists each injected default that has
 * no row. update writes to the database first and then to the cache, and all reads go to the
 * cache. A notification handler copies received Properties into SystemProperties.
 */
package com.rentedex.ctp.common.config;

import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.util.annotation.HandleNotification;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;

public class SystemConfig {
    private static final Log log = CtpLogFactory.getLog(SystemConfig.class);

    // 系统开关
    public static final String SWITCH = "system_switch";
    // 数据国际化开关
    public static final String DATA_I18N_ENABLE = "data_i18n_enable";
    // 时间显示样式开关
    public static final String DATETIME_FORMAT_ENABLE = "datetime_format_enable";

    // 开启
    public static final String ENABLE = "enable";
    // 关闭
    public static final String DISABLE = "disable";

    private ConfigManager configManager;

    /**
     * Cache map named systemOpen; only init and update write to it.
     */
    private CacheMap<String, String> systemSwitch;

    /**
     * Injected default switch values, read by init and getDefaultValue; database values never
     * replace them.
     */
    private Map<String, String> DefaultValue;

    public void setConfigManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public void setDefaultValue(Map<String, String> dv) {
        this.DefaultValue = dv;
    }

    public void init() {
        CacheAccessable c = CacheFactory.getInstance(SystemConfig.class);
        this.systemSwitch = c.createMap("systemOpen");
        // Database values are loaded first, so a stored value always beats a default with the same
        // name.
        List<ConfigItem> configs = configManager.listAllConfigByCategory(SWITCH, Long.valueOf(1));
        for (ConfigItem configItem : configs) {
            String name = configItem.getConfigItem();
            this.systemSwitch.put(name, configItem.getConfigValue());
        }
        // 补充数据库中缺失的默认开关
        Iterator<Map.Entry<String, String>> iterator = DefaultValue.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> d = iterator.next();
            String name = d.getKey();
            String value = d.getValue();
            // Defaults are persisted only when missing, so a restart never overwrites a switch
            // that has been edited.
            if (!this.systemSwitch.contains(name)) {
                configManager.addConfigItem(SWITCH, name, value, Long.valueOf(1));
                systemSwitch.put(name, value);
            }
        }
        log.info("加载系统配置开关: " + systemSwitch.size());
    }

    public void update(String name, String value) {
        // An unchanged value skips the database; a cache miss or a different value goes on to an
        // insert or update.
        if (systemSwitch.get(name) != null && systemSwitch.get(name).equals(value)) {
            return;
        }
        ConfigItem c = configManager.getConfigItem(SWITCH, name, Long.valueOf(1));
        if (c == null) {
            configManager.addConfigItem(SWITCH, name, value, Long.valueOf(1));
        } else {
            c.setConfigValue(value);
            configManager.updateConfigItem(c);
        }
        // The cache is written only after the database call returns, so a failing write leaves the
        // cached value as it was.
        systemSwitch.put(name, value);
    }

    public String getDefaultValue(String name) {
        return this.DefaultValue.get(name);
    }

    /**
     * 当前系统开关的名称列表
     *
     * @return
     */
    public Set<String> names() {
        // Returns a copy, so callers can change it without touching the cache.
        return new HashSet<String>(this.systemSwitch.keySet());
    }

    /**
     * 当前系统开关Map
     *
     * @return
     */
    public Map<String, String> getAll() {
        return systemSwitch.toMap();
    }

    public String get(String name) {
        // A missing name is logged, but the method still returns whatever the cache gives for it.
        if (!this.systemSwitch.contains(name)) {
            log.warn("开关配置[" + name + "]不存在");
        }
        return systemSwitch.get(name);
    }

    @HandleNotification(type = NotificationType.SysPropertiesUpdate)
    public void updateSysProperties(Object o) {
        // Other payload types are ignored; an exception while copying is logged and stops copying
        // the remaining keys.
        if (o instanceof Properties) {
            try {
                Properties props = (Properties) o;
                for (String key : props.stringPropertyNames()) {
                    SystemProperties.getInstance().put(key, props.getProperty(key));
                }
            } catch (Exception e) {
                log.error("", e);
            }
        }
    }

}
