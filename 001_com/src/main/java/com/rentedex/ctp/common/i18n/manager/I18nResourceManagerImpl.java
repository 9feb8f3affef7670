/*
 * Keeps the system's translated text resources and its list of languages. Loaded entries enter
 * I18nResourceCacheHolder through resourceLoaded. The admin queries read per-module lists of
 * locale-to-entry maps from the PC or M3 cache holder, filter them by key or value and page them
 * in memory. Saving, resetting and importing write custom-level entries to the cache holder and
 * then to ResourceLoader and CustomSaver, or to a per-locale custom JS file. The language
 * operations edit the JSON array in the system_locale config item, write it back, then rebuild
 * LocaleContext's locale list from the entries that count as active.
 */
package com.rentedex.ctp.common.i18n.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.LocaleContext;
import com.rentedex.ctp.common.i18n.ResourceCache;
import com.rentedex.ctp.common.i18n.ResourceLoader;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.domain.ResourceInfoVO;
import com.rentedex.ctp.common.i18n.expand.CustomSaver;
import com.rentedex.ctp.common.i18n.m3.M3CustomI18nManager;
import com.rentedex.ctp.common.i18n.m3.M3I18nLoaderManager;
import com.rentedex.ctp.common.i18n.m3.M3I18nResourceCacheHolder;
import com.rentedex.ctp.common.i18n.pager.PageParameter;
import com.rentedex.ctp.common.i18n.pager.PageResult;
import com.rentedex.ctp.common.i18n.pager.PageUtil;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UniqueList;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.annotation.HandleNotification;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.util.Assert;

/**
 * 国际化资源管理实现类
 *
 * @filename I18nResourceManagerImpl.java
 */
@ProcessInDataSource(name = DataSourceName.BASE)
public class I18nResourceManagerImpl implements I18nResourceManager {

    private static final Log log = CtpLogFactory.getLog(I18nResourceManagerImpl.class);

    /**
     * Injected by a setter and may stay null; read it only through getConfigManager, which falls
     * back to the bean registry.
     */
    private ConfigManager configManager;

    private AppLogManager appLogManager;

    public void setAppLogManager(AppLogManager appLogManager) {
        this.appLogManager = appLogManager;
    }

    /**
     * When no manager was injected, this looks up the "configManager" bean on every call and never
     * stores it in the field.
     */
    public ConfigManager getConfigManager() {
        if (configManager == null) {
            return (ConfigManager) AppContext.getBean("configManager");
        }
        return configManager;
    }

    public void setConfigManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * Called once for each entry read from a resource file; it builds a ResourceInfo and registers
     * it in the cache holder.
     */
    @Override
    public ResourceInfo resourceLoaded(Locale locale, String levelType, String filePath, String relativePath, String key,
                                       String value) {
        // Only locale, level type and file path are checked, so an entry with a blank key or null
        // value is still stored; a missing required part gives null and stores nothing.
        if (locale == null || StringUtils.isBlank(levelType) || StringUtils.isBlank(filePath)) {
            log.debug("resource info is absence");
            return null;
        }
        ResourceInfo info = new ResourceInfo();
        info.setKey(key);
        info.setValue(value);
        info.setLocale(locale);
        info.setLevelType(levelType);
        info.setFilePath(filePath);
        info.setRelativePath(relativePath);

        // The flag passed here is false, while the save and import paths pass true.
        I18nResourceCacheHolder.saveOrUpdateResourceInfo(locale, info, false);

        return info;
    }

