/*
 * Holds process-wide i18n state in static fields. These cover the per-locale resource cache, keys
 * whose values are exported to JavaScript, plugin resource lists, duplicate-key records, each
 * key's module and level, custom-locale properties, a resource timestamp and the default locale.
 * Getters hand out the live collections rather than copies, so callers fill and read them in
 * place, and nothing here synchronizes that access.
 */
package com.rentedex.ctp.common.i18n.expand;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.i18n.domain.LocaleInfo;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * I18n资源类
 *
 */
public class I18nResource {

    /**
     * 多语系资源缓存数据
     */
    private static Map<Locale, Map<String, ResourceInfo>> resourceMap = Maps.newHashMap();


    /**
     * 资源文件中值以JS：为前先的Key列表
     */
    private static Set<String> exportJSKeyList = new HashSet<String>();

    private static Map<String, List<String>> pluginResourceMap = new HashMap<String, List<String>>();

    /**
     * 重复资源列表
     */
    private static List<Map<String, Object>> dumplicateKeys = Lists.newArrayList();

    /**
     * 资源所在模块
     */
    private static Map<String, String> keyModule = Maps.newHashMap();

    /**
     * 资源所在级别
     */
    private static Map<String, String> keyLevel = Maps.newHashMap();


    /**
     * 自定义语系 locale , key,value
     */
    private static Map<String, Map<Locale, Properties>> customProp = Maps.newHashMap();

    /**
     * 资源文件时间戳
     */
    private static String i18ntimestamp = "-1";

    /**
     * Stays null until setDefaultLocale is called.
     */
    private static LocaleInfo defaultLocale = null;

    public static LocaleInfo getDefaultLocale() {
        return defaultLocale;
    }

    public static void setDefaultLocale(LocaleInfo defaultLocale) {
        I18nResource.defaultLocale = defaultLocale;
    }

    /**
     * Returns "-1" until setI18ntimestamp is called.
     */
    public static String getI18ntimestamp() {
        return i18ntimestamp;
    }


    public static void setI18ntimestamp(String i18ntimestamp) {
        I18nResource.i18ntimestamp = i18ntimestamp;
    }

    public static Map<Locale, Map<String, ResourceInfo>> getResourceMap() {
        return resourceMap;
    }

    public static Set<String> getExportJSKeyList() {
        return exportJSKeyList;
    }

    public static Map<String, List<String>> getPluginResourceMap() {
        return pluginResourceMap;
    }

    public static List<Map<String, Object>> getDumplicateKeys() {
        return dumplicateKeys;
    }

    public static Map<String, String> getKeyModule() {
        return keyModule;
    }

    /**
     * Replacing the map leaves references taken earlier from getKeyModule pointing at the old one;
     * setKeyLevel and setCustomProp behave the same way.
     */
    public static void setKeyModule(Map<String, String> keyModule) {
        I18nResource.keyModule = keyModule;
    }

    public static Map<String, String> getKeyLevel() {
        return keyLevel;
    }

    public static void setKeyLevel(Map<String, String> keyLevel) {
        I18nResource.keyLevel = keyLevel;
    }

    /**
     * Returns null for a key with no recorded module.
     */
    public static String getResourceModule(String key) {
        return keyModule.get(key);
    }

    public static String getResourceLevel(String key) {
        return keyLevel.get(key);
    }

    public static Map<String, Map<Locale, Properties>> getCustomProp() {
        return customProp;
    }

    public static void setCustomProp(Map<String, Map<Locale, Properties>> customProp) {
        I18nResource.customProp = customProp;
    }

    /**
     * Empties only the per-locale resource cache and keeps the same map object, so held references
     * see it empty; module, level, JS-key, duplicate, plugin and custom data are left as they are.
     */
    public static void clearCache(){
        resourceMap.clear();
    }
}
