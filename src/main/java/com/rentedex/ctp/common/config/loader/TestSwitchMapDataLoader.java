/*
 * Supplies switch values for a map cache from ConfigItem rows in the "test_switch" category,
 * looked up for account id 1 through the configManager bean; a key with no row loads as null.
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

public class TestSwitchMapDataLoader implements MapDataLoader<String, String> {
  private static final Log log = CtpLogFactory.getLog(TestSwitchConfig.class);
  private final String SWITCH = "test_switch";
  @Override
  public String load(String key) {
    ConfigManager configManager = (ConfigManager) AppContext.getBean("configManager");
    String value = null;
    Map<String,String> configItems = new HashMap<String,String>();
    //初始加载开关配置
    ConfigItem item = configManager.getConfigItem(SWITCH, key, Long.valueOf(1));
    if(item==null) {
      return null;
    }
    value = item.getConfigValue();
    return value;
  }

  @Override
  public Map loadBatch(Collection<String> keys) {
    Map<String, Object> result = new HashMap<String, Object>();
    for(String key : keys){
      result.put(key, this.load(key));
    }
    return result;
  }
}