    /**
     * Produces only debug output: a per-locale count from ResourceLoader and the holder's total
     * count. It changes no state.
     */
    @Override
    public void loadFinished() {
        if (log.isDebugEnabled()) {
            log.debug("resource load finished---->>>>>> ");
        }

        if (log.isDebugEnabled()) {
            log.debug("cache:");
        }
        for (Locale locale : LocaleContext.getAllLocales()) {
            Map<String, ResourceInfo> resMap = ResourceLoader.getResources(locale);

            if (log.isDebugEnabled()) {
                log.debug(locale.toString() + ":" + resMap.size());
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("resInfoMap:");
        }

        if (log.isDebugEnabled()) {
            log.debug("Resource total count is " + I18nResourceCacheHolder.getResourceSize());
        }
        if (log.isDebugEnabled()) {
            log.debug("-----------------");
        }
    }

    /**
     * Handles the admin grid query. The params values go through String.valueOf, so a missing key
     * becomes the text "null". For example, a missing condition matches neither search branch and
     * falls through to the full listing. Any exception is logged and the FlipInfo is returned
     * without new data.
     */
    @Override
    @AjaxAccess
    public FlipInfo findALLResource(FlipInfo flipInfo, Map params) throws IOException {
        try {
            String condition = String.valueOf(params.get("condition"));
            String value = String.valueOf(params.get("value"));
            String showType = String.valueOf(params.get("showType"));
            String resourceKey = String.valueOf(params.get("resourceKey"));
            // The page size is used here only as the list's starting capacity.
            List<ResourceInfoVO> cnlistInfos = new ArrayList<ResourceInfoVO>(flipInfo.getSize());
            boolean m3 = "M3".equals(showType);
            PageResult<Map<Locale, ResourceInfo>> result = getResource(condition, value, m3, resourceKey, flipInfo);
            List<Map<Locale, ResourceInfo>> listInfos = result.getDataList();
            // Each non-empty row becomes one VO whose entries follow the order of
            // LocaleContext.getAllLocales. An entry whose locale is not in that list is dropped,
            // and a row left with no match still yields an empty VO.
            for (int j = 0; j < listInfos.size(); j++) {
                Map<Locale, ResourceInfo> item = listInfos.get(j);
                if (!item.isEmpty()) {
                    ResourceInfoVO vo = new ResourceInfoVO();
                    List<Locale> allLocales = LocaleContext.getAllLocales();
                    for (Locale l : allLocales) {
                        ResourceInfo r = item.get(l);
                        if (r != null) {
                            vo.addResourceInfo(r);
                        }
                    }
                    cnlistInfos.add(vo);
                }
            }
            // 使用内存分页，数据量过大的时候资源消耗会很大
            DBAgent.memoryPaging(cnlistInfos, flipInfo);
        } catch (Exception e) {
            log.error("", e);
        }
        return flipInfo;
    }

    // 加载系统中列表资源信息
    private PageResult<Map<Locale, ResourceInfo>> listResourceInfo(boolean m3, String resourceKey,
                                                                   PageParameter parameter) throws BusinessException {

        // Lists every row of the module with no filtering. The list comes from a map lookup, so it
        // is null when the cache has no entry for resourceKey.
        List<Map<Locale, ResourceInfo>> infos = getResourcebyType(m3, resourceKey);

        PageUtil.updatePageParameter(infos, parameter);
        PageUtil.sortDataList4Key(infos);

        return new PageResult<Map<Locale, ResourceInfo>>(infos, parameter);
    }


    // 根据关键字查询资源信息
    private PageResult<Map<Locale, ResourceInfo>> queryResourceInfoByKey(String key, boolean m3, String resourceKey,
                                                                         PageParameter parameter) throws BusinessException {

        // Matches the search text as a case-insensitive substring of each entry's key. For
        // example, "save" matches "common.button.save.label". Each kept row holds only the locales
        // whose key matched, and rows with no match are left out.
        List<Map<Locale, ResourceInfo>> infos = getResourcebyType(m3, resourceKey);

        List<Map<Locale, ResourceInfo>> newInfos = new ArrayList<Map<Locale, ResourceInfo>>();

        // A blank key returns the whole module list, sorted, as in listResourceInfo.
        if (StringUtils.isNotBlank(key)) {
            for (int i = 0; i < infos.size(); i++) {
                Map<Locale, ResourceInfo> m = infos.get(i);
                Map<Locale, ResourceInfo> mlr = new HashMap<Locale, ResourceInfo>();
                for (Entry<Locale, ResourceInfo> s : m.entrySet()) {
                    ResourceInfo info = s.getValue();
                    String infoKey = info.getKey();
                    if (StringUtils.isNotBlank(infoKey) && info.getKey().toLowerCase().indexOf(key.toLowerCase()) != -1) {
                        Locale loc = s.getKey();
                        mlr.put(loc, info);
                    }
                }
                if (MapUtils.isNotEmpty(mlr)) {
                    newInfos.add(mlr);
                }
            }

            PageUtil.updatePageParameter(newInfos, parameter);
            PageUtil.sortDataList4Key(newInfos);
            return new PageResult<Map<Locale, ResourceInfo>>(newInfos, parameter);
        } else {
            PageUtil.updatePageParameter(infos, parameter);
            PageUtil.sortDataList4Key(infos);
            return new PageResult<Map<Locale, ResourceInfo>>(infos, parameter);
        }
    }

    /**
     * The m3 flag picks the M3 cache holder over the PC one; both map a module name (resourceKey)
     * to its rows.
     */
    private List<Map<Locale, ResourceInfo>> getResourcebyType(boolean m3, String resourceKey) {
        Map<String, List<Map<Locale, ResourceInfo>>> map;
        if (m3) {
            map = M3I18nResourceCacheHolder.getM3ResourceInfo();
        } else {
            map = I18nResourceCacheHolder.getPcResourceInfo();
        }
        List<Map<Locale, ResourceInfo>> infos = map.get(resourceKey);
        return infos;
    }

    // 根据值查询资源信息
    private PageResult<Map<Locale, ResourceInfo>> queryResourceByValue(String value, String resourceKey, boolean m3,
                                                                       PageParameter parameter) throws BusinessException {

        // Finds rows whose value contains the text, ignoring case, then widens each hit by its
        // key. Every distinct matching key, tracked in keyLists, is run through
        // queryResourceInfoByKey, which also does a substring match. So a value hit on key "a.b"
        // also pulls in the row for "a.b.c".
        List<Map<Locale, ResourceInfo>> infos = getResourcebyType(m3, resourceKey);
        List<Map<Locale, ResourceInfo>> newInfos = new ArrayList<Map<Locale, ResourceInfo>>();

        List<String> keyLists = Lists.newArrayList();

        if (StringUtils.isNotBlank(value)) {
            for (int i = 0; i < infos.size(); i++) {
                Map<Locale, ResourceInfo> m = infos.get(i);
                Map<Locale, ResourceInfo> mlr = new HashMap<Locale, ResourceInfo>();
                for (Entry<Locale, ResourceInfo> s : m.entrySet()) {
                    ResourceInfo info = s.getValue();
                    String infoValue = info.getValue();
                    if (StringUtils.isNotBlank(infoValue)
                            && infoValue.toLowerCase().indexOf(value.toLowerCase()) != -1) {
                        Locale loc = s.getKey();
                        String key = info.getKey();
                        if (!keyLists.contains(key)) {
                            keyLists.add(key);
                            // A null page parameter is passed, and only the inner result's data
                            // list is used. Each new key rescans the whole module list.
                            List<Map<Locale, ResourceInfo>> pages = queryResourceInfoByKey(key, m3, resourceKey, null)
                                    .getDataList();
                            if (CollectionUtils.isNotEmpty(pages)) {
                                for (Map<Locale, ResourceInfo> page : pages) {
                                    // Rows are compared with Map equality, so the same row reached
                                    // through two keys is added only once.
                                    if (!newInfos.contains(page)) {
                                        newInfos.add(page);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            PageUtil.updatePageParameter(newInfos, parameter);
            PageUtil.sortDataList4Key(newInfos);
            return new PageResult<Map<Locale, ResourceInfo>>(newInfos, parameter);

        } else {
            PageUtil.updatePageParameter(infos, parameter);
            PageUtil.sortDataList4Key(infos);
            return new PageResult<Map<Locale, ResourceInfo>>(infos, parameter);
        }
    }

    /**
     * Spring Assert throws IllegalArgumentException for a missing entry, locale, unique key or
     * value, before any cache is touched.
     */
    @Override
    public void saveResourceInfo(ResourceInfo info) throws BusinessException {
        Assert.notNull(info, "can not save resource: params is null");

        Locale locale = info.getLocale();
        Assert.notNull(locale, "can not save resource: locale is null");

        String uniqueKey = info.getUniqueKey();
        Assert.notNull(uniqueKey, "can not save resource: key is null");

        String value = info.getValue();
        Assert.notNull(value, "can not save resource: value is null");

        I18nResourceCacheHolder.saveOrUpdateResourceInfo(locale, info, true);

        // The level type is set after the holder call, on the same instance that was handed to the
        // holder.
        info.setLevelType("custom");

        // JS and M3 entries skip ResourceLoader and CustomSaver. JS entries instead get a path of
        // i18n/custom_js_ plus the locale string under the partition public folder, and the whole
        // custom JS file for that locale is rebuilt.
        if (info.isJs() || info.isM3()) {
            if (info.isJs()) {
                String relativePath = File.separator + "i18n" + File.separator + "custom_js_" + I18nUtil.getLocalAsString(locale);
                info.setFilePath(SystemEnvironment.getPartitionPublicFolder() + relativePath);
                info.setRelativePath(relativePath);
                // 自定义js直接写文件
                updateCustomJs(locale);
            } else if (info.isM3()) {
            }
        } else {
            // Other entries go into ResourceLoader's cache as a one-entry map and are then written
            // to the custom store under the unique key.
            Map<String, ResourceInfo> resourceMap = new HashMap<String, ResourceInfo>();
            resourceMap.put(uniqueKey, info);
            ResourceLoader.updateResourcesCache(locale, resourceMap);
            CustomSaver.getInstance().save(locale, uniqueKey, value, info);
        }
        log.debug("i18n resource saved: " + info.getKey());
    }

    /**
     * For each configured locale, drops the entry cached under this key from the holder, from
     * ResourceLoader's cache and from the custom store. The holder's entry is removed whatever its
     * level type. Locales with no entry are skipped.
     */
    @Override
    public void resetResourceInfo(String key) throws BusinessException {
        Assert.notNull(key, "can not save resource: key is null");

        List<Locale> allLocales = LocaleContext.getAllLocales();
        for (Locale locale : allLocales) {
            ResourceInfo info = I18nResourceCacheHolder.getResourceInfo(locale, key);
            if (info != null && !info.isJs() && !info.isM3()) { // js和M3暂不进行还原
                I18nResourceCacheHolder.removeResourceInfo(info.getLocale(), info);
                ResourceLoader.resetResourcesCache(info.getLocale(), info.getUniqueKey());
                CustomSaver.getInstance().delete(info.getLocale(), info.getUniqueKey());
                log.debug("i18n resource delete: " + info.getUniqueKey());
            }
        }

    }


    /**
     * 获取资源
     *
     * @param condition
     * @param value
     * @param m3
     * @param resourceKey
     * @param flipInfo
     * @return
     * @throws BusinessException
     */
    private PageResult<Map<Locale, ResourceInfo>> getResource(String condition, String value, boolean m3,
                                                              String resourceKey, FlipInfo flipInfo) throws BusinessException {
        // "keyinfo" runs a key search, where a blank value lists everything. "valueinfo" runs a
        // value search only when the value is not blank. Any other condition, including
        // "valueinfo" with a blank value, lists the whole module. Each path gets a new
        // PageParameter built from the FlipInfo's page and size.
        PageResult<Map<Locale, ResourceInfo>> result = null;

        if (StringUtils.equals(condition, "keyinfo")) {
            result = queryResourceInfoByKey(value, m3, resourceKey, new PageParameter(flipInfo.getPage(), flipInfo.getSize()));
        } else if (StringUtils.equals(condition, "valueinfo") && StringUtils.isNotBlank(value)) {
            result = queryResourceByValue(value, resourceKey, m3, new PageParameter(flipInfo.getPage(), flipInfo.getSize()));
        } else {
            result = listResourceInfo(m3, resourceKey, new PageParameter(flipInfo.getPage(), flipInfo.getSize()));
        }

        return result;
    }

    @Override
    public void importProperties(String srcFilePath, String copyFilePath) throws Exception {
        Properties prop = null;
        InputStream in = null;
        FileOutputStream oFile = null;
        try {
            in = new BufferedInputStream(new FileInputStream(srcFilePath));
            prop = new Properties();
            prop.load(in);
            oFile = new FileOutputStream(copyFilePath, true);
            prop.store(oFile, "");
        } catch (Exception e) {
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    log.error("关闭文件流异常", e);
                }
            }
            if (oFile != null) {
                try {
                    oFile.close();
                } catch (IOException e) {
                    log.error("关闭文件流异常", e);
                }
            }
        }
    }

    /**
     * Builds a custom-level entry whose key and unique key are the same string, with file and
     * relative paths taken from CustomSaver for that locale.
     */
    private ResourceInfo newResourceInfo(String i18nKey, Locale locale, String i18nValue) {
        ResourceInfo resource = new ResourceInfo();
        resource.setKey(i18nKey);
        resource.setUniqueKey(i18nKey);
        resource.setValue(i18nValue);
        resource.setLevelType("custom");
        resource.setLocale(locale);

        resource.setFilePath(CustomSaver.getInstance().getCustomPath(locale));
        resource.setRelativePath(CustomSaver.getInstance().getRelativePath(locale));
        return resource;
    }

    /**
     * First merges the import into the cache holder, then rewrites the custom store for each
     * locale from every PC custom entry in the holder, not just the imported ones.
     */
    @Override
    public void saveImportLanguage4PC(final Map<String, Map<Locale, String>> i18nDatas, List<Locale> uploadLocales) {
        for (Entry<String, Map<Locale, String>> entry : i18nDatas.entrySet()) {
            String i18nKey = entry.getKey();
            Map<Locale, String> rsMap = entry.getValue();
            for (Locale locale : rsMap.keySet()) {
                String i18nValue = rsMap.get(locale);
                ResourceInfo resource = I18nResourceCacheHolder.getResourceInfo(locale, i18nKey);
                // An existing entry is replaced by a new custom entry, not edited in place. A key
                // absent from the holder is always created, even with an empty or null value.
                if (resource != null) {
                    String oldI18nValue = resource.getValue();
                    // 仅在导入值非空且有变化时覆盖
                    if (StringUtils.isNotEmpty(i18nValue) && !i18nValue.equals(oldI18nValue)) {
                        resource = newResourceInfo(i18nKey, locale, i18nValue);
                    } else {
                        continue;
                    }
                } else {
                    resource = newResourceInfo(i18nKey, locale, i18nValue);
                }
                I18nResourceCacheHolder.saveOrUpdateResourceInfo(locale, resource, true);
            }
        }

        // Because this reads back all custom entries, keys saved earlier by saveResourceInfo are
        // written again along with the import.
        List<Map<Locale, ResourceInfo>> customDatas = I18nResourceCacheHolder
                .queryPCResourceByLevelType("custom");

        // One Properties object per locale, created on that locale's first entry. Properties is a
        // Hashtable, so a null key or value throws NullPointerException when it is put.
        Map<Locale, Properties> properties = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(customDatas)) {
            for (Map<Locale, ResourceInfo> infos : customDatas) {
                for (Entry<Locale, ResourceInfo> entry : infos.entrySet()) {
                    Locale locale = entry.getKey();
                    ResourceInfo resource = entry.getValue();
                    if (!properties.containsKey(locale)) {
                        Properties prop = new Properties();
                        prop.put(resource.getKey(), resource.getValue());
                        properties.put(locale, prop);
                    } else {
                        properties.get(locale).put(resource.getKey(), resource.getValue());
                    }
                }
            }

            // Runs only when the holder has custom entries, and each locale's whole set is saved
            // in one call.
            for (Locale locale : properties.keySet()) {
                CustomSaver.getInstance().save(locale, properties.get(locale));
            }
        }
    }

    // 更新自定义js资源文件
    private void updateCustomJs(Locale locale) {
        // Rebuilds the custom JS data for a locale from every custom JS entry in the holder, keyed
        // by unique key. When two entries share a unique key, the later one wins.
        List<ResourceInfo> infos = I18nResourceCacheHolder.queryJsResourceByLevelType("custom",
                locale);
        Map<String, String> dataMap = new HashMap<String, String>();
        for (ResourceInfo rInfo : infos) {
            dataMap.put(rInfo.getUniqueKey(), rInfo.getValue());
        }
        updateCustomJsFile(locale, dataMap, "custom_js_");
    }

    /**
     * customType is the file-name prefix ("custom_js_" from updateCustomJs), followed by the
     * locale string.
     */
    private void updateCustomJsFile(Locale locale, Map<String, String> dataMap, String customType) {
        String relativePath = File.separator + "i18n" + File.separator + customType + I18nUtil.getLocalAsString(locale);
        File customFile = null;
        try {
            customFile = new File(SystemEnvironment.getPartitionPublicFolder(), relativePath);
        } catch (BusinessException e) {
            log.error("获取公共资源目录失败" + e.getMessage());
        }
        I18nUtil.writeCustomJs(dataMap, customFile);
    }

    /**
     * 添加语言
     */
    @Override
    @AjaxAccess
    public boolean addLanguageInfo(String ressourceKey, String resourceName, String showName, boolean isDefault) {
        // Appends a language entry to the system_locale JSON array. With isDefault, every existing
        // entry loses its default flag first. Returns true only after the config write, the locale
        // refresh and the log records all succeed. An exception after updateConfigItem still
        // returns false, although the config has already been written. A missing config item
        // returns false.
        boolean flag = false;
        List array = null;
        List<Object> localeList = new ArrayList<Object>();
        try {
            ConfigItem configItem = this.getConfigManager().getConfigItem("system_locale", "system_locale");
            if (configItem != null) {
                String localesInfo = configItem.getConfigValue();
                String shortName = "";
                if (StringUtils.isNoneBlank(localesInfo)) {
                    array = (List) JSONUtil.parseJSONString(localesInfo);
                    for (int i = 0; i < array.size(); i++) {
                        Map jsonObj = (Map) array.get(i);

                        if (isDefault) {
                            jsonObj.put("whetherDefault", false);
                        }

                        // Only entries whose "stopped" reads as the text "false" count as active.
                        // MapUtils.getString turns Boolean false into "false", and an entry with
                        // no "stopped" key is left out.
                        if ("false".equals(MapUtils.getString(jsonObj, "stopped"))) {
                            localeList.add(jsonObj);
                        }
                    }
                }

                // The key is not checked against existing entries, so adding a key twice stores
                // two entries. initLocales later drops the duplicate locale.
                Map newResource = new HashMap();
                newResource.put("key", ressourceKey);
                newResource.put("whetherDefault", isDefault);
                newResource.put("stopped", false);
                newResource.put("candel", true);
                newResource.put("showName", showName);
                newResource.put("resourceName", resourceName);
                if (array == null) {
                    array = new ArrayList();
                }

                array.add(newResource);
                configItem.setConfigValue(JSONUtil.toJSONString(array));
                this.getConfigManager().updateConfigItem(configItem);
                if (isDefault) {
                    LocaleContext.setSysDefaultLocale(ressourceKey);
                }

                // The new entry is placed last, so its locale comes after the active ones in
                // LocaleContext.
                localeList.add(newResource);
                initLocales(localeList);
                flag = true;
                User user = AppContext.getCurrentUser();
                appLogManager.insertLog(user, AppLogAction.i18n_lang_new, user.getName(), showName);
                if (isDefault) {
                    appLogManager.insertLog(user, AppLogAction.i18n_lang_default, user.getName(), showName);
                }
            }
        } catch (Exception e) {
            log.error("保存语种配置信息失败！" + e.getMessage());
        }

        return flag;
    }

    /** 删除国际化信息 */
    @Override
    @AjaxAccess
    public boolean deleteLanguage(String resourceKey, boolean isDefault) {
        // Removes the entry whose key equals resourceKey. With isDefault, the entry keyed zh_CN is
        // marked default and becomes the system default; the other entries' flags are not cleared.
        // Returns true whenever no exception occurs, even if the config item is missing.
        boolean flag = false;
        List array = null;
        List<Object> localeList = new ArrayList<Object>();
        try {
            ConfigItem configItem = this.getConfigManager().getConfigItem("system_locale", "system_locale");
            if (configItem != null) {
                String localesInfo = configItem.getConfigValue();
                String shortName = "";// 简称
                if (StringUtils.isNoneBlank(localesInfo)) {
                    array = (List) JSONUtil.parseJSONString(localesInfo);


                    for (int i = 0; i < array.size(); i++) {
                        Map jsonObj = (Map) array.get(i);

                        // The default and stopped checks run before the key check, so a matching
                        // active entry first enters localeList and is taken out again below.
                        if (isDefault && "zh_CN".equals(jsonObj.get("key"))) {
                            jsonObj.put("whetherDefault", true);
                        }

                        if ("false".equals(MapUtils.getString(jsonObj, "stopped"))) {
                            localeList.add(jsonObj);
                        }

                        if (resourceKey.equals(jsonObj.get("key"))) {
                            shortName = MapUtils.getString(jsonObj, "showName");
                            // Removing the entry shifts the later items down by one. For example,
                            // deleting B from [A, B, C] at index 1 moves C to index 1, and the
                            // decrement makes the loop check index 1 again.
                            array.remove(jsonObj);
                            localeList.remove(jsonObj);
                            // 元素已移除，下一项移到当前下标
                            i--;

                            // 记录被删除语种的资源名称
                            Map<String, String> resoureLocaleMap = I18nResourceCacheHolder.getResouceLocaleType();
                            if (!resoureLocaleMap.containsKey(resourceKey)) {
                                // An entry without "resourceName" throws here. The catch below
                                // logs it and returns false before the config is written.
                                resoureLocaleMap.put(resourceKey, jsonObj.get("resourceName").toString());
                                I18nResourceCacheHolder.setResouceLocaleType(resoureLocaleMap);
                            }
                        }
                    }
                }

                // The array is null only when the stored value was blank. Then nothing is written,
                // but the delete is still logged.
                if (array != null) {
                    configItem.setConfigValue(JSONUtil.toJSONString(array));
                    this.getConfigManager().updateConfigItem(configItem);
                    if (isDefault) {
                        LocaleContext.setSysDefaultLocale("zh_CN");
                    }
                    initLocales(localeList);
                }

                User user = AppContext.getCurrentUser();
                appLogManager.insertLog(user, AppLogAction.i18n_lang_delete, user.getName(), shortName);
            }

            flag = true;
        } catch (Exception e) {
            log.error("删除国际化信息失败！" + e.getMessage());
        }

        return flag;
    }

    /**
     * Turns entry keys into the locale list. Keys are joined with commas and split again, so
     * [zh_CN, en] becomes "zh_CN,en" and then two locales, in list order. A repeated locale is
     * kept once, and an empty list sets no locales.
     */
    private void initLocales(List array) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.size(); i++) {
            Map jsonObj = (Map) array.get(i);
            if (i == 0) {
                sb.append(jsonObj.get("key"));
            } else {
                sb.append("," + jsonObj.get("key"));
            }
        }

        List<Locale> locales = new UniqueList<Locale>();
        String string = sb.toString();
        if (Strings.isNotBlank(string)) {
            String[] localeStrs = string.split(",");
            for (String l : localeStrs) {
                if (Strings.isNotBlank(l)) {
                    Locale locale = I18nUtil.parseLocale(l);
                    if (!locales.contains(locale)) {
                        locales.add(locale);
                    }
                }
            }
        }
        LocaleContext.intAllLocales(locales);
    }


    /**
     * 设置首选语言
     */
    @Override
    @AjaxAccess
    public boolean setDefaultLanguage(String resourceKey) {
        // Makes the matching entry the only default and un-stops it, then refreshes the default
        // locale and locale list. The default locale is set to resourceKey even if no entry
        // matched, and in that case every entry loses its default flag. Returns true unless an
        // exception occurs.
        boolean flag = false;
        List array = null;
        List<Object> localeList = new ArrayList<Object>();
        try {
            ConfigItem configItem = this.getConfigManager().getConfigItem("system_locale", "system_locale");
            if (configItem != null) {
                String localesInfo = configItem.getConfigValue();
                if (StringUtils.isNoneBlank(localesInfo)) {
                    array = (List) JSONUtil.parseJSONString(localesInfo);
                    String shortName = "";
                    for (int i = 0; i < array.size(); i++) {
                        Map jsonObj = (Map) array.get(i);

                        if (resourceKey.equals(jsonObj.get("key"))) {
                            jsonObj.put("whetherDefault", true);
                            jsonObj.put("stopped", false);
                            shortName = MapUtils.getString(jsonObj, "showName");
                        } else {
                            jsonObj.put("whetherDefault", false);
                        }

                        // This check differs from the one in add and enable: any entry whose
                        // stopped is not "true" counts as active, including entries with no
                        // "stopped" key.
                        if (!"true".equals(MapUtils.getString(jsonObj, "stopped"))) {
                            localeList.add(jsonObj);
                        }
                    }

                    configItem.setConfigValue(JSONUtil.toJSONString(array));
                    configItem.setConfigType("1");
                    configItem.setConfigType("system_config");
                    this.getConfigManager().updateConfigItem(configItem);

                    //刷新缓存
                    LocaleContext.setSysDefaultLocale(resourceKey);
                    initLocales(localeList);
                    User user = AppContext.getCurrentUser();
                    appLogManager.insertLog(user, AppLogAction.i18n_lang_default, user.getName(), shortName);
                }
            }

            flag = true;
        } catch (Exception e) {
            log.error("设置默认语言信息！" + e.getMessage());
        }

        return flag;
    }

    /** 设置停用语言 */
    @Override
    @AjaxAccess
    public boolean setStoppedLanguage(String resourceKey) {

        // Marks the matching entry stopped and leaves its default flag as it is, so a stopped
        // entry can still carry whetherDefault. The active list again keeps entries whose stopped
        // is not "true".
        boolean flag = false;
        List array = null;

        List<Object> localeList = new ArrayList<Object>();
        try {
            ConfigItem configItem = this.getConfigManager().getConfigItem("system_locale", "system_locale");
            if (configItem != null) {
                String localesInfo = configItem.getConfigValue();
                if (StringUtils.isNoneBlank(localesInfo)) {
                    array = (List) JSONUtil.parseJSONString(localesInfo);
                    String shortName = "";
                    for (int i = 0; i < array.size(); i++) {
                        Map jsonObj = (Map) array.get(i);

                        if (resourceKey.equals(jsonObj.get("key"))) {
                            jsonObj.put("stopped", true);
                            shortName = MapUtils.getString(jsonObj, "showName");
                        }

                        if (!"true".equals(MapUtils.getString(jsonObj, "stopped"))) {
                            localeList.add(jsonObj);
                        }
                    }

                    configItem.setConfigValue(JSONUtil.toJSONString(array));
                    configItem.setConfigType("system_config");
                    this.getConfigManager().updateConfigItem(configItem);
                    initLocales(localeList);
                    User user = AppContext.getCurrentUser();
                    appLogManager.insertLog(user, AppLogAction.i18n_lang_stop, user.getName(), shortName);
                }
            }

            flag = true;
        } catch (Exception e) {
            log.error("设置默认语言信息！" + e.getMessage());
        }

        return flag;
    }

    // 查看pc资源类型
    @Override
    @AjaxAccess
    public FlipInfo getAllPCResource(FlipInfo fi, Map params) {
        // Lists per-module PC resource counts from the holder with no paging, and params is not
        // read. The row whose name equals the localized "plugin.module2Name.all" text goes to the
        // front.
        LinkedList<HashMap> list = new LinkedList<HashMap>();
        Map<String, Integer> resultMap = I18nResourceCacheHolder.getAllPCResource();
        for (Entry<String, Integer> entry : resultMap.entrySet()) {
            HashMap m = new HashMap();
            m.put("type", "PC");
            m.put("resourceName", entry.getKey());
            m.put("resourceNum", entry.getValue());

            if (ResourceUtil.getString("plugin.module2Name.all").equals(entry.getKey())) {
                list.addFirst(m);
            } else {
                list.add(m);
            }
        }

        fi.setData(list);
        return fi;
    }

    // 查看M3所有资源
    @Override
    @AjaxAccess
    public FlipInfo getAllM3Resource(FlipInfo fi, Map params) {
        // Reloads the M3 resources before counting, so the counts reflect the reload.
        M3I18nLoaderManager.getInstance().loadM3Resource(false);

        LinkedList<HashMap> list = new LinkedList<HashMap>();
        Map<String, Integer> resultMap = M3I18nResourceCacheHolder.getAllM3Resource();
        HashMap all = new HashMap();
        HashMap undefine = new HashMap();
        for (Entry<String, Integer> entry : resultMap.entrySet()) {
            HashMap m = new HashMap();
            m.put("type", "M3");
            m.put("resourceName", entry.getKey());
            m.put("resourceNum", entry.getValue());
            if (ResourceUtil.getString("plugin.module2Name.all").equals(entry.getKey())) {
                all = m;
            } else if (ResourceUtil.getString("plugin.module2Name.undefine").equals(entry.getKey())) {
                undefine = m;
            } else {
                list.add(m);
            }
        }
        // The final order is all, then undefine, then the other modules. When either row is
        // absent, an empty map is placed in its slot.
        list.addFirst(undefine);
        list.addFirst(all);
        fi.setData(list);
        return fi;
    }

    /**
     * Delegates the whole M3 import to M3CustomI18nManager.
     */
    @Override
    public void saveImportLanguage4M3(Map<String, Map<Locale, String>> importDatas, List<Locale> importLocales)
            throws BusinessException {
        M3CustomI18nManager.getInstance().saveImportLanguage4M3(importDatas, importLocales);
    }

    /**
     * Reports success as the text "true" once the zip update returns; an unchecked exception from
     * it propagates to the caller.
     */
    @Override
    @AjaxAccess
    public Map<String, String> updateM3ZipFile() {
        Map<String, String> ret = new HashMap<String, String>();
        M3I18nLoaderManager.getInstance().updataM3ZipFile();
        ret.put("success", "true");
        return ret;
    }

    @Override
    public void updateM3CustomItem(ResourceInfo resourceInfo) throws BusinessException {
        // Passes the entry's locale, key and value along with the entry itself.
        M3CustomI18nManager.getInstance().updateM3CustomItem(resourceInfo.getLocale(), resourceInfo.getKey(),
                resourceInfo.getValue(), resourceInfo);
    }

    /**
     * 启用语种
     */
    @Override
    @AjaxAccess
    public boolean setEnableLanguage(String resourceKey) {
        // Clears the stopped flag on the matching entry and leaves default flags unchanged. The
        // active list keeps only entries whose stopped reads "false", the same rule
        // addLanguageInfo uses. Returns true unless an exception occurs.
        boolean flag = false;
        List array = null;
        List<Object> localeList = new ArrayList<Object>();
        try {
            ConfigItem configItem = this.getConfigManager().getConfigItem("system_locale", "system_locale");
            if (configItem != null) {
                String localesInfo = configItem.getConfigValue();
                if (StringUtils.isNoneBlank(localesInfo)) {
                    array = (List) JSONUtil.parseJSONString(localesInfo);
                    String shortName = "";
                    for (int i = 0; i < array.size(); i++) {
                        Map jsonObj = (Map) array.get(i);

                        if (resourceKey.equals(jsonObj.get("key"))) {
                            jsonObj.put("stopped", false);
                            shortName = MapUtils.getString(jsonObj, "showName");
                        }

                        if ("false".equals(MapUtils.getString(jsonObj, "stopped"))) {
                            localeList.add(jsonObj);
                        }
                    }

                    configItem.setConfigValue(JSONUtil.toJSONString(array));
                    configItem.setConfigType("system_config");
                    this.getConfigManager().updateConfigItem(configItem);
                    initLocales(localeList);
                    User user = AppContext.getCurrentUser();
                    appLogManager.insertLog(user, AppLogAction.i18n_lang_open, user.getName(), shortName);
                }
            }

            flag = true;
        } catch (Exception e) {
            log.error("设置默认语言信息！" + e.getMessage());
        }

        return flag;
    }

    /**
     * Runs on an I18nResourceUpdate notification. The payload must be a ResourceInfo, otherwise
     * the cast throws ClassCastException. Only ResourceCache is updated, keyed by locale and
     * unique key; the cache holder is left as it is.
     */
    @HandleNotification(type = NotificationType.I18nResourceUpdate)
    public void updateI18nResourceInfo(Object o) {
        ResourceInfo resourceInfo = (ResourceInfo) o;
        ResourceCache.getInstance().put(resourceInfo.getLocale(), resourceInfo.getUniqueKey(), resourceInfo);
    }

}
