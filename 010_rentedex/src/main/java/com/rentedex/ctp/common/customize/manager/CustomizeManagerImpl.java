/*
 * Stores per-user customization values (CtpCustomize rows with a user id, ckey and cvalue) and
 * treats any value that is blank or equal to a configured default as "not stored". Those values
 * are deleted from the database and from the cache instead of being saved. Writes go to the
 * database through DBAgent first and are then pushed to CustomizeCache, which forwards them to the
 * shared CustomizeOriginCache bean. Reads by member are served from that bean's per-user Guava
 * cache, while reads by id or key query the database directly. init() must run before any other
 * method, because it creates the cache, purges default rows and schedules a month-end clean job.
 */
package com.rentedex.ctp.common.customize.manager;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.CTPConcurrentHashMap;
import com.rentedex.ctp.common.customize.dao.CustomizeDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileSecurityManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.customize.CtpCustomize;
import com.rentedex.ctp.common.quartz.MutiQuartzJobNameException;
import com.rentedex.ctp.common.quartz.NoSuchQuartzJobBeanException;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.component.cache.CanalMap;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import org.apache.commons.logging.Log;
import org.springframework.util.CollectionUtils;

@ProcessInDataSource(name = DataSourceName.BASE)
public class CustomizeManagerImpl extends AbstractSystemInitializer implements CustomizeManager {
    @Override
    public int getSortOrder() {
        return -990;
    }

    @Override
    public void initialize() {
        // Delegates to init(); until this runs the cache field is null and every read or write
        // method below would fail on it.
        this.init();
    }

    private static final Log log = CtpLogFactory.getLog(CustomizeManagerImpl.class);
    /**
     * Created in init(); all member-level reads and every cache update after a database write pass
     * through it.
     */
    private CustomizeCache cache;

    private CustomizeDao customizeDao;

    private FileSecurityManager fileSecurityManager;

    public FileSecurityManager getFileSecurityManager() {
        return fileSecurityManager;
    }

    public void setFileSecurityManager(FileSecurityManager fileSecurityManager) {
        this.fileSecurityManager = fileSecurityManager;
    }

    /**
     * Holds ckey to default cvalue; isDefaultValue, getCustomizeMap and getCustomizeValue consult
     * it, so a value equal to its entry here is never persisted.
     */
    private Map<String, String> defaultValue = new CTPConcurrentHashMap<>();

    public void setDefaultValue(Map<String, String> defaultValue) {
        // Merges rather than replaces, so repeated calls accumulate keys and a later call
        // overrides an earlier default for the same key.
        this.defaultValue.putAll(defaultValue);
    }

    public void setCustomizeDao(CustomizeDao customizeDao) {
        this.customizeDao = customizeDao;
    }

    @Override
    public List<CtpCustomize> getCustomizeInfo(List<Long> memberIds, String key) throws BusinessException {
        // Despite the shared name, this overload reads the database through the DAO rather than
        // the per-user cache; see CustomizeCache.get(List, String).
        return cache.get(memberIds, key);
    }

    @Override
    public void saveAllCustomizeInfo(List<CtpCustomize> customizes) throws BusinessException {
        // Splits the input into default-valued records, which are deleted from the database and
        // cache, and the rest, which are saved and cached. Example with defaults {theme=light}:
        // theme=light and lang="" go to the delete list, theme=dark is saved. A null or empty list
        // does nothing.
        if (!CollectionUtils.isEmpty(customizes)) {
            List<CtpCustomize> list = new ArrayList<>();
            List<CtpCustomize> defaultCustomizes = new ArrayList<>();
            for (CtpCustomize cc : customizes) {
                if (isDefaultValue(cc.getCkey(), cc.getCvalue())) {
                    defaultCustomizes.add(cc);
                    continue;
                }
                list.add(cc);
            }
            if (!CollectionUtils.isEmpty(defaultCustomizes)) {
                // The database change runs before the cache change, so a failing DBAgent call
                // leaves the cache untouched.
                DBAgent.deleteAll(defaultCustomizes);
                cache.removeAll(defaultCustomizes);
            }
            if (!CollectionUtils.isEmpty(list)) {
                DBAgent.saveAll(list);
                cache.update(list);
            }
        }
    }

