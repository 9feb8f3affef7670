/*
 * Loads localized .properties resources from a directory tree for one shared locale and records
 * which keys are exported to JavaScript. Subclasses supply loadResource and getI18nBase, which
 * maps the given base directory to the folder actually scanned. loadI18nResources uses
 * getResources and searchDirectory to list bundle base names, reads each one through
 * CTPResourceBundleControl, and passes every key/value through the i18nResourceManager bean into a
 * caller-supplied map. It then reads each export_to_js.xml that getExportToJsPath finds. The
 * locale, export key set and plugin map are static and shared by every Loader; loadI18nResources
 * adds to the set and map directly, so they must be set first. Only resourceMap belongs to each
 * instance.
 */
package com.rentedex.ctp.common.i18n.expand;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.config.PropertiesLoader;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.manager.I18nResourceCacheHolder;
import com.rentedex.ctp.common.i18n.manager.I18nResourceManager;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;

public abstract class Loader {
    protected static final Log log = CtpLogFactory.getLog(Loader.class);

    /**
     * Shared by all loaders; loadI18nResources adds each exported key from every export_to_js.xml
     * it reads, so it must be a mutable set before loading starts.
     */
    protected static Set<String> exportJSKeyList = null; //资源文件中所有要到导出到js的列表
    protected Map<String, ResourceInfo> resourceMap; //存储资源文件

    /**
     * Maps a plugin id to the keys exported by one export file; a later file with the same id
     * replaces the earlier list through put.
     */
    protected static Map<String, List<String>> pluginResourceMap = null;//存储插件名称对应资源名称列表

    /**
     * Static, so setLocale on any instance changes the locale for every loader, and the getBundle
     * and file-name lookups in loadI18nResources read this value.
     */
    protected static Locale locale;//使用的语言

    protected Locale getLocale() {
        return locale;
    }

    protected void setLocale(Locale locale) {
        Loader.locale = locale;
    }

    protected static Set<String> getExportJSKeyList() {
        return exportJSKeyList;
    }

    protected static void setExportJSKeyList(Set<String> exportJSKeyList) {
        Loader.exportJSKeyList = exportJSKeyList;
    }

    protected static Map<String, List<String>> getPluginResourceMap() {
        return pluginResourceMap;
    }

    protected static void setPluginResourceMap(Map<String, List<String>> pluginResourceMap) {
        Loader.pluginResourceMap = pluginResourceMap;
    }

    protected Map<String, ResourceInfo> getResourceMap() {
        return resourceMap;
    }

    protected void setResourceMap(Map<String, ResourceInfo> resourceMap) {
        this.resourceMap = resourceMap;
    }


    /**
     * Loads this level's resources; ProductLoader runs its wrapped loader first and then adds its
     * own entries.
     */
    protected abstract void loadResource();

    /**
     * Turns the given base directory into the directory that is scanned; ProductLoader, for
     * example, appends a product-line subfolder.
     */
    protected abstract File getI18nBase(File i18nBase);

