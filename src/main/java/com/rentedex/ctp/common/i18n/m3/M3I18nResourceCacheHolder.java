/*
 * Holds a static in-memory cache of M3 i18n resources, where each unique key maps to one
 * ResourceInfo per locale. Writers such as saveOrUpdateM3ResourceInfo, called from M3I18nUtile,
 * fill allM3resInfoMap and record module-to-name pairs. getAllM3Resource rebuilds the
 * module-grouped view from that map. getM3ResourceInfo and getM3ResourceInfo2List read that view,
 * so they show the state as of the last getAllM3Resource call. A separate shared cache map keeps a
 * modification timestamp, which clearM3ResourceInfo leaves untouched.
 */
package com.rentedex.ctp.common.i18n.m3;

import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.i18n.LocaleContext;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.util.Assert;

public class M3I18nResourceCacheHolder{

    /**
     * Holds only one entry, the timestamp under "m3I18nModifTime", written by updateModifTime and
     * read by getModifTime.
     */
    private static CacheMap<String, Long> cacheMap = CacheFactory.getInstance(M3I18nResourceCacheHolder.class)
            .createMap("M3I18nResourceCacheHolder");

    /**
     * The outer key is the unique key that M3I18nUtile builds as appID|fileName|key. Each inner
     * map, locale to entry, is a ConcurrentHashMap created on first insert.
     */
    private static Map<String/* 统一key */, Map<Locale, ResourceInfo>> allM3resInfoMap = new ConcurrentHashMap<>(30000);// M3i18n国际化资源存置
    private static Map<String/* 统一key */, Map<Locale, ResourceInfo>> currUserZipResInfoMap = new ConcurrentHashMap<>(
            30000);
    /**
     * Derived data: getAllM3Resource clears and refills it, holding the "all" group, one group per
     * module name and the "undefined" group.
     */
    private static Map<String, List<Map<Locale, ResourceInfo>>> m3ModuleResourceInfo = new HashMap<>();// 以模块划分的M3国际化资源，value是该模块下的i18n资源属性
    /**
     * Filled by saveOrUpdateM3ResourceInfo with the module of each stored entry. A later entry for
     * the same module overwrites the name.
     */
    private static Map<String, String> m3Module2Name = new HashMap<>();// 模块名称（显示）和模块名（逻辑）的对应关系


    @SuppressWarnings("deprecation")
    public static void updateModifTime() {
        // Stores the current time in epoch milliseconds.
        cacheMap.put("m3I18nModifTime", DateUtil.currentTimestamp().getTime());
    }

    /**
     * 获取 M3I18n 加载时间
     *
     * @return
     */
    public static long getModifTime() {
        // Returns 0 when the timestamp was never set, so any real load time compares as newer.
        if (cacheMap.contains("m3I18nModifTime")) {
            return cacheMap.get("m3I18nModifTime");
        }
        return 0L;
    }

    /**
     * 判断国际化资源中是否包含指定key
     *
     * @param i18nKey
     * @return
     */
    public static boolean containsKey(String i18nKey) {
        // Matches against unique keys (appID|fileName|key), not bare resource keys. A key from
        // removeResourceInfo stays present even after all its locales are removed.
        Set<String> keys = allM3resInfoMap.keySet();
        return keys.contains(i18nKey);
    }

    /**
     * 空实现，不做任何处理
     *
     * @param locale
     * @param info
     */
    public static void saveOrUpdateM3ZipResourceInfo(Locale locale, ResourceInfo info, boolean isSave) {
    }

    /**
     * 增加或者更新M3 国际化资源，不合并已有资源的属性
     **/
    public static void saveOrUpdateResourceInfo4M3(Locale locale, ResourceInfo info, boolean isSave) {
        // Unlike saveOrUpdateM3ResourceInfo, the new entry replaces the old one for that locale as
        // is, with no fields copied over. isSave is not read.
        Map<Locale, ResourceInfo> item = allM3resInfoMap.get(info.getUniqueKey());
        if (item == null) {
            item = new ConcurrentHashMap<>(3);
        }

        item.put(locale, info);
        // The put is needed for a freshly created inner map. For an existing one it simply
        // re-stores the same map.
        allM3resInfoMap.put(info.getUniqueKey(), item);
    }

