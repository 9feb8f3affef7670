/*
 * Decides whether a messaging channel is switched on. The channel's switch name is looked up in
 * the "testOpen" cache map of the TestSwitchConfig cache, and the answer is true only when the
 * stored value is "enable".
 */
package com.rentedex.ctp.common;

import com.rentedex.ctp.common.config.TestSwitchConfig;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.CacheFactory;
import com.rentedex.ctp.component.cache.CacheMap;
import com.rentedex.ctp.util.Strings;

import org.apache.commons.logging.Log;

public class TestSwitch{
	
	private static final Log logger = CtpLogFactory.getLog(TestSwitch.class);

    private static ConfigManager configManager = null;

    /**
     * The field is not assigned here, so each call takes the bean from AppContext.
     */
    private static ConfigManager getConfigManager() {
        if (configManager == null) {
            return (ConfigManager)AppContext.getBean("configManager");
        }
        return configManager;
    }
    
	public static boolean isEnabled(SendMessageEnum sendMessageEnum) {
		CacheMap<String, String> cacheMap = CacheFactory.getInstance(TestSwitchConfig.class).getMap("testOpen");
		// For example, EMAIL reads the entry "enableEmail".
		String value = cacheMap.get(sendMessageEnum.getValue());
		logger.debug("sendMessageEnum.getValue():"+sendMessageEnum.getValue() + " value:"+value);
		// The match is exact and case-sensitive, so "Enable", a blank value or a missing entry
		// gives false.
		if(Strings.isNotBlank(value)&&"enable".equals(value)) {
			return true;
		} else {
			return false;
		}
	}
}