    /**
     * 获取目录i18nBase下所有的资源文件列表，从资源文件列表中读取每个资源的键值对，交给i18nResourceManager处理后放到resultMap中。
     * 同时读取export_to_js.xml中配置的需要导出到js的key。
     *
     * @param levelType
     * @param i18nBase  资源文件的基础路径，扫描该目录下的.properties资源文件
     * @param resultMap 从资源文件中获取到的资源数据，键：资源的key值，值：ResourceInfo类
     * @param pluginId
     */
    @SuppressWarnings("unchecked")
    protected void loadI18nResources(String levelType, File i18nBase, Map<String, ResourceInfo> resultMap, String pluginId) {
        String prefix = pluginId + ".";
        // From here on, bundle lookup, file names and the export_to_js.xml search all use the
        // subclass-resolved directory, not the i18nBase argument.
        File i18nBaseHome = getI18nBase(i18nBase);
        List<File> listJsFile = getExportToJsPath(i18nBaseHome, new ArrayList<File>());//js文件

        List<String> resources = getResources(i18nBaseHome);
        //BaseName Control
        ResourceBundle.Control control = new CTPResourceBundleControl(i18nBaseHome);

        for (int j = 0; j < resources.size(); j++) {
            String baseName = resources.get(j);
            ResourceBundle b;
            try {
                // The custom control reads files straight from i18nBaseHome and disables caching;
                // a failure for one base name is logged and that base name is skipped, so the
                // other bundles still load.
                b = ResourceBundle.getBundle(baseName, locale, control);
            } catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
                continue;
            }

            // Rebuilds the file name for exactly this locale; for example, base name /common/Msg
            // with zh_CN gives /common/Msg_zh_CN.properties.
            String resourceName = control.toResourceName((control.toBundleName(baseName, locale)), "properties");
            //资源名称。+locale/.properties ex:message_zh_CN.properties
            File f = new File(i18nBaseHome, resourceName);
            // Only a file for exactly this locale is read. If getBundle resolved the base name to
            // a fallback, such as a parent locale or the plain base file, this file does not exist
            // and the bundle is skipped.
            if (f.exists()) {

                Iterator<String> iterator = b.keySet().iterator();
                //如果是设置语言的文件，需要找出配置的文件名字
                //获得语言id，保存语言id以及存国际化的资源文件
                if ("LocaleSelectorResources_zh_CN.properties".equals(f.getName())) {
                    Map<String, String> resouceLocaleType = new HashMap<String, String>();
                    while (iterator.hasNext()) {
                        String resourceKey = iterator.next();
                        String value = b.getString(resourceKey);
                        if (resourceKey.contains("localeselector.locale")) {//例：localeselector.locale.zh_CN
                            String rk = resourceKey.substring(resourceKey.lastIndexOf(".") + 1, resourceKey.length());
                            resouceLocaleType.put(rk, value);
                        }
                    }
                    I18nResourceCacheHolder.setResouceLocaleType(resouceLocaleType);
                }

                // keySet also includes keys inherited from parent bundles, so entries from the
                // base-name file can be stored with this locale's file name.
                Iterator<String> resourceIte = b.keySet().iterator();
                while (resourceIte.hasNext()) {
                    String resourceKey = resourceIte.next();
                    // A duplicate key is only logged; when the manager returns a non-null info,
                    // the later file's entry still overwrites the earlier one.
                    if (resultMap.containsKey(resourceKey)) {
                        log.debug("**** 重复定义资源：" + baseName + "(" + locale + ") -- " + resourceKey);
                    }

                    String value = b.getString(resourceKey);
                    //将资源文件中读取到的数据暂存到resultMap中
                    I18nResourceManager i18resourceManager = (I18nResourceManager) AppContext.getBean("i18nResourceManager");

                    String basePath = i18nBaseHome.getAbsolutePath();
                    if (!basePath.endsWith("/") && !basePath.endsWith("\\")) {
                        basePath += File.separator;
                    }

                    // The manager builds the ResourceInfo from locale, level, absolute path,
                    // relative name, key and value. A null result leaves any earlier entry for
                    // this key in resultMap unchanged.
                    ResourceInfo info = i18resourceManager.resourceLoaded(locale, levelType, basePath + resourceName, resourceName, resourceKey, value);
                    if (info != null) {
                        resultMap.put(resourceKey, info);
                    }
                }

            }
        }
        // Without a pluginId, each export file is grouped by its parent directory, and a directory
        // named "i18n" maps to "common". pluginId is reassigned inside the loop for each export
        // file.
        if ((null == pluginId)) {
            //处理listJsFile中的文件，记录文件中的key
            for (File exportJSConfigFile : listJsFile) {
                // A fresh list for each export file keeps that file's keys apart from the global
                // exportJSKeyList.
                List<String> pluginJSKeyList = new ArrayList<String>();
                Properties props = PropertiesLoader.load(exportJSConfigFile);
                // resKey holds keys separated by '|'. Each key is trimmed and added once to both
                // the shared set and this file's list, so "a.b | c" gives a.b and c.
                String exportJSCfg = props.getProperty("resKey");
                // An absent or empty resKey leaves this file out of pluginResourceMap entirely.
                if (exportJSCfg != null && (!"".equals(exportJSCfg))) {
                    StringTokenizer st = new StringTokenizer(exportJSCfg.trim(), "|");
                    while (st.hasMoreTokens()) {

                        String resKey = st.nextToken().trim();
                        if (!exportJSKeyList.contains(resKey)) {
                            exportJSKeyList.add(resKey);
                        }

                        if (!pluginJSKeyList.contains(resKey)) {
                            pluginJSKeyList.add(resKey);
                        }
                    }

                    if ("i18n".equals(exportJSConfigFile.getParentFile().getName())) {
                        pluginId = "common";
                    } else {
                        pluginId = exportJSConfigFile.getParentFile().getName();
                    }

                    //插件名对应插件中对应所有key
                    pluginResourceMap.put(pluginId, pluginJSKeyList);
                }
            }
        } else {
            // With a pluginId, every export file found is stored under that same id, so when
            // several files have keys, only the last file's list remains.
            for (File exportJSConfigFile : listJsFile) {
                List<String> pluginJSKeyList = new ArrayList<String>();
                Properties props = PropertiesLoader.load(exportJSConfigFile);
                String exportJSCfg = props.getProperty("resKey");
                if (exportJSCfg != null && (!"".equals(exportJSCfg))) {
                    StringTokenizer st = new StringTokenizer(exportJSCfg.trim(), "|");
                    while (st.hasMoreTokens()) {
                        String resKey = st.nextToken().trim();
                        if (!exportJSKeyList.contains(resKey)) {
                            exportJSKeyList.add(resKey);
                        }

                        if (!pluginJSKeyList.contains(resKey)) {
                            pluginJSKeyList.add(resKey);
                        }
                    }

                    //插件名对应插件中对应所有key
                    pluginResourceMap.put(pluginId, pluginJSKeyList);
                }
            }
        }
    }

    /**
     * 迭代寻找路径下的name=“export_to_js.xml”
     *
     * @param dir
     * @param list
     * @return
     */
    protected static List<File> getExportToJsPath(File dir, List<File> list) {
        // Depth-first search. The same list is passed down and returned, so matches accumulate in
        // listing order. If the argument is itself a file named export_to_js.xml, it is added.
        if (dir.isDirectory()) {
            File[] fs = dir.listFiles();
            for (int i = 0; i < fs.length; i++) {
                File f = fs[i];
                if (f.isDirectory()) {
                    getExportToJsPath(f, list);
                } else {
                    if (f.isFile()) {
                        String fname = f.getName();
                        if ("export_to_js.xml".equals(fname)) {
                            list.add(f);
                        }
                    }
                }
            }
        } else {
            if (dir.isFile()) {
                String fname = dir.getName();
                if ("export_to_js.xml".equals(fname)) {
                    list.add(dir);
                }
            }
        }

        return list;
    }

    /**
     * 获取指定文件夹下所有国际化资源文件列表，返回为父文件夹相对路径列表，如：_ctp_i18n/common/CommentResources
     *
     * @param i18nHome
     * @return
     */
    protected List<String> getResources(File i18nHome) {
        List<String> resources;

        if (i18nHome.exists() && i18nHome.isDirectory()) {
            // searchDirectory cuts this many characters off each absolute path, which leaves paths
            // relative to i18nHome.
            int base = i18nHome.getAbsolutePath().length();
            resources = searchDirectory(i18nHome, base);
        } else {
            // A missing home, or one that is not a directory, gives an empty list, so
            // loadI18nResources loads no bundles.
            resources = new ArrayList<String>();
        }

        return resources;
    }

    /**
     * 递归遍历文件夹下所有文件列表，查找资源文件，返回多级目录资源文件名称列表，如_ctp_i18n/common/CommentResources
     *
     * @param dir
     * @param base
     * @return
     */
    protected static List<String> searchDirectory(File dir, int base) {
        // The path of dir relative to the base: empty at the root, otherwise something like
        // /common with the platform separator, followed by '/', which gives keys such as
        // /common/CommentResources.
        String baseKey = dir.getAbsolutePath().substring(base);
        if (baseKey.length() > 0) {
            baseKey = baseKey + '/';
        }

        List<String> resources = new ArrayList<String>();
        File[] fs = dir.listFiles();
        for (int i = 0; i < fs.length; i++) {
            File f = fs[i];
            if (f.isDirectory()) {
                // Subdirectories named _ctp_i18n are skipped at every depth.
                if (f.getName().compareTo(ResourceConsts.CTP_I18N_FILENAME) != 0) {
                    resources.addAll(searchDirectory(f, base));
                }
            } else if (f.isFile()) {
                String fname = f.getName();
                if (fname.endsWith(ResourceConsts.CTP_I18N_FILE_SUBFIX)) { //后缀为.properties
                    // The base name ends at the first underscore, or at the first dot if there is
                    // none. CommentResources_zh_CN.properties and CommentResources.properties both
                    // give CommentResources, which is listed once, while My_Res_en.properties
                    // gives My.
                    int idx = fname.indexOf('_');
                    if (idx == -1) {
                        idx = fname.indexOf('.');
                    }

                    String resKey = baseKey + fname.substring(0, idx);
                    if (!resources.contains(resKey)) {
                        resources.add(resKey);
                    }
                }
            }
        }

        return resources;
    }

    /**
     * 自定义的国际化文件命名策略，基本逻辑同DefaultControl
     */
    protected static class CTPResourceBundleControl extends ResourceBundle.Control {

        /**
         * Bundle file names are resolved against this directory instead of the class path.
         */
        private File bundleBase;

        public CTPResourceBundleControl(File bundleBase) {
            this.bundleBase = bundleBase;
        }

        @Override
        public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
                throws IllegalAccessException, InstantiationException, IOException {

            // Whatever format is requested, this reads only the .properties file from disk.
            // Returning null when the file is absent lets ResourceBundle move on to its next
            // candidate locale.
            String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
            File f = new File(bundleBase, resourceName);

            if (f.exists()) {
                InputStream is = null;
                ResourceBundle bundle = null;

                try {
                    is = new FileInputStream(f);
                    bundle = new PropertyResourceBundle(is);
                } finally {
                    // The stream is closed whether or not parsing succeeds; an IOException from
                    // parsing still propagates to getBundle.
                    IOUtils.closeQuietly(is);
                }

                return bundle;
            } else {
                return null;
            }
        }

        /**
         * 不缓存加载的资源包
         */
        @Override
        public long getTimeToLive(String baseName, Locale locale) {
            // Stops ResourceBundle's cache from keeping these bundles, so every load reads the
            // files again.
            return ResourceBundle.Control.TTL_DONT_CACHE;
        }

    }
}
