/*
 * Loads full data sets into advanced and index caches on first use, schedules index clearing at
 * the end of Spring transactions, and keeps an optional record of cache calls for monitoring. In
 * cluster mode the first load decides once whether bulk data goes only to local memory or also to
 * Redis, and later loads reuse that decision through shared static flags. Index caches put in a
 * thread's transaction are collected by a thread-local listener that clears them when the
 * transaction completes. Monitoring records go into a per-user bounded history and a global
 * bounded history, and a record id can later be resolved to live cache details.
 */
package com.rentedex.ctp.component.cache;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.cluster.NodeManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.redis.L2CacheIndex;
import com.rentedex.ctp.component.cache.redis.L2CacheMap;
import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader_Inner;
import com.rentedex.ctp.component.cache.redis.LRUCacheMap;
import com.rentedex.ctp.component.cache.redis.RedisAdvancedCacheMap;
import com.rentedex.ctp.component.cache.redis.RedisCacheMap;
import com.rentedex.ctp.component.cache.redis.pipeline.RedisUtils;
import com.rentedex.ctp.component.cache.serialize.L2CacheSerializeUtil;
import com.rentedex.ctp.component.cache.util.CacheProcessUtils;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.logging.Log;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 工具类
 * 
 */
public class CacheUtil {
    private static final Log logger = CtpLogFactory.getLog(CacheUtil.class);
    /**
     * 处理清理各种清理的 线程级别数据
     */
    private static final ThreadLocal<L2CacheIndexRefreshAfterCommit> refreshRepository = new ThreadLocal<>();
    /**
     * Capacity of each user's LRU history of recorded cache calls.
     */
    private static final int MAX_CACHE_SIZE = 100;
    /**
     * One bounded history per user id, created on that user's first recorded call while their
     * personal switch is on.
     */
    private static final Map<Long, Map<Long, CachePair>> cachePairHistory = new ConcurrentHashMap<Long, Map<Long, CachePair>>();
    /**
     * Global history of recorded calls, bounded to 1000 entries by LRU eviction and filled only
     * while the global monitor flag is on.
     */
    private static final Map<Long, CachePair> cachePairAllHistory = new LRUCacheMap<Long, CachePair>(1000);
    /**
     * Per-user monitoring switches; a missing entry counts as off.
     */
    private static Map<Long, Boolean> cachePersonSwitch = new ConcurrentHashMap<Long, Boolean>();
    /**
     * Thread flag set while a call is being recorded, so a nested record attempt on the same
     * thread returns at once.
     */
    private static ThreadLocal<Boolean> canProcess = new ThreadLocal<Boolean>();
    /**
     * Global monitor flag, read from the system.cache.monitor property at class load (off unless
     * it is "true") and changeable at runtime through switchCacheMonitor.
     */
    private static boolean cacheMonitor = Boolean.parseBoolean(System.getProperty("system.cache.monitor", "false"));
    /**
     * 集群加载模式是否已确定
     */
    private static AtomicBoolean hasInitedMode = new AtomicBoolean(false);
    /**
     * 是否仅在本地加载全量缓存
     */
    private static boolean initOnlyForLocal = true;

    /**
     * True means the loader works by key, so the caller fetches the cache's key set and loads
     * values in batches instead of reading the whole table.
     */
    private static boolean isNotLoadAll(L2CacheMapLoader_Inner cacheMapLoader, String cacheName) {
        // L2CacheMapLoader_Inner可以通过load接口分页加表的数据。redisAdvancedCacheMap只为加载需要用的数据加载入本地缓存。
        return cacheMapLoader.hasIndex();
    }

