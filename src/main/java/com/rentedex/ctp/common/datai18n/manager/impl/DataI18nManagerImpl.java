/*
 * Stores and serves translated values for data fields, where one numeric id owns one DataI18n
 * record per language. Every read goes through the injected dataI18nCanalCache via getFromCache,
 * while writes go to DataI18nDao and then pass the affected ids to the cache, and deletes remove
 * them from it. Each save or update first calls DataI18nInitializer.removeOrphanByValue for the
 * same category, language and value. The JSON-driven edit methods split submitted values into new
 * records for saveAll and existing ones for updateAll, then write app-log entries built from
 * comma-joined "language:value" pairs. Lookups can fall back from the requested language to the
 * system default and then to the other supported languages.
 */
package com.rentedex.ctp.common.datai18n.manager.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.datai18n.DataI18nInitializer;
import com.rentedex.ctp.common.datai18n.dao.DataI18nDao;
import com.rentedex.ctp.common.datai18n.manager.DataI18nManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.LocaleContext;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.i18n.expand.ResourceConsts;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.dataI18n.DataI18n;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.logging.Log;

@ProcessInDataSource(name = DataSourceName.BASE)
public class DataI18nManagerImpl implements DataI18nManager {
    private static Log logger = CtpLogFactory.getLog(DataI18nManagerImpl.class);

    @Inject
    private AppLogManager appLogManager;
    @Inject
    private DataI18nDao dataI18nDao;
    @Inject
    private DataI18nCanalCache dataI18nCanalCache;
    /**
     * Upper bound on a stored value's length: batchSave cuts longer values to this many
     * characters, and getEditList sends it as the default maxLength when an item gives none.
     */
    private static int i18nMaXLength = 500;

    /////////////////////////////分页缓存操作////////////////////////////////////////////
    private void putPageData2Cache(List<DataI18n> pageData) {
        if (Strings.isEmpty(pageData))
            return;
        Set<Long> ids = new HashSet<Long>();
        for (DataI18n dataI18n : pageData) {
            ids.add(dataI18n.getId());
        }

        dataI18nCanalCache.add(new ArrayList<Long>(ids));
    }

    /**
     * Reads every language record for an id from the cache and never returns null, so callers can
     * loop without a null check. The id must be non-null, because the comparison unboxes it.
     */
    private List<DataI18n> getFromCache(Long id) {
        //绝对值较小的id不是国际化数据的id，直接返回空
        if (id > -999999999 && id < 999999999)
            return Collections.emptyList();
        // A cache miss becomes an empty list rather than null, so callers see no records in the
        // same way as for short ids.
        List<DataI18n> result = dataI18nCanalCache.get(id);
        if (result == null) {
            return Collections.emptyList();
        } else {
            return result;
        }

    }

    /**
     * Wraps the single id in a list because the cache's remove call takes a list of ids.
     */
    private void removeFromCache(Long id) {
        dataI18nCanalCache.remove(Collections.singletonList(id));
    }
    /////////////////////////////分页缓存操作////////////////////////////////////////////


    /**
     * 获取国际化数据
     */
    @Override
    public DataI18n getDataI18n(Long id, Locale locale) throws BusinessException {
        // Reads the cached records for the id and returns the first one whose language string
        // equals the locale's string form, or null if none does. It does not fall back to another
        // language.
        List<DataI18n> data = getFromCache(id);
        if (data != null) {
            String lang = I18nUtil.getLocalAsString(locale);
            for (DataI18n dataI18n : data) {
                if (lang.equals(dataI18n.getLanguage())) {
                    return dataI18n;
                }
            }
        }
        return null;
    }

