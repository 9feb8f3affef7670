/*
 * Keeps a set of known ids and a size-bounded Guava cache that loads each id's DataI18n list from
 * the DAO on first use. reloadAllData empties both and refills only the id set, so entries load
 * lazily on later reads. updateChange applies an add/remove delta to the set and evicts every
 * touched id. get answers only for ids in the set. mergeLocalData patches the result of a "get"
 * call using a pending delta.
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
    private static final Log logger = CtpLogFactory.getLog(DataI18nCanalCache.class);

    @Inject
    private DataI18nDao dataI18nDao;

    @Override
    public CanalMap.Define getCacheDefine() {
        return new CanalMap.Define(DataI18nManager.class.getSimpleName(), "DataI18nCanalCache", "数据国际化缓存");
    }

    /**
     * Gate for get: an id absent here returns null without touching the cache or the DAO. The set
     * is refilled wholesale by reloadAllData and edited by updateChange.
     */
    private final Set<Long> i18nIds = new LinkedHashSet<>();
    /**
     * Guava loaders may not return null, so a missing list is wrapped as Optional.empty. That
     * empty result is cached too, so an id with no rows is not queried again until its entry is
     * invalidated or evicted beyond 60000 entries.
     */
    private final LoadingCache<Long, Optional<List<DataI18n>>> i18nCacheCache = CacheBuilder.newBuilder().initialCapacity(1000)
            .maximumSize(60000)
            .build(new CacheLoader<Long, Optional<List<DataI18n>>>() {
                @Override
                public Optional<List<DataI18n>> load(Long id) {
                    List<DataI18n> dataI18ns = dataI18nDao.getAllDataI18nList(id);
                    if (dataI18ns == null) {
                        return Optional.empty();
                    }
                    return Optional.of(dataI18ns);
                }
            });

    @Override
    public void reloadAllData() {
        // The set is cleared and every entry dropped before refilling, so no list loaded before
        // the reload survives it.
        i18nIds.clear();
        i18nCacheCache.invalidateAll();
        //更新数据
        List<Long> idList = dataI18nDao.getAllId();
        // A null id list leaves the set empty, and every get then returns null.
        if (idList != null) {
            i18nIds.addAll(idList);
        }
    }

    @Override
    public void updateChange(UpdateEntry<Long> updateEntry) {
        List<Long> removeDatas = updateEntry.getRemoveDatas();
        // Removal runs before addition, so an id in both lists stays known. Example: remove [1,2],
        // add [2,3] leaves 2 and 3 in the set and evicts {1,2,3}.
        i18nIds.removeAll(removeDatas);
        Set<Long> effectIds = new HashSet<>(removeDatas);

        List<Long> addDatas = updateEntry.getAddDatas();
        i18nIds.addAll(addDatas);
        effectIds.addAll(addDatas);
        //addDatas 也清空，下次get触发加载
        i18nCacheCache.invalidateAll(effectIds);
    }

    @Override
    public Object mergeLocalData(Object result, UpdateEntry<Long> updateEntry, String methodName, Object[] args) {
        // Only "get" calls are adjusted, and args[0] is taken as the id. Any other method's result
        // passes through unchanged.
        if ("get".equals(methodName)) {
            Long id = (Long) args[0];
            List<Long> removeDatas = updateEntry.getRemoveDatas();
            // A removed id nulls the result first. If the same id is also in the added list, the
            // next step can replace the null with freshly loaded data.
            if (removeDatas.contains(id)) {
                result = null;
            }
            List<Long> addDatas = updateEntry.getAddDatas();
            //补充集群节点的数据
            if (addDatas.contains(id)) {
                // On a load failure the error is logged and the result stays as set above, which
                // is null when the id was also removed.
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
        try {
            // A DAO failure surfaces as an exception from the cache. It is logged and reported as
            // null, the same answer as an unknown id.
            Optional<List<DataI18n>> dataI18ns = i18nCacheCache.get(id);
            return dataI18ns.orElse(null);
        } catch (Exception e) {
            logger.error("", e);
            return null;
        }
    }
}
