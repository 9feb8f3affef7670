/*
 * Initializer that gathers every AssdocDefinition bean in the application context into a static
 * map keyed by app id, which getAssMap exposes.
 */
package com.rentedex.ctp.common.assdoc;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class AssdocInitial implements SystemInitializer {

    private static Map assMap = null;
    private static Log log = CtpLogFactory.getLog(AssdocInitial.class);

    @SuppressWarnings("unchecked")
    public void initialize() {
        Map<String, AssdocDefinition> assBeanMap = new HashMap<String, AssdocDefinition>();
        log.info("关联模块初始化。");
        for(Map.Entry<String, AssdocDefinition> assEntry : AppContext.getBeansOfType(AssdocDefinition.class).entrySet()){
            // Beans that share an app id overwrite each other, so only the last one iterated stays
            // in the map.
            assBeanMap.put(assEntry.getValue().getAppId(), assEntry.getValue());
        }

        // The map is filled locally and then published in one assignment; until initialize runs,
        // getAssMap returns null.
        assMap = assBeanMap;
    }

    public void destroy() {

    }

    public static Map getAssMap(){
        return assMap;
    }
}