    @Override
    public DataI18n getDataI18nWithCompensate(Long id, Locale locale) throws BusinessException {
        // Searches in three passes and returns the first record with a non-blank value: first the
        // requested locale, then the system default, then every other supported locale in
        // LocaleContext order. For example, with supported locales A, B, C, a request for A, a
        // system default of B, a blank value for A and a value for C, C's record is returned.
        List<DataI18n> dataI18ns = getAllDataI18nList(id);
        if (Strings.isNotEmpty(dataI18ns)) {
            //未指定时使用系统默认语言
            if (locale == null)
                locale = LocaleContext.getSysSetDefaultLocale();
            //优先返回当前语言
            String currentLocaleName = I18nUtil.getLocalAsString(locale);
            for (DataI18n data : dataI18ns) {
                // A record in the right language but with a blank value is skipped here, so a
                // blank translation falls through to the fallback passes.
                if (currentLocaleName.equals(data.getLanguage()) && Strings.isNotBlank(data.getI18nValue()))
                    return data;
            }
            //否则按照系统设置的默认语言顺序来
            locale = LocaleContext.getSysSetDefaultLocale();

            String sysLocaleName = I18nUtil.getLocalAsString(locale);
            // When the requested locale is the system default, that language was already checked
            // above, so this pass is skipped.
            if (!sysLocaleName.equals(currentLocaleName)) {
                for (DataI18n data : dataI18ns) {
                    if (sysLocaleName.equals(data.getLanguage()) && Strings.isNotBlank(data.getI18nValue()))
                        return data;
                }
            }

            //然后按照支持的语言顺序来
            List<Locale> allLocales = LocaleContext.getAllLocales();
            for (Locale l : allLocales) {
                String localeName = I18nUtil.getLocalAsString(l);
                // The two languages already tried are skipped so that only the remaining supported
                // languages are searched.
                if (currentLocaleName.equals(localeName) || sysLocaleName.equals(localeName))
                    continue;
                for (DataI18n data : dataI18ns) {
                    if (localeName.equals(data.getLanguage()) && Strings.isNotBlank(data.getI18nValue()))
                        return data;
                }
            }
        }
        return null;
    }

    @Override
    public String getDataI18nValueWithCompensate(Long id, Locale locale) {
        // A null id gives an empty string and never reaches getFromCache, where unboxing a null
        // would throw.
        if (id == null)
            return "";

        String i18n = null;

        try {
            DataI18n dataI18n = getDataI18nWithCompensate(id, locale);
            if (dataI18n != null) {
                i18n = dataI18n.getI18nValue();
            } else {
                // When no language has a value, the id itself is shown as text, so a caller still
                // gets a non-empty string.
                i18n = id.toString();
            }
        } catch (BusinessException e) {
            // On any exception the error is only logged and the method returns null, because i18n
            // is still unset at that point.
            logger.error("No i18n data:" + id);
        } catch (Exception e) {
            logger.error("No i18n data:", e);
        }

        return i18n;
    }

    @Override
    public DataI18n getDataI18nCurrentLocal(Long id) throws BusinessException {
        // Uses the request's locale from AppContext with exact-language matching and no fallback.
        return getDataI18n(id, AppContext.getLocale());
    }

    /**
     * 返回给前端的国际化信息
     */
    @Override
    public Map<String, Object> getDataI18nInfo(String i18nValue) throws BusinessException {
        // Builds the map the front end uses to show a field: a flag for whether the switch is on,
        // the text to show and, for translated ids, the values for all languages.
        Map<String, Object> result = new HashMap<String, Object>(5);
        result.put("dataI18nSwitch", SystemEnvironment.functionSwitch("dataI18n"));
        result.put("internationalized", false);
        // A non-numeric value is treated as a resource key: its resolved text is returned and
        // internationalized stays false.
        if (!Strings.isLong(i18nValue)) {
            result.put("showText", ResourceUtil.getString(i18nValue));
            return result;
        }
        Long id = Long.parseLong(i18nValue);
        Map<String, String> i18nMap = getAllDataI18nValueMap(id);
        if (MapUtils.isEmpty(i18nMap)) {
            // A numeric value with no stored translations is shown as the raw number.
            result.put("showText", i18nValue);
        } else {
            result.put("internationalized", true);
            String currentLanguage = I18nUtil.getLocalAsString(AppContext.getLocale());
            result.put("currentLanguage", currentLanguage);
            // In the translated case the shown text comes from ResourceUtil, keyed by the numeric
            // id.
            result.put("showText", ResourceUtil.getString(id));
            result.put("allLanguageValue", i18nMap);
        }
        return result;
    }

    /**
     * 获取所有的本地化数据
     */
    @Override
    public List<DataI18n> getAllDataI18nList(Long id) throws BusinessException {
        // Reads only from the cache; the DAO is not queried here.
        return getFromCache(id);
    }


