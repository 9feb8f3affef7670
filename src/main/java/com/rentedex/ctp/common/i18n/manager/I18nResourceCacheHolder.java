/*
 * Keeps static, process-wide indexes over the per-locale ResourceCache: sets of module names, a
 * language-to-name map, and a grouping of PC resources by module display name.
 * saveOrUpdateResourceInfo either updates an existing entry through ResourceLoader or adds a new
 * one to the cache. In cluster or distributed mode it then broadcasts the change. getAllPCResource
 * clears pcResourceInfo and refills it, together with categoryModule, and getPcResourceInfo and
 * getCategoryModule return those same live maps. A shared cache object holds a reload timestamp,
 * which updateCacheI18nJs refreshes after the JavaScript resources are rebuilt.
 */
package com.rentedex.ctp.common.i18n.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.CTPConcurrentHashMap;
import com.rentedex.ctp.common.CTPHashSet;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.i18n.ResourceCache;
import com.rentedex.ctp.common.i18n.ResourceLoader;
import com.rentedex.ctp.common.i18n.ResourceModule;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.expand.I18nResource;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.component.cache.CacheAccessable;
import com.rentedex.ctp.component.cache.CacheFactory;
import com.rentedex.ctp.component.cache.CacheObject;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UniqueList;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.Assert;

/**
 * 国际化资源缓存的读取与维护。
 */
public class I18nResourceCacheHolder {
    /**
     * Commons Logging logger shared by all static methods here.
     */
    private static final Log log = LogFactory.getLog(I18nResourceCacheHolder.class);

    /**
     * 所有模块标示
     */
    private static Set<String> moduleCache = new CTPHashSet<String>();

    /**
     * Maps a language code to its display name; read by getLanguageName and replaced as a whole by
     * setResouceLocaleType.
     */
    private static Map<String, String> resouceLocaleType = new CTPConcurrentHashMap<String, String>();

    /**
     * Maps a module display name to one map per resource key, each holding that key's entry per
     * locale; filled only by getAllPCResource.
     */
    private static Map<String, List<Map<Locale, ResourceInfo>>> pcResourceInfo = new CTPConcurrentHashMap<String, List<Map<Locale, ResourceInfo>>>();
    /**
     * Module to module name for M3 resources, recorded each time saveOrUpdateResourceInfo handles
     * an M3 entry.
     */
    private static Map<String, String> m3Module2Name = new CTPConcurrentHashMap<String, String>();
    // <二级模块，<一级模块>>
    private static Map<String, List<String>> categoryModule = Maps.newHashMap();

    /**
     * Checks only the cached map for the current request locale taken from AppContext, not every
     * locale.
     */
    public static boolean containsKey(String i18nKey) {
        ResourceCache resourceCache = ResourceCache.getInstance();
        Map<String, ResourceInfo> map = resourceCache.get(AppContext.getLocale());
        return map.containsKey(i18nKey);
    }

    public static Map<String, String> getResouceLocaleType() {
        // Returns a copy, so callers cannot change the shared map through it.
        return new HashMap<String, String>(resouceLocaleType);
    }

    public static void setResouceLocaleType(Map<String, String> resouceLocaleType) {
        // Swaps in the caller's map as-is; later reads and getLanguageName go to that map.
        I18nResourceCacheHolder.resouceLocaleType = resouceLocaleType;
    }

    public static String getLanguageName(String lang) {
        return resouceLocaleType.get(lang);
    }

