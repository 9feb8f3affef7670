/*
 * The innermost loader of the chain. It loads default-level bundles from <cfgHome>/i18n into the
 * shared map, then the i18n directory of each plugin, keeping only keys that start with the
 * plugin's id. It gets plugin definitions by reflection on a class obtained once through
 * MclclzUtil. Its constructor also sets the locale and export-key set that every other loader
 * reads.
 */
package com.rentedex.ctp.common.i18n.expand;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.common.plugin.PluginDefinition;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 加载默认目录及各插件目录下的I18n资源
 */
public class FileResourceLoader extends Loader {
	
	/**
	 * Resolved once, when the class initializes.
	 */
	private static final Class pluginSystemInitClass = MclclzUtil.ioiekc("com.rentedex.ctp.common.plugin.PluginSystemInit"); 
    /**
     * locale and exportJSKeyList are static fields on Loader, so these setters affect every loader
     * in the chain.
     */
    public FileResourceLoader(Map<String, String> resourceMap, Locale locale, Set<String> exportJSKeyList) {
    	setResourceMap(resourceMap);
    	setLocale(locale);
    	setExportJSKeyList(exportJSKeyList);
    }

	@Override
	public void loadResource() {
		loadI18nResources(ResourceConsts.LEVEL_TYPE_DEFAULT, AppContext.getCfgHome(), getResourceMap(), null);
		try{
			Method mainMethod = pluginSystemInitClass.getMethod("getInstance");
			// getInstance is static, so the target is null and no arguments are passed.
			Object obj = mainMethod.invoke(null, null);
			Method initMethod = pluginSystemInitClass.getMethod("getPluginDefinitions");
			List<PluginDefinition> defs = (List<PluginDefinition>)initMethod.invoke(obj, null);
		    for(PluginDefinition def : defs) {
		    	// Plugin keys go into the same map after the defaults, so a plugin value overrides
		    	// a default value with the same key.
		    	loadI18nResources(ResourceConsts.LEVEL_TYPE_PLUGIN, def.getPluginFoler(), getResourceMap(), def.getId());
		    }
		}
		catch(Exception e){
			// Every failure, including one thrown inside an invoked method, surfaces as an
			// unchecked InfrastructureException.
			throw new InfrastructureException(e);
		}
	}
    
    @Override
    protected File getI18nBase(File i18nBase) {
        // Default and plugin bundles sit directly under <base>/i18n.
        return new File(i18nBase, "i18n");
    }
}