    /**
     * 初始化数据
     * 
     * @param cacheMap
     */
    public static void initDataForAdvancedCacheIfNecessary(final AdvancedCacheMap cacheMap) {
        // 确定集群下的加载模式
        if (!hasInitedMode.get()) {
            // The cluster mode check runs only until hasInitedMode is set; outside a cluster it
            // never sets the flag, so it is re-checked on each call and initOnlyForLocal stays
            // true.
            flushRedisIfNeccessary();
        }
        // Only auto-refresh caches that have not finished their first load go on; all others
        // return without loading.
        if (cacheMap.isAutoRefresh()) {// 自动刷新
            if (cacheMap.hasInitedData()) {// 已经有数据
                return;
            }
        } else {// 非自动刷新
            return;
        }
        logger.info("初始化AdvancedCache[" + cacheMap.getFullName() + "]全量数据加载...");
        // 获得全量数据 加载 集群模式，集群主节点同步调用
        synchronized (cacheMap) {
            // Checked again under the cache's lock, so concurrent callers wait and the second one
            // returns instead of loading a second time.
            if (cacheMap.hasInitedData()) {// 已经有数据
                return;
            }
            logger.info("初始化AdvancedCache[" + cacheMap.getFullName() + "]全量数据加载..." + " initOnlyForLocal " + initOnlyForLocal);
            long currentTime = System.currentTimeMillis();
            // Holds what was written through the cache, for the size statistics below; it stays
            // empty in the local-only by-key path, so that path records no sizes.
            Map<Serializable, Serializable> loadedDatas = new HashedMap();
            try {
                // 不能load全表时,按key加载
                if (isNotLoadAll(cacheMap.getCacheMapLoader(), cacheMap.getName())) {
                    // 获取所有的数据keys
                    java.util.Set<Serializable> allDataKeys = cacheMap.keySet();
                    // 如果数据为空,认为当前就不会有数据,直接标记为已加载
                    if (allDataKeys != null && allDataKeys.size() > 0) {
                        // An empty or null key set skips loading entirely, and the cache is still
                        // marked as initialised below.
                        Serializable[] keys = RedisUtils.collectionToArray(allDataKeys);
                        if (initOnlyForLocal) {
                            // 分批将所有的数据写入本地
                            Serializable[][] keyGroups = CacheProcessUtils.splitKeys(keys);
                            for (Serializable[] splitKeys : keyGroups) {
                                Map<Serializable, Serializable> allDatasMap;
                                try {
                                    allDatasMap = cacheMap.getCacheMapLoader().loadDatasFromDB(splitKeys);
                                } catch (UnsupportedOperationException e) {
                                    if (logger.isDebugEnabled()) {
                                        logger.debug(e.getMessage());
                                    }
                                    allDatasMap = null;
                                }
                                if (!(MapUtils.isNotEmpty(allDatasMap)))
                                    continue;
                                for (Map.Entry<Serializable, Serializable> entry : allDatasMap.entrySet()) {
                                    if (entry == null)
                                        continue;
                                    cacheMap.putToLocal(entry.getKey(), entry.getValue());
                                }
                            }
                        } else {
                            // Used when this node writes to Redis: pauseNoCheckOnce is called just
                            // before doGetBatch loads the keys through the cache, and the result
                            // feeds the statistics.
                            cacheMap.pauseNoCheckOnce();
                            loadedDatas = cacheMap.doGetBatch(keys);
                        }
                    }
                } else {// 能load全表
                    // Whole-table load; local-only mode writes each entry to local memory alone,
                    // otherwise putAll writes through the cache.
                    Map<Serializable, Serializable> allDatas = cacheMap.getCacheMapLoader().loadAllDatasFromDB();
                    if (initOnlyForLocal) {
                        for (Map.Entry<Serializable, Serializable> entry : allDatas.entrySet()) {
                            cacheMap.putToLocal(entry.getKey(), entry.getValue());
                        }
                    } else {
                        cacheMap.putAll(allDatas);
                    }
                    loadedDatas = allDatas;
                    // 加载出来的数据本身没有问题，没有注册L2CacheMapLoader_Inner的时候不进行验证
                    // 如果L2CacheMapLoader_Inner的fullname和cahce的fullname不对应,有可能是没有实现loadDataFromDB,需要打印个Log,输出没有实现的fullname
                    if (!allDatas.isEmpty() && !L2CacheMap.isInNotSupportedLoadFromDB(cacheMap.getFullName())) {
                        L2CacheMapLoader_Inner cacheMapLoader = cacheMap.getCacheMapLoader();
                        // 任何一个Key即可。
                        Serializable firstKey = allDatas.keySet().iterator().next();
                        Serializable expected = null;
                        try {
                            // UnsupportedOperationException leaves expected null, which is then
                            // compared like any other result.
                            expected = cacheMapLoader.loadDataFromDB(firstKey);
                        } catch (UnsupportedOperationException e) {
                            if (logger.isDebugEnabled()) {
                                logger.debug(e.getMessage());
                            }
                            expected = null;
                        }
                        Serializable actual = allDatas.get(firstKey);
                        if (!Objects.equals(actual, expected)) {
                            L2CacheMap.registerNotSupportedLoadFromDB(cacheMap.getFullName());
                            logger.info("未实现L2CacheMapLoader_Inner#loadDataFromDB的fullName：" + cacheMap.getFullName());
                            logger.info("expected key=" + JSONUtil.toJSONString(firstKey));
                        }
                    }
                }
                // 数据加载完成,获取数据 统计数据大小信息
                // 主要作用是管理每个cache占用的内存信息
                // 默认开启，可通过cache.autoFresh.statitstics关闭
                String hasOpenCachSizeStatitstics = SystemProperties.getInstance().getProperty("cache.autoFresh.statitstics", "true");
                // Only the exact string "true" enables statistics; any other value, such as
                // "TRUE", turns them off.
                if ("true".equals(hasOpenCachSizeStatitstics)) {
                    // 获取当前缓存的统计对象
                    CacheSizeStatistics cacheSizeStatistics = CacheStatistics.getCacheSizeStatisticsByName(cacheMap.getFullName());
                    // 如果加载到了数据,遍历加载到的数据循环获取单个对象的序列化对象大小
                    if (MapUtils.isNotEmpty(loadedDatas)) {
                        for (Serializable value : loadedDatas.values()) {
                            if (value != null) {
                                //对象序列化自己进行统计
                                int dataLength = L2CacheSerializeUtil.serialize2Bytes(value).length;
                                // 统计数据占用内存
                                cacheSizeStatistics.addRecord(dataLength);
                            }
                        }
                    }
                }
                // 更新缓存是否已经初始化的状态
                cacheMap.finishInitData();
            } catch (Exception e) {
                // Any failure in loading or statistics is logged and finishInitData is not reached
                // for this call.
                logger.error(cacheMap.getFullName() + "全量数据加载出错", e);
            }
            // The elapsed time is logged whether the load succeeded or failed.
            logger.info("初始化AdvancedCache[" + cacheMap.getFullName() + "]全量数据完成，耗时：" + (System.currentTimeMillis() - currentTime) + " MS");
        }
    }