    /**
     * 根据value查ID数组
     */
    @Override
    public List<DataI18n> getIdListByValue(String Value, String language, String category) throws BusinessException {
        // Goes straight to the DAO and does not touch the cache, unlike the id-based reads.
        return getDataI18nDao().getIdListByValue(Value, language, category);
    }

    /**
     * 根据Fuzzyvalue查ID数组
     */
    @Override
    public List<DataI18n> getIdListByFuzzyValue(String fuzzyValue, String language, String category) throws BusinessException {
        return getDataI18nDao().getIdListByFuzzyValue(fuzzyValue, language, category);
    }


    /**
     * 根据id获取所有语言国际化值
     */
    @Override
    public List<String> getAllDataI18nValues(String id) {
        // Returns every non-blank translation for the id. The input string itself is returned as a
        // single entry when the id is not numeric or has no records.
        List<String> ret = null;
        boolean returnDefault = true;
        if (Strings.isLong(id)) {
            List<DataI18n> datas;
            try {
                datas = this.getAllDataI18nList(Long.valueOf(id));
            } catch (BusinessException e) {
                // A checked cache-lookup failure is rethrown as an unchecked exception, because
                // this method declares none.
                throw new RuntimeException("获取字段国际话数据异常", e);
            }
            if (Strings.isNotEmpty(datas)) {
                returnDefault = false;
                ret = new ArrayList<String>(datas.size());
                for (DataI18n data : datas) {
                    // Blank values are left out, so an id whose records are all blank gives an
                    // empty list, not the default.
                    if (Strings.isNotBlank(data.getI18nValue()))
                        ret.add(data.getI18nValue());
                }
            }
        }
        if (returnDefault) {
            ret = new ArrayList<String>(1);
            ret.add(id);
        }
        return ret;
    }


    /**
     * 获取所有的本地化数据
     */
    @Override
    public Map<String, DataI18n> getAllDataI18nMap(Long id) throws BusinessException {
        // Keys the records by language; if two records share a language, the later one in the list
        // replaces the earlier.
        List<DataI18n> result = this.getAllDataI18nList(id);
        Map<String, DataI18n> resultMap;
        if (CollectionUtils.isNotEmpty(result)) {
            resultMap = new HashMap<String, DataI18n>(result.size());
            for (DataI18n dataI18n : result) {
                resultMap.put(dataI18n.getLanguage(), dataI18n);
            }
        } else {
            // The empty result is the immutable shared empty map, so callers must not add to it.
            resultMap = Collections.emptyMap();
        }
        return resultMap;
    }

    @Override
    public Map<String, String> getAllDataI18nValueMap(Long id) throws BusinessException {
        List<DataI18n> result = this.getAllDataI18nList(id);
        Map<String, String> resultMap;
        if (CollectionUtils.isNotEmpty(result)) {
            // First indexes the values by language, then copies them out in LocaleContext order
            // into a LinkedHashMap. Languages outside the supported list are dropped, and the
            // output order follows the configured locales, not the cache.
            Map<String, String> dataI18nMap = new HashMap<String, String>(result.size());
            for (DataI18n dataI18n : result) {
                dataI18nMap.put(dataI18n.getLanguage(), dataI18n.getI18nValue());
            }
            List<Locale> allLocales = LocaleContext.getAllLocales();
            resultMap = new LinkedHashMap<String, String>(result.size());
            for (int i = 0; i < allLocales.size(); i++) {
                String locale = I18nUtil.getLocalAsString(allLocales.get(i));
                if (dataI18nMap.containsKey(locale))
                    resultMap.put(locale, dataI18nMap.get(locale));
            }
        } else {
            resultMap = Collections.emptyMap();
        }
        return resultMap;
    }

    @Override
    public void save(DataI18n dataI18n) throws BusinessException {
        // Create and update dates get the same timestamp.
        Date d = new Date();
        dataI18n.setCreateDate(d);
        dataI18n.setUpdateDate(d);
        DataI18nInitializer.removeOrphanByValue(dataI18n.getCategory(), dataI18n.getLanguage(), dataI18n.getI18nValue());
        getDataI18nDao().save(dataI18n);
        // The cache is given the id only after the DAO save returns, so a failed save leaves the
        // cache untouched.
        dataI18nCanalCache.add(Collections.singletonList(dataI18n.getId()));
    }

