/*
 * On initialize, collects every AssdocDefinition bean from the application context into a map
 * keyed by each bean's app id and publishes it through the static getAssMap. Until initialize has
 * run, getAssMap returns null.
 */
package com.rentedex.ctp.common.assdoc;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemInitializer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AssdocInitial  implements SystemInitializer{
    private static Map assMap = null;
    private static Log log = LogFactory.getLog(AssdocInitial.class);
    public AssdocInitial(){
    }
    @Override
    public void initialize() {
        Map<String,AssdocDefinition> assBeanMap = new HashMap<String,AssdocDefinition>();;
        log.info("关联模块初始化。");
        for (Map.Entry<String,AssdocDefinition> assEntry : AppContext.getBeansOfType(AssdocDefinition.class).entrySet()) {
            // If two beans report the same app id, the one put last replaces the earlier one.
            assBeanMap.put(assEntry.getValue().getAppId(),assEntry.getValue());
        }
        assMap = assBeanMap;
    }
    public void destroy() {
    }
    public static Map getAssMap() {
        return assMap ;
    }
}