    /**
     * 集群模式下确定启动时全量缓存是否仅加载到本地，只确定一次
     */
    private static void flushRedisIfNeccessary() {
        // The decision applies only when clustering is enabled, and under a lock it is taken at
        // most once per JVM.
        if (ClusterConfigBean.getInstance().isClusterEnabled()) {
            synchronized (hasInitedMode) {
                if (!hasInitedMode.get()) {
                    // Redis is written at startup only when no other node is alive and this node
                    // is the main node; in every other case initOnlyForLocal stays true.
                    if (!NodeManager.isOtherNodeExist()) {
                        // 没有其他节点存活时，主节点才向Redis写入
                        if (ClusterConfigBean.getInstance().isClusterMain()) {
                            initOnlyForLocal = false;
                        }
                    }
                    hasInitedMode.set(true);
                }
            }
            // Checked on every call in cluster mode, so a main node that loads only locally logs
            // this warning each time it gets here.
            if (initOnlyForLocal && ClusterConfigBean.getInstance().isClusterMain()) {
                // 有其他节点存活，则主节点仅加载本地缓存，不向Redis写入
                logger.warn("虽然是主节点，但由于有其他从节点存活，启动时加载全量缓存时不向Redis写入");
            }
        }
    }

    /**
     * 提交事务后 清理缓存索引
     * 
     * @param cacheIndex
     */
    public static void processIndexClearAfterCommit(L2CacheIndex cacheIndex) {
        // 被动清理缓存多个索引类
        if (cacheIndex == null) {
            // Without an active Spring transaction nothing is scheduled and the index is not
            // cleared by this method.
            return;
        }
        // 存在事务时,在事务结束后清理缓存
        if (TransactionSynchronizationManager.isActualTransactionActive()) {
            // The first index added in a transaction creates the listener and registers it with
            // Spring; later calls on the same thread reuse it.
            if (null == refreshRepository.get()) {
                refreshRepository.set(new L2CacheIndexRefreshAfterCommit());
                TransactionSynchronizationManager.registerSynchronization(refreshRepository.get());
            }
            // The listener holds indexes in a set, so adding the same index twice clears it only
            // once.
            refreshRepository.get().addCache(cacheIndex);
        }
    }