    /**
     * 保存或更新缓存中的国际化资源
     */
    public static void saveOrUpdateResourceInfo(Locale locale, ResourceInfo info, boolean isSave) {
        // Whether an entry with the same unique key already exists for this locale decides between
        // updating it and adding the new one.
        ResourceInfo oldInfo = ResourceCache.getInstance().getResourceInfo(locale, info.getUniqueKey());
        if (oldInfo != null) {
            // Defaults are captured only while the current entry is not custom, so they keep the
            // first non-custom level and paths. Example: a system-level entry edited twice has its
            // system values copied on the first save; on the second save it is already custom and
            // the defaults stay untouched.
            if (!"custom".equals(oldInfo.getLevelType())) {
                oldInfo.setDefaultLevelType(oldInfo.getLevelType());
                oldInfo.setDefaultFilePath(oldInfo.getFilePath());
                oldInfo.setDefaultRelativePath(oldInfo.getRelativePath());
            }
            // The existing object is changed in place and then passed, in a one-entry map, to
            // ResourceLoader.updateResourcesCache instead of being put directly.
            oldInfo.setValue(info.getValue());
            oldInfo.setLevelType(info.getLevelType());
            oldInfo.setFilePath(info.getFilePath());
            oldInfo.setRelativePath(info.getRelativePath());
            Map<String, ResourceInfo> resourceMap = new HashMap<String, ResourceInfo>();
            resourceMap.put(oldInfo.getUniqueKey(), oldInfo);
            ResourceLoader.updateResourcesCache(oldInfo.getLocale(), resourceMap);
            log.info("更新为=" + (oldInfo).getValue());
        } else {
            // New entry: its current relative path is kept as the source path before anything else
            // changes it.
            info.setSrcRelativePath(info.getRelativePath());

            // The module is taken from I18nResource's key-to-module lookup when it knows the key;
            // otherwise the module already on info is kept.
            String module = getResourceModule(info.getKey());
            if (StringUtils.isNotEmpty(module)) {
                info.setModule(module);
            } else {
                info.setModule(info.getModule());
            }

            String level = getResourceLevel(info.getKey());
            info.setDefaultLevelType(level);
            ResourceCache.getInstance().put(locale, info.getUniqueKey(), info);
            info.setLocale(locale);
            // Read back from the cache only to log the stored value.
            ResourceInfo aaa = ResourceCache.getInstance().getResourceInfo(locale, info.getUniqueKey());
            log.info("新增为" + aaa.getValue());
        }

        // M3 entries feed m3Module2Name; all others feed moduleCache, which getAllModule reads.
        if (info.isM3()) {
            m3Module2Name.put(info.getModule(), info.getModuleName());
        } else {
            moduleCache.add(info.getModule());
        }

        // Notifications go out only when isSave is true, so a call with false changes only this
        // node's cache.
        if (ClusterConfigBean.getInstance().isClusterEnabled() || SystemEnvironment.isDistributedMode()) {
            if (isSave) {
                NotificationManager.getInstance().send(NotificationType.I18nResourceUpdate, info);
                NotificationManager.getInstance().send(NotificationType.ClearMenu, "");
            }
        }
    }

    /**
     * Returns early when both module and module name are already set, leaving the key maps in
     * I18nResource untouched.
     */
    public static void setModuleInfo(ResourceInfo info, Locale locale) {
        if (StringUtils.isNotBlank(info.getModule()) && StringUtils.isNotBlank(info.getModuleName())) {
            return;
        }
        String module = null;
        if ("custom".equals(info.getLevelType())) {
            module = "custom";
        } else {
            String filePath = info.getFilePath();

            // Backslashes become slashes so Windows-style paths split the same way.
            String newFilePath = filePath.replace("\\", "/");
            int lastIndex = newFilePath.lastIndexOf("/");
            // Any path containing _ctp_i18n is classed as custom, whatever its file name.
            if (newFilePath.indexOf("_ctp_i18n") != -1) {
                /**
                 * 路径中包含_ctp_i18n的资源归为自定义模块
                 */
                module = "custom";
            } else {
                module = newFilePath;
                // With no slash the whole path is the candidate module. Otherwise the file name is
                // used, minus the locale suffix plus the one separator character before it.
                // Example: if the suffix is zh_CN.properties (16 chars), then
                // collaboration_zh_CN.properties (30 chars) keeps 30-16-1=13 chars, giving
                // collaboration.
                if (lastIndex != -1) {
                    module = newFilePath.substring(lastIndex + 1, newFilePath.length());

                    String suffix = I18nUtil.getLocalAsString(locale) + ".properties";
                    if (module.endsWith(suffix)) {
                        module = module.substring(0, module.length() - suffix.length() - 1);
                    }
                }
                // Every applog- file collapses into the single applog module.
                if (module.startsWith("applog-")) {
                    module = "applog";
                }
            }

            // Path-derived names, including custom from the _ctp_i18n rule, become other unless
            // ResourceModule knows them; only a custom level type skips this check.
            if (!ResourceModule.hasModule(module)) {
                module = "other";
            }
        }
        // The result is also written to I18nResource's key maps, which getResourceModule and
        // getResourceLevel read.
        info.setModule(module);
        I18nResource.getKeyModule().put(info.getKey(), module);
        I18nResource.getKeyLevel().put(info.getKey(), info.getLevelType());
    }

    /**
     * Removes the entry from the given locale's map only; a locale with no map is ignored.
     */
    public static void removeResourceInfo(Locale locale, ResourceInfo info) {
        ResourceCache resourceCache = ResourceCache.getInstance();
        Map<String, ResourceInfo> map = resourceCache.get(locale);

        if (map != null) {
            map.remove(info.getUniqueKey());
        }
    }

