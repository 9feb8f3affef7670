/*
 * Keeps the system's translated text entries and its list of languages. Loaded entries go into the
 * shared I18nResourceCacheHolder. Page searches enter through findALLResource, which picks a query
 * by condition in getResource; each query reads one resource group through getResourcebyType,
 * filters it, sorts it by key, and the rows are then built into ResourceInfoVO objects and paged
 * in memory. Custom values are written to the cache first and then to files through CustomSaver or
 * the custom JS file. Language changes edit the "system_locale" config JSON, rebuild the active
 * locales in initLocales and, when clustering is on, send localesReload, which other nodes handle
 * in localesReloadHandle.
 */
package com.rentedex.ctp.common.i18n.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.i18n.LocaleContext;
import com.rentedex.ctp.common.i18n.ResourceCache;
import com.rentedex.ctp.common.i18n.ResourceLoader;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.domain.ResourceInfoVO;
import com.rentedex.ctp.common.i18n.expand.CustomSaver;
import com.rentedex.ctp.common.i18n.m3.M3I18nResourceManager;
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
import com.rentedex.ctp.util.InjectionFilter;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UniqueList;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.annotation.HandleNotification;
import com.rentedex.ctp.util.concurrent.ExecutorServiceFactory;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.util.Assert;

/**
 * 国际化资源管理器
 */
@ProcessInDataSource(name = DataSourceName.BASE)
public class I18nResourceManagerImpl implements I18nResourceManager {

    private static final Log log = CtpLogFactory.getLog(I18nResourceManagerImpl.class);

    /**
     * May be left unset by injection; getConfigManager then falls back to a bean lookup.
     */
    private ConfigManager configManager;

    private AppLogManager appLogManager;
    /**
     * Optional collaborator for M3 resources; each method here that uses it directly checks it for
     * null first and returns early (null, false, an unchanged FlipInfo or a "false" flag).
     */
    private M3I18nResourceManager m3I18NResourceManager;

    public void setAppLogManager(AppLogManager appLogManager) {
        this.appLogManager = appLogManager;
    }
    
    public ConfigManager getConfigManager() {
        // The looked-up bean is returned but not stored, so every call made while the field is
        // null repeats the lookup.
        if(configManager == null){
            return (ConfigManager)AppContext.getBean("configManager");
        }
        return configManager;
    }

    public void setConfigManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * 资源加载完成后，将资源条目存入缓存
     */
    @Override
    public ResourceInfo resourceLoaded(java.util.Locale locale, String levelType, String filePath,
            String relativePath, String key, String value) {
        // Entries without a locale, a level type or a file path are not cached, and the caller
        // gets null; a blank key or value is still accepted.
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
        
        // The third argument is false here, while saveResourceInfo and the PC import pass true for
        // the entries they write.
        I18nResourceCacheHolder.saveOrUpdateResourceInfo(locale, info, false);
        
        return info;
    }

    /**
     * 查询国际化资源条目
     * 查询条件：显示内容，数据类型，
     */
    @Override
    @AjaxAccess
    public FlipInfo findALLResource(FlipInfo flipInfo, Map params) throws java.io.IOException {
        try {
            // String.valueOf turns a missing parameter into the text "null", so an absent
            // condition matches no branch in getResource and falls through to the full listing,
            // while an absent value becomes the search text "null".
            String condition = String.valueOf(params.get("condition"));
            String value = String.valueOf(params.get("value"));
            String showType = String.valueOf(params.get("showType"));
            String resourceKey = String.valueOf(params.get("resourceKey"));
            // The initial capacity comes from the page size only; the list still grows to hold
            // every matching row.
            List<ResourceInfoVO> cnlistInfos = new ArrayList<ResourceInfoVO>(flipInfo.getSize());
            // Only the exact text "M3" selects the M3 resource set; any other showType, including
            // a missing one, selects the PC resources.
            boolean m3 = "M3".equals(showType);
            PageResult<Map<Locale, ResourceInfo>> result = getResource(condition, value, m3,
                    resourceKey, flipInfo);
            List<Map<Locale, ResourceInfo>> listInfos = result.getDataList();
            for (int j = 0; j < listInfos.size(); j++) {
                Map<Locale, ResourceInfo> item = listInfos.get(j);
                if (!item.isEmpty()) {
                    ResourceInfoVO vo = new ResourceInfoVO();
                    // Locales are walked in the order given by LocaleContext.getAllLocales, so
                    // each VO lists its entries in that order, and entries for locales outside
                    // that list are dropped from the row.
                    List<Locale> allLocales = LocaleContext.getAllLocales();
                    boolean isCustom = false;
                    for (Locale l : allLocales) {
                        ResourceInfo r = item.get(l);
                        if (r != null) {
                            vo.addResourceInfo(r);
                            // A row counts as customized when the entry of any one locale has
                            // level type "custom"; otherwise it is shown as default.
                            if ("custom".equals(r.getLevelType())) {
                                isCustom = true;
                            }
                            if(m3){
                                // For M3 rows, the module name of the last locale that has a
                                // non-empty one is kept.
                                if (Strings.isNotEmpty(r.getModuleName())) {
                                    vo.setModuleName(r.getModuleName());
                                }
                            }
                        }
                    }
                    if (isCustom) {
                        vo.setShowState(I18nUtil.getLevelTypeName("custom"));
                    }
                    else {
                        vo.setShowState(I18nUtil.getLevelTypeName("default"));
                    }
                    cnlistInfos.add(vo);
                }
            }
            
            if (CollectionUtils.isNotEmpty(cnlistInfos)) {
                // Only the first sort pair is used; with no sort pair the rows keep the key order
                // from getResource.
                List<FlipInfo.SortPair> sortPair = flipInfo.getSortPairs();
                if (CollectionUtils.isNotEmpty(sortPair)) {
                    final FlipInfo.SortPair pair = sortPair.get(0);
                    final String orderKey = pair.getSortField();
                    final String orderBy = pair.getSortOrder().name();

                    Collections.sort(cnlistInfos, new Comparator<ResourceInfoVO>() {
                        @Override
                        public int compare(ResourceInfoVO info1, ResourceInfoVO info2) {
                            List<ResourceInfo> left = info1.getInfos();
                            List<ResourceInfo> right = info2.getInfos();
                            String lv = "";
                            String rv = "";
                            if (CollectionUtils.isNotEmpty(left)) {
                                for (ResourceInfo info : left) {
                                    if (info.getLocale().toString().equals(orderKey)) {
                                        lv = info.getValue();
                                        break;
                                    }
                                }
                            }
                            if (CollectionUtils.isNotEmpty(right)) {
                                for (ResourceInfo info : right) {
                                    if (info.getLocale().toString().equals(orderKey)) {
                                        rv = info.getValue();
                                        break;
                                    }
                                }
                            }
                            // Rows are ordered by the text of the value in the locale whose
                            // toString() equals the sort field. A row with no value in that
                            // locale counts as the empty text. Example: ascending, "abc" against
                            // "de" is negative, so "abc" comes first.
                            return FlipInfo.Order.ASC.name().equals(orderBy) ? lv.compareTo(rv) : rv.compareTo(lv);
                        }
                    });
                }
            }

            // Paging is applied here, after the rows were built and sorted, to the whole row list.
            DBAgent.memoryPaging(cnlistInfos, flipInfo);
        }
        catch (Exception e) {
            // Any failure, including a missing resource group, is only logged, and flipInfo is
            // returned without the data this call would have set.
            log.error("", e);
        }
        return flipInfo;
    }

