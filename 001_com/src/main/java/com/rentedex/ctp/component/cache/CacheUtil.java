/*
 * Static helpers for the second-level cache. They do the one-time startup load of AdvancedCacheMap
 * and IndexCacheMap, clear index caches when a Spring transaction completes, and keep an optional
 * record of cache calls per user and globally. Both init methods first call
 * flushRedisIfNeccessary, which decides once per JVM whether startup loads may write to Redis or
 * stay local. They then load under a double-checked lock on the cache map itself. addCacheInvoke
 * stores CachePair records under generated long ids, and getCacheDetailInfo(Long) later looks them
 * up again by those ids.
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
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.logging.Log;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class CacheUtil {
	private final static Log logger = CtpLogFactory.getLog(CacheUtil.class);

	/**
	 * Holds the thread's transaction synchronization from the first index registered in a
	 * transaction until afterCompletion removes it.
	 */
	private final static ThreadLocal<L2CacheIndexRefreshAfterCommit> refreshRepository = new ThreadLocal<L2CacheIndexRefreshAfterCommit>();

	/**
	 * Capacity of each user's LRU call history.
	 */
	private final static int MAX_CACHE_SIZE = 100;

	/**
	 * Maps a user id to that user's own LRU history of recorded calls; each map is created lazily
	 * in addCacheInvoke.
	 */
	private final static Map<Long, Map<Long, CachePair>> cachePairHistory = new ConcurrentHashMap<Long, Map<Long, CachePair>>();
	/**
	 * Global history shared by all users, capped at 1000 entries by the LRU map.
	 */
	private final static Map<Long, CachePair> cachePairAllHistory = new LRUCacheMap<Long, CachePair>(1000);

	/**
	 * Per-user monitor switch; a user with no entry counts as off.
	 */
	private static Map<Long, Boolean> cachePersonSwitch = new ConcurrentHashMap<Long, Boolean>();

	/**
	 * Per-thread flag that stops a call to addCacheInvoke from recording while another call is
	 * already in progress on the same thread.
	 */
	private static ThreadLocal<Boolean> canProcess = new ThreadLocal<Boolean>();

	/**
	 * Global monitor switch: read from the system property at class load, default false, and
	 * changeable at runtime through switchCacheMonitor.
	 */
	private static boolean cacheMonitor = Boolean.parseBoolean(System.getProperty("system.cache.monitor", "false"));

	/**
	 * Becomes true once flushRedisIfNeccessary has settled initOnlyForLocal, so that decision is
	 * made only once.
	 */
	static private AtomicBoolean hasInitedMode = new AtomicBoolean(false);

	/**
	 * 启动加载全量缓存时是否只放到本地，true为不向Redis写入
	 */
	static private boolean initOnlyForLocal = true;

	/**
	 * 有索引的缓存采用懒人模式，不全量加载
	 */
	private static boolean isNotLoadAll(L2CacheMapLoader_Inner cacheMapLoader, String cacheName) {
		return cacheMapLoader.hasIndex();
	}

	/**
	 * 初始化AdvancedCacheMap型的缓存数据
	 * 
	 * @param cacheMap
	 */
	public static void initDataForAdvancedCacheIfNecessary(AdvancedCacheMap cacheMap) {
		// A cheap check outside any lock; flushRedisIfNeccessary takes its own lock on this flag.
		if (!hasInitedMode.get()) {
			flushRedisIfNeccessary();
		}
		if (cacheMap.isAutoRefresh()) {
			// First check avoids locking once the data is loaded; the check is repeated under the
			// lock because another thread may finish loading while this one waits.
			if (cacheMap.hasInitedData()) {
				return;
			}

			logger.info("初始化AdvancedCache[" + cacheMap.getFullName() + "]全量数据加载...");

			synchronized (cacheMap) {
				if (cacheMap.hasInitedData()) {
					return;
				}

				logger.info("初始化AdvancedCache[" + cacheMap.getFullName() + "]全量数据加载... initOnlyForLocal " + initOnlyForLocal);

				long currentTime = System.currentTimeMillis();

				Map<Serializable, Serializable> allDataMap = new HashedMap();

				try {

					if (CacheUtil.isNotLoadAll(cacheMap.getCacheMapLoader(), cacheMap.getName())) {
						// 懒人模式，先取keyset，按key加载
						Set<Serializable> allDataKeys = cacheMap.keySet();
						if (allDataKeys != null && allDataKeys.size() > 0) {
							// In local-only mode the keys are split into groups, and each group is
							// loaded from the database in one batch.
							Serializable[] keys = RedisUtils.collectionToArray(allDataKeys);
							if (initOnlyForLocal) {
								Serializable[][] keyGroups = CacheProcessUtils.splitKeys(keys);
								Map<Serializable, Serializable> allDatasMap = null;
								for (Serializable[] splitKeys : keyGroups) {
									try {
										// A loader that throws UnsupportedOperationException for
										// batch loading has that group skipped, with no values put
										// locally.
										allDatasMap = cacheMap.getCacheMapLoader().loadDatasFromDB(splitKeys);
									} catch (UnsupportedOperationException e) {
										if (logger.isDebugEnabled()) {
											logger.debug(e.getMessage());
										}
										allDatasMap = null;
									}

									if (MapUtils.isNotEmpty(allDatasMap)) {
										for (Entry<Serializable, Serializable> entry : allDatasMap.entrySet()) {
											// 直接放到本地缓存，不会写到redis里
											cacheMap.putToLocal(entry.getKey(), entry.getValue());
										}
									}
								}
							} else {
								// 在keySet之后紧跟强制查库，使allDataKeys和内部的indexKey一致
								cacheMap.pauseNoCheckOnce();
								allDataMap = cacheMap.doGetBatch(keys);

							}
						}
					} else {
						// Full mode: every row is loaded at once, then either kept local or
						// written through putAll.
						Map<Serializable, Serializable> allDatas = cacheMap.getCacheMapLoader().loadAllDatasFromDB();
						if (initOnlyForLocal) {
							for (Entry<Serializable, Serializable> entry : allDatas.entrySet()) {
								cacheMap.putToLocal(entry.getKey(), entry.getValue());
							}
						} else {
							cacheMap.putAll(allDatas);
						}
						allDataMap = allDatas;

						// Probe that reloads the first key on its own and compares it with the
						// bulk result. A different value, including null from an unsupported
						// loader, registers the cache as not supporting single-row loads. The
						// probe is skipped once the full name is registered.
						if (MapUtils.isNotEmpty(allDatas) && !L2CacheMap.isInNotSupportedLoadFromDB(cacheMap.getFullName())) {
							// 检测加载器是否实现了加载单条数据的方法
							L2CacheMapLoader_Inner cacheMapLoader = cacheMap.getCacheMapLoader();
							Serializable key1 = allDatas.keySet().iterator().next();
							Serializable obj1_new = null;
							try {
								obj1_new = cacheMapLoader.loadDataFromDB(key1);
							} catch (UnsupportedOperationException e) {
								if (logger.isDebugEnabled()) {
									logger.debug(e.getMessage());
								}
								obj1_new = null;
							}
							Serializable obj1_old = allDatas.get(key1);

							if (!Objects.equals(obj1_old, obj1_new)) {// 相等则说明还是一样的
								L2CacheMap.registerNotSupportedLoadFromDB(cacheMap.getName());
								logger.info("未实现L2CacheMapLoader_Inner#loadDataFromDB的fullName：" + cacheMap.getFullName());
								logger.info("expected key=" + JSONUtil.toJSONString(key1));
							}
						}
					}

					// Size statistics are on unless the property is set to something other than
					// "true". Each non-null value's serialized byte length is recorded under the
					// cache's full name.
					String hasOpenCachSizeStatitstics = SystemProperties.getInstance().getProperty("cache.autoFresh.statitstics",
							"true");
					if ("true".equals(hasOpenCachSizeStatitstics)) {
						CacheSizeStatistics cacheSizeStatistics = CacheStatistics
								.getCacheSizeStatisticsByName(cacheMap.getFullName());
						if (MapUtils.isNotEmpty(allDataMap))
							for (Serializable value : allDataMap.values()) {
								if (value != null) {
									int dataLength = L2CacheSerializeUtil.serialize2Bytes(value).length;
									cacheSizeStatistics.addRecord(dataLength);
								}
							}
					}
					// Reached only when loading and statistics both succeed; any exception skips
					// it and is only logged.
					cacheMap.finishInitData();

				} catch (Exception e) {
					logger.error(cacheMap.getFullName() + "全量数据加载出错", e);
				}

				logger.info("初始化AdvancedCache[" + cacheMap.getFullName() + "]全量数据完成，耗时："
						+ (System.currentTimeMillis() - currentTime) + " MS");
			}
		}
	}

	/**
	 * Acts only in cluster mode; otherwise initOnlyForLocal keeps its initial true. Redis writes
	 * are allowed only when this node is the main node and no other node is alive at the first
	 * call.
	 */
	private static void flushRedisIfNeccessary() {
		if (ClusterConfigBean.getInstance().isClusterEnabled()) {

			synchronized (hasInitedMode) {
				if (!hasInitedMode.get()) {
					if (!NodeManager.isOtherNodeExist() && ClusterConfigBean.getInstance().isClusterMain()) {// 没有其他节点存活的主节点启动时允许写入Redis
						initOnlyForLocal = false;
					}
					hasInitedMode.set(true);
				}
			}
			
			// Logged on every call in which a main node is still in local-only mode.
			if(initOnlyForLocal && ClusterConfigBean.getInstance().isClusterMain()){
				logger.warn("虽然是主节点，但由于有其他从节点存活，启动时加载全量缓存时不向Redis写入");
			}
		}
	}

	// 处理事务后才刷新缓存的
	public static void processIndexClearAfterCommit(L2CacheIndex cacheIndex) {
		if (cacheIndex == null) {
			return;
		}
		// Outside an active transaction nothing is recorded, so the index is not cleared here.
		if (TransactionSynchronizationManager.isActualTransactionActive()) {
			// The first index in a transaction creates one synchronization for the thread and
			// registers it once; later indexes join the same set.
			if (refreshRepository.get() == null) {
				refreshRepository.set(new L2CacheIndexRefreshAfterCommit());// 只会执行一次
				TransactionSynchronizationManager.registerSynchronization(refreshRepository.get());// 当前线程注册一次
			}
			refreshRepository.get().addCache(cacheIndex);// 注册cacheIndex
		}
	}

	/**
	 * Collects index caches to clear at the end of a transaction. The set drops duplicates, so
	 * each index is cleared once.
	 */
	static class L2CacheIndexRefreshAfterCommit extends TransactionSynchronizationAdapter {
		private Set<L2CacheIndex> indexCaches = new HashSet<L2CacheIndex>();

		public void addCache(L2CacheIndex cache) {
			indexCaches.add(cache);
		}

		@Override
		public void afterCompletion(int status) {
			// Runs on commit and on rollback alike, since status is not checked.
			for (L2CacheIndex cache : indexCaches) {
				cache.clear();
			}
			// Removing the thread-local makes the next transaction on this thread register a new
			// synchronization.
			refreshRepository.remove();
		}
	}

	/**
	 * 使cacheMap失效
	 * 
	 * @param validFlag
	 */
	public static void processIndexInValidAfterCommit(AtomicBoolean validFlag) {
		// Sets the flag to false at once when called; there is no transaction hook involved.
		if (validFlag == null) {
			return;
		}
		validFlag.set(false);
	}

	/**
	 * 初始化IndexCacheMap型的缓存数据
	 * 
	 * @param cacheMap
	 */
	public static void initDataForIndexCacheIfNecessary(IndexCacheMap cacheMap) {
		// Unlike the advanced variant, this calls flushRedisIfNeccessary on every call, and in
		// cluster mode it synchronizes each time.
		flushRedisIfNeccessary();
		if (cacheMap.isAutoRefresh()) {

			if (cacheMap.hasInitedData()) {
				return;
			}

			synchronized (cacheMap) {
				if (cacheMap.hasInitedData()) {
					return;
				}

				logger.info("初始化IndexCache[" + cacheMap.getFullName() + "]全量数据加载...");

				long currentTime = System.currentTimeMillis();

				try {
					// No data is loaded here; the map is only switched to no-check mode for all
					// keys and then marked initialized.
					cacheMap.startNoCheckMode(NoCheckRange.All);
					cacheMap.finishInitData();
				} catch (Exception e) {
					logger.error(cacheMap.getFullName() + "全量数据加载出错", e);
				}

				logger.info("初始化IndexCache[" + cacheMap.getFullName() + "]全量数据完成，耗时："
						+ (System.currentTimeMillis() - currentTime) + " MS");
				return;
			}
		}
	}

	/**
	 * Nulls are dropped because ConcurrentHashMap rejects null keys and values; the entries
	 * themselves are not copied.
	 */
	public static <K, V> Map<K, V> shallowCopyConcurrentHashMap(Map<K, V> origin) {
		Map<K, V> result = new ConcurrentHashMap<K, V>();

		for (Entry<K, V> entry : origin.entrySet()) {
			if (entry.getKey() != null && entry.getValue() != null) {
				result.put(entry.getKey(), entry.getValue());
			}
		}

		return result;
	}

	/**
	 * Copies the elements into a new ArrayList, skipping null elements.
	 */
	public static <V> Collection<V> shallowCopyCollection(Collection<V> origin) {
		Collection<V> result = new ArrayList<V>();
		for (V entry : origin) {
			if (entry != null) {
				result.add(entry);
			}
		}

		return result;
	}

	/**
	 * 增加缓存调用历史记录
	 * 
	 * @param group
	 * @param name
	 * @param method
	 * @param obj
	 */
	public static void addCacheInvoke(String group, String name, String method, Serializable... obj) {
		// With the global monitor off, nothing is recorded at all.
		if (!cacheMonitor) {
			return;
		}
		// 添加当前请求的处理标识，同一线程只会处理一次
		try {
			// 如果已被处理过，那么抛开此操作
			if (canProcess.get() != null && canProcess.get()) {
				// The finally block clears the flag, so the guard covers only the span of a single
				// call.
				return;
			}
			// 设置线程处理标识
			canProcess.set(true);

			// 未登录状态，此情景可忽略
			if (AppContext.getCurrentUser() == null) {
				return;
			}
			// 如果没有全局开启，且当前用户未开启，那么此操作才是被抛开的
			if (!cacheMonitor && !isMonitorOnCurrentUser()) {
				return;
			}

			// 创建缓存实例
			CachePair cachePair = new CachePair(group, name);
			cachePair.setMethod(method);
			cachePair.setParam(obj);

			// 当前用户开启了监控时，记录到该用户的历史
			if (isMonitorOnCurrentUser()) {
				long userId = AppContext.currentUserId();
				// 此线程枷锁，如果当前用户没有初始化过历史数据，则进行初始化
				if (!cachePairHistory.containsKey(userId)) {
					// Double-checked creation under a lock, so concurrent first calls for one user
					// do not replace each other's history map.
					synchronized (cachePairHistory) {
						if (!cachePairHistory.containsKey(userId)) {
							cachePairHistory.put(userId, new LRUCacheMap<Long, CachePair>(MAX_CACHE_SIZE));
						}
					}
				}
				// 增加缓存实例
				cachePairHistory.get(AppContext.currentUserId()).put(UUIDLong.longUUID(), cachePair);
			}
			// 如果全局模式是开启着的，那么记录所有缓存操作
			if (cacheMonitor) {
				cachePairAllHistory.put(UUIDLong.longUUID(), cachePair);
			}
		} finally {
			// 操作结束后清理线程标识
			canProcess.remove();
		}
	}

	/**
	 * 获取当前用户的缓存调用历史
	 */
	public static Map<Long, CachePair> getCacheHistory() {
		if (AppContext.getCurrentUser() != null) {
			long userId = AppContext.currentUserId();
			if (cachePairHistory.containsKey(userId)) {
				// Returns the live shared map, not a copy.
				return cachePairHistory.get(userId);
			}
		}
		return Collections.emptyMap();
	}

	/**
	 * 获取所有缓存调用历史
	 */
	public static Map<Long, CachePair> getCacheAllHistory() {
		if (cacheMonitor) {
			// Returns a synchronized view over the shared global LRU map, not a copy.
			return Collections.synchronizedMap(cachePairAllHistory);
		}
		return Collections.emptyMap();
	}

	public static String getCacheDetailInfo(String group, String name, String param) {
		if (!cacheMonitor) {
			return "monitor disable";
		}

		if (param == null) {
			return "param can not be null";
		}

		// 格式转换：最后一位为类型标识
		Serializable key = null;
		// The last character tags the key type. For example "123L" becomes Long 123, "7I" becomes
		// Integer 7, and "5S" becomes Short 5. Any other tag, such as "abcX", leaves the String
		// "abc". An empty param throws here, because this runs before the try.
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
				break;
			}
		} catch (Exception e) {
			return "param format error";
		}

		// Only the two Redis map types can describe a key; any other cache gives "not support".
		GroupCacheable cache = CacheFactory.getInstance(group).lookup(name);
		if (cache instanceof RedisAdvancedCacheMap) {
			return ((RedisAdvancedCacheMap)cache).getCacheInfo(key);
		} else if (cache instanceof RedisCacheMap) {
			return ((RedisCacheMap)cache).getCacheInfo(key);
		}
		return "not support";
	}

	/**
	 * 根据历史获取具体的某个缓存的信息
	 * 
	 * @param detailId
	 * @return
	 */
	public static String getCacheDetailInfo(Long detailId) {
		// Looks in the current user's history first, then in the global one; " ---- " is returned
		// when neither has the id.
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
			return ((RedisAdvancedCacheMap)cache).getCacheInfo(cachePair.getParam());
		} else if (cache instanceof RedisCacheMap) {
			return ((RedisCacheMap)cache).getCacheInfo(cachePair.getParam());
		}
		return "not support";
	}

	public static boolean isMonitorOnCurrentUser() {
		long userId = AppContext.currentUserId();
		// An id of -1 means no current user, and monitoring is then off.
		if (userId == -1L) {
			return false;
		}
		Boolean switchFlag = cachePersonSwitch.get(userId);
		return switchFlag == null ? false : switchFlag;
	}

	public static void switchMonitorForCurrentUser(boolean flag) {
		long userId = AppContext.currentUserId();
		// With no current user the switch is ignored.
		if (userId == -1L) {
			return;
		}
		cachePersonSwitch.put(userId, flag);
	}

	public static boolean isMonitorOn() {
		return cacheMonitor;
	}

	public static void switchCacheMonitor(boolean flag) {
		cacheMonitor = flag;
	}

	/**
	 * One recorded cache call: group, cache name, method name and its argument array.
	 */
	public static class CachePair {

		private String group;
		private String name;
		private String method;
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
			super();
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
			// All four fields must match, and the argument arrays are compared element by element.
			if (obj instanceof CachePair) {
				CachePair co = (CachePair)obj;
				return co.getGroup().equals(group) && co.getName().equals(name) && co.getMethod().equals(method)
						&& Arrays.equals(co.getParam(), param);
			}
			return false;
		}

	}

}