    /**
     * 更新M3 国际化资源
     *
     * @param locale
     * @param info
     */
    public static void saveOrUpdateM3ResourceInfo(Locale locale, ResourceInfo info, boolean isSave) {
        Map<Locale, ResourceInfo> item = allM3resInfoMap.get(info.getUniqueKey());
        if (item == null) {
            item = new ConcurrentHashMap<>(3);
        }
        // When replacing an existing locale entry, identity fields (module, module name, source
        // path, M3 flag, key, zip, app id) are copied from the old entry. This way an update that
        // carries only a new value or level keeps them. js is always reset to false. isSave is not
        // read.
        ResourceInfo oldInfo = item.get(locale);
        if (oldInfo != null) {
            info.setModule(oldInfo.getModule());
            info.setModuleName(oldInfo.getModuleName());
            info.setJs(false);
            info.setSrcRelativePath(oldInfo.getSrcRelativePath());
            info.setM3(oldInfo.isM3());
            info.setKey(oldInfo.getKey());
            info.setZipFile(oldInfo.getZipFile());
            info.setAppId(oldInfo.getAppId());
        } else {
            // On first insert the source relative path is taken from the entry's own relative
            // path.
            info.setSrcRelativePath(info.getRelativePath());
        }
        // 自定义值时，同一key的所有区域资源都标记为custom
        if ("custom".equals(info.getLevelType())) {
            // This runs before the new entry is put, so it marks the other locales of the same
            // key. The new entry is already "custom" itself.
            Collection<ResourceInfo> items = item.values();
            for (ResourceInfo i : items) {
                i.setLevelType("custom");
            }
        }
        m3Module2Name.put(info.getModule(), info.getModuleName());
        item.put(locale, info);
        allM3resInfoMap.put(info.getUniqueKey(), item);
    }

    /**
     * 根据key-locale values 移除该键值对
     *
     * @param locale
     * @param info
     */
    public static void removeResourceInfo(Locale locale, ResourceInfo info) {
        Map<Locale, ResourceInfo> item = allM3resInfoMap.get(info.getUniqueKey());
        if (item != null) {
            // Only the locale entry is removed. The outer key stays, possibly with an empty inner
            // map, so getResourceSize and containsKey still count it.
            item.remove(locale);
        }
    }

    /**
     * 获取缓存资源条数
     *
     * @return
     */
    public static int getResourceSize() {
        // Counts unique keys, not locale entries; a key held in three locales counts once.
        return allM3resInfoMap.size();
    }

    /**
     * 当用户设置模块显示名称时取对应的资源名称
     *
     * @param module
     * @return
     */
    private static String getModuleName(String module) {
        String name = ResourceUtil.getString("plugin.module2Name." + module);
        if (null != name && name.equals("plugin.module2Name." + module)) name = ResourceUtil.getString("plugin.module2Name" + ".custom");
        return name;
    }

    public static Map<String, String> getM3AllModule() {
        // The synchronized wrapper is a view over the same HashMap, so writes made through it
        // change the cache itself.
        return Collections.synchronizedMap(m3Module2Name);
    }

    public static ResourceInfo getResourceInfo(Locale locale, String uniqueKye) {
        // Spring's Assert throws IllegalArgumentException with the given message when an argument
        // is null.
        Assert.notNull(locale, "locale param is null");
        Assert.notNull(uniqueKye, "key param is null");
        ResourceInfo ret = null;
        Map<Locale, ResourceInfo> localeValues = allM3resInfoMap.get(uniqueKye);
        if (localeValues != null) {
            // Stays null when either the unique key or that locale is absent.
            ret = localeValues.get(locale);
        }
        return ret;
    }