    @Override
    public void saveAll(List<DataI18n> dataI18nList) throws BusinessException {
        if (CollectionUtils.isNotEmpty(dataI18nList)) {
            Date d = new Date();
            // Builds the app-log text as "language:value," for each saved entry; the trailing
            // comma is cut off before logging.
            StringBuilder newi18n = new StringBuilder(20);
            String category = "";
            for (int i = 0; i < dataI18nList.size(); i++) {
                DataI18n dataI18n = dataI18nList.get(i);
                // Null entries are skipped here for dating, pruning and the log text.
                if (null == dataI18n)
                    continue;
                dataI18n.setCreateDate(d);
                dataI18n.setUpdateDate(d);
                newi18n.append(dataI18n.getLanguage()).append(":").append(dataI18n.getI18nValue()).append(",");
                // The log category is taken from the first entry whose category is checked while
                // the variable still holds the empty string, normally the first non-null entry.
                if ("".equals(category)) {
                    category = dataI18n.getCategory();
                }
                DataI18nInitializer.removeOrphanByValue(dataI18n.getCategory(), dataI18n.getLanguage(), dataI18n.getI18nValue());
            }
            getDataI18nDao().saveAll(dataI18nList);
            // Runs after the DAO batch save so the cache learns of the ids only once they are
            // stored.
            putPageData2Cache(dataI18nList);
            //添加日志
            User user = AppContext.getCurrentUser();
            // No log entry is written when there is no current user, for example outside a user
            // request.
            if (user != null) {
                appLogManager.insertLog(user, AppLogAction.DataI18n_new, user.getName(), category, newi18n.substring(0, newi18n.length() - 1));
            }
        }
    }

    @Override
    public void update(DataI18n dataI18n) throws BusinessException {
        dataI18n.setUpdateDate(new Date());
        DataI18nInitializer.removeOrphanByValue(dataI18n.getCategory(), dataI18n.getLanguage(), dataI18n.getI18nValue());
        getDataI18nDao().update(dataI18n);
        dataI18nCanalCache.add(Collections.singletonList(dataI18n.getId()));
    }

    @Override
    public void updateAll(List<DataI18n> dataI18nList) throws BusinessException {
        // Stamps one shared update date on all non-null entries. Unlike saveAll, it writes no
        // app-log entry; callers such as batchSave log edits themselves.
        if (CollectionUtils.isNotEmpty(dataI18nList)) {
            Date d = new Date();
            for (DataI18n dataI18n : dataI18nList) {
                if (null == dataI18n)
                    continue;
                dataI18n.setUpdateDate(d);
                DataI18nInitializer.removeOrphanByValue(dataI18n.getCategory(), dataI18n.getLanguage(), dataI18n.getI18nValue());
            }
            getDataI18nDao().updateAll(dataI18nList);
            putPageData2Cache(dataI18nList);
        }
    }

    @Override
    public void delete(Long id) throws BusinessException {
        // The records are read before the delete so the log can still describe the removed values
        // afterwards.
        List<DataI18n> dataI18ns = getAllDataI18nList(id);
        //删除
        getDataI18nDao().delete(id);
        // The cache entry is dropped right after the DAO delete so reads stop returning the
        // removed records.
        removeFromCache(id);
        //记录日志
        if (CollectionUtils.isNotEmpty(dataI18ns)) {
            StringBuilder i18nLog = new StringBuilder(10);
            String category = "";
            for (DataI18n i18n : dataI18ns) {
                if ("".equals(category)) {
                    category = i18n.getCategory();
                }
                i18nLog.append(i18n.getLanguage()).append(":").append(i18n.getI18nValue()).append(",");
            }
            User user = AppContext.getCurrentUser();
            if (user != null) {
                appLogManager.insertLog(user, AppLogAction.DataI18n_delete, user.getName(), category, i18nLog.substring(0, i18nLog.length() - 1));
            }
        }
    }

    @Override
    public void delete(String id) throws BusinessException {
        // Blank or non-numeric ids are ignored without error.
        if (Strings.isBlank(id) || !Strings.isLong(id))
            return;
        delete(Long.parseLong(id));
    }