    @Override
    public void updateAllCustomizeInfo(List<CtpCustomize> customizes) throws BusinessException {
        // Same split as saveAllCustomizeInfo; the only difference is that non-default records go
        // through DBAgent.mergeAll instead of saveAll.
        if (!CollectionUtils.isEmpty(customizes)) {
            List<CtpCustomize> list = new ArrayList<>();
            List<CtpCustomize> defaultCustomizes = new ArrayList<>();
            for (CtpCustomize cc : customizes) {
                if (isDefaultValue(cc.getCkey(), cc.getCvalue())) {
                    defaultCustomizes.add(cc);
                    continue;
                }
                list.add(cc);
            }
            if (!CollectionUtils.isEmpty(defaultCustomizes)) {
                DBAgent.deleteAll(defaultCustomizes);
                cache.removeAll(defaultCustomizes);
            }
            if (!CollectionUtils.isEmpty(list)) {
                DBAgent.mergeAll(list);
                cache.update(list);
            }
        }
    }

    @Override
    public CtpCustomize getCustomizeById(Long id) {
        // cache.find(Long) queries the database by id, so this never returns a stale cached copy.
        return cache.find(id);
    }

    @Override
    public List<CtpCustomize> getCustomizeByKey(String key) {
        return cache.get(key);
    }

    @Override
    public List<CtpCustomize> getCustomizeInfo(Long memberId) {
        // The map is null when the user id is unknown to the origin cache or its load failed;
        // callers then get an empty list, never null.
        Map<String, CtpCustomize> map = cache.get(memberId);
        if (map == null) {
            return Collections.emptyList();
        }
        return cache.map2List(map);
    }

