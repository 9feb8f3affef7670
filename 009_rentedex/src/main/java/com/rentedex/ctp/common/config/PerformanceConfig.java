/*
 * Singleton that lazily resolves the "performanceConfigManager" bean from AppContext on first use,
 * then looks up single performance switch values in the map that manager returns.
 */
package com.rentedex.ctp.common.config;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.config.manager.PerformanceConfigManager;

import java.util.Map;

public class PerformanceConfig {
    private PerformanceConfigManager performanceConfigManager;

    public PerformanceConfigManager getPerformanceConfigManager() {
        if (this.performanceConfigManager == null) {
            this.performanceConfigManager = ((PerformanceConfigManager) AppContext.getBean("performanceConfigManager"));
        }
        return this.performanceConfigManager;
    }

    private static PerformanceConfig instance = new PerformanceConfig();

    public static PerformanceConfig getInstance() {
        return instance;
    }

    private PerformanceConfig() {
    }

    /**
     * Asks the manager for the full switch map on every call and reads one key from it; only the
     * manager reference is kept between calls.
     */
    public String getConfig(String key) {
        Map<String, String> performanceSwitch = getPerformanceConfigManager().getPerformanceSwitch();
        return performanceSwitch.get(key);
    }
}
