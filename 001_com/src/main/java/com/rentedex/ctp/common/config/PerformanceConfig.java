/*
 * Single shared holder that reads performance settings as strings from the map the
 * performanceConfigManager bean returns. It fetches the bean from AppContext the first time it is
 * needed and asks for a fresh map on every read. The integer getters parse that string and handle
 * a missing key either with a caller default or with null.
 */
package com.rentedex.ctp.common.config;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.config.manager.PerformanceConfigManager;

import java.util.Map;

public class PerformanceConfig {

    private PerformanceConfigManager performanceConfigManager;
    
    public PerformanceConfigManager getPerformanceConfigManager(){
        if (performanceConfigManager == null) {
            // Looked up on first use instead of during class loading, when the field is still
            // null.
            performanceConfigManager = (PerformanceConfigManager)AppContext.getBean("performanceConfigManager");
        }
        return performanceConfigManager;
    }
   
    private static PerformanceConfig instance = new PerformanceConfig();
    
    public static PerformanceConfig getInstance(){
        return instance;
    }
    
    private PerformanceConfig(){
        
    }
    
    /**
     * 获取缺省的相关配置值
     * @param key 配置字段
     * @return 返回配置字段的值
     */
    public String getConfig(String key) {
        Map<String, String> performanceSwitch = getPerformanceConfigManager().getPerformanceSwitch();
        return performanceSwitch.get(key);
    }
    
    /**
     * 将配置的字符值转为数字
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    public Integer getIntegerConfig(String key, int defaultValue) {
        String t = getConfig(key);
        if (t != null) {
            // "30" becomes 30; a non-numeric value such as "abc" throws NumberFormatException
            // rather than falling back to the default.
            return Integer.parseInt(t);
        }
        return defaultValue;
    }
    
    /**
     * 将配置的字符值转为数字
     * 
     * @param key
     * @return
     */
    public Integer getIntegerConfig(String key) {
        String t = getConfig(key);
        if (t != null) {
            return Integer.parseInt(t);
        }
        // A missing key gives null here, unlike the overload above that falls back to the caller's
        // default.
        return null;
    }

}
