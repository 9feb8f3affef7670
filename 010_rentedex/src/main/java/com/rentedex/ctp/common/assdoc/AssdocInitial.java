/*
 * Collects every AssdocDefinition bean from the application context into a static map keyed by its
 * app id when the system initializes, and serves that map through getAssMap. In suite deploy mode
 * the whole map is returned. Otherwise each key is turned into a plugin name through a fixed table
 * and kept only when that plugin is present. initialize must run before getAssMap reads the map.
 */
package com.rentedex.ctp.common.assdoc;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.common.boot.PublicResourceInitializer;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.logging.log4j.util.Strings;

public class AssdocInitial implements SystemInitializer, PublicResourceInitializer {

	/**
	 * Assigned as a whole by initialize, only after the new map has been fully built.
	 */
	private static Map assMap = null;
	private static Log log = CtpLogFactory.getLog(AssdocInitial.class);
	
	/** 应用分类与插件名的对应关系 */
	private static Map<String, String> appPluginMapping = new HashMap<String, String>();
	static {

		// Keys are app category ids and values are plugin names; "2" has no entry here.
		appPluginMapping.put("1", "collaboration");
		appPluginMapping.put("3", "doc");
		appPluginMapping.put("4", "edoc");
		appPluginMapping.put("5", "plan");
		appPluginMapping.put("6", "meeting");
		appPluginMapping.put("7", "bulletin");
		appPluginMapping.put("8", "news");
		appPluginMapping.put("9", "bbs");
	}	
	
	@Override
	public void initialize() {
		Map<String, AssdocDefinition> assBeanMap = new HashMap<String, AssdocDefinition>();
		log.info("关联模块初始化。");
		for (Map.Entry<String, com.rentedex.ctp.common.assdoc.AssdocDefinition> assEntry : AppContext.getBeansOfType(AssdocDefinition.class).entrySet()) {
			// Beans that share an app id overwrite each other, so the last one iterated is kept.
			assBeanMap.put(assEntry.getValue().getAppId(), assEntry.getValue());
		}
		AssdocInitial.assMap = assBeanMap;
	}
	@Override
	public void destroy() {
		
	}

	public static Map getAssMap() {
	    if(SystemEnvironment.isSuitDeployMode()) {
	        return assMap;//套件部署模式直接返回全部
	    }
		Map result = new HashMap(); //根据是否存在插件进行过滤
		Set<String> keys = assMap.keySet();
		for (String key : keys) {
            String id = appPluginMapping.get(key);
            // Keys with no plugin mapping, such as "2", are skipped and so appear only in suite
            // deploy mode.
            if (Strings.isEmpty(id)) {
                continue;
            }
            if (AppContext.hasPlugin(id)) {
                result.put(key, assMap.get(key));
            }
        }
		return result;
	}
}
