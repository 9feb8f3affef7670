/*
 * Keeps per-ID lists of DataI18n records in memory for a CanalMap: a set of known IDs gates
 * lookups, and a bounded Guava loading cache fetches each ID's list from the DAO on first use.
 * reloadAllData rebuilds the ID set and drops every cached list. updateChange applies incremental
 * added and removed IDs. mergeLocalData overlays a pending update onto a result of get before that
 * update has been applied.
 */
package com.rentedex.ctp.common.datai18n.manager.impl;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.rentedex.ctp.common.datai18n.dao.DataI18nDao;
import com.rentedex.ctp.common.datai18n.manager.DataI18nManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.dataI18n.DataI18n;
import com.rentedex.ctp.component.cache.CanalMap;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.apache.commons.logging.Log;

public class DataI18nCanalCache implements CanalMap<Long> {

    private final static Log logger = CtpLogFactory.getLog(DataI18nCanalCache.class);

    @Inject
    private DataI18nDao dataI18nDao;

    @Override
    public CanalMap.Define getCacheDefine() {
        return new CanalMap.Define(DataI18nManager.class.getSimpleName(), "DataI18nCanalCache", "数据国际化缓存");
    }

    /**
     * IDs known to exist; get answers null for any ID outside this set without touching the DAO or
     * the loading cache.
     */
    private final Set<Long> i18nIds = new LinkedHashSet<>();
    
    /**
     * Lists are wrapped in Optional because a Guava CacheLoader may not return null; a null from
     * the DAO becomes Optional.empty(), which is cached like a real list. At most 6000 IDs stay
     * loaded; evicted ones are fetched again on their next get.
     */
    private final LoadingCache<Long, Optional<List<DataI18n>>> i18nCacheCache = CacheBuilder.newBuilder().initialCapacity(1000).maximumSize(6000L).build(
            new CacheLoader<Long, Optional<List<DataI18n>>>() {
                @Override
                public Optional<List<DataI18n>> load(Long id) {
                    List<DataI18n> dataI18ns = dataI18nDao.getAllDataI18nList(id);
                    if (dataI18ns == null) {
                        return Optional.empty();
                    } else {
                        return Optional.of(dataI18ns);
                    }
                }
            });
    
    /**
     * 重新加载所有数据缓存
     */
    @Override
    public void reloadAllData() {
        // Only IDs are reloaded eagerly; after invalidateAll, lists are fetched lazily again by
        // get.
        i18nIds.clear();
        i18nCacheCache.invalidateAll();
        List<Long> idList = dataI18nDao.getAllId();
        if (idList != null) {
            i18nIds.addAll(idList);
        }
    }

    /**
     * 更新变化
     */
    @Override
    public void updateChange(CanalMap.UpdateEntry<Long> updateEntry) {
        
        List<Long> removeDatas = updateEntry.getRemoveDatas();
        
        // Removals are applied before additions, so an ID present in both lists stays known. Both
        // groups are then invalidated so that their next lookup reloads from the DAO.
        i18nIds.removeAll(removeDatas);

        Set<Long> effectIds = new HashSet<>(removeDatas);
        List<Long> addDatas = updateEntry.getAddDatas();
        i18nIds.addAll(addDatas);
        effectIds.addAll(addDatas);

        i18nCacheCache.invalidateAll(effectIds);

    }

    @Override
    public Object mergeLocalData(Object result, CanalMap.UpdateEntry<Long> updateEntry, String methodName, Object[] args) {
        if ("get".equals(methodName)) {
            Long id =(Long)args[0];
            List<Long> removeDatas = updateEntry.getRemoveDatas();
            if (removeDatas.contains(id)) {
                result = null;
            }
            List<Long> addDatas = updateEntry.getAddDatas();
            // Checked after the removal test, so an ID both removed and added ends up with the
            // freshly loaded list. If loading fails or yields empty, result keeps its earlier
            // value, which is null for a removed ID.
            if (addDatas.contains(id)) {
                try {
                    Optional<List<DataI18n>> dataI18ns = i18nCacheCache.get(id);
                    if (dataI18ns.isPresent()) {
                        result = dataI18ns.get();
                    }
                } catch (Exception e) {
                    logger.error("", e);
                }
            }
        }
        return result;
    }

    public List<DataI18n> get(Long id) {
        
        if (!i18nIds.contains(id)) {
            return null;
        }

        // Loader failures are logged and reported as null, the same as an unknown ID or a null DAO
        // result.
        try {
            Optional<List<DataI18n>> dataI18ns = i18nCacheCache.get(id);
            return dataI18ns.orElse(null);
        } catch (Exception e) {
            logger.error("", e);
            return null;
        }
    }
}
