/*
 * Contract for the current performance switch values, the category definitions shown for editing,
 * and the predefined plans.
 */
package com.rentedex.ctp.common.config.manager;

import java.util.List;
import java.util.Map;

public abstract interface PerformanceConfigManager {
    public abstract Map<String, String> getPerformanceSwitch();

    public abstract List<Map<String, Object>> getAllPerformanceList();

    public abstract List<Map<String, String>> getPlanList();
}
