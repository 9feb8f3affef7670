/*
 * Keeps the system switch settings, keyed by name under the single category SWITCH, by joining an
 * in-memory ConfigCache with rows persisted through ConfigManager and DBAgent. Reads by name go
 * only to the cache, while the listing methods query every SWITCH row from the database and fill
 * in cache defaults for names that have no row. update skips the write when the cached value
 * already matches, and otherwise inserts or changes the row. A notification handler also copies
 * pushed Properties into the SystemProperties singleton.
 */
package com.rentedex.ctp.common.config;

import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.config.manager.ConfigCache;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.annotation.HandleNotification;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.inject.Inject;

import org.apache.commons.logging.Log;

/**
 * 运营控制 系统配置
 *
 */
public class SystemConfig {

    private static final Log                                              log                 = CtpLogFactory
                                                                                                      .getLog(SystemConfig.class);

    /**
     * Category value that scopes every row this class reads or writes: update, names and getAll
     * all filter or store under it.
     */
    public static final String                                            SWITCH              = "system_switch";
    public static final String                                            DATA_I18N_ENABLE                   = "data_i18n_enable";
    public static final String                                            DATETIME_FORMAT_ENABLE                   = "datetime_format_enable";
    public static final String                                            ENABLE = "enable";
    public static final String                                            DISABLE = "disable";

    /**
     * Filled only through setConfigManager, not by injection, so update cannot write until that
     * setter has been called.
     */
    private ConfigManager                                                         configManager;

    @Inject
    private ConfigCache                                                   configCache;

    public void setConfigManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * 设置默认值
     * 
     * @param dv
     */
    public void setDefaultValue(Map<String, String> dv) {
    }

    /**
     * 初始化系统配置
     */
    public void init() {
    }

    /**
     * 更新
     *
     * @param name
     * @param value
     */
    public void update(final String name, String value) {
        // A cached value equal to the new one ends the call with no database work; a null cache
        // entry, meaning the switch is unknown to the cache, always falls through to the write.
        final String item = configCache.getSwitch(name);
        if (item != null) {
            if (item.equals(value)) {
                    return;
                }
        }
        // The same 1L is passed to both the lookup and the insert, so a row created here is found
        // by the next lookup.
        ConfigItem config = configManager.getConfigItem(SWITCH, name, 1L);
        if (config == null) {
            configManager.addConfigItem(SWITCH, name, value, 1L);
        } else {
            // 持久化
            if (name.equals("x_frame_options_white_order")) {
               //如果是iframe某些地址单独放行的配置，则修改备用字段
                config.setExtConfigValue(value);
            } else {
                config.setConfigValue(value);
            }
            // Only the row is written here; nothing in this method touches configCache.
            configManager.updateConfigItem(config);
        }
    }

    public String getDefaultValue(String name) {
        String defaultValue = configCache.defaultSwitchValue(name);
        return defaultValue;
    }

    /**
     * 获取所有名称
     *
     * @return
     */
    public Set<String> names() {
        // The result is the union of names stored in the database and names the cache has defaults
        // for; a name in both appears once because it is a set.
        Map<String, String> map = new HashMap<String, String>();
        map.put("configCategory", SWITCH);
        List<ConfigItem> configItems = DBAgent.find("from ConfigItem where configCategory =:configCategory",  map);

        Set<String> set = new HashSet<String>();
        for(ConfigItem item : configItems) {
            set.add(item.getConfigItem());
        }
        set.addAll(configCache.defaultSwitchNames());
        return set;
    }

    /**
     * 获取所有开关配置
     *
     * @return
     */
    public Map<String, String> getAll() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("configCategory", SWITCH);
        List<ConfigItem> configItems = DBAgent.find("from ConfigItem where configCategory =:configCategory",  param);

        // Stored values come first, so a database value wins over a default for the same key.
        Map<String, String> map = new HashMap<String, String>();
        for(ConfigItem item : configItems) {
            map.put(item.getConfigItem(), item.getConfigValue());
        }

        //补齐默认未被入库的配置项
        for(String key : configCache.defaultSwitchNames()) {
            if( ! map.containsKey(key)) {
                map.put(key, configCache.defaultSwitchValue(key));
            }
        }
        return map;
    }

    public String get(String name) {
        // Reads only the cache, so a null result means the cache has no entry; the database is not
        // consulted.
        String value = configCache.getSwitch(name);
        if (value == null) {
            log.debug("\u5f00\u5173\u914d\u7f6e[" + name + "]\u4e0d\u5b58\u5728");
        }
        return value;
    }


    /**
     * Runs for SysPropertiesUpdate notifications; any payload that is not a Properties is ignored,
     * and each key overwrites the same key in SystemProperties.
     */
    @HandleNotification(type=NotificationType.SysPropertiesUpdate)
    public void updateSysProperties(Object o){
        if(o instanceof Properties) {
            try {
                Properties props = (Properties)o;
                for(String key : props.stringPropertyNames()) {
                    SystemProperties.getInstance().put(key, props.getProperty(key));
                }
            } catch (Exception e) {
                // Exceptions thrown while copying are logged rather than thrown, so keys copied
                // before the failure stay applied.
                log.error(e.getLocalizedMessage(), e);
            }
        }
    }
}