    /**
     * Counts entries for the current request locale only.
     */
    public static int getResourceSize() {
        ResourceCache resourceCache = ResourceCache.getInstance();
        Map<String, ResourceInfo> map = resourceCache.get(AppContext.getLocale());
        return map.size();
    }

    // 返回模块名称对应的国际化key，未定义时返回“其他”的key
    public static String getModuleName(String module) {
        // ResourceUtil's result is compared with the lookup key itself, and equality is treated as
        // an undefined name, which falls back to the common other label key.
        String name = "plugin.module2Name." + module;
        if (null != name && ResourceUtil.getString(name).equals("plugin.module2Name." + module)) {
            name = "common.other.label";
        }
        return name;
    }

    public static Map<String, String> getAllModule() {
        // Builds module to display name for non-M3 modules seen by saveOrUpdateResourceInfo; the
        // result is empty when none were recorded.
        Map<String, String> nameMap = new HashMap<String, String>(moduleCache.size());
        if (!moduleCache.isEmpty()) {
            for (String module : moduleCache) {
                nameMap.put(module, ResourceUtil.getString(getModuleName(module)));
            }
        }
        return nameMap;
    }

    // 通过国际化key获取信息
    public static ResourceInfo getResourceInfo(Locale locale, String uniqueKey) {
        // Spring's Assert throws IllegalArgumentException with these messages on null.
        Assert.notNull(locale, "locale param is null");
        Assert.notNull(uniqueKey, "key param is null");
        return ResourceCache.getInstance().getResourceInfo(locale, uniqueKey);
    }

    // 是否为M3资源
    public static boolean isM3(String uniqueKye) {
        // Looks only in the current request locale; the answer is false when that locale has no
        // map or no such entry.
        Assert.notNull(uniqueKye, "key param is null");
        ResourceInfo ret = null;

        ResourceCache resourceCache = ResourceCache.getInstance();
        Map<String, ResourceInfo> map = resourceCache.get(AppContext.getLocale());
        if (map != null) {
            ret = map.get(uniqueKye);
        }
        if (ret == null) {
            return false;
        }
        return ret.isM3();
    }

    public static List<ResourceInfo> getResource(Locale locale, boolean m3) {
        List<ResourceInfo> ret = null;

        // The capacity only pre-sizes the list.
        ret = new ArrayList<ResourceInfo>(10000);
        ResourceCache resourceCache = ResourceCache.getInstance();
        Map<String, ResourceInfo> map = resourceCache.get(locale);
        // The m3 flag selects exactly one class of entries: true returns M3 entries, false returns
        // all others.
        for (String key : map.keySet()) {
            ResourceInfo i = map.get(key);
            if (m3 && i.isM3()) {
                ret.add(i);
            } else if (!m3 && !i.isM3()) {
                ret.add(i);
            }
        }
        return ret;
    }

    // 按层级查询PC端国际化资源
    public static List<Map<Locale, ResourceInfo>> queryPCResourceByLevelType(String levelType) {
        // Each match is wrapped in its own one-entry map, so a key present in two locales yields
        // two list items.
        List<Map<Locale, ResourceInfo>> ret = new ArrayList<Map<Locale, ResourceInfo>>(1000);
        ResourceCache resourceCache = ResourceCache.getInstance();
        Set<Locale> locSet = resourceCache.keySet();
        for (Locale locale : locSet) {
            Map<String, ResourceInfo> map = resourceCache.get(locale);
            for (ResourceInfo s : (map).values()) {
                Map<Locale, ResourceInfo> item = new HashMap<Locale, ResourceInfo>();
                if (s.getLevelType().equals(levelType)) {
                    if (!s.isM3()) {
                        item.put(locale, s);
                        ret.add(item);
                    }
                }
            }
        }
        return ret;
    }

    // 按层级查询指定语言下的Js国际化资源
    public static List<ResourceInfo> queryJsResourceByLevelType(String levelType, Locale locale) {
        List<ResourceInfo> ret = new ArrayList<ResourceInfo>(1000);
        ResourceCache resourceCache = ResourceCache.getInstance();

        Map<String, ResourceInfo> map = resourceCache.get(locale);
        for (ResourceInfo s : (map).values()) {
            if (null != s && s.isJs() && s.getLevelType().equals(levelType)) {
                ret.add(s);
            }
        }
        return ret;
    }

