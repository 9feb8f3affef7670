/*
 * The outermost link of the chain built by LoaderManager. It runs every inner loader, then
 * overlays resources from i18n/_ctp_i18n/custom. Custom values therefore replace any default,
 * plugin, common or product value with the same key.
 */
package com.rentedex.ctp.common.i18n.expand;

import com.rentedex.ctp.common.AppContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CustomLoader extends Loader {
	
	private Loader loader;

    public CustomLoader(Loader loader) {
    	this.loader = loader;
    	// Shares the wrapped loader's map, so custom keys land in the same map the inner loaders
    	// filled.
    	setResourceMap(loader.getResourceMap());
    }
    
    public void process() {
        File levelFile = getI18nBase(AppContext.getCfgHome());
        if(levelFile == null || !levelFile.exists() || !levelFile.isDirectory())
            return;

        // Custom resources are staged in their own map. The merge then overwrites any earlier
        // value for the same key.
        Map<String, String> resMap = new HashMap<String, String>();
        loadI18nResources(ResourceConsts.LEVEL_TYPE_CUSTOM, AppContext.getCfgHome(), resMap, null);

        if (!resMap.isEmpty())
        	getResourceMap().putAll(resMap);

    }

	@Override
	public void loadResource() {
		// The inner chain runs before this level, which is what gives custom entries the final
		// say.
		loader.loadResource();
		process();
	}

	@Override
    protected File getI18nBase(File i18nBase) {

        return new File(i18nBase, "i18n/_ctp_i18n/custom");

    }

}