    private PageResult<Map<Locale, ResourceInfo>> listResourceInfo(boolean m3,
            String resourceKey, PageParameter parameter) throws BusinessException {

        // The counts returned by getAllPCResource are not used here; getResourcebyType makes the
        // same call again on the PC path.
        if (!m3) {
            I18nResourceCacheHolder.getAllPCResource();
        }

        // Returns every entry group of the named set, each group being one key's entries mapped by
        // locale.
        List<Map<Locale, ResourceInfo>> infos = getResourcebyType(m3, resourceKey);

        // The page parameter is updated from the whole list before the list is sorted by key.
        PageUtil.updatePageParameter(infos, parameter);
        // 对所有的条目按键值大小排序
        PageUtil.sortDataList4Key(infos);
        return new PageResult<Map<Locale, ResourceInfo>>(infos, parameter);
    }

    /**
     * 根据资源ID查询系统据国际化资源
     * 
     */
    private PageResult<Map<Locale, ResourceInfo>> queryResourceInfoByKey(String key, boolean m3,
            String resourceKey, PageParameter parameter) throws BusinessException {
        // With a non-blank key, each group keeps only the locales whose entry key contains the
        // text, ignoring case, and groups without a match are dropped. Example: "SAVE" matches the
        // key "common.button.save".
        List<Map<Locale, ResourceInfo>> infos = getResourcebyType(m3, resourceKey);

        List<Map<Locale, ResourceInfo>> newInfos = new ArrayList<Map<Locale, ResourceInfo>>();

        if (StringUtils.isNotBlank(key)) {
            for (int i = 0; i < infos.size(); i++) {
                Map<Locale, ResourceInfo> m = infos.get(i);
                Map<Locale, ResourceInfo> mlr = new HashMap<Locale, ResourceInfo>();

                for (Map.Entry<Locale, ResourceInfo> s : m.entrySet()) {
                    ResourceInfo info = s.getValue();
                    String infoKey = info.getKey();
                    // Entries with a blank key are skipped and never match.
                    if (StringUtils.isNotBlank(infoKey)) {
                        Locale loc = s.getKey();
                        if (info.getKey().toLowerCase().contains(key.toLowerCase())) {
                            mlr.put(loc, info);
                        }
                    }
                }
                if(MapUtils.isNotEmpty(mlr)){
                    newInfos.add(mlr);
                }
            }
            PageUtil.updatePageParameter(newInfos, parameter);
            // 对所有的条目按键值大小排序
            PageUtil.sortDataList4Key(newInfos);
            return new PageResult<Map<Locale, ResourceInfo>>(newInfos, parameter);
        }
        // A blank key returns the whole set, sorted by key, just as listResourceInfo does.
        PageUtil.updatePageParameter(infos, parameter);
        // 对所有的条目按键值大小排序
        PageUtil.sortDataList4Key(infos);
        return new PageResult<Map<Locale, ResourceInfo>>(infos, parameter);

    }

    @SuppressWarnings("unchecked")
    private List<Map<Locale, ResourceInfo>> getResourcebyType(boolean m3, String resourceKey)
            throws BusinessException {
        Map<String, List<Map<Locale, ResourceInfo>>> map;
        // The M3 map comes from the M3 manager and the PC map from the cache holder, both keyed by
        // resource group name; the result is null when the M3 manager is absent or the group name
        // is not in the map.
        if (m3) {
            if(m3I18NResourceManager == null){
                return null;
            }
            map = m3I18NResourceManager.getM3ResourceInfo();
        } else {
            // PC资源
            I18nResourceCacheHolder.getAllPCResource();
            map = I18nResourceCacheHolder.getPcResourceInfo();
        }
        List<Map<Locale, ResourceInfo>> infos = map.get(resourceKey);

        return infos;
    }

    /**
     * 根据资源值内容查询系统据国际化资源
     * 
     */
    private PageResult<Map<Locale, ResourceInfo>> queryResourceByValue(String value,
            String resourceKey, boolean m3, PageParameter parameter) throws BusinessException {
        List<Map<Locale, ResourceInfo>> infos = getResourcebyType(m3, resourceKey);

        List<Map<Locale, ResourceInfo>> newInfos = new ArrayList<Map<Locale, ResourceInfo>>();
        Map<Locale, ResourceInfo> map =Maps.newHashMap();
        List<String> keyList = Lists.newArrayList();
        // Works in two passes. The first collects the key of every entry whose value contains the
        // text, ignoring case. The second keeps each whole group in which any entry carries one of
        // those keys. Example: searching "ok" matches the English value "OK" of key a.b, and the
        // group for a.b is returned with its other locales as well.
        if (StringUtils.isNotBlank(value)) {
            for (int i = 0; i < infos.size(); i++) {
                map = infos.get(i);

                for (Map.Entry<Locale, ResourceInfo> s : map.entrySet()) {
                    ResourceInfo info = s.getValue();
                    String infoValue = info.getValue();
                    if (StringUtils.isNotBlank(infoValue)
                            && infoValue.toLowerCase().contains(value.toLowerCase())) {
                        // The key list may hold the same key several times, once for each matching
                        // locale; this does not change the result.
                        keyList.add(info.getKey());
                    }
                }
            }
            for(int i = 0; i < infos.size(); i++ ){
                Map<Locale, ResourceInfo> m = infos.get(i);
                map = Maps.newHashMap();
                for (Map.Entry<Locale, ResourceInfo> s : m.entrySet()) {
                    ResourceInfo info = s.getValue();
                    if(keyList.contains(info.getKey())){
                        // The whole group is copied, so putting it again for a later matching
                        // locale only rewrites the same entries.
                        map.putAll(m);
                    }
                }
                if(MapUtils.isNotEmpty(map)){
                    newInfos.add(map);
                }
            }
            PageUtil.updatePageParameter(newInfos, parameter);
            // 对所有的条目按键值大小排序
            PageUtil.sortDataList4Key(newInfos);
            return new PageResult<Map<Locale, ResourceInfo>>(newInfos, parameter);
        }

        PageUtil.updatePageParameter(infos, parameter);
        // 对所有的条目按键值大小排序
        PageUtil.sortDataList4Key(infos);
        return new PageResult<Map<Locale, ResourceInfo>>(infos, parameter);
    }

