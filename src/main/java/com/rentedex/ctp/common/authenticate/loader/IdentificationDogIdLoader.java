/*
 * Supplies IdentificationDog entries to a map cache from configuration items in the category
 * "IdentificationValidateDog", read through the configManager bean. An item named "Dog_<id>"
 * becomes an entry keyed by <id>. Single-key loads go through the batch path.
 */
package com.rentedex.ctp.common.authenticate.loader;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.IdentificationDog;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.component.cache.MapDataLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdentificationDogIdLoader implements MapDataLoader<String, IdentificationDog> {

    @Override
    public IdentificationDog load(String key) {
        // Wraps the key in a one-element list; returns null when no matching item exists.
        Map<String, IdentificationDog> loadBatch = loadBatch(Arrays.asList(key));
        if (loadBatch != null) {
            return loadBatch.get(key);
        }
        return null;
    }

    @Override
    public Map<String, IdentificationDog> loadBatch(Collection<String> keys) {
        // Each call reads the whole category and filters it, so requested ids with no item are
        // simply absent from the returned map.
        ConfigManager configManager = (ConfigManager) AppContext.getBean("configManager");
        Map<String, IdentificationDog> dogsMap = new HashMap<String, IdentificationDog>();
        List<ConfigItem> items = configManager.listAllConfigByCategory("IdentificationValidateDog");
        if (items != null) {
            for (ConfigItem item : items) {
                String itemName = item.getConfigItem();
                if (itemName.startsWith("Dog_")) {
                    // E.g. item "Dog_A1" yields id "A1", which is kept only if it was among the
                    // requested keys.
                    String dogId = itemName.substring("Dog_".length());
                    if (keys.contains(dogId)) {
                        // The item's config value and extended config value become the dog's two
                        // data fields.
                        IdentificationDog dog = new IdentificationDog(dogId, item.getConfigValue(), item.getExtConfigValue());
                        dogsMap.put(dogId, dog);
                    }
                }
            }
        }
        return dogsMap;
    }
}