    @Override
    public void delete(Collection<Long> ids) throws BusinessException {
        // Each id is deleted and logged on its own through delete(Long), so a failure partway
        // leaves the earlier ids deleted.
        if (CollectionUtils.isNotEmpty(ids)) {
            for (Long id : ids) {
                delete(id);
            }
        }
    }

    @Override
    public void deleteByIds(Collection<String> ids) throws BusinessException {
        if (CollectionUtils.isEmpty(ids))
            return;
        // Non-numeric strings are skipped, and the set collapses repeated ids so each is deleted
        // once.
        Set<Long> idSet = new HashSet<Long>(ids.size());
        for (String id : ids) {
            if (Strings.isLong(id))
                idSet.add(Long.parseLong(id));
        }

        this.delete(idSet);
    }

    @Override
    public Map<String, String> getAllLocales() throws BusinessException {
        List<Locale> allLocales = LocaleContext.getAllLocales();
        // Maps each supported language string to its display name; as a HashMap it does not keep
        // the LocaleContext order.
        Map<String, String> locales = new HashMap<String, String>(allLocales.size());
        for (Locale l : allLocales) {
            String strLocale = I18nUtil.getLocalAsString(l);
            locales.put(strLocale, ResourceConsts.getLanguageName(strLocale));
        }
        return locales;
    }