    /**
     * springtransaction的监听器,负责监听整个transaction的生命周期
     * 
     * 
     */
    static class L2CacheIndexRefreshAfterCommit extends TransactionSynchronizationAdapter {
        /**
         * Indexes to clear when the current thread's transaction completes.
         */
        private Set<L2CacheIndex> indexCaches = new HashSet<L2CacheIndex>();

        public void addCache(L2CacheIndex cache) {
            indexCaches.add(cache);
        }

        /*
         * @see org.springframework.transaction.support.TransactionSynchronizationAdapter#afterCompletion(int)
         */
        public void afterCompletion(int status) {
            // 事务afterCompletion时 清理缓存
            try {
                // The completion status is ignored, so indexes are cleared after both commit and
                // rollback; the thread-local is removed in the finally block so the next
                // transaction registers a new listener even if a clear throws.
                for (L2CacheIndex cache : indexCaches) {
                    cache.clear();
                }
            } finally {
                // 清除
                refreshRepository.remove();
            }
        }
    }

    /**
     * 将索引的有效标记置为无效
     * 
     * @param validFlag
     */
    public static void processIndexInValidAfterCommit(AtomicBoolean validFlag) {
        // A null flag is ignored; otherwise the flag is set to false at once, not deferred to a
        // commit.
        if (validFlag == null) {
            return;
        }
        validFlag.set(false);
    }

    /**
     * 初始化数据
     * 
     */
    public static void initDataForIndexCacheIfNecessary(final IndexCacheMap cacheMap) {
        // 确定集群下的加载模式
        flushRedisIfNeccessary();
        // Same gate as the advanced cache: only auto-refresh caches that have not finished
        // initialising go on.
        if (cacheMap.isAutoRefresh()) {// 自动刷新
            if (cacheMap.hasInitedData()) {// 已经有数据
                return;
            }
        } else {// 非自动刷新
            return;
        }
        // 获得全量数据 加载
        synchronized (cacheMap) {
            if (cacheMap.hasInitedData()) {// 已经有数据
                return;
            }
            logger.info("初始化IndexCache[" + cacheMap.getFullName() + "]全量数据加载...");
            long currentTime = System.currentTimeMillis();
            // No data is read here: the index cache is switched into no-check mode for all entries
            // and then marked as initialised.
            try {
                // 更新缓存是否已经初始化的状态
                cacheMap.startNoCheckMode(NoCheckRange.All);
                cacheMap.finishInitData();
            } catch (Exception e) {
                logger.error(cacheMap.getFullName() + "全量数据加载出错", e);
            }
            logger.info("初始化IndexCache[" + cacheMap.getFullName() + "]全量数据完成，耗时：" + (System.currentTimeMillis() - currentTime) + " MS");
        }
    }

