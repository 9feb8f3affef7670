/*
 * Supplies values to a string-keyed cache by reading each key from the "test_switch" configuration
 * category for account 1 through the configManager bean. Only single-key loads return data; a
 * batch load returns null.
 */
package com.rentedex.ctp.common.config.loader;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.config.TestSwitchConfig;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.component.cache.MapDataLoader;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 测试环境平台
 */
public class TestSwitchMapDataLoader implements MapDataLoader<String, String> {

    private final static Log log = CtpLogFactory.getLog(TestSwitchConfig.class);

    private final String SWITCH = "test_switch";

    @Override
    public String load(String key) {
        ConfigManager configManager = (ConfigManager) AppContext.getBean("configManager");
        new HashMap<>();
        // A missing row yields null rather than a default; TestSwitchConfig.get then falls back to
        // its own default map.
        ConfigItem item = configManager.getConfigItem(SWITCH, key, 1L);
        if (item == null) {
            return null;
        }
        return item.getConfigValue();
    }

    @Override
    public Map loadBatch(Collection keys) {
        // Batch loading is not provided here, so a cache that relies on it gets null for every
        // batch.
        return null;
    }

}