    /**
     * Matches whole keys ignoring case, scanning every cached locale; one map is created per
     * locale and added to the list on each match.
     */
    public static List<Map<Locale, ResourceInfo>> queryAccurateResourceByKey(String paramKey, boolean m3) {
        List<Map<Locale, ResourceInfo>> ret = new ArrayList<Map<Locale, ResourceInfo>>(1000);

        ResourceCache resourceCache = ResourceCache.getInstance();
        for (Locale loc : resourceCache.keySet()) {
            Map<String, ResourceInfo> map = resourceCache.get(loc);
            Map<Locale, ResourceInfo> item = new HashMap<Locale, ResourceInfo>();
            for (String key : map.keySet()) {
                ResourceInfo info = map.get(key);
                if (key.toLowerCase().equals(paramKey.toLowerCase())) {
                    item.put(loc, info);
                    ret.add(item);
                }
            }
        }

        return ret;
    }

    // 获取所有的pc国际化信息
    public static synchronized Map<String, Integer> getAllPCResource() {
        // Synchronized because the shared pcResourceInfo is cleared and rebuilt here. Only non-M3,
        // non-JS entries in the configured system locales are grouped, by key.
        pcResourceInfo.clear();

        ResourceCache resourceCache = ResourceCache.getInstance();
        // <key,<locale,info>>
        List<Locale> langs = I18nResourceCacheHolder.getSystemLocales();

        // Grouped by plain key rather than unique key, so within one locale a later entry with the
        // same key replaces an earlier one.
        Map<String, Map<Locale, ResourceInfo>> i18nMap = Maps.newHashMap();
        for (Locale lang : langs) {
            Map<String, ResourceInfo> cache = resourceCache.get(lang);
            if (MapUtils.isNotEmpty(cache)) {
                for (Map.Entry<String, ResourceInfo> entry : cache.entrySet()) {
                    ResourceInfo info = entry.getValue();
                    if (!info.isM3() && !info.isJs()) {
                        String key = info.getKey();
                        if (i18nMap.containsKey(key)) {
                            i18nMap.get(key).put(lang, info);
                            continue;
                        }
                        Map<Locale, ResourceInfo> map = Maps.newHashMap();
                        map.put(lang, info);
                        i18nMap.put(key, map);
                    }
                }
            }
        }

        // <一级模块,个数> 给前端展示使用
        Map<String, Integer> moduleMap = Maps.newLinkedHashMap();
        if (MapUtils.isNotEmpty(i18nMap)) {
            List<Map<Locale, ResourceInfo>> allList = Lists.newArrayList();
            List<Map<Locale, ResourceInfo>> lostList = Lists.newArrayList();
            for (Map.Entry<String, Map<Locale, ResourceInfo>> entry : i18nMap.entrySet()) {
                Map<Locale, ResourceInfo> map = entry.getValue();
                // 根据一个key+所有locale下的i18n资源来获取key对应模块
                String module = "";
                // 检索下对应locale i18n是否有缺失
                boolean flag = false;
                // Walks locales in system order. The first locale that has the key supplies the
                // module. The key is marked missing once if any locale lacks it or has an empty
                // value. Example: locales zh_CN,en with key x valued only in zh_CN means x is
                // counted under its module, in the missing bucket and in the all bucket.
                for (Locale local : langs) {
                    ResourceInfo info = map.get(local);
                    if (info != null && StringUtils.isEmpty(module)) {
                        module = info.getModule();
                    }
                    if (!flag) {
                        if (info == null || StringUtils.isEmpty(info.getValue())) {
                            lostList.add(map);
                            flag = true;
                        }
                    }
                }

                // Falls back to the other label only when the module name is undefined and no PC
                // key equals the lookup key string.
                String moduleName = ResourceUtil.getString("plugin.module2Name." + module);
                if (("plugin.module2Name." + module).equals(moduleName)
                        && i18nMap.get(moduleName) == null) {
                    moduleName = ResourceUtil.getString("common.other.label");
                }

                // Several modules can share one display name; categoryModule collects the distinct
                // modules behind each name, and moduleMap keeps a per-name count in first-seen
                // order.
                if (pcResourceInfo.containsKey(moduleName)) {
                    pcResourceInfo.get(moduleName).add(map);
                    Integer i = moduleMap.get(moduleName);
                    int value = (i != null ? i.intValue() + 1 : 1);
                    moduleMap.put(moduleName, Integer.valueOf(value));
                    List<String> modules = categoryModule.get(moduleName);
                    if (!modules.contains(module)) {
                        modules.add(module);
                    }
                } else {
                    List<Map<Locale, ResourceInfo>> lists = Lists.newArrayList();
                    lists.add(map);
                    pcResourceInfo.put(moduleName, lists);
                    moduleMap.put(moduleName, Integer.valueOf(1));
                    List<String> modules = Lists.newArrayList();
                    modules.add(module);
                    categoryModule.put(moduleName, modules);
                }
                allList.add(map);
            }
            // Two summary buckets are added after the loop: the undefine label holds the keys with
            // a missing value, and the all label holds every key.
            pcResourceInfo.put(ResourceUtil.getString("plugin.module2Name.undefine"), lostList);
            moduleMap.put(ResourceUtil.getString("plugin.module2Name.undefine"), Integer.valueOf(lostList.size()));
            pcResourceInfo.put(ResourceUtil.getString("common.pending.all"), allList);
            moduleMap.put(ResourceUtil.getString("common.pending.all"), Integer.valueOf(allList.size()));
        }

        // Empty when the system locales hold no PC resources.
        return moduleMap;
    }