    /**
     * 加载全部个性化数据
     */
    private void loadAll() {
        // Every row is loaded, and the rows with default values are deleted from the database. The
        // cache is not filled here; it loads each user lazily on first access.
        List<CtpCustomize> customizes = customizeDao.getAll();
        List<CtpCustomize> defaultCustomizes = new ArrayList<>();
        for (CtpCustomize cc : customizes) {
            if (isDefaultValue(cc.getCkey(), cc.getCvalue())) {
                defaultCustomizes.add(cc);
            }
        }
        log.info("完成个性化信息加载，共" + customizes.size() + "条，其中缺省值" + defaultCustomizes.size() + "条。");
        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(defaultCustomizes)) {
            DBAgent.deleteAll(defaultCustomizes);
        }
        log.info("开始加载个性化信息添加到文件许可");
        // Avatar registration runs over the full loaded list, including rows that were just
        // deleted as defaults.
        writePersonalPhotoToFileSecurity(customizes);
    }

    /**
     * 将个性化信息添加到文件许可中。
     */
    private void writePersonalPhotoToFileSecurity(List<CtpCustomize> customizeList) {
        // The key is matched case-insensitively after trimming, so " Avatar " also qualifies.
        String customizePhoteKey = "avatar";
        for (CtpCustomize custiomize : customizeList) {
            String ckey = custiomize.getCkey();
            if (customizePhoteKey.equals(ckey.trim().toLowerCase())) {
                String cvalue = custiomize.getCvalue();
                if (cvalue != null) {
                    // 格式：fileId=xxx&createDate=xxx
                    String[] cvalueArray = cvalue.split("&");
                    // The length check matters: a value made only of separators, such as "&&",
                    // splits to an empty array.
                    if (cvalueArray.length > 0) {
                        String fileIdStrAll = cvalueArray[0];
                        String[] fileIdStrArray = fileIdStrAll.split("=");
                        // Only the first segment is parsed, and the name before "=" is not
                        // checked. Example: "fileId=123&createDate=x" gives "fileId=123", then
                        // "123", which is passed to addNeedlessLogin. A first segment without "="
                        // is skipped.
                        if (fileIdStrArray.length > 1) {
                            String fileIdStr = fileIdStrArray[1];
                            log.debug("个性化图像信息添加到许可中:" + fileIdStr);
                            fileSecurityManager.addNeedlessLogin(fileIdStr);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void deleteCustomizeById(Long id) throws BusinessException {
        deleteSingle(id);
    }

    private void deleteSingle(Long id) {
        // The record is looked up in the database. If none exists, a stub carrying only the id is
        // built so the delete is still issued. The cache is touched only when a real record was
        // found, because cache removal needs its user and key.
        CtpCustomize customize = getCustomizeById(id);
        if (customize == null) {
            customize = new CtpCustomize();
            customize.setId(id);
        } else {
            cache.remove(customize);
        }
        DBAgent.delete(customize);
    }

    @Override
    public void deleteAllCustomize(List<CtpCustomize> customizes) throws BusinessException {
        if (!CollectionUtils.isEmpty(customizes)) {
            // Unlike the save and update paths, no default filtering happens here: every given
            // record is deleted from the database and removed from the cache.
            DBAgent.deleteAll(customizes);
            cache.removeAll(customizes);
        }
    }

    @Override
    public CtpCustomize saveCustomize(CtpCustomize customize) {
        if (customize == null) {
            return null;
        }
        // setIdIfNew runs before the default check, so a default-valued object comes back with it
        // applied but is neither saved nor cached.
        customize.setIdIfNew();
        if (!isDefaultValue(customize.getCkey(), customize.getCvalue())) {
            DBAgent.save(customize);
            cache.update(customize);
        }
        return customize;
    }

    @Override
    public CtpCustomize updateCustomize(CtpCustomize customize) {
        if (customize == null) {
            return null;
        }
        if (!isDefaultValue(customize.getCkey(), customize.getCvalue())) {
            DBAgent.update(customize);
            cache.update(customize);
        } else {
            // Setting a value back to its default deletes the stored row by id instead of updating
            // it.
            deleteSingle(customize.getId());
        }
        return customize;
    }

    @Override
    public CtpCustomize getCustomizeInfo(Long memberId, String key) {
        return cache.get(memberId, key);
    }

    @Override
    public CtpCustomize getCustomizeInfoWithCache(Long memberId, String key) throws BusinessException {
        // Identical to getCustomizeInfo(memberId, key); both already read through the cache.
        return getCustomizeInfo(memberId, key);
    }

    public void init() {
        cache = new CustomizeCache();
        // The cache is built before loadAll, although loadAll itself does not use it.
        loadAll();
        try {
            String groupName = "CtpCustomize";
            String jobName = "customizeCleanJob";
            // The existence check keeps repeated init calls from registering the month-end
            // "customizeCleanJob" twice. Scheduling errors are logged and not rethrown, so
            // initialisation still completes.
            if (!QuartzHolder.hasQuartzJob(groupName, jobName)) {
                QuartzHolder.newQuartzJobEndOfMonth(groupName, jobName, new Date(), null, jobName, new HashMap<>());
            }
        } catch (MutiQuartzJobNameException | NoSuchQuartzJobBeanException e) {
            log.error(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Example with defaults {lang=en}: ("lang","en") and ("x","  ") are defaults, ("lang","fr") is
     * not. A key with no configured default counts as default only when its value is blank.
     */
    public boolean isDefaultValue(String key, String value) {
        // 没有值，或者值等于默认值都视为默认值
        return Strings.isBlank(value) || Strings.equals(defaultValue.get(key), value);
    }

    @Override
    public Map<String, String> getCustomizeMap(Long memberId) {
        // Starts from a copy of the defaults and overlays the user's stored rows, so stored values
        // win and callers cannot alter defaultValue through the result.
        Map<String, String> result0 = new HashMap<>(defaultValue);
        List<CtpCustomize> db = getCustomizeInfo(memberId);
        for (CtpCustomize c : db) {
            result0.put(c.getCkey(), c.getCvalue());
        }
        return result0;
    }

    @Override
    public String getCustomizeValue(long memberId, String key) {
        CtpCustomize customizeInfo = getCustomizeInfo(memberId, key);
        if (customizeInfo == null) {
            // With no stored record the configured default is returned, which may be null when the
            // key has none.
            return defaultValue.get(key);
        }
        // Strings.escapeNULL is given the key's default as its fallback for the stored value.
        return Strings.escapeNULL(customizeInfo.getCvalue(), defaultValue.get(key));
    }

    @Override
    public void saveOrUpdateCustomize(long memberId, String key, String value) {
        // A default value is stored by deleting the row by user and key with a bulk HQL statement.
        // The cached entry for that key is then removed; cache.remove ignores null, so a key that
        // is not cached is a no-op.
        if (isDefaultValue(key, value)) {
            DBAgent.bulkUpdate("DELETE from CtpCustomize cc where cc.userId=? AND cc.ckey=?", memberId, key);
            Map<String, CtpCustomize> map = cache.get(memberId);
            if (map != null) {
                CtpCustomize c = map.get(key);
                cache.remove(c);
            }
            return;
        }
        // The existing record comes from the cache. A new one is built and saved; an existing one
        // is changed with a bulk update, and the in-memory copy is given the new value so the
        // cache push below matches the database.
        CtpCustomize customize = getCustomizeInfo(memberId, key);
        if (customize == null) {
            customize = new CtpCustomize();
            customize.setIdIfNew();
            customize.setCreateDate(new Date());
            customize.setUserId(memberId);
            customize.setCkey(key);
            customize.setCvalue(value);
            DBAgent.save(customize);
        } else {
            DBAgent.bulkUpdate("UPDATE CtpCustomize cc set cc.cvalue=?,updateDate=? where cc.userId=? AND cc.ckey=?",
                    value, new Date(), memberId, key);
            customize.setCvalue(value);
        }
        cache.update(customize);
        List<CtpCustomize> customizeList = new ArrayList<>(1);
        customizeList.add(customize);
        // Each saved value is passed through avatar registration, which only acts when the key is
        // "avatar".
        writePersonalPhotoToFileSecurity(customizeList);
    }

    @Override
    public List<CtpCustomize> getCustomizeStartWithKey(String key) {
        // A prefix search in the database, for example "desk" matches every ckey starting with
        // "desk".
        return cache.find(key, true);
    }

    /**
     * CanalMap implementation keyed by user. A volatile set of known user ids gates reads, and a
     * Guava LoadingCache maps a user id to an Optional map of ckey to record. The Guava cache
     * holds up to 60000 users and drops an entry two hours after its last access.
     */
    static class CustomizeOriginCache implements CanalMap<CtpCustomize> {
        private static final Log logger = CtpLogFactory.getLog(CustomizeOriginCache.class);
        // 历史储存所有的UserId
        private volatile Set<Long> userIds = ConcurrentHashMap.newKeySet();
        // userId -> (ckey -> data)
        private final LoadingCache<Long, Optional<ConcurrentHashMap<String, CtpCustomize>>>
                userDataCacheCache = CacheBuilder.newBuilder().initialCapacity(1000).maximumSize(60000)
                                                 .expireAfterAccess(Duration.ofHours(2)).build(
                        new CacheLoader<Long, Optional<ConcurrentHashMap<String, CtpCustomize>>>() {
                            // Rows are ordered by updateDate, so when two rows share a ckey the
                            // later-updated one overwrites the earlier in the map. Null keys are
                            // skipped because ConcurrentHashMap rejects them.
                            @SuppressWarnings("unchecked")
                            @Override
                            public Optional<ConcurrentHashMap<String, CtpCustomize>> load(Long id) {
                                List<CtpCustomize> customizes =
                                        (List<CtpCustomize>) DBAgent.find("from CtpCustomize c where c.userId = :id " +
                                                        "order by c.updateDate",
                                                ImmutableMap.of("id", id));
                                if (customizes == null) {
                                    // Guava LoadingCache may not store null values, so "nothing
                                    // found" is wrapped as an empty Optional.
                                    return Optional.empty();
                                }
                                ConcurrentHashMap<String, CtpCustomize> value = new ConcurrentHashMap<>();
                                for (CtpCustomize item : customizes) {
                                    if (item.getCkey() == null) {
                                        continue;
                                    }
                                    value.put(item.getCkey(), item);
                                }
                                return Optional.of(value);
                            }
                        });


        @Override
        public Define getCacheDefine() {
            return new CanalMap.Define(CustomizeManager.class.getSimpleName(), "CustomizeOriginCache", "用户自定义数据缓存");
        }

        @Override
        public void reloadAllData() {
            // All cached users are invalidated and a fresh id set is built from the database. The
            // volatile field is then swapped in one assignment, so readers see either the old set
            // or the new one, never a half-filled set.
            Set<Long> ids = ConcurrentHashMap.newKeySet();
            this.userDataCacheCache.invalidateAll();

            @SuppressWarnings("unchecked")
            List<Long> idList = (List<Long>) DBAgent.find("SELECT distinct userId FROM CtpCustomize");
            if (idList != null) {
                ids.addAll(idList);
            }
            this.userIds = ids;
        }

        @Override
        public void updateChange(UpdateEntry<CtpCustomize> updateEntry) {
            // Removals only touch users already loaded (getIfPresent never triggers a database
            // load). An entry is removed only if its id matches the removed record, which protects
            // a newer record with the same ckey.
            List<CtpCustomize> removeDatas = updateEntry.getRemoveDatas();
            for (CtpCustomize removeData : removeDatas) {
                Optional<ConcurrentHashMap<String, CtpCustomize>> optional =
                        this.userDataCacheCache.getIfPresent(removeData.getUserId());
                if (optional != null && optional.isPresent()) {
                    ConcurrentHashMap<String, CtpCustomize> map = optional.get();
                    CtpCustomize ctpCustomize = map.get(removeData.getCkey());
                    if (ctpCustomize == null) {
                        log.warn("ignore Customize config, " + JSONUtil.toJSONString(ctpCustomize));
                        continue;
                    }
                    if (!Objects.equals(ctpCustomize.getId(), removeData.getId())) {
                        log.warn("ignore Customize config, " + JSONUtil.toJSONString(ctpCustomize));
                        continue;
                    }
                    map.remove(ctpCustomize.getCkey());
                    // An emptied map invalidates the user's entry, so the next read reloads from
                    // the database instead of caching an empty map.
                    if (map.size() > 0) {
                        this.userDataCacheCache.put(removeData.getUserId(), optional);
                    } else {
                        this.userDataCacheCache.invalidate(removeData.getUserId());
                    }
                }
            }

            List<CtpCustomize> addDatas = updateEntry.getAddDatas();
            for (CtpCustomize addData : addDatas) {
                //通过加载来防止遗漏
                try {
                    @SuppressWarnings("unchecked")
                    Optional<ConcurrentHashMap<String, CtpCustomize>> optional
                            = (Optional<ConcurrentHashMap<String, CtpCustomize>>) this.userDataCacheCache.get(
                            addData.getUserId());
                    ConcurrentHashMap<String, CtpCustomize> map;
                    if (optional != null && optional.isPresent()) {
                        map = optional.get();
                    } else {
                        map = new ConcurrentHashMap<>();
                    }
                    // Recording the user id lets getByUserId stop returning null for a user first
                    // seen through this addition.
                    this.userIds.add(addData.getUserId());

                    CtpCustomize ctpCustomize = map.get(addData.getCkey());
                    // A different id under the same ckey is only logged; the added record still
                    // replaces the cached one.
                    if (ctpCustomize != null && !Objects.equals(ctpCustomize.getId(), addData.getId())) {
                        log.warn(String.format("conflict Customize config, ckey:%s, addData:%d, ctpCustomize:%d",
                                addData.getCkey(), addData.getId(), ctpCustomize.getId()));
                    }
                    map.put(addData.getCkey(), addData);
                    this.userDataCacheCache.put(addData.getUserId(), Optional.of(map));
                } catch (Exception e) {
                    log.error("", e);
                    // On any failure the entry is invalidated, so the next read reloads a
                    // consistent map from the database.
                    this.userDataCacheCache.invalidate(addData.getUserId());
                }
            }

        }

        @Override
        public Object mergeLocalData(Object result, UpdateEntry<CtpCustomize> updateEntry, String methodName,
                                     Object[] args) {
            // Adjusts a result already returned by getByUserId or getByUserIdAndKey with the
            // changes in updateEntry; results of other method names are returned unchanged.
            switch (methodName) {
                case "getByUserId":
                    Long userId = (Long) args[0];
                    if (userId == null) {
                        return result;
                    }
                    @SuppressWarnings("unchecked")
                    Map<String, CtpCustomize> map = (Map<String, CtpCustomize>) result;
                    // The returned map is changed in place. A removal applies only when the user,
                    // ckey and id all match the current entry.
                    if (map != null) {
                        List<CtpCustomize> datas = updateEntry.getRemoveDatas();
                        for (CtpCustomize data : datas) {
                            if (!Objects.equals(data.getUserId(), userId)) {
                                continue;
                            }
                            CtpCustomize ctpCustomize = map.get(data.getCkey());
                            if (ctpCustomize == null) {
                                continue;
                            }
                            if (ctpCustomize.getId().equals(data.getId())) {
                                map.remove(data.getCkey());
                            }
                        }
                    }
                    List<CtpCustomize> addDatas = updateEntry.getAddDatas();
                    for (CtpCustomize data : addDatas) {
                        if (!Objects.equals(data.getUserId(), userId)) {
                            continue;
                        }
                        // A null result gains a new map only when an addition for this user
                        // exists, so a user with no rows and no additions still yields null.
                        if (map == null) {
                            map = new ConcurrentHashMap<>();
                            result = map;
                        }
                        map.put(data.getCkey(), data);
                    }
                    break;
                case "getByUserIdAndKey":
                    Long memberId = (Long) args[0];
                    String key = (String) args[1];
                    if (memberId == null || key == null) {
                        return result;
                    }
                    // Removals match on user and key only, without checking the id. Additions are
                    // processed afterwards, so an addition for the same key wins over a removal.
                    List<CtpCustomize> datas = updateEntry.getRemoveDatas();
                    for (CtpCustomize data : datas) {
                        if (Objects.equals(data.getUserId(), memberId) && Objects.equals(data.getCkey(), key)) {
                            result = null;
                        }
                    }

                    List<CtpCustomize> addDataList = updateEntry.getAddDatas();
                    for (CtpCustomize data : addDataList) {
                        if (Objects.equals(data.getUserId(), memberId) && Objects.equals(data.getCkey(), key)) {
                            result = data;
                        }
                    }
                default:
                    break;
            }
            return result;
        }

        public Map<String, CtpCustomize> getByUserId(Long userId) {
            if (userId == null) {
                return null;
            }
            // A user absent from userIds returns null without a database load. That set is filled
            // only by reloadAllData and by additions in updateChange.
            if (!this.userIds.contains(userId)) {
                return null;
            }
            try {
                // An empty Optional from the loader becomes null; a load failure is logged and
                // also yields null.
                return this.userDataCacheCache.get(userId).orElse(null);
            } catch (ExecutionException e) {
                logger.error("", e);
                return null;
            }
        }


        public CtpCustomize getByUserIdAndKey(Long memberId, String key) {
            if (memberId == null || key == null) {
                return null;
            }
            // A null map covers both an unknown user and a failed load.
            Map<String, CtpCustomize> customizeMap = getByUserId(memberId);
            if (customizeMap == null) {
                return null;
            }
            return customizeMap.get(key);
        }

    }

    /**
     * Inner, not static, so it can use the outer customizeDao and isDefaultValue. The origin cache
     * bean is fetched from AppContext when the object is constructed, which requires that bean to
     * exist by the time init() runs.
     */
    class CustomizeCache {
        private CustomizeOriginCache originCache = (CustomizeOriginCache) AppContext.getBean("customizeOriginCache");

        public CustomizeCache() {
        }

        public void update(Collection<CtpCustomize> customizes) {
            if (customizes == null) {
                return;
            }
            // A copy of the caller's collection is handed to the CanalMap add method, so later
            // changes to the caller's collection are not passed on.
            this.originCache.add(new ArrayList<>(customizes));
        }

        public void update(CtpCustomize c) {
            if (c != null) {
                this.originCache.add(Collections.singletonList(c));
            }
        }

        public Map<String, CtpCustomize> get(Long memberId) {
            return this.originCache.getByUserId(memberId);
        }

        /**
         * Returns a new list, so callers may modify it without touching the cached map.
         */
        public List<CtpCustomize> map2List(Map<String, CtpCustomize> map) {
            if (map == null) {
                return null;
            }
            return new ArrayList<>(map.values());
        }

        public void remove(CtpCustomize c) {
            if (c == null) {
                return;
            }
            this.originCache.remove(Collections.singletonList(c));
        }

        public void removeAll(Collection<CtpCustomize> customizes) {
            if (customizes == null) {
                return;
            }
            this.originCache.remove(new ArrayList<>(customizes));
        }

        public List<CtpCustomize> get(String key) {
            if (key == null) {
                return Collections.emptyList();
            }
            return find(key, false);
        }

        public List<CtpCustomize> get(List<Long> memberIds, String key) {
            if (key == null) {
                return Collections.emptyList();
            }

            // Reads the database rather than the per-user cache, then drops rows whose value
            // counts as default.
            List<CtpCustomize> list = customizeDao.getCtpCustomizeByUserIdAndKey(key, memberIds);
            List<CtpCustomize> res = new ArrayList<>();
            for (CtpCustomize customize : list) {
                if (isDefaultValue(customize.getCkey(), customize.getCvalue())) {
                } else {
                    res.add(customize);
                }
            }
            return res;
        }

        public CtpCustomize get(Long memberId, String key) {
            if (key == null) {
                return null;
            }
            // A null key short-circuits here; a null member id is handled inside
            // getByUserIdAndKey.
            return this.originCache.getByUserIdAndKey(memberId, key);
        }

        public CtpCustomize find(Long id) {
            if (id == null) {
                return null;
            }
            // A direct database query by id returning the first row, or null when nothing matches.
            List<CtpCustomize> customizes = (List<CtpCustomize>) DBAgent.find(
                    "from " + CtpCustomize.class.getName() + " where id=:id",
                    ImmutableMap.of("id", id));
            if (!CollectionUtils.isEmpty(customizes)) {
                return customizes.get(0);
            }
            return null;
        }

        public List<CtpCustomize> find(String key, boolean isLike) {
            if (key == null) {
                return Collections.emptyList();
            }
            List<CtpCustomize> customizes;
            // The LIKE form matches by prefix by appending "%", while the other form needs an
            // exact ckey.
            if (isLike) {
                customizes = (List<CtpCustomize>) DBAgent.find(
                        "from " + CtpCustomize.class.getName() + " where ckey like :lckey",
                        ImmutableMap.of("lckey", key + "%"));
            } else {
                customizes = (List<CtpCustomize>) DBAgent.find(
                        "from " + CtpCustomize.class.getName() + " where ckey = :ckey",
                        ImmutableMap.of("ckey", key));
            }
            return customizes;
        }
    }
}