    /**
     * 以locale为标准，从缓存中获取所有资源信息
     *
     * @param locale
     * @return
     */
    public static List<ResourceInfo> getResource(Locale locale, boolean m3) {
        // Keys lacking the given locale are skipped. m3 true keeps only M3 entries, false only
        // non-M3 ones. Order follows the ConcurrentHashMap iteration order.
        List<ResourceInfo> ret = new ArrayList<>(10000);
        Set<String> keys = allM3resInfoMap.keySet();
        for (String key : keys) {
            Map<Locale, ResourceInfo> item = allM3resInfoMap.get(key);
            if (item != null && item.get(locale) != null) {
                ResourceInfo i = item.get(locale);
                if (m3) {
                    if (i.isM3()) {
                        ret.add(i);
                    }
                } else {
                    if (!i.isM3()) {
                        ret.add(i);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 根据 产品维度 M3产品维度的国际化资源
     *
     * @param levelType
     * @return
     */
    public static List<ResourceInfo> queryM3ResourceByLevelType(String levelType, Locale locale) {
        List<ResourceInfo> ret = new ArrayList<>(1000);
        Set<String> keys = allM3resInfoMap.keySet();
        for (String key : keys) {
            Map<Locale, ResourceInfo> item = allM3resInfoMap.get(key);
            if (item != null) {
                ResourceInfo s = item.get(locale);
                // Only M3 entries for the given locale whose level type equals levelType exactly
                // are returned.
                if (s != null && s.isM3() && s.getLevelType().equals(levelType)) {
                    ret.add(s);
                }
            }
        }
        return ret;
    }


    /**
     * 以模块维度提供 所有的 M3国际化资源
     * All key-locale values
     *
     * @return the resources of all locale
     */
    public static Map<String, List<Map<Locale, ResourceInfo>>> getM3ResourceInfo() {
        return m3ModuleResourceInfo;
    }

    /**
     * 获取指定资源的具体内容   以模块划分
     *
     * @return 返回各模块下的资源数
     */
    public static Map<String, Integer> getAllM3Resource() {
        Map<String, Integer> resultMap = new HashMap<>();//返回资源文件的总数 list大小
        Set<String> keys = allM3resInfoMap.keySet();

        // The grouping is rebuilt from scratch on each call, so entries removed from
        // allM3resInfoMap since the last call drop out of it.
        m3ModuleResourceInfo.clear();

        List<Map<Locale, ResourceInfo>> allListMap = new ArrayList<>();
        List<Locale> locales = LocaleContext.getAllLocales();

        // Because count is post-incremented from 1, the "all" total after n M3 keys is n. The
        // first key stores 1, the second 2, and so on.
        int count = 1;//记录总数
        for (String key : keys) {
            Map<Locale, ResourceInfo> item = allM3resInfoMap.get(key);
            if (item != null && !item.isEmpty()) {
                // The M3 flag and app id are read from whichever locale entry the map yields
                // first. Module grouping assumes all locales of a key agree on them.
                ResourceInfo r = item.values().iterator().next();
                boolean isM3 = r.isM3();
                if (isM3) {
                    allListMap.add(item);
                    // The same list object is put again under the "all" key on each pass; only its
                    // contents grow.
                    m3ModuleResourceInfo.put(ResourceUtil.getString("plugin.module2Name.all"), allListMap);
                    resultMap.put(ResourceUtil.getString("plugin.module2Name.all"), count++);

                    String appID = r.getAppId();
                    M3I18nLoaderManager.M3ZipFileInfo m3ZipFileInfo = M3I18nLoaderManager.getInstance().getM3ZipInfoByAppID(appID);
                    String i18nKey = "m3.app." + appID + ".label";
                    // If the label key resolves to itself (no translation), the zip's bundle name
                    // is used instead. With zip info present the zip group is then prefixed, e.g.
                    // group "G" and bundle "B" give "G_B". Without zip info the resolved label
                    // stays as is.
                    String appName = ResourceUtil.getString(i18nKey);
                    if (m3ZipFileInfo != null) {
                        if (i18nKey.equals(appName)) {
                            appName = m3ZipFileInfo.getBundleName();
                        }
                        //添加上zip文件的分组维度
                        appName = m3ZipFileInfo.getZipGroup() + "_" + appName;
                    }
                    // Only the one entry picked above gets the new module name; the other locale
                    // entries of the key keep theirs.
                    r.setModuleName(appName);

                    String keyItem = r.getModuleName();
                    List<Map<Locale, ResourceInfo>> listMap = m3ModuleResourceInfo.get(keyItem);
                    if (listMap == null) {
                        listMap = new ArrayList<>();
                    }
                    listMap.add(item);
                    m3ModuleResourceInfo.put(keyItem, listMap);
                    resultMap.put(keyItem, listMap.size());

                    String unDefine = ResourceUtil.getString("plugin.module2Name.undefine");

                    List<Map<Locale, ResourceInfo>> unDefineListMap = m3ModuleResourceInfo.get(unDefine);
                    if (unDefineListMap == null) {
                        unDefineListMap = new ArrayList<>();
                    }

                    // A key goes into the undefined group once, via break, if any locale from
                    // LocaleContext is missing or has an empty value.
                    for (Locale localeItem : locales) {
                        if (!item.containsKey(localeItem)) {
                            unDefineListMap.add(item);
                            break;
                        } else {
                            ResourceInfo rt = item.get(localeItem);
                            if (Strings.isEmpty(rt.getValue())) {
                                unDefineListMap.add(item);
                                break;
                            }
                        }
                    }

                    // Put again on each M3 key, so the undefined group and its count of 0 appear
                    // as soon as at least one M3 key exists.
                    m3ModuleResourceInfo.put(unDefine, unDefineListMap);
                    resultMap.put(unDefine, unDefineListMap.size());
                }
            }
        }
        return resultMap;
    }

    /**
     * 不管是哪个模块的M3国际化资源，统一返回
     *
     * @return
     */
    public static List<ResourceInfo> getM3ResourceInfo2List(String levelType) {
        // Reads the grouping left by the last getAllM3Resource call. Before any such call, or
        // after clearM3ResourceInfo, it returns an empty list.
        List<ResourceInfo> resultList = new ArrayList<>();

        if (m3ModuleResourceInfo != null) {
            Collection<List<Map<Locale, ResourceInfo>>> valueLocaleItem = m3ModuleResourceInfo.values();
            Set<Map<Locale, ResourceInfo>> seen = Collections.newSetFromMap(new IdentityHashMap<>());

            for (List<Map<Locale, ResourceInfo>> itemList : valueLocaleItem) {
                // A map held in several groups (all, its module, undefined) contributes its
                // entries only once.
                for (Map<Locale, ResourceInfo> mapItem : itemList) {
                    if (!seen.add(mapItem)) {
                        continue;
                    }
                    Collection<ResourceInfo> itemVal = mapItem.values();
                    for (ResourceInfo rItem : itemVal) {
                        // An empty or null levelType returns every locale entry; otherwise only
                        // entries whose level type equals it exactly.
                        if (Strings.isEmpty(levelType)) {
                            resultList.add(rItem);
                        } else {
                            if (levelType.equals(rItem.getLevelType())) {
                                resultList.add(rItem);
                            }
                        }
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * Returns the whole locale map as soon as any of its entries is M3; a key with only non-M3
     * entries yields null, like a missing key.
     */
    public static Map<Locale, ResourceInfo> getM3ResourceInfoByUniqueKey(String uniqueKey) {
        Map<Locale, ResourceInfo> map = allM3resInfoMap.get(uniqueKey);
        if (map == null) {
            return null;
        } else {
            Collection<ResourceInfo> resourceInfos = map.values();
            for (ResourceInfo resourceInfo : resourceInfos) {
                if (resourceInfo.isM3()) {
                    return map;
                }
            }
            return null;
        }
    }

    /**
     * 清空缓存信息
     */
    public static void clearM3ResourceInfo() {
        // The modification timestamp in cacheMap is not reset here.
        m3ModuleResourceInfo.clear();
        allM3resInfoMap.clear();
        m3Module2Name.clear();
    }

}