    /**
     * 获取所有语言
     */
    public static List<Locale> getSystemLocales() {
        // Reads the comma-separated system locale list from configManager; a blank setting falls
        // back to zh_CN.
        ConfigManager configManager = (ConfigManager) AppContext.getBean("configManager");
        String localeStr = configManager.getSystemLocales();
        if (log.isDebugEnabled()) {
            log.debug("Load locales:" + localeStr);
        }
        List<Locale> locales = new UniqueList<Locale>();
        if (Strings.isBlank(localeStr)) {
            localeStr = "zh_CN"; // 默认为zh_CN
        }
        if (Strings.isNotBlank(localeStr)) {
            String[] localeStrs = localeStr.split(",");
            for (String l : localeStrs) {
                // Unparseable entries are logged and skipped, so the list can be shorter than the
                // configured count.
                Locale locale = I18nUtil.parseLocale(l);
                if (locale != null) {
                    locales.add(locale);
                } else {
                    log.warn(" parseLocale error :" + l);
                }
            }
        }
        return locales;
    }

    private static CacheAccessable cacheFactory = CacheFactory.getInstance(I18nResourceCacheHolder.class);

    /**
     * Shared reload flag stored through CacheFactory, starting as null until updateI18nTimestamp
     * first runs.
     */
    private static CacheObject<String> i18nLaodTimeFlag = cacheFactory
            .<String> createObject("I18nResourceCacheHolder_i18nRelaodFlag", null);

    public static void updateI18nTimestamp() {
        // Milliseconds since the epoch, as text.
        String i18ntimestamp = String.valueOf(new Date().getTime());
        i18nLaodTimeFlag.set(i18ntimestamp);
        log.info("国际化时间戳值更新..." + i18ntimestamp);
    }

    public static String getI18nTimestamp() {
        String time = i18nLaodTimeFlag.get();
        if (time == null) {
            // -1 signals that no reload timestamp has been set yet.
            return "-1";
        }
        return time;
    }

    // 刷新国际化Js内容
    public static void updateCacheI18nJs() {
        // 重新初始化Js语言
        ResourceLoader.initJavaScriptI18n();

        // 更新时间戳
        updateI18nTimestamp();

        // The JavaScript rebuild and the timestamp update come first, so the broadcast announces
        // content that is already rebuilt. The message text is updateTimestamp_ followed by
        // I18nResource's timestamp.
        if (ClusterConfigBean.getInstance().isClusterEnabled() || (SystemEnvironment.isDistributedMode() && SystemEnvironment.isBaseService())) {
            NotificationManager.getInstance().send(NotificationType.I18nResourceUpdate, "updateTimestamp_" + I18nResource.getI18ntimestamp());
        }
    }

    public static Map<String, List<Map<Locale, ResourceInfo>>> getPcResourceInfo() {
        // Returns the live map, so callers see the last getAllPCResource result and any change
        // they make to it.
        return pcResourceInfo;
    }

    public static Map<String, List<String>> getCategoryModule() {
        // Live map, never cleared by getAllPCResource; entries are replaced only when a display
        // name first appears in a rebuild.
        return categoryModule;
    }

    public static void setPcResourceInfo(Map<String, List<Map<Locale, ResourceInfo>>> pcResourceInfo) {
        // The supplied map becomes the shared one, and the next getAllPCResource clears it.
        I18nResourceCacheHolder.pcResourceInfo = pcResourceInfo;
    }

    /**
     * 根据国际化key获取对应的资源模块
     *
     * @param i18nKey
     */
    public static String getResourceModule(final String i18nKey) {
        // Delegates to I18nResource's key-to-module lookup, which setModuleInfo fills.
        return I18nResource.getResourceModule(i18nKey);
    }

    /**
     * 根据国际化key获取对应的资源等级
     *
     * @param i18nKey
     */
    public static String getResourceLevel(final String i18nKey) {
        // Delegates to I18nResource's key-to-level lookup, which setModuleInfo fills.
        return I18nResource.getResourceLevel(i18nKey);
    }


}
