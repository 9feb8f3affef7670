/*
 * Provides a tenant-partitioned cache map whose storage is delegated to one L2CacheMap per tenant.
 * Each tenant map is created lazily with a Redis pipeline connection, a shared loader, and options
 * built from this cache's group, name and configuration. Most operations resolve the current
 * tenant from AppContext, ensure its map exists and then delegate to it, adding protect-cache
 * bookkeeping and statistics around the call. Put-style writes and updateKey raise the needCheck
 * flag. Reads combine that flag with a time-limited no-check mode, scoped per thread, per user or
 * globally, to decide whether the call is reported to ThreadExecuteMonitor. A thread-scoped local
 * mode collects the keys put locally and pushes their local values to the tenant map on
 * endLocalMode.
 */
package com.rentedex.ctp.component.cache.redis;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.component.cache.AbstractCacheMap;
import com.rentedex.ctp.component.cache.CacheConfiguration;
import com.rentedex.ctp.component.cache.CacheUtil;
import com.rentedex.ctp.component.cache.MapDataLoader;
import com.rentedex.ctp.component.cache.NoCheckCacheMap;
import com.rentedex.ctp.component.cache.NoCheckRange;
import com.rentedex.ctp.component.cache.StatisticTool;
import com.rentedex.ctp.component.cache.redis.pipeline.RedisUtils;
import com.rentedex.ctp.util.concurrent.ThreadExecuteMonitor;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RedisCacheMap<K extends Serializable, V extends Serializable> extends AbstractCacheMap<K, V> implements NoCheckCacheMap, Serializable {
	private static Log logger = LogFactory.getLog("cache");

	private static final String LOCAL_MODE = "LOCAL_MODE";
	private static final String LOCAL_PUTS = "LOCAL_PUTS";

	/**
	 * It is compared against differences of System.currentTimeMillis, so the duration is in
	 * milliseconds; zero or a negative value makes every no-check method return early.
	 */
	private int noCheckTime; // 免检模式. 0 为不使用该模式 >0 为免检时间
	/**
	 * Start time of the thread-scoped no-check mode; canNoCheckRead removes it lazily once it has
	 * expired.
	 */
	private ThreadLocal<Long> threadNoCheckStartTime = new ThreadLocal<>();
	/**
	 * User-scoped start times keyed by AppContext.currentUserId(), also removed lazily by
	 * canNoCheckRead once expired.
	 */
	private Map<Long, Long> userNoCheckStartTime = new ConcurrentHashMap<>();
	/**
	 * Start time of the global no-check mode; null means the global mode is off.
	 */
	private Long allNoCheckStartTime;
	/**
	 * Time of the last invalid-key sweep; because it starts at 0, the first sweep in
	 * checkInValidKeysIfNecessary always runs.
	 */
	private long lastCheckInValidKeysTime = 0;

	/**
	 * Set by put, putAll, clearAndPutAll, updateKey and pauseNoCheckOnce; the next read taken
	 * while no-check mode is active clears it and is still counted as a checked call.
	 */
	private AtomicBoolean needCheck = new AtomicBoolean(false);

	// 租户ID，L2CacheLocalMap
	Map<String, L2CacheMap<K, V, String>> originCacheMap = new ConcurrentHashMap<>();
	/**
	 * Adapts the MapDataLoader for the tenant maps; one instance is shared by all tenants.
	 */
	private L2CacheMapLoader_Inner<K, V, String> loader;

	/**
	 * Set together with autoRefresh when there is no loader or refreshFlag is true; it also
	 * suppresses invocation statistics and is passed into every tenant map's options.
	 */
	private boolean persist = false;

	private boolean autoRefresh;

	/**
	 * 清除所有租户的缓存数据
	 */
	public void clearAllTenantKey() {
		// Each tenant's map is created before it is cleared, so tenants that never touched the
		// cache are cleared too; the protect cache is cleared once afterwards, and nothing happens
		// if AppContext returns null.
		Set<String> allTenantIds = AppContext.getAllTenantIds();
		if (allTenantIds != null) {
			for (String tenantId : allTenantIds) {
				createTenantMapIfNecessary(tenantId);
				originCacheMap.get(tenantId).clear();
			}
			
			clearProtectCache();
		}
	}

	public RedisCacheMap(String group, String cacheName, CacheConfiguration cacheConfiguration, final MapDataLoader<K, V> dataLoader, Boolean isRestartReload) {
		// Defaults the no-check time to 0, which disables no-check mode.
		this(group, cacheName, cacheConfiguration, dataLoader, isRestartReload, 0);
	}

	public RedisCacheMap(String group, String cacheName, CacheConfiguration cacheConfiguration, final MapDataLoader<K, V> dataLoader, Boolean isRestartReload, int nocheckTime) {
		// Defaults refreshFlag to false, so persistence and auto-refresh depend only on whether a
		// loader is given.
		this(group, cacheName, cacheConfiguration, dataLoader, isRestartReload, Boolean.FALSE, nocheckTime);
	}

	/**
	 * @param group
	 * @param cacheName
	 * @param cacheConfiguration
	 * @param dataLoader
	 * @param isRestartReload
	 * @param refreshFlag        :为 true 时开启持久化和自动刷新
	 */
	public RedisCacheMap(String group, String cacheName, CacheConfiguration cacheConfiguration, final MapDataLoader<K, V> dataLoader, Boolean isRestartReload, Boolean refreshFlag, int nocheckTime) {
		super(group, cacheName, cacheConfiguration, dataLoader, isRestartReload);

		// 如果没有dataLoader或传入的刷新指定，则开启自动刷新缓存
		if (dataLoader == null || refreshFlag.booleanValue()) {
			this.persist = true;
			this.autoRefresh = true;
		}

		this.noCheckTime = nocheckTime;
		// 空实现的就直接返回了
		this.loader = new L2CacheMapLoader_Inner<K, V, String>() {
			@SuppressWarnings("rawtypes")
			@Override
			public V loadDataFromDB(K aKey) {
				if (dataLoader == null) {
					return null;
				}
				long startTimeMillis = System.currentTimeMillis();
				try {
					return dataLoader.load(aKey);
				}
				catch (UnsupportedOperationException e) {
					// 加载器未实现时返回 null
				}
				finally {
					// Runs in finally, so slow calls are logged even when the loader throws.
					long millis = System.currentTimeMillis() - startTimeMillis;
					if (millis >=  100) {
						logger.warn(cacheName + "," + dataLoader.getClass().getName() + ".load() 执行耗时: " + millis + " MS");
					}
				}
				// Reached only when load threw UnsupportedOperationException.
				return null;
			}

			@Override
			public boolean hasIndex() {
				return false;
			}

			@Override
			public int getL2CacheSize() {
				if (dataLoader == null) {
					// Size handed to the tenant maps when no loader supplies one.
					return 1000;
				}
				return dataLoader.getL2CacheSize();
			}

			@Override
			public Map<K, V> loadDatasFromDB(K... aKeys) {
				if (dataLoader == null) {
					// Without a loader, batch loads fall back to the local values of the current
					// tenant's map.
					return getBatchFromLocal(aKeys);
				}
				long startTimeMillis = System.currentTimeMillis();
				try {
					return dataLoader.loadBatch(Arrays.asList(aKeys));
				}
				catch (UnsupportedOperationException e) {
					return null;
				}
				finally {
					long millis = System.currentTimeMillis() - startTimeMillis;
					if (millis >=  100) {
						logger.warn(cacheName + "," + dataLoader.getClass().getName() + ".loadDatasFromDB() 执行耗时: " + millis + " MS");
					}
				}
			}

			// Returns null, consistent with hasIndex returning false.
			public Map loadIndexData() {
				return null;
			}
		};
	}

	/**
	 * Creates a default CacheConfiguration when none was given, so tenant map creation always has
	 * an expiry value.
	 */
	private Long calculateExpire() {
		if (this.cacheConfiguration == null) {
			this.cacheConfiguration = new CacheConfiguration();
		}
		return cacheConfiguration.getExpireAddPrecision();
	}

	@Override
	public String getCacheKey() {
		// Uses a dot separator, while the tenant maps are named group:name.
		return getGroup() + "." + getName();
	}

	@Override
	public int put(K key, V value) {
		StopWatch watch = new StopWatch();
		watch.start();
		try {
			// A null key or value writes nothing and returns 0; the finally block still logs the
			// timing.
			if (key == null || value == null) {
				return 0;
			}
			createTenantMapIfNecessary(AppContext.getCurrentTenantId());
			originCacheMap.get(AppContext.getCurrentTenantId()).put(key, value);
			// Marks that data changed, so the next read taken in no-check mode is still reported.
			this.needCheck.set(true);
			// Clears the key's protect-cache entry, which get would otherwise use to return null
			// without reading the tenant map.
			invalidateProtectCache(key);
			statistics.write();
			return 1;
		}
		finally {
			StatisticTool.logConsumeTime(watch, "put", getCacheKey(), value);
		}
	}

	public V getNotUseL2Cache(K aKey) {
		// Does not create the tenant map, so the current tenant must already have used this cache.
		return (V) originCacheMap.get(AppContext.getCurrentTenantId()).getNotUseL2Cache(aKey);
	}

	@Override
	public V get(K key) {
		if (key == null) {
			return null;
		}

		createTenantMapIfNecessary(AppContext.getCurrentTenantId());

		// The && short-circuits, so needCheck is read and reset only while no-check mode is
		// active. For example, after a put the first no-check read sees true, resets the flag and
		// is counted, and the following read is not counted.
		boolean noCheck = canNoCheckRead() && needCheck.getAndSet(false) == false;
		methodInvokeStatistics("get", noCheck);

		// A key with a protect-cache entry returns null without touching the tenant map; when a
		// loader exists, checkCacheMiss is called for it first.
		if (checkInProtectCache(key)) {
			if (this.getCacheMapDataLoader() != null) {
				checkCacheMiss(key);
			}
			return null;
		}

		V data = (V) originCacheMap.get(AppContext.getCurrentTenantId()).get(key);

		// Misses are recorded in the protect cache, so repeated gets of the same absent key stop
		// at the check above.
		if (data == null) {
			setProtectCache(key);
		}

		if (data == null) {
			statistics.misses();
		}
		else {
			statistics.read();
		}

		CacheUtil.addCacheInvoke(this.getGroup(), this.getName(), "get", key);
		
		return data;
	}

	@Override
	public Map<K, V> getBatch(Collection<K> keys) {

		// Null input returns null rather than an empty map.
		if (keys == null) {
			return null;
		}


		Map<K, V> result = new HashMap<K, V>();
		Map<K, V> l2CacheResult = null;

		createTenantMapIfNecessary(AppContext.getCurrentTenantId());

		// Counts one read per batch call, whatever the number of keys.
		statistics.read();
		boolean noCheck = canNoCheckRead() && needCheck.getAndSet(false) == false;
		methodInvokeStatistics("getBatch", noCheck);

		Set<K> existKeys = new HashSet<K>();
		Set<K> noExistCheckCacheMiss = new HashSet<K>();
		// Splits the keys in two. Keys with a protect-cache entry go to checkBatchCacheMiss when a
		// loader exists and are left out of the result; the rest are looked up in the tenant map.
		for (K keyValue : keys) {
			if (checkInProtectCache(keyValue)) {
				noExistCheckCacheMiss.add(keyValue);
				continue;
			}
			existKeys.add(keyValue);
		}


		if (CollectionUtils.isNotEmpty(noExistCheckCacheMiss) && this.getCacheMapDataLoader() != null) {
			checkBatchCacheMiss(noExistCheckCacheMiss);
		}

		l2CacheResult = originCacheMap.get(AppContext.getCurrentTenantId()).getValues(false, (K[]) RedisUtils.collectionToArray(existKeys));

		if (MapUtils.isNotEmpty(l2CacheResult)) {
			// Null values in the returned map are recorded in the protect cache and left out of
			// the result, so callers see only keys that have values.
			for (K key : l2CacheResult.keySet()) {
				V value = (V) l2CacheResult.get(key);
				if (value == null) {
					setProtectCache(key);
				} else {
					result.put(key, value);
				}
			}
		} else {
			setProtectCache((K) existKeys);
		}


		return result;
	}

	@Override
	public int remove(K key) {
		// A null key returns 0; otherwise 1 is returned whether or not the key existed.
		if (key == null) {
			return 0;
		}
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		originCacheMap.get(AppContext.getCurrentTenantId()).remove(key);
		invalidateProtectCache(key);
		statistics.delete();
		return 1;
	}

	@Override
	public int putAll(Map<? extends K, ? extends V> map) {
		// Returns the size of the given map as the written count, not the number of entries that
		// actually changed.
		if (map == null) {
			return 0;
		}
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		originCacheMap.get(AppContext.getCurrentTenantId()).putAll(map);
		this.needCheck.set(true);
		invalidateProtectCache(map.keySet());
		statistics.write(map.size());
		return map.size();
	}

	@Override
	public int clearAndPutAll(Map<? extends K, ? extends V> map) {
		if (map == null) {
			return 0;
		}
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		// The protect cache is cleared before the tenant map is replaced, so no recorded miss
		// survives the replacement.
		clearProtectCache();
		originCacheMap.get(AppContext.getCurrentTenantId()).clear();
		originCacheMap.get(AppContext.getCurrentTenantId()).putAll(map);
		invalidateProtectCache(map.keySet());
		this.needCheck.set(true);
		statistics.write(map.size());
		return map.size();
	}

	@Override
	public int removeAll(Collection<K> keys) {
		// Returns keys.size() whether or not the keys were present.
		if (keys == null) {
			return 0;
		}
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());

		originCacheMap.get(AppContext.getCurrentTenantId()).removeAll(keys);
		invalidateProtectCache(keys);

		statistics.write(keys.size());
		return keys.size();
	}

	@Override
	public void updateKey(K key) {
		if (key == null) {
			return;
		}
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());

		originCacheMap.get(AppContext.getCurrentTenantId()).updateKey(key);
		this.needCheck.set(true);
		invalidateProtectCache(key);
	}

	@Override
	public boolean contains(K key) {
		if (key == null) {
			return false;
		}
		// Goes through get, so it can trigger loading and also records protect-cache entries and
		// statistics.
		return get(key) != null;
	}

	@Override
	public Map<K, V> toMap() {
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		statistics.read();
		boolean noCheck = canNoCheckRead() && needCheck.getAndSet(false) == false;
		methodInvokeStatistics("toMap", noCheck);

		return originCacheMap.get(AppContext.getCurrentTenantId()).toMap();
	}

	@Override
	public Set<K> keySet() {
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		statistics.read();
		boolean noCheck = canNoCheckRead() && needCheck.getAndSet(false) == false;
		methodInvokeStatistics("keySet", noCheck);

		return originCacheMap.get(AppContext.getCurrentTenantId()).keySet();
	}

	@Override
	public Collection<V> values() {

		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		boolean noCheck = canNoCheckRead() && needCheck.getAndSet(false) == false;
		methodInvokeStatistics("values", noCheck);
		// Unlike toMap and keySet, no read is counted here.
		return originCacheMap.get(AppContext.getCurrentTenantId()).toMap().values();
	}

	@Override
	public void startLocalMode() {
		// Marks the current thread through the AppContext thread context; putToLocal locks on this
		// value, so it must be set first.
		AppContext.putThreadContext(LOCAL_MODE, true);
	}

	@Override
	public void endLocalMode() {
		AppContext.removeThreadContext(LOCAL_MODE);
		@SuppressWarnings("unchecked")
		Set<K> putKeys = (Set<K>) AppContext.getThreadContext(LOCAL_PUTS);
		// Null when no putToLocal happened during this local mode; this path also expects
		// putToLocal to have already created the tenant map.
		if (putKeys != null) {
			for (K k : putKeys) {
				originCacheMap.get(AppContext.getCurrentTenantId()).updateValue(k, getFromLocal(k));
			}
		}
		AppContext.removeThreadContext(LOCAL_PUTS);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void putToLocal(K key, V value) {
		if (key == null || value == null) {
			return;
		}

		// Lazily creates the thread's key set. The lock is the LOCAL_MODE value, so startLocalMode
		// must have run on this thread, because synchronizing on null throws NullPointerException.
		if (AppContext.getThreadContext(LOCAL_PUTS) == null) {
			synchronized (AppContext.getThreadContext(LOCAL_MODE)) {
				if (AppContext.getThreadContext(LOCAL_PUTS) == null) {
					AppContext.putThreadContext(LOCAL_PUTS, new HashSet<K>());
				}
			}
		}

		((Set<K>) AppContext.getThreadContext(LOCAL_PUTS)).add(key);

		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		originCacheMap.get(AppContext.getCurrentTenantId()).putToLocal(key, value);
		invalidateProtectCache(key);
	}

	@Override
	public V getFromLocal(K key) {
		if (key == null) {
			return null;
		}
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		return (V) originCacheMap.get(AppContext.getCurrentTenantId()).getFromLocal(key);
	}

	@SuppressWarnings("unchecked")
	public Map<K, V> getBatchFromLocal(K... keys) {
		if (keys == null) {
			return null;
		}
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		// The true flag selects local values, which is also what the loader falls back to when it
		// has no dataLoader.
		return originCacheMap.get(AppContext.getCurrentTenantId()).getValues(true, (K[]) keys);
	}

	@SuppressWarnings("unchecked")
	@Override
	public K[] checkInValidKeys() {
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		return (K[]) originCacheMap.get(AppContext.getCurrentTenantId()).checkInValidKeys();
	}

	@Override
	public void putNoWait(K key, V value) {
		// Same as put; there is no separate asynchronous path.
		put(key, value);
	}

	@Override
	public int size() {
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		statistics.read();
		// Reports the local size of the tenant map and counts one read.
		return originCacheMap.get(AppContext.getCurrentTenantId()).localSize();
	}
	
	@Override
	public void clear() {
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		statistics.read();
		// noCheck is passed as false, so a clear is always reported to the monitor unless persist
		// is set.
		methodInvokeStatistics("clear", false);
		clearProtectCache();
		originCacheMap.get(AppContext.getCurrentTenantId()).clear();
	}

	public String getCacheInfo(K... keys) {
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		return originCacheMap.get(AppContext.getCurrentTenantId()).getCacheInfo(keys);
	}

	public List<CacheEntryInfo> getCacheEntryInfo(String... keys) {
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		return originCacheMap.get(AppContext.getCurrentTenantId()).getCacheEntryInfo(keys);
	}

	/**
	 * Returns true only when a cacheMapDataLoader is set; caches built without one are the
	 * persisted, auto-refreshed ones.
	 */
	@Override
	public boolean allowRedisFlush() {
		// 如果缓存是自动刷新的则不允许flush
		return this.cacheMapDataLoader != null;
	}

	@Override
	public boolean needConsistent() {
		return this.autoRefresh;
	}

	/**
	 * 暂停不检查一次
	 */
	@Override
	public void pauseNoCheckOnce() {
		// Forces the next read taken in no-check mode to be counted as a checked call.
		needCheck.set(true);
		return;
	}

	@Override
	public void startNoCheckMode(NoCheckRange range) {
		if (noCheckTime <= 0) {
			return;
		}
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		// Sweeps invalid keys before entering the mode, at most once per noCheckTime.
		checkInValidKeysIfNecessary();
		switch (range) {
			case Thread:
				threadNoCheckStartTime.set(System.currentTimeMillis());
				break;
			case User:
				// A user id of -1 is not registered.
				if (AppContext.currentUserId() != -1L) {
					userNoCheckStartTime.put(AppContext.currentUserId(), System.currentTimeMillis());
				}
				break;
			case All:
				allNoCheckStartTime = System.currentTimeMillis();
				break;
			default:
				break;
		}
	}

	// 免检模式开启时,如果上一次计算过期key的时间超过免检时间,则自动重新加载免检时间外更改的key
	private void checkInValidKeysIfNecessary() {
		if (noCheckTime <= 0) {
			return;
		}
		// For example, with noCheckTime 5000, a sweep at t=10000 blocks further sweeps until the
		// clock passes 15000.
		if (System.currentTimeMillis() - lastCheckInValidKeysTime > noCheckTime) {
			@SuppressWarnings("unchecked")
			K[] invalidKeys = (K[]) originCacheMap.get(AppContext.getCurrentTenantId()).checkInValidKeys();
			if (invalidKeys != null) {
				// The returned values are discarded; the call is made only for its effect on the
				// tenant map.
				originCacheMap.get(AppContext.getCurrentTenantId()).getValues(false, invalidKeys);
			}
			lastCheckInValidKeysTime = System.currentTimeMillis();
		}
	}

	/**
	 * Checks the thread scope, then the user scope, then the global scope. It returns true on the
	 * first scope whose start lies less than noCheckTime ago and clears each expired one along the
	 * way. For example, with noCheckTime 5000 and a thread start at 1000, a read at 4000 is
	 * allowed; at 7000 the thread entry is removed and the next scope is tried.
	 */
	private boolean canNoCheckRead() {
		if (noCheckTime > 0) {
			long currentTime = System.currentTimeMillis();

			if (threadNoCheckStartTime.get() != null) {
				if (currentTime - threadNoCheckStartTime.get() < noCheckTime) {
					return true;
				} else {
					threadNoCheckStartTime.remove();
				}
			}

			// Unlike start and stop, this check does not exclude the -1 user id.
			if (userNoCheckStartTime.containsKey(AppContext.currentUserId())) {
				if (currentTime - userNoCheckStartTime.get(AppContext.currentUserId()) < noCheckTime) {
					return true;
				} else {
					userNoCheckStartTime.remove(AppContext.currentUserId());
				}
			}

			if (allNoCheckStartTime != null) {
				if (currentTime - allNoCheckStartTime < noCheckTime) {
					return true;
				} else {
					allNoCheckStartTime = null;
				}
			}
		}
		return false;
	}

	@Override
	public void stopNoCheckMode(NoCheckRange range) {
		if (noCheckTime <= 0) {
			return;
		}
		switch (range) {
			case Thread: {
				threadNoCheckStartTime.remove();
			}
			break;
			case User: {
				if (AppContext.currentUserId() != -1L) {
					userNoCheckStartTime.remove(AppContext.currentUserId());
				}
			}
			break;
			case All: {
				allNoCheckStartTime = null;
			}
			break;
			default:
				break;
		}

	}

	/**
	 * 缓存方法调用统计, persist 为 true 的缓存及免检读取不计数
	 * 
	 * @param methodName
	 * @param noCheck
	 */
	private void methodInvokeStatistics(String methodName, boolean noCheck) {
		if (this.persist || noCheck) {
			return;
		}

		// The reported name is the cache's full name followed by the method name.
		ThreadExecuteMonitor.cacheMethodInvoke(this.getFullName() + "." + methodName);
	}

	/**
	 * Double-checked creation: the ConcurrentHashMap lookup avoids locking once a tenant exists,
	 * and the second check under the lock keeps two threads from building two maps. A null tenant
	 * id throws, because ConcurrentHashMap rejects null keys.
	 */
	private void createTenantMapIfNecessary(String tenantId) {
		if (!originCacheMap.containsKey(tenantId)) {
			synchronized (originCacheMap) {
				if (!originCacheMap.containsKey(tenantId)) {
					// Each tenant map takes the tenant id as app name, group:name as cache name,
					// and this cache's persist, expiry and autoRefresh settings.
					L2CacheOptions options = L2CacheOptions.defaults().setAppName(tenantId).setCacheName(getGroup() + ":" + getName()).setPersist(persist).setExpire(calculateExpire()).setAutoRefresh(autoRefresh);
					L2CacheMap originL2Map = new L2CacheMap(RedisOptFactory.getRedisPipelineConnection(), loader, options, statistics);
					originL2Map.setNeedLoadWhenNotExists(true);
					originCacheMap.put(tenantId, originL2Map);
				}
			}
		}
	}
}