    @SuppressWarnings("rawtypes")
    @Override
    @AjaxAccess
    public FlipInfo getEditList(FlipInfo fi, Map params) throws BusinessException {
        // Builds one editor row per JSON item that has non-blank text. Each row holds the item's
        // id, a value for every supported language, and its title, name, category and maxLength.
        List<Map> rellist = new ArrayList<Map>();
        List<Locale> allLocales = LocaleContext.getAllLocales();
        User user = AppContext.getCurrentUser();
        // The current user must be present, because the user's locale is read directly.
        String userLocal = I18nUtil.getLocalAsString(user.getLocale());
        if (params.get("params") != null) {
            // The request is expected to hold a nested "params" map whose "jsonData" entry is a
            // JSON array of field items.
            String data = ((Map<?, ?>) params.get("params")).get("jsonData").toString();
            if (Strings.isNotBlank(data)) {
                List<Map> list = (List<Map>) JSONUtil.parseJSONString(data);
                for (Map item : list) {
                    String key = "";
                    Map m = new HashMap();
                    // Items with no text or blank text are left out of the result.
                    if (item.get("text") != null && !Strings.isBlank(item.get("text").toString())) {
                        // 编辑字段名称
                        if (item.get("key") != null && Strings.isNotBlank(item.get("key").toString()) && Strings.isLong(item.get("key").toString())) {
                            key = item.get("key").toString();
                            for (int i = 0; i < allLocales.size(); i++) {
                                // For a numeric key, the row gets the stored value in each
                                // supported language, and an empty string where that language has
                                // no record.
                                DataI18n dataI18n = getDataI18n(Long.valueOf(key), allLocales.get(i));
                                if (dataI18n != null) {
                                    m.put(I18nUtil.getLocalAsString(allLocales.get(i)), dataI18n.getI18nValue());
                                } else {
                                    m.put(I18nUtil.getLocalAsString(allLocales.get(i)), "");
                                }
                            }
                            // 新增字段名称
                        } else {
                            // An item without a numeric key gets a new negative id. Only the
                            // user's own language is filled in with the item's text, and the other
                            // languages start empty.
                            key = String.valueOf(UUIDLong.negativeLongUUID());
                            for (int i = 0; i < allLocales.size(); i++) {
                                String local = I18nUtil.getLocalAsString(allLocales.get(i));
                                if (userLocal.equals(local)) {
                                    m.put(local, item.get("text"));
                                } else {
                                    m.put(local, "");
                                }
                            }
                        }
                        m.put("text", item.get("text"));
                        // 共用
                        int maxLength = i18nMaXLength;
                        if (item.get("maxLength") != null) {
                            // A per-item maxLength replaces the default of i18nMaXLength in the
                            // row; the value must parse as an integer.
                            maxLength = Integer.valueOf(item.get("maxLength").toString());
                        }
                        if (item.get("title") != null && !Strings.isBlank(item.get("title").toString())) {
                            m.put("title", item.get("title"));
                        } else {
                            // With no title given, the text is used as the title.
                            m.put("title", item.get("text"));
                        }
                        m.put("id", key);
                        m.put("name", item.get("name"));
                        m.put("category", item.get("category"));
                        m.put("maxLength", maxLength);
                        rellist.add(m);
                    }
                }
            }
        }
        fi.setData(rellist);

        return fi;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    @AjaxAccess
    public String batchSave(String content) throws BusinessException {
        List<Map> result = new ArrayList<Map>();
        if (Strings.isNotBlank(content)) {
            List<Locale> allLocales = LocaleContext.getAllLocales();
            List<DataI18n> saveResourse = new ArrayList<DataI18n>();
            List<DataI18n> updateResourse = new ArrayList<DataI18n>();
            Locale locale = AppContext.getLocale();
            String currentLanauage = I18nUtil.getLocalAsString(locale);
            List<Map> list = (List<Map>) JSONUtil.parseJSONString(content);
            StringBuilder oldi18n = new StringBuilder(10);
            StringBuilder newi18n = new StringBuilder(10);
            String category = "";
            for (Map item : list) {
                // The id may be the negative id made in getEditList for a new field; records are
                // then created under it.
                Long id = Long.valueOf(item.get("id").toString());
                String name = item.get("name").toString();
                // category is overwritten on each row, so the edit log after the loop uses the
                // last row's category.
                category = item.get("category").toString();
                String text = item.get("text").toString();
                for (Locale local : allLocales) {
                    String lanauage = I18nUtil.getLocalAsString(local);
                    String value = item.get(lanauage).toString();
                    // 限制最大长度
                    if (value.length() > i18nMaXLength) {
                        value = value.substring(0, i18nMaXLength);
                    }
                    // An existing record for this language is updated in place, and a missing one
                    // is queued as a new record.
                    DataI18n dataI18n = getDataI18n(id, local);
                    //编辑逻辑
                    if (dataI18n != null) {
                        // Old and new "language:value" pairs are gathered across all rows for one
                        // combined edit log entry.
                        oldi18n.append(dataI18n.getLanguage()).append(":").append(dataI18n.getI18nValue()).append(",");
                        newi18n.append(dataI18n.getLanguage()).append(":").append(value).append(",");
                        dataI18n.setUpdateDate(new Date());
                        dataI18n.setI18nValue(value);
                        updateResourse.add(dataI18n);
                        //新增逻辑
                    } else {
                        dataI18n = new DataI18n();
                        dataI18n.setId(id);
                        dataI18n.setCategory(category);
                        dataI18n.setLanguage(lanauage);
                        dataI18n.setI18nValue(value);
                        dataI18n.setCreateDate(new Date());
                        saveResourse.add(dataI18n);
                    }
                    // The text sent back for the row becomes the value saved in the request's
                    // current language.
                    if (currentLanauage.equals(lanauage)) {
                        text = value;
                    }
                }
                Map map = new HashMap();
                map.put("name", name);
                map.put("text", text);
                map.put("key", id.toString());
                result.add(map);
            }
            //新增
            this.saveAll(saveResourse);
            //更新
            this.updateAll(updateResourse);
            // An edit log is written only when at least one record was updated, which also keeps
            // both log builders non-empty.
            if (CollectionUtils.isNotEmpty(updateResourse)) {
                insertUpdateAppLog(category, oldi18n, newi18n);
            }
        }
        return JSONUtil.toJSONString(result);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public Map<String, Object> saveSingleI18n(String content) throws BusinessException {
        Map<String, Object> resultMap = new HashMap<String, Object>(5);
        Map submitMap = checkSubmitInfo(content);
        Long id = Long.parseLong(submitMap.get("id").toString());
        String category = submitMap.get("category").toString();
        // The locale strings are used only to size the two lists below.
        String[] locales = getLocals();
        List<Locale> allLocales = LocaleContext.getAllLocales();
        List<DataI18n> addList = new ArrayList<DataI18n>(locales.length);
        List<DataI18n> updateList = new ArrayList<DataI18n>(locales.length);
        Map<String, Object> allLanguageValue = new HashMap<String, Object>(allLocales.size());
        StringBuilder oldi18n = new StringBuilder(10);
        StringBuilder newi18n = new StringBuilder(10);
        for (Locale local : allLocales) {
            String language = I18nUtil.getLocalAsString(local);
            Object i18nObj = submitMap.get(language);
            String i18nStr = i18nObj == null ? null : i18nObj.toString();
            DataI18n dataI18n = getDataI18n(id, local);
            if (null == dataI18n) {
                // A language that has no record and no submitted value is skipped, so no blank
                // record is created for it.
                if (Strings.isBlank(i18nStr)) {
                    continue;
                }
                dataI18n = new DataI18n();
                dataI18n.setId(id);
                dataI18n.setLanguage(language);
                dataI18n.setCategory(category);
                dataI18n.setI18nValue(i18nStr);
                addList.add(dataI18n);
                // The id is passed to the cache here before the record is stored; saveAll passes
                // it again after the DAO save.
                dataI18nCanalCache.add(Collections.singletonList(dataI18n.getId()));
            } else {
                // An existing record is always updated to the submitted value, even when that
                // value is missing or blank.
                oldi18n.append(dataI18n.getLanguage()).append(":").append(dataI18n.getI18nValue()).append(",");
                newi18n.append(dataI18n.getLanguage()).append(":").append(i18nStr).append(",");
                dataI18n.setI18nValue(i18nStr);
                updateList.add(dataI18n);
            }
            allLanguageValue.put(language, i18nStr);
        }
        // saveAll fills in the create and update dates of the new records, and updateAll stamps
        // the update date of the changed ones.
        this.saveAll(addList);
        this.updateAll(updateList);
        //添加日志
        if (CollectionUtils.isNotEmpty(updateList)) {
            insertUpdateAppLog(category, oldi18n, newi18n);
        }
        String currentLanguage = I18nUtil.getLocalAsString(AppContext.getLocale());
        resultMap.put("currentLanguage", currentLanguage);
        resultMap.put("allLanguageValue", allLanguageValue);
        return resultMap;
    }

    /**
     * Drops the trailing comma from both builders. It needs a current user and non-empty builders,
     * so callers only use it after at least one update.
     */
    private void insertUpdateAppLog(String category, StringBuilder oldi18n, StringBuilder newi18n) {
        User user = AppContext.getCurrentUser();
        appLogManager.insertLog(user, AppLogAction.DataI18n_edit, user.getName(), category, oldi18n.substring(0, oldi18n.length() - 1), newi18n.substring(0, newi18n.length() - 1));
    }

    @Override
    public Map<String, Object> updateSingleLanguage(Map<String, Object> content) throws BusinessException {
        Map<String, Object> resultMap = new HashMap<String, Object>(5);
        // A missing or non-numeric id gives an empty map and changes nothing.
        Long id = MapUtils.getLong(content, "id", null);
        if (id == null) {
            return resultMap;
        }
        String language = MapUtils.getString(content, "language");
        String languageValue = MapUtils.getString(content, "languageValue");
        // Both the language and the new value must be present; otherwise nothing is changed.
        if (language == null || languageValue == null) {
            return resultMap;
        }
        // Only an existing record is changed; a language with no record is not created here.
        DataI18n dataI18n = getDataI18n(id, I18nUtil.parseLocale(language));
        String oldi18n = "";
        String newI18n = "";
        if (null != dataI18n) {
            oldi18n = oldi18n + dataI18n.getLanguage() + ":" + dataI18n.getI18nValue();
            newI18n = newI18n + dataI18n.getLanguage() + ":" + languageValue;
            dataI18n.setI18nValue(languageValue);
            // update prunes orphans, stamps the update date and passes the id to the cache before
            // the single-language edit is logged.
            this.update(dataI18n);
            User user = AppContext.getCurrentUser();
            //记录日志
            appLogManager.insertLog(user, AppLogAction.DataI18n_edit, user.getName(), dataI18n.getCategory(), oldi18n, newI18n);
        }
        // The result map is always returned empty.
        return resultMap;
    }

    private Map checkSubmitInfo(String content) throws BusinessException {
        // Parses the submitted JSON. If it does not parse to a map, or the id or category is
        // missing, the raw content is logged and a BusinessException with a localized message is
        // thrown.
        Map submitMap = JSONUtil.parseJSONString(content, Map.class);
        Object idObj = submitMap == null ? null : submitMap.get("id");
        Object categoryObj = submitMap == null ? null : submitMap.get("category");
        if (null == submitMap || null == idObj || null == categoryObj) {
            logger.info("dataI18n：" + content);
            throw new BusinessException(ResourceUtil.getString("data.i18n.error.param"));
        }
        return submitMap;
    }

    /**
     * 根据id拷贝国际化
     */
    @Override
    public Map<String, Object> copyById(String id) throws BusinessException {
        // A non-numeric id gives null, not an empty map; copyAndSaveById treats both the same.
        if (!Strings.isLong(id)) {
            return null;
        }
        if (id == null) {
            return Collections.emptyMap();
        }
        List<DataI18n> origList = getAllDataI18nList(Long.valueOf(id));
        // An id with no records gives an empty map and saves nothing.
        if (Strings.isEmpty(origList)) {
            return Collections.emptyMap();
        }
        // The copy gets a new negative id, and each language record is copied with its category
        // and value.
        Long newId = UUIDLong.negativeLongUUID();
        List<DataI18n> addList = new ArrayList<DataI18n>(origList.size());
        for (DataI18n dataI18n : origList) {
            DataI18n temp = new DataI18n();
            temp.setId(newId);
            temp.setLanguage(dataI18n.getLanguage());
            temp.setCategory(dataI18n.getCategory());
            temp.setI18nValue(dataI18n.getI18nValue());
            temp.setCategory(dataI18n.getCategory());

            addList.add(temp);
        }

        // Goes through saveAll, so the copies are dated, logged and passed to the cache like any
        // new records.
        this.saveAll(addList);
        Map<String, Object> resultMap = new HashMap<String, Object>(2);
        resultMap.put("newId", newId);
        resultMap.put("newI18nList", addList);
        return resultMap;
    }

    /**
     * 根据id拷贝国际化
     */
    @Override
    public String copyAndSaveById(String id) {
        // On any failure or when there is nothing to copy, the original id is returned, so the
        // caller always gets a usable id.
        if (!Strings.isLong(id)) {
            return id;
        }

        try {
            Map<String, Object> ret = this.copyById(id);
            if (ret == null || ret.get("newId") == null) {
                return id;
            }
            return ret.get("newId").toString();
        } catch (BusinessException e) {
            logger.error("拷贝国际化数据错误", e);
            return id;
        }
    }

    @Override
    public Map<String, StringBuilder> getAlli18nValueCategory(Long id, String category) throws BusinessException {
        // Loads every record of the category from the DAO and does not use the cache.
        List<DataI18n> i18nData = dataI18nDao.getAlli18nValueCategory(category);
        Map<String, StringBuilder> i18nMap = new LinkedHashMap<String, StringBuilder>();
        for (DataI18n dataI18n : i18nData) {
            // Records of the given id are skipped so that only other fields' values are gathered;
            // the id must be non-null.
            if (dataI18n.getId().longValue() == id.longValue()) {
                continue;
            }
            // Joins values per language with a trailing comma, keeping languages in first-seen
            // order. For example, with id 5 and records (5, en, "A") and (7, en, "B"), the result
            // is en mapped to "B,".
            StringBuilder sb = i18nMap.get(dataI18n.getLanguage());
            if (sb == null) {
                sb = new StringBuilder();
            }
            sb.append(dataI18n.getI18nValue());
            sb.append(",");
            i18nMap.put(dataI18n.getLanguage(), sb);
        }
        return i18nMap;
    }

    /**
     * Returns the supported locale strings in LocaleContext order.
     */
    private static String[] getLocals() {
        List<Locale> allLocales = LocaleContext.getAllLocales();
        int localSize = allLocales.size();
        String[] locales = new String[localSize];
        for (int i = 0; i < allLocales.size(); i++) {
            locales[i] = I18nUtil.getLocalAsString(allLocales.get(i));
        }
        return locales;
    }

    public DataI18nDao getDataI18nDao() {
        return dataI18nDao;
    }

    public void setDataI18nDao(DataI18nDao dataI18nDao) {
        this.dataI18nDao = dataI18nDao;
    }

}
