/*
 * A link in the loader chain that first runs the wrapped loader, then overlays resources from
 * i18n/_ctp_i18n/common under the config home. It writes into the wrapped loader's map, so common
 * keys replace earlier values.
 */
package com.rentedex.ctp.common.i18n.expand;

import com.rentedex.ctp.common.AppContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CommonLoader extends Loader {
	
	private Loader loader;

    public CommonLoader(Loader loader) {
    	this.loader = loader;
    	// Stores the same map reference the wrapped loader holds, so every link in the chain fills
    	// one map.
    	setResourceMap(loader.getResourceMap());
    }
    
    public void process() {
        File levelFile = getI18nBase(AppContext.getCfgHome());
        if (!levelFile.exists() || !levelFile.isDirectory()) {
            return;
        }
        
        // Loading into a fresh map means the duplicate-key log only reports clashes within this
        // level. The later putAll silently overrides earlier levels.
        Map<String, String> m = new HashMap<String, String>();
	    loadI18nResources(ResourceConsts.LEVEL_TYPE_COMMON, AppContext.getCfgHome(), m, null);
	    if (!m.isEmpty())
	    	getResourceMap().putAll(m);

    }

	@Override
	public void loadResource() {
		// The inner loader must run first so that this level's values win on key clashes.
		loader.loadResource();
		process();
	}

	@Override
    protected File getI18nBase(File i18nBase) {
        return new File(i18nBase, "i18n/_ctp_i18n/common");
    }

}