    /**
     * 根据语种内容查询系统据国际化资源
     * 
     */
    private PageResult<Map<Locale, ResourceInfo>> queryResourceByLang(String value,
            String resourceKey, boolean m3, PageParameter parameter) throws BusinessException {
        List<Map<Locale, ResourceInfo>> infos = getResourcebyType(m3, resourceKey);

        List<Map<Locale, ResourceInfo>> newInfos = new ArrayList<Map<Locale, ResourceInfo>>();

        if (StringUtils.isNotBlank(value)) {
            // The value "all" is not a locale; it delegates to the plain listing.
            if ("all".equals(value)) {
                return listResourceInfo(m3, resourceKey, parameter);
            }
            // Each group keeps only the entry whose locale's toString equals the value (for
            // example "zh_CN"), wrapped in a new one-entry map; groups without that locale are
            // dropped.
            for (int i = 0; i < infos.size(); i++) {
                Map<Locale, ResourceInfo> map = infos.get(i);
                for (Map.Entry<Locale, ResourceInfo> s : map.entrySet()) {
                    Locale locale = s.getKey();
                    if (locale.toString().equals(value)) {
                        Map<Locale, ResourceInfo> info = Maps.newHashMap();
                        info.put(locale, s.getValue());
                        newInfos.add(info);
                        break;
                    }

                }
            }
            PageUtil.updatePageParameter(newInfos, parameter);
            // 对所有的条目按键值大小排序
            PageUtil.sortDataList4Key(newInfos);
            return new PageResult<Map<Locale, ResourceInfo>>(newInfos, parameter);
        }

        PageUtil.updatePageParameter(infos, parameter);
        // 对所有的条目按键值大小排序
        PageUtil.sortDataList4Key(infos);
        return new PageResult<Map<Locale, ResourceInfo>>(infos, parameter);
    }

    /**
     * 根据状态查询系统据国际化资源
     * 
     */
    private PageResult<Map<Locale, ResourceInfo>> queryResourceByState(String value,
            String resourceKey, boolean m3, PageParameter parameter) throws BusinessException {
        List<Map<Locale, ResourceInfo>> infos = getResourcebyType(m3, resourceKey);

        List<Map<Locale, ResourceInfo>> newInfos = new ArrayList<Map<Locale, ResourceInfo>>();

        if (StringUtils.isNotBlank(value)) {
            if ("all".equals(value)) {
                return listResourceInfo(m3, resourceKey, parameter);
            }
            for (int i = 0; i < infos.size(); i++) {
                Map<Locale, ResourceInfo> map = infos.get(i);
                // A group's state is "custom" when any of its entries has that level type, and
                // "default" otherwise. The value is compared exactly, so any other text except
                // "all" gives an empty result.
                String state = "default";
                for (Map.Entry<Locale, ResourceInfo> s : map.entrySet()) {
                    ResourceInfo info = s.getValue();
                    if ("custom".equals(info.getLevelType())) {
                        state = "custom";
                    }
                }

                if (state.equals(value)) {
                    newInfos.add(map);
                }
            }

            PageUtil.updatePageParameter(newInfos, parameter);
            // 对所有的条目按键值大小排序
            PageUtil.sortDataList4Key(newInfos);
            return new PageResult<Map<Locale, ResourceInfo>>(newInfos, parameter);
        }

        PageUtil.updatePageParameter(infos, parameter);
        // 对所有的条目按键值大小排序
        PageUtil.sortDataList4Key(infos);
        return new PageResult<Map<Locale, ResourceInfo>>(infos, parameter);
    }

    /** the bean of this manager, for callers outside Spring */
    public static I18nResourceManager getInstance() {
        // The cast assumes the bean named "i18nResourceManager" implements I18nResourceManager.
        return (I18nResourceManager) AppContext.getBean("i18nResourceManager");
    }

    /** one page, sorted, of the PC resources of a locale (of all locales when null) that the predicate keeps */
    private PageResult<ResourceInfo> pageOf(Locale locale, org.apache.commons.collections4.Predicate predicate, PageParameter parameter) {
        List<ResourceInfo> dataList = new ArrayList<ResourceInfo>();
        // With a null locale, the PC entries of every configured locale are joined together, so
        // one key can appear once per locale.
        for (Locale l : locale == null ? LocaleContext.getAllLocales() : Collections.singletonList(locale)) {
            dataList.addAll(I18nResourceCacheHolder.getResource(l, false));
        }
        // Filters first, then updates the page parameter from the filtered count, sorts, and
        // finally cuts out the requested page with limitDataList.
        dataList = PageUtil.selectDataList(dataList, predicate);
        PageUtil.updatePageParameter(dataList, parameter);
        PageUtil.sortDataList(dataList);
        return new PageResult<ResourceInfo>(PageUtil.limitDataList(parameter, dataList), parameter);
    }

    @Override
    public PageResult<ResourceInfo> listResourceInfo(Locale locale, String levelType, PageParameter parameter) {
        // A blank level type selects the predicate that keeps all entries.
        return pageOf(locale, StringUtils.isBlank(levelType) ? PageUtil.newResourceInfoPredicate_All()
                : PageUtil.newResourceInfoPredicate_LevelType(levelType), parameter);
    }

    @Override
    public PageResult<ResourceInfo> queryResourceInfoByKey(Locale locale, String key, PageParameter parameter) {
        return pageOf(locale, PageUtil.newResourceInfoPredicate_Key(key), parameter);
    }

    @Override
    public PageResult<ResourceInfo> queryResourceInfoByValue(Locale locale, String value, PageParameter parameter) {
        return pageOf(locale, PageUtil.newResourceInfoPredicate_Value(value), parameter);
    }

    @Override
    public PageResult<ResourceInfo> queryResourceInfoByPath(Locale locale, String relativePath, PageParameter parameter) {
        return pageOf(locale, PageUtil.newResourceInfoPredicate_Path(relativePath), parameter);
    }

