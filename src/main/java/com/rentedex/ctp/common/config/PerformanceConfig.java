/*
 * An eagerly created singleton that reads performance settings by key from the
 * performanceConfigManager bean and parses them as integers on request. The bean is fetched from
 * AppContext on first use and then reused.
 */
package com.rentedex.ctp.common.config;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.config.manager.PerformanceConfigManager;

public class PerformanceConfig {
    private PerformanceConfigManager performanceConfigManager;
    
    public PerformanceConfigManager getPerformanceConfigManager(){
        if(performanceConfigManager == null){
            performanceConfigManager=(PerformanceConfigManager)AppContext.getBean("performanceConfigManager");
        }
        return performanceConfigManager;
    }
    
    private static PerformanceConfig instance = new PerformanceConfig();
    public static PerformanceConfig getInstance(){
        return instance;
    }
    private PerformanceConfig(){
    }
    
    public String getConfig(String key){
        return getPerformanceConfigManager().getConfig(key);
    }
    
    
    /**
     * A value of "20" returns 20, and a missing key returns defaultValue. A non-numeric value
     * throws NumberFormatException.
     */
    public Integer getIntegerConfig(String key, int defaultValue) {
        String t=getConfig(key);
        if(t!=null)
        	return Integer.parseInt(t);
        return defaultValue;
    }
    
    /**
     * Parses the same way, but a missing key returns null.
     */
    public Integer getIntegerConfig(String key) {
        String t=getConfig(key);
        if(t!=null)
        	return Integer.parseInt(t);
        return null;
    }
}
