/*
 * Loads message resources starting from the configuration home. The order is: the default
 * resources, then the i18n folder of every registered plugin, then (in test mode) the plugin
 * folders of the source tree, and finally every component folder. Every step writes into the one
 * resource map given to the constructor. The constructor also hands the locale, the JS export keys
 * and the plugin resource map to the Loader base.
 */
package com.rentedex.ctp.common.i18n.expand;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.init.DirOnlyFilter;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.common.plugin.PluginDefinition;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FileResourceLoader extends Loader {

    // 获得 pluginSystemInitClass 对象
    private static final Class pluginSystemInitClass = MclclzUtil.ioiekc("com.rentedex.ctp.common.plugin.PluginSystemInit");

    private static final String LEVEL_TYPE="plugin";
    public FileResourceLoader(Map<String, ResourceInfo> resourceMap, Locale locale, Set<String> exportJSKeyList, Map<String, List<String>> pluginResourceMap) {
        this.setResourceMap(resourceMap);
        this.setLocale(locale);
        this.setExportJSKeyList(exportJSKeyList);
        this.setPluginResourceMap(pluginResourceMap);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void loadResource(){
        //1、加载cfgHome下的默认国际化资源
        loadI18nResources("default", AppContext.getCfgHome(), this.getResourceMap(), null);


        try {

            // The plugin registry is reached by reflection: its static getInstance is invoked with
            // a null receiver, and getPluginDefinitions is then called on the returned object.
            Method getInstanceMethod = pluginSystemInitClass.getMethod("getInstance");
            Object obj = getInstanceMethod.invoke(null, null);

            Method initMethod = pluginSystemInitClass.getMethod("getPluginDefinitions");
            List<PluginDefinition> defs = (List<PluginDefinition>) initMethod.invoke(obj, null);

            // Each plugin folder is loaded at level type plugin, with the plugin id passed as the
            // last argument.
            for (PluginDefinition def : defs) {
                loadI18nResources(LEVEL_TYPE, def.getPluginFoler(), this.getResourceMap(), def.getId());
            }
            /*
             * 测试模式下加载源码目录中插件的国际化资源
             */
            if( "true".equals(System.getProperty("ctp.mode.test")) ) {
                // Test mode is on only when the system property ctp.mode.test equals true. In that
                // mode each entry of the source plugin folder is loaded with its own name as the
                // last argument.
                File dir = new File("src/main/webapp/WEB-INF/cfgHome/plugin");
                String[] fs = dir.list();

                // list() returns null when the folder is missing or unreadable, and the loop
                // condition then runs zero iterations.
                for (int i = 0; fs != null && i < fs.length; i++) {
                    loadI18nResources(LEVEL_TYPE, new File(dir+"/"+fs[i]), this.getResourceMap(), fs[i]);
                }
            }
        } catch (Exception e) {
            // Any failure in the plugin steps, reflection errors included, is rethrown as
            // InfrastructureException, which ends the load before the component folders are read.
            throw new InfrastructureException(e);
        }

        /*
         * 组件的国际化资源
         */
        File componentHome = new File(AppContext.getCfgHome() + "/component");
        // Component folders are also loaded at level type plugin, but with no id.
        if (componentHome.exists()) {
            File[] components = componentHome.listFiles(new DirOnlyFilter());
            for (File file : components) {
                loadI18nResources(LEVEL_TYPE, file, this.getResourceMap(), null);
            }
        }
    }
    @Override
    protected File getI18nBase(File i18nBase) {
        return new File(i18nBase, "i18n");
    }
}