    /**
     * id + Locale
     */
    @Override
    public void saveResourceInfo(ResourceInfo info) throws BusinessException, IOException {
       
        // Each Assert.notNull throws IllegalArgumentException with its message before anything is
        // changed, so a null info, locale, unique key or value leaves the cache untouched.
        Assert.notNull(info, "can not save resource: params is null");
        
        Locale locale = info.getLocale();
        Assert.notNull(locale, "can not save resource: locale is null");

        String uniqueKey = info.getUniqueKey();
        Assert.notNull(uniqueKey, "can not save resource: key is null");
        
        String value = info.getValue();
        Assert.notNull(value, "can not save resource: value is null");
     
        // The cache is updated before any file is written, so readers of the cache see the new
        // value even if the file write later fails.
        I18nResourceCacheHolder.saveOrUpdateResourceInfo(locale, info,true);

        // Plain PC entries go to the custom properties through CustomSaver. JS entries get the
        // custom JS file path and cause that locale's JS file to be rewritten. M3 entries get no
        // further work here. An entry that is both JS and M3 takes the JS path.
        if (!info.isJs() && !info.isM3()) {
            ResourceInfo o = ResourceCache.getInstance().getResourceInfo(locale,
                    info.getUniqueKey());
            // From here on, info is the entry read back from ResourceCache by unique key, and
            // CustomSaver gets that entry together with the original key and value.
            info = o;
            CustomSaver.getInstance().save(locale, uniqueKey, value, info);
        } else if (info.isJs()) {
                // The path is the separator, "i18n", the separator again, and then "custom_js_"
                // followed by the locale text from I18nUtil.getLocalAsString. On Unix this is
                // "/i18n/custom_js_" plus the locale text, under the partition public folder.
                String relativePath = File.separator + "i18n" + File.separator + "custom_js_"
                        + I18nUtil.getLocalAsString(locale);
                
                info.setFilePath(SystemEnvironment.getPartitionPublicFolder() + relativePath); 
                info.setRelativePath(relativePath);
                // Rewrites the whole file from every custom JS entry of the locale, including the
                // one just cached.
                updateCustomJs(locale);
        } else if(info.isM3()){
        }
        log.info("i18n resource saved: " + info.getKey());
    }

    /**
     * 恢复默认
     */
    @Override
    public void resetResourceInfo(String key) throws BusinessException {

        // The key must not be null; Assert.notNull throws IllegalArgumentException otherwise.
        Assert.notNull(key, "can not save resource: key is null");
        ResourceInfo info;
        List<Locale> allLocales = LocaleContext.getAllLocales();
        for (Locale locale : allLocales) {
            // The lookup uses the given key, but the removal from the loader cache and from the
            // custom file uses the entry's unique key. Locales without the entry, and JS or M3
            // entries, are skipped.
            info = I18nResourceCacheHolder.getResourceInfo(locale, key);
            if (info != null && !info.isJs() && !info.isM3()) {
                I18nResourceCacheHolder.removeResourceInfo(info.getLocale(), info);
                //清理缓存中的指定的资源条目
                ResourceLoader.resetResourcesCache(info.getLocale(), info.getUniqueKey() );
                //清除配置目录中的资源条目
                CustomSaver.getInstance().delete(info.getLocale(), info.getUniqueKey() );
                log.debug("i18n resource delete: " + info.getUniqueKey());
            }
        }
    }