    /**
     * 用于DB内存缓存的解决ConcurrentModificationException
     * 
     * @param origin
     * @return
     */
    public static <K, V> Map<K, V> shallowCopyConcurrentHashMap(Map<K, V> origin) {
        // Entries with a null key or value are dropped because ConcurrentHashMap rejects nulls;
        // the copy holds the same key and value objects.
        Map<K, V> result = new ConcurrentHashMap<>();
        for (Map.Entry<K, V> entry : origin.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            if (entry.getValue() == null) {
                continue;
            }
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }
    
    /**
     * 用于DB内存缓存的解决ConcurrentModificationException
     * 
     * @param origin
     * @return
     */
    public static <V> Collection<V> shallowCopyCollection(Collection<V> origin) {
        // Copies into a new ArrayList, dropping null elements; the elements themselves are not
        // copied.
        Collection<V> result = new ArrayList<>();
        for (V entry : origin) {
            if (entry == null) {
                continue;
            }
            result.add(entry);
        }
        return result;
    }

    /*******************************
     * 监控缓存相关 START
     *******************************/

    /**
     * 添加操作缓存记录
     * 
     * @param group
     * @param name
     * @param method
     * @param obj
     */
    public static void addCacheInvoke(String group, String name, String method, Serializable... obj) {
        // 全局开关关闭，直接返回
        if (!cacheMonitor) {
            // With the global monitor off nothing is recorded, not even for users whose personal
            // switch is on.
            return;
        }
        try {
            // 之前已经进行过缓存操作，直接返回
            if (canProcess.get() != null && canProcess.get().booleanValue()) {
                return;
            }
            // Marks this thread as recording; the finally block removes the mark on every exit
            // path, including the early returns.
            canProcess.set(true);
            // 未登录直接返回
            if (AppContext.getCurrentUser() == null) {
                // Calls made without a logged-in user are not recorded.
                return;
            }
            // 全局开启或者当前用户开启才进行记录
            if (cacheMonitor || isMonitorOnCurrentUser()) {
                // One record holds the group, cache name, method and the call's parameters as
                // passed in.
                CachePair cachePair = new CachePair(group, name);
                cachePair.setMethod(method);
                cachePair.setParam(obj);
                if (isMonitorOnCurrentUser()) {
                    long userId = AppContext.currentUserId();
                    // The user's history map is created under a lock with a second containsKey
                    // check, so two threads never replace each other's map.
                    if (!cachePairHistory.containsKey(userId)) {
                        synchronized (cachePairHistory) {
                            if (!cachePairHistory.containsKey(userId)) {
                                cachePairHistory.put(userId, new LRUCacheMap<Long, CachePair>(MAX_CACHE_SIZE));
                            }
                        }
                    }
                    // Each record is keyed by a fresh long UUID, the id later passed to
                    // getCacheDetailInfo(Long).
                    cachePairHistory.get(AppContext.currentUserId()).put(UUIDLong.longUUID(), cachePair);
                }
                if (cacheMonitor) {
                    // The same record object is stored in the global history too, so both
                    // histories can hold it under different ids.
                    cachePairAllHistory.put(UUIDLong.longUUID(), cachePair);
                }
            }
        } finally {
            // 防止ojb等许多情况缓存相互调用，添加完之后取消
            canProcess.remove();
        }
    }

    /**
     * 获得当前用户的缓存操作记录
     */
    public static Map<Long, CachePair> getCacheHistory() {
        // Returns the live per-user LRU map rather than a copy, or an empty map when there is no
        // user or no history yet.
        if (AppContext.getCurrentUser() != null) {
            long userId = AppContext.currentUserId();
            if (cachePairHistory.containsKey(userId))
                return cachePairHistory.get(userId);
        }
        return Collections.emptyMap();
    }

    /**
     * 获得所有缓存操作记录
     * 
     * @return
     */
    public static Map<Long, CachePair> getCacheAllHistory() {
        if (cacheMonitor) {
            // Wraps the global history in a new synchronized view on each call; with monitoring
            // off an empty map is returned, though earlier records remain stored.
            return Collections.synchronizedMap(cachePairAllHistory);
        }
        return Collections.emptyMap();
    }

    /**
     * 获得缓存详细信息，只有RedisAdvancedCache和RedisCache支持
     * 
     * @param group
     * @param name
     * @param param
     * @return
     */
    public static String getCacheDetailInfo(String group, String name, String param) {
        // The lookup needs monitoring on and a non-null param.
        if (!cacheMonitor) {
            return "monitor disable";
        }
        if (param == null) {
            return "param can not be null";
        }
        Serializable key = null;
        // The last character of param gives the key type and the rest gives the value: "123L"
        // becomes Long 123, "5I" Integer 5, "7S" Short 7, and "abcX" the String "abc".
        String type = param.substring(param.length() - 1);
        String value = param.substring(0, param.length() - 1);
        try {
            switch (type) {
                case "L":
                    key = Long.valueOf(value);
                    break;
                case "I":
                    key = Integer.valueOf(value);
                    break;
                case "S":
                    key = Short.valueOf(value);
                    break;
                default:
                    key = value;
            }
        } catch (Exception e) {
            // A value that does not parse as the chosen number type, such as "12xL", gives this
            // message.
            return "param format error";
        }
        // Only Redis-backed advanced and plain caches can report details; any other cache type, or
        // none found, gives "not support".
        GroupCacheable cache = CacheFactory.getInstance(group).lookup(name);
        if (cache instanceof RedisAdvancedCacheMap) {
            return ((RedisAdvancedCacheMap) cache).getCacheInfo(key);
        } else if (cache instanceof RedisCacheMap) {
            return ((RedisCacheMap) cache).getCacheInfo(key);
        } else {
            return "not support";
        }
    }

    /**
     * 获取缓存详细信息
     * 
     * @param detailId
     * @return
     */
    @SuppressWarnings("unchecked")
    public static String getCacheDetailInfo(Long detailId) {
        // The current user's history is searched first, then the global history.
        Map<Long, CachePair> userHistory = cachePairHistory.get(AppContext.currentUserId());
        CachePair cachePair = userHistory == null ? null : userHistory.get(detailId);
        if (cachePair == null) {
            cachePair = cachePairAllHistory.get(detailId);
        }
        if (cachePair == null) {
            return " ---- ";
        }
        GroupCacheable cache = CacheFactory.getInstance(cachePair.getGroup()).lookup(cachePair.getName());
        if (cache instanceof RedisAdvancedCacheMap) {
            // The stored parameter array from the record is passed to the cache's getCacheInfo.
            return ((RedisAdvancedCacheMap) cache).getCacheInfo(cachePair.getParam());
        } else if (cache instanceof RedisCacheMap) {
            return ((RedisCacheMap) cache).getCacheInfo(cachePair.getParam());
        } else {
            return "not support";
        }
    }

    /**
     * 获得当前登录用户是否开启了缓存监控
     * 
     * @return
     */
    public static boolean isMonitorOnCurrentUser() {
        // A user id of -1 is treated as having no personal switch, so it always reads as off.
        long userId = AppContext.currentUserId();
        if (userId == -1)
            return false;
        Boolean switchFlag = cachePersonSwitch.get(userId);
        return switchFlag == null ? false : switchFlag.booleanValue();
    }

    /**
     * 为当前用户开启或关闭缓存监控
     * 
     * @param flag
     */
    public static void switchMonitorForCurrentUser(boolean flag) {
        long userId = AppContext.currentUserId();
        // A user id of -1 is ignored, so no switch is stored for it.
        if (userId == -1)
            return;
        cachePersonSwitch.put(userId, flag);
    }

    /**
     * 获得缓存监控是否开启
     * 
     * @return
     */
    public static boolean isMonitorOn() {
        return cacheMonitor;
    }

    /**
     * 打开和关闭缓存监控
     * 
     * @param flag
     */
    public static void switchCacheMonitor(boolean flag) {
        // Changes only the in-memory flag; the per-user switches and stored histories stay as they
        // are.
        cacheMonitor = flag;
    }

    /**
     * 缓存操作记录
     * 
     *
     */
    public static class CachePair {

        /**
         * Group and name given to CacheFactory.getInstance(group).lookup(name) to find the cache
         * when a record is inspected.
         */
        private String group;
        private String name;
        private String method;
        /**
         * The parameters of the recorded call, stored as the array passed in.
         */
        private Serializable[] param;

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public Serializable[] getParam() {
            return param;
        }

        public void setParam(Serializable[] param) {
            this.param = param;
        }

        public CachePair(String group, String name) {
            this.group = group;
            this.name = name;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object obj) {
            // Two records are equal when group, name and method match and the parameter arrays are
            // equal element by element.
            if (obj instanceof CachePair) {
                CachePair co = (CachePair) obj;
                return co.getGroup().equals(this.group) && co.getName().equals(this.name)
                        && co.getMethod().equals(this.method)
                        && Arrays.equals(co.getParam(), this.param);
            }
            return false;
        }
    }

    /*******************************
     * 监控缓存相关 END
     *******************************/
}
