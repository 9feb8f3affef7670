/*
 * Loads the built-in resource levels for a locale: "default" from the config home, then "plugin"
 * from each plugin folder tagged with its plugin id, then "plugin" from each component directory
 * under the config home. Plugin definitions come from the plugin init singleton, reached by
 * reflection. Any failure in the plugin step is rethrown as InfrastructureException, so the
 * component step is then skipped.
 */
package com.rentedex.ctp.common.i18n.expand;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.init.DirOnlyFilter;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.common.plugin.PluginDefinition;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class FileResourceLoader extends Loader {
  
  /**
   * Class of the plugin init system, obtained by name through MclclzUtil.ioiekc, whose methods are
   * invoked reflectively below.
   */
  private static final Class pluginSystemInitClass = MclclzUtil.ioiekc("com.rentedex.ctp.common.plugin.PluginSystemInit");

	@Override
	public void loadResource(Locale locale){
	  
	    //加载主目录下的资源
	    super.loadI18nResources("default", locale, new CtpLocalFile(AppContext.getCfgHome()), null);
	    
	    //加载PLUGIN目录下的资源
	    try {
	        //加载plugin中的国际化资源
	        Method getInstanceMethod = pluginSystemInitClass.getMethod("getInstance");
          // The null receiver works because getInstance is static; the null argument array means
          // no arguments.
          Object pluginSystem = getInstanceMethod.invoke(null, null);
          Method getPluginDefinitionsMethod = pluginSystemInitClass.getMethod("getPluginDefinitions");
          List<PluginDefinition> defs = (List<PluginDefinition>)getPluginDefinitionsMethod.invoke(pluginSystem, null);
	        
	        //加载模块内部国际化资源
	        for (PluginDefinition def : defs) {
	            super.loadI18nResources("plugin", locale, new CtpLocalFile(def.getPluginFoler()), def.getId());
	        }
	        
	        // When the system property ctp.mode.test is "true", every entry of the source-tree
	        // plugin folder is also loaded, using the entry name as plugin id.
	        if("true".equals(System.getProperty("ctp.mode.test"))){//在测试环境中模拟
	        	CtpLocalFile dir = new CtpLocalFile("src/main/webapp/WEB-INF/cfgHome/plugin");
	        	String[] names = dir.list();
	        	for(int i=0; names != null && i<names.length; i++){
	        		super.loadI18nResources("plugin", locale, new CtpLocalFile(dir+"/"+names[i]), names[i]);
	        	}
	        }
	        
	    } catch (Exception e) {
	        throw new InfrastructureException(e);
	    }
	    
	    //加载组件目录下的国际化资源
	    CtpLocalFile componentHome = new CtpLocalFile(AppContext.getCfgHome()+"/component");
	    if(componentHome.exists()){
	    	// Only directories are taken; each serves as a base with its own i18n folder and no
	    	// plugin id.
	    	CtpLocalFile[] components = componentHome.listFiles(new DirOnlyFilter());
		    for(CtpLocalFile file: components){
		    	super.loadI18nResources("plugin", locale, file, null);
		    }
	    }
	}
	
	
	/**
	 * Resources are read from the i18n subdirectory of each base.
	 */
	@Override
	protected CtpLocalFile getI18nBase(CtpLocalFile i18nBase){
		return new CtpLocalFile(i18nBase, "i18n");
	}

}