    /**
     * 获取排序后的国际化数据信息
     * 
     */
    private PageResult<Map<Locale, ResourceInfo>> getResource(String condition, String value,
            boolean m3, String resourceKey, FlipInfo flipInfo) throws BusinessException {
        PageResult<Map<Locale, ResourceInfo>> result = null;
        // "keyinfo" runs even with a blank value, which then lists the whole set. The other
        // conditions need a non-blank value; otherwise they fall through to the full listing. Each
        // branch builds its page parameter from the page and size of flipInfo.
        if (StringUtils.equals(condition, "keyinfo")) {
            result = queryResourceInfoByKey(value, m3, resourceKey, new PageParameter(
                    flipInfo.getPage(), flipInfo.getSize()));
        }
        else if (StringUtils.equals(condition, "valueinfo") && StringUtils.isNotBlank(value)) {
            result = queryResourceByValue(value, resourceKey, m3, new PageParameter(
                    flipInfo.getPage(), flipInfo.getSize()));
        }
        else if (StringUtils.equals(condition, "lang") && StringUtils.isNotBlank(value)) {
            result = queryResourceByLang(value, resourceKey, m3, new PageParameter(
                    flipInfo.getPage(), flipInfo.getSize()));
        }
        else if (StringUtils.equals(condition, "state") && StringUtils.isNotBlank(value)) {
            result = queryResourceByState(value, resourceKey, m3, new PageParameter(
                    flipInfo.getPage(), flipInfo.getSize()));
        }
        else {
            result = listResourceInfo(m3, resourceKey, new PageParameter(flipInfo.getPage(),
                    flipInfo.getSize()));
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
            prop.load(in); // 加载属性列表
            oFile = new FileOutputStream(copyFilePath, true);

            prop.store(oFile, "");
        }
        catch (Exception e) {
            // Failures while reading or writing are rethrown unchanged. The finally block still
            // closes both streams and only logs errors raised by close.
            throw e;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    log.error("关闭文件流异常", e);
                }
            }
            if (oFile != null) {
                try {
                    oFile.close();
                }
                catch (IOException e) {
                    log.error("关闭文件流异常", e);
                }
            }
        }

    }

    @Override
    public void saveImportLanguage4PC(Map<String, Map<Locale, String>> i18nDatas,
            List<java.util.Locale> uploadLocales) throws BusinessException {

        // allsize counts every key and locale pair in the upload, and size counts the pairs that
        // created or changed an entry. Example: 3 keys with 2 locales each, where one pair is new
        // and one has a changed value, gives allsize 6 and size 2.
        int allsize = 0;
        int size = 0;
        /* 更新所有语言的国际化条目内容 */
        for (Map.Entry<String, Map<Locale, String>> entry : i18nDatas.entrySet()) {
            String i18nKey = entry.getKey();
            Map<Locale, String> rsMap = entry.getValue();
            Iterator<Locale> ite = rsMap.keySet().iterator();
            while (ite.hasNext()) {
                allsize++;
                Locale locale = ite.next();
                String i18nValue = rsMap.get(locale);
                ResourceInfo resource = I18nResourceCacheHolder.getResourceInfo(locale, i18nKey);
                if (resource != null) {
                    String oldI18nValue = resource.getValue();
                    // An existing entry is replaced only when the uploaded value is non-empty and
                    // differs from the old one; the replacement keeps the old module.
                    if (StringUtils.isNotEmpty(i18nValue) && !i18nValue.equals(oldI18nValue)) {
                        resource = newResourceInfo(i18nKey, locale, i18nValue, resource.getModule());
                        size++;
                    } else {
                        continue;
                    }
                } else {
                    // A key not in the cache is always created, even with an empty value. Its
                    // module comes from the holder, or is "other" when none is found.
                    String module = I18nResourceCacheHolder.getResourceModule(i18nKey);
                    if (StringUtils.isNotEmpty(module)) {
                        resource = newResourceInfo(i18nKey, locale, i18nValue, module);
                    } else {
                        resource = newResourceInfo(i18nKey, locale, i18nValue, "other");//未配置的资源条目统一放到other文件中
                    }
                    size++;
                }
                // 加入缓存
                I18nResourceCacheHolder.saveOrUpdateResourceInfo(locale, resource,true);
            }
        }

        // The app log gets the pair counts, while the info log below reports i18nDatas.size(),
        // which is the number of keys.
        appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.i18n_import_PC,
                String.valueOf(allsize), String.valueOf(size));
        log.info("多语言词条一共导入" + i18nDatas.size() + "条,其中更改新增了" + size + "条");

        // 异步存入
        ExecutorServiceFactory.getDefaultThreadPool().submit(new Runnable() {

            @Override
            public void run() {
                Map<String, Map<Locale, List<ResourceInfo>>> pluginCustom = Maps.newHashMap();
                // The worker groups every custom PC entry held by the holder, not only the
                // imported ones, by module and then by locale, and saves each module's map through
                // CustomSaver.saveCustom.
                List<Map<Locale, ResourceInfo>> customDatas = I18nResourceCacheHolder
                        .queryPCResourceByLevelType("custom");
                Map<Locale, ResourceInfo> cacheMap = Maps.newHashMap();
                if(CollectionUtils.isNotEmpty(customDatas)) {
                    for (Map<Locale, ResourceInfo> infos : customDatas) {
                        for (Map.Entry<Locale, ResourceInfo> entry : infos.entrySet()) {
                            Locale locale = entry.getKey();
                            ResourceInfo resource = entry.getValue();
                            String module = resource.getModule();
                            if (!pluginCustom.containsKey(module)) {
                                 Map<Locale, List<ResourceInfo>> resourcesMap =Maps.newHashMap();
                                List<ResourceInfo> resources = Lists.newArrayList();
                                resources.add(resource);
                                resourcesMap.put(locale, resources);
                                pluginCustom.put(module, resourcesMap);//key为模块
                            } else {
                                // The module already has a map but not this locale, so a new
                                // one-element list is added for the locale.
                                if (!pluginCustom.get(module).containsKey(locale)) {
                                    Map<Locale, List<ResourceInfo>> resourcesMap =Maps.newHashMap();
                                    List<ResourceInfo> resources = Lists.newArrayList();
                                    resources.add(resource);
                                    resourcesMap.put(locale, resources);
                                    pluginCustom.get(module).putAll(resourcesMap);
                                } else {
                                    pluginCustom.get(module).get(locale).add(resource);
                                }
                            }
                        }
                    }

                    for (Map.Entry<String, Map<Locale, List<ResourceInfo>>> plugin : pluginCustom.entrySet()) {
                        CustomSaver.getInstance().saveCustom(plugin.getKey(), plugin.getValue());
                    }
                }
                // Refreshes the cached JS resources even when there were no custom entries.
                I18nResourceCacheHolder.updateCacheI18nJs();
            }
        });
    }

    private ResourceInfo newResourceInfo(String i18nKey, Locale locale, String i18nValue,
            String module) throws BusinessException {

            // Key and unique key both take the import key. The entry is marked "custom", and its
            // absolute and relative paths come from CustomSaver for the module and locale.
            ResourceInfo resource = new ResourceInfo();
            resource.setKey(i18nKey);
            resource.setUniqueKey(i18nKey);
            resource.setValue(i18nValue);
            resource.setLevelType("custom");
            resource.setLocale(locale);
            resource.setFilePath(CustomSaver.getInstance().getCustomPath(module, locale));
            resource.setRelativePath(CustomSaver.getInstance().getRelativePath(module, locale));
            resource.setModule(module);
            
        return resource;
    }

    private void updateCustomJs(Locale locale) {

        // Rebuilds the full content of the locale's custom JS from the cached custom JS entries,
        // keyed by unique key; when two entries share a unique key, the later one wins.
        List<ResourceInfo> infos = I18nResourceCacheHolder.queryJsResourceByLevelType("custom",
                locale);
        Map<String, String> dataMap = new HashMap<String, String>();
        for (ResourceInfo rInfo : infos) {
            dataMap.put(rInfo.getUniqueKey(), rInfo.getValue());
        }
        updateCustomJsFile(locale, dataMap);
    }

    private void updateCustomJsFile(Locale locale, Map<String, String> dataMap) {
        // This is the same relative path that saveResourceInfo sets on JS entries, so the file
        // written matches the path stored on those entries.
        String relativePath = File.separator + "i18n" + File.separator + "custom_js_"
                + I18nUtil.getLocalAsString(locale);
        CtpLocalFile customFile = null;
        try {
            customFile = new CtpLocalFile(SystemEnvironment.getPartitionPublicFolder(),
            		relativePath);
        }
        catch (BusinessException e) {
            log.error("获取公共资源目录失败" + e.getMessage());
        }
        I18nUtil.writeCustomJs(dataMap, customFile);
    }

    /**
     * 增加新语种 Locale
     */
    @SuppressWarnings("rawtypes")
    @Override
    @AjaxAccess
    public boolean addLanguageInfo(String ressourceKey, String resourceName, String showName, boolean isDefault) {
        //防xss过滤
        ressourceKey = InjectionFilter.xss(ressourceKey);
        // All three inputs pass through InjectionFilter.xss before they are stored in the config
        // JSON.
        resourceName = InjectionFilter.xss(resourceName);
        showName = InjectionFilter.xss(showName);
        boolean flag = false;
        List array = null;
        List<Object> localeList =  new ArrayList<Object>(); 
            try {
                // The config item "system_locale" holds a JSON array of maps with the fields key,
                // whetherDefault, stopped, candel, showName and resourceName.
                ConfigItem configItem = getConfigManager().getConfigItem("system_locale",
                        "system_locale");
                if (configItem != null) {
                    String localesInfo = configItem.getConfigValue();
                    String shortName = "";
                    if (StringUtils.isNoneBlank(localesInfo)) {
                        array = (List) JSONUtil.parseJSONString(localesInfo);
                       for (int i = 0; i < array.size(); i++) {
                           Map jsonObj = (Map) array.get(i);
                           // When the new language becomes the default, whetherDefault is cleared
                           // on every existing entry of the array that is written back.
                           if(isDefault){
                               jsonObj.put("whetherDefault", false);
                           }
                           // Stopped languages stay in the stored array but are left out of
                           // localeList, which decides the active locales.
                           if(Strings.isBlank(MapUtils.getString(jsonObj, "stopped")) || "false".equals(MapUtils.getString(jsonObj, "stopped"))){
                               localeList.add(jsonObj);
                           }
                       }
                    }
                    Map newResource = new HashMap();
                    newResource.put("key", ressourceKey);
                    newResource.put("whetherDefault", isDefault);
                    newResource.put("stopped", false);
                    newResource.put("candel", true);
                    newResource.put("showName", showName);
                    newResource.put("resourceName", resourceName);
                    // With no stored value, the array starts empty and the new language becomes
                    // its only entry.
                    if(array == null){
                        array = new ArrayList();
                    }
                    // The entry is appended without checking for an existing entry with the same
                    // key, so a repeated key is stored twice; initLocales drops the duplicate
                    // locale.
                    array.add(newResource);
                    configItem.setConfigValue(JSONUtil.toJSONString(array));
                    getConfigManager().updateConfigItem(configItem);
                    if (isDefault) {
                        LocaleContext.setSysDefaultLocale(ressourceKey);
                    }
                 
                    // The new locale is added last, so it comes last in the active locale order.
                    localeList.add(newResource);
                    initLocales(localeList);
                    // Stays false when the config item is missing or any step throws; in those
                    // cases no cluster notification is sent.
                    flag = true;
                    User user = AppContext.getCurrentUser();
                    appLogManager.insertLog(user,AppLogAction.i18n_lang_new,resourceName);
                    if(isDefault){
                        appLogManager.insertLog(user,AppLogAction.i18n_lang_default, resourceName);
                    }
                }
            } catch (Exception e) {
                log.error("保存语种配置信息失败！" + e.getMessage());
            }
        if(flag && ClusterConfigBean.getInstance().isClusterEnabled()){
            // Other nodes rebuild their locales from the stored config when they receive this
            // notification.
            NotificationManager.getInstance().send(NotificationType.localesReload, "");
        }
       return flag;
    }
    
    /**
     * 删除语种
     */
    @SuppressWarnings("rawtypes")
    @Override
    @AjaxAccess
    public boolean deleteLanguage(String resourceKey, boolean isDefault) {
        boolean flag = false;
        List array = null;
        try {
            List<Object> localeList = new ArrayList<Object>();
            ConfigItem configItem = getConfigManager().getConfigItem("system_locale",
                    "system_locale");
            if (configItem != null) {
                String localesInfo = configItem.getConfigValue();
                String shortName = "";
                if (StringUtils.isNoneBlank(localesInfo)) {
                    array = (List) JSONUtil.parseJSONString(localesInfo);
                   for (int i = 0; i < array.size(); i++) {
                       Map jsonObj = (Map) array.get(i);
                       // When the deleted language was the default, the entry keyed "zh_CN" is
                       // marked default here, and the system default is set to it after the loop.
                       if(isDefault && "zh_CN".equals(jsonObj.get("key"))){
                           jsonObj.put("whetherDefault", true);
                       }
                       if(Strings.isBlank(MapUtils.getString(jsonObj, "stopped")) || "false".equals(MapUtils.getString(jsonObj, "stopped"))){
                           localeList.add(jsonObj);
                       }
                       if(resourceKey.equals(jsonObj.get("key"))){
                           shortName = MapUtils.getString(jsonObj, "resourceName");
                           // The matched entry was added to localeList just above if it was
                           // active, so it is removed from both lists.
                           array.remove(jsonObj);
                           // 删除后下一个元素前移到当前下标
                           i--;
                           localeList.remove(jsonObj);
                            // 删除一组语言也向PC资源KEY国际化多资源存放表Map插入一条新组资源
                            Map<String, String> resoureLocaleMap = I18nResourceCacheHolder.getResouceLocaleType();
                            if (!resoureLocaleMap.containsKey(resourceKey)) {
                                resoureLocaleMap.put(resourceKey, jsonObj.get("resourceName").toString());
                                I18nResourceCacheHolder.setResouceLocaleType(resoureLocaleMap);
                            }
                       }
                   }
                }
                // When the stored value was blank, nothing is written back, but the log entry
                // below is still made.
                if(array != null){
                    configItem.setConfigValue(JSONUtil.toJSONString(array));
                    getConfigManager().updateConfigItem(configItem);
                    if(isDefault){
                        LocaleContext.setSysDefaultLocale("zh_CN");
                    }
                    initLocales(localeList);
                }
                User user = AppContext.getCurrentUser();
                appLogManager.insertLog(user,AppLogAction.i18n_lang_delete, shortName);
            }
            // Also set when the config item is missing. shortName stays "" when no entry matched
            // the key.
            flag = true;
        } catch (Exception e) {
            log.error("删除国际化信息失败！" + e.getMessage());
        }
        if(flag && ClusterConfigBean.getInstance().isClusterEnabled()){
            NotificationManager.getInstance().send(NotificationType.localesReload, "");
        }
       return flag;
        
    }
    
    @HandleNotification(type = NotificationType.localesReload)
    public void localesReloadHandle(Object o){
        // The notification payload is ignored; the active locales are rebuilt from the stored
        // config.
        List<Object> localeList = getCurLocaleList();
        initLocales(localeList);
    }

    @SuppressWarnings("rawtypes")
    private List getCurLocaleList() {
        // Uses the same active test as the writers. A missing item or a blank value gives an empty
        // list.
        List<Object> localeList = new ArrayList<Object>();
        ConfigItem configItem = getConfigManager().getConfigItem("system_locale", "system_locale");
        if(configItem != null){
            String localesInfo = configItem.getConfigValue();
            if (StringUtils.isNoneBlank(localesInfo)) {
                List array = (List) JSONUtil.parseJSONString(localesInfo);
               for (int i = 0; i < array.size(); i++) {
                   Map jsonObj = (Map) array.get(i);
                   if(Strings.isBlank(MapUtils.getString(jsonObj, "stopped")) || "false".equals(MapUtils.getString(jsonObj, "stopped"))){
                       localeList.add(jsonObj);
                    }
               }
            }
        }
        return localeList;
    }

    @SuppressWarnings("rawtypes")
    private void initLocales(List array) {
        // The keys are joined with commas and split again. Example: "zh_CN", "en" and "en" give
        // "zh_CN,en,en", which becomes two locales in that order. Blank parts are skipped.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.size(); i++) {
            Map jsonObj = (Map) array.get(i);
            if(i==0){
                sb.append(jsonObj.get("key"));
            }else{
                sb.append("," + jsonObj.get("key"));
            }
            
        }
        // Each locale is kept at its first position only, through both the UniqueList and the
        // contains check.
        List<Locale> locales = new UniqueList<Locale>();
        String string = sb.toString();
        if (Strings.isNotBlank(string)) {
            String[] localeStrs = string.split(",");
            for (String l : localeStrs){
                if(Strings.isNotBlank(l)){
                    Locale locale = I18nUtil.parseLocale(l);
                    if(!locales.contains(locale)){
                        locales.add(locale);
                    }
                }
            }
        }
        // The ordered list is passed to LocaleContext as the active locales.
        LocaleContext.intAllLocales(locales);
    }
    
    /**
     * 设置默认语言
     */
    @SuppressWarnings("rawtypes")
    @Override
    @AjaxAccess
    public boolean setDefaultLanguage(String resourceKey) {
        boolean flag = false;
        List array = null;
        List<Object> localeList =  new ArrayList<Object>(); 
            try {
                ConfigItem configItem = getConfigManager().getConfigItem("system_locale",
                        "system_locale");
                if (configItem != null) {
                    String localesInfo = configItem.getConfigValue();
                    if (StringUtils.isNoneBlank(localesInfo)) {
                        array = (List) JSONUtil.parseJSONString(localesInfo);
                        String shortName = "";
                       for (int i = 0; i < array.size(); i++) {
                           Map jsonObj = (Map) array.get(i);
                           // The chosen language becomes the default and is enabled again; every
                           // other entry loses the default flag.
                           if(resourceKey.equals(jsonObj.get("key"))){
                               jsonObj.put("whetherDefault", true);
                               jsonObj.put("stopped", false);
                               shortName = MapUtils.getString(jsonObj, "resourceName");
                           }else{
                               jsonObj.put("whetherDefault", false);
                           }
                           // Here any stopped value other than "true", including a missing one,
                           // counts as active.
                           if(!"true".equals(MapUtils.getString(jsonObj, "stopped"))){
                               localeList.add(jsonObj);
                           }
                       }
                        configItem.setConfigValue(JSONUtil.toJSONString(array));
                        configItem.setConfigType("1");
                        // The second setConfigType call replaces the first, so the item is stored
                        // with type "system_config".
                        configItem.setConfigType("system_config");
                        getConfigManager().updateConfigItem(configItem);
                        // The system default is set before the locales are rebuilt.
                        LocaleContext.setSysDefaultLocale(resourceKey);//设置成默认语言后，立即更新系统默认语言
                        initLocales(localeList);
                        User user = AppContext.getCurrentUser();
                        appLogManager.insertLog(user,AppLogAction.i18n_lang_default, shortName);
                    }
                }
                // Also set when the item is missing or its value is blank, even though nothing was
                // changed, so the notification is still sent.
                flag = true;
            } catch (Exception e) {
                log.error("设置默认语言信息！" + e.getMessage());
            }
       if(flag && ClusterConfigBean.getInstance().isClusterEnabled()){
           NotificationManager.getInstance().send(NotificationType.localesReload, "");
       }
       return flag;
    }

    /**
     * 设置语种停用
     */
    @SuppressWarnings("rawtypes")
    @Override
    @AjaxAccess
    public boolean setStoppedLanguage(String resourceKey) {
        boolean flag = false;
        List array = null;
        List<Object> localeList =  new ArrayList<Object>(); 
            try {
                ConfigItem configItem = getConfigManager().getConfigItem("system_locale",
                        "system_locale");
                if (configItem != null) {
                    String localesInfo = configItem.getConfigValue();
                    if (StringUtils.isNoneBlank(localesInfo)) {
                        array = (List) JSONUtil.parseJSONString(localesInfo);
                        String shortName = "";
                       for (int i = 0; i < array.size(); i++) {
                           Map jsonObj = (Map) array.get(i);
                           if(resourceKey.equals(jsonObj.get("key"))){
                               // The stopped entry stays in the stored array and keeps its
                               // whetherDefault flag; it leaves localeList because stopped is now
                               // "true".
                               jsonObj.put("stopped", true);
                               shortName = MapUtils.getString(jsonObj, "resourceName");
                           }
                           if(!"true".equals(MapUtils.getString(jsonObj, "stopped"))){
                               localeList.add(jsonObj);
                           }
                       }
                        configItem.setConfigValue(JSONUtil.toJSONString(array));
                        configItem.setConfigType("system_config");
                        getConfigManager().updateConfigItem(configItem);
                        initLocales(localeList);
                        User user = AppContext.getCurrentUser();
                        appLogManager.insertLog(user,AppLogAction.i18n_lang_stop, shortName);
                    }
                }
                flag = true;
            } catch (Exception e) {
                log.error("设置默认语言信息！" + e.getMessage());
            }
       if(flag && ClusterConfigBean.getInstance().isClusterEnabled()){
           NotificationManager.getInstance().send(NotificationType.localesReload, "");
       }
       return flag;
    }
    
    
    @Override
    @AjaxAccess
    public FlipInfo getAllPCResource(FlipInfo fi,Map params){
        LinkedList<HashMap> list = new LinkedList<HashMap>();
        // The map from the holder gives the entry count of each PC resource group, keyed by group
        // name.
        Map<String,Integer> resultMap = I18nResourceCacheHolder.getAllPCResource();
        String resourceName = MapUtils.getString(params, "resourceName");
        for(Map.Entry<String, Integer> entry: resultMap.entrySet()){
        	
        	String key = entry.getKey();
        	// A non-blank resourceName keeps only the group with exactly that name.
        	if(StringUtils.isNotBlank(resourceName)){
        		if(!key.equals(resourceName)){
        			continue;
        		}
        	}
        	HashMap m = new HashMap();
            m.put("type", "PC");
            m.put("resourceName", key);
            m.put("resourceNum", entry.getValue());
            // The groups named by the localized texts of these two resource keys are moved to the
            // front. Each is added first when it is met, so the one met later in the map ends up
            // at the very top.
            if(ResourceUtil.getString("plugin.module2Name.undefine").equals(key)||
            		ResourceUtil.getString("common.pending.all").equals(key)){	
            	list.addFirst(m);
            }else{
            	list.add(m);
            }      
        }
        fi.setData(list);
        return fi;
    }

    @Override
    @AjaxAccess
    public FlipInfo getAllM3Resource(FlipInfo fi,Map params) throws BusinessException {

        if(m3I18NResourceManager == null){
            return fi;
        }
        // The M3 resources are reloaded with argument false before they are counted.
        m3I18NResourceManager.loadM3Resource(false);
        LinkedList<HashMap> list = new LinkedList<HashMap>();
        Map<String,Integer> resultMap = m3I18NResourceManager.getAllM3ResourceCount();
        HashMap all = new HashMap();
        HashMap undefine = new HashMap();
        String resourceName = MapUtils.getString(params, "resourceName");
        for(Map.Entry<String, Integer> entry: resultMap.entrySet()){
            HashMap m = new HashMap();
            m.put("type", "M3");
            if(StringUtils.isNotEmpty(resourceName)){
            	if(!entry.getKey().equals(resourceName)){
            		continue;
            	}
            }
            m.put("resourceName", entry.getKey());
            m.put("resourceNum", entry.getValue());
            // The "all" and "undefined" rows are held aside and placed in front after the loop,
            // "undefined" first and then "all" ahead of it, giving all, undefined and then the
            // rest.
            if(ResourceUtil.getString("common.pending.all").equals(entry.getKey())){
            	all = m;
            	continue;
            }
            if(ResourceUtil.getString("plugin.module2Name.undefine").equals(entry.getKey())){
            	undefine = m;
            	continue;
            }
            list.add(m);
        }
        // A non-empty map means that row was found in the counts.
        if(undefine.size() != 0)
        	list.addFirst(undefine);
        if(all.size() != 0)
        	list.addFirst(all);
        
        fi.setData(list);
        return fi;
    }

	@Override
	public void saveImportLanguage4M3(Map<String, Map<Locale, String>> importDatas,
			List<Locale> importLocales) throws BusinessException {
		if(m3I18NResourceManager == null){
			return;
		}
		m3I18NResourceManager.saveImportLanguage4M3(importDatas,importLocales);
	}
	
    /**
	* 重置（恢复默认值）
	 */
	@Override
	public boolean restPC(String category) throws BusinessException{
		boolean success = true;
		try {
			// Resets the category through CustomSaver. A failure is logged and gives false, and
			// the app log entry is written only when the reset succeeds.
			CustomSaver.getInstance().rest(category);
			User user = AppContext.getCurrentUser();
			appLogManager.insertLog(user,AppLogAction.i18n_rest_PC, category);
		}catch (Exception e){
			log.error("重置"+category+"国际化异常",e);
			success = false;
		}
		return success;
	}
	
	/**
	* 热加载定制化内容（用于重新加载定制化的内容，不重启服务器）
	 */
	@Override
	public boolean hotPublishPC() throws BusinessException{
		boolean sucess = false;
		try {
			// Returns CustomSaver's result directly; if it throws, the error is logged and false
			// is returned.
			return CustomSaver.getInstance().hotPublishPC();
		} catch (Exception e) {
			log.error("重新加载国际化异常",e);
		}
		return sucess;
		
	}

	@Override
	@AjaxAccess
	public Map<String,String> updateM3ZipFile() throws BusinessException {
	    // Reports "false" only when there is no M3 manager; exceptions from the zip update
	    // propagate to the caller.
	    Map<String, String> ret = new HashMap<String,String>();
	    if(m3I18NResourceManager == null){
	        ret.put("success", "false");
	        return ret;
	    }
	    m3I18NResourceManager.updataM3ZipFile();
	    ret.put("success","true");
	    return ret;
	}

	@Override
    public void updateM3CustomItem(ResourceInfo resourceInfo) throws BusinessException {
	    if(m3I18NResourceManager == null){
	        return;
	    }
        // The locale, key and value are passed separately, and the whole entry is passed as well.
        m3I18NResourceManager.updateM3CustomItem(resourceInfo.getLocale(), resourceInfo.getKey(), resourceInfo.getValue(),resourceInfo);
    }

	@Override
	@AjaxAccess
	public boolean setEnableLanguage(String resourceKey) {
		boolean flag = false;
        List array = null;
        List<Object> localeList =  new ArrayList<Object>(); 
            try {
                ConfigItem configItem = getConfigManager().getConfigItem("system_locale",
                        "system_locale");
                if (configItem != null) {
                    String localesInfo = configItem.getConfigValue();
                    if (StringUtils.isNoneBlank(localesInfo)) {
                        array = (List) JSONUtil.parseJSONString(localesInfo);
                        String shortName = "";
                       for (int i = 0; i < array.size(); i++) {
                           Map jsonObj = (Map) array.get(i);
                           if(resourceKey.equals(jsonObj.get("key"))){
                               // Clears stopped for the chosen key, so that entry passes the
                               // active test below.
                               jsonObj.put("stopped", false);
                               shortName = MapUtils.getString(jsonObj, "resourceName");
                           } 
                           // An entry is active when "stopped" is missing, blank or "false".
                           if(Strings.isBlank(MapUtils.getString(jsonObj, "stopped")) || "false".equals(MapUtils.getString(jsonObj, "stopped"))){
                               localeList.add(jsonObj);
                           }
                       }
                        configItem.setConfigValue(JSONUtil.toJSONString(array));
                        configItem.setConfigType("system_config");
                        getConfigManager().updateConfigItem(configItem);
                        initLocales(localeList);
                        User user = AppContext.getCurrentUser();
                        appLogManager.insertLog(user,AppLogAction.i18n_lang_open, shortName);
                    }
                }
                flag = true;
            } catch (Exception e) {
                log.error("设置默认语言信息！" + e.getMessage());
            }
            if(flag && ClusterConfigBean.getInstance().isClusterEnabled()){
		        NotificationManager.getInstance().send(NotificationType.localesReload, "");
		    }
       return flag;
	}

	@Override
	public boolean restM3(String appID) throws BusinessException {
		if(m3I18NResourceManager == null){
			return false;
		}
		// Resets the M3 app's resources and then writes the app log; returns false only when the
		// M3 manager is absent.
		m3I18NResourceManager.rest(appID);
		User user = AppContext.getCurrentUser();
        appLogManager.insertLog(user,AppLogAction.i18n_rest_M3);
        return true;
	}

	public M3I18nResourceManager getM3I18NResourceManager() {
		return m3I18NResourceManager;
	}

	public void setM3I18NResourceManager(M3I18nResourceManager m3i18nResourceManager) {
		m3I18NResourceManager = m3i18nResourceManager;
	}
	
    @HandleNotification(type = NotificationType.I18nResourceUpdate)
    public void updateI18nResourceInfo(Object o){
        // A ResourceInfo payload is put into ResourceCache under its locale and unique key. A
        // String containing "updateTimestamp" reloads the JS resources. Any other payload is
        // ignored.
        if(o instanceof ResourceInfo) {
            ResourceInfo resourceInfo = (ResourceInfo) o;
            ResourceCache.getInstance().put(resourceInfo.getLocale(), resourceInfo.getUniqueKey(), resourceInfo);
        }else if(o instanceof String && o.toString().contains("updateTimestamp")){// 重新初始化JS国际化资源
            ResourceLoader.initJavaScriptI18n();
        }
    }
}
