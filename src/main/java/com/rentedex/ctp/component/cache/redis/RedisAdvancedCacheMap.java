/*
 * Keeps one L2CacheMap per tenant id, taken from AppContext and created on first use, and passes
 * each read and write to the current tenant's map. Reads decide whether they may skip the expiry
 * check. They may skip it when a thread, user or global no-check window opened within the last
 * noCheckTime milliseconds is still open and no write has since raised the needCheck flag. Writes
 * raise that flag, register an index clear to run after the transaction commits, and record
 * statistics. Local mode is kept in the thread context: startLocalMode sets markers, and
 * endLocalMode writes the recorded local keys back and removes LOCAL_PUTS and LOCAL_MODE.
 */
package com.rentedex.ctp.component.cache.redis;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.AbstractGroupCacheable;
import com.rentedex.ctp.component.cache.AdvancedCacheMap;
import com.rentedex.ctp.component.cache.CacheConfiguration;
import com.rentedex.ctp.component.cache.CacheUtil;
import com.rentedex.ctp.component.cache.NoCheckRange;
import com.rentedex.ctp.util.concurrent.ThreadExecuteMonitor;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.logging.Log;
import org.springframework.util.StopWatch;

public class RedisAdvancedCacheMap<K extends Serializable, V extends Serializable, I extends Serializable> extends AbstractGroupCacheable implements AdvancedCacheMap<K, V, I> {
	
	/**
	 * Tenant id to that tenant's cache. It is filled by createTenantMapIfNecessary and emptied per
	 * tenant by clear, so any method may find the current tenant's entry missing until it creates
	 * it again.
	 */
	Map<String, L2CacheMap<K, V, I>> tenantAdvancedMap= new ConcurrentHashMap<String, L2CacheMap<K, V, I>>();
	
	private static final Log logger = CtpLogFactory.getLog(RedisAdvancedCacheMap.class);
	
	private L2CacheMapLoader_Inner loader;
	
	private boolean autoRefresh;
	
	/**
	 * Length of a no-check window in milliseconds, compared against System.currentTimeMillis
	 * differences. A value of zero or less turns off every window, and the two window holders
	 * below are then never created.
	 */
	private int noCheckTime;
	
	/**
	 * Start time of the current thread's window; null when no thread window is open.
	 */
	private ThreadLocal<Long> threadNoCheckStartTime;
	
	/**
	 * Window start time per user id; user id -1 is never stored.
	 */
	private Map<Long, Long> userNoCheckStartTime;
	
	/**
	 * Start of the window shared by all threads and users; null means closed.
	 */
	private Long allNoCheckStartTime;
	
	/**
	 * Time of the last expired-key scan. It is one value for the whole object, so a scan for one
	 * tenant also delays the next scan for every other tenant.
	 */
	private long lastCheckInValidKeysTime = 0;
	
	/**
	 * Only whether this is null matters: any non-null value makes reads open an All window through
	 * processAutoNoCheck.
	 */
	private NoCheckRange autoNoCheckRange = null;
	
	/*
	 * 标识是否需要检查过期
	 */
	private AtomicBoolean needCheck = new AtomicBoolean(false);
	
	// 线程上下文中使用的键
	
	private static final String LOCAL_MODE = "LOCAL_MODE";
	
	/**
	 * Holds an Exception created in startLocalMode, so that a second start can log where the first
	 * one began.
	 */
	private static final String START_STACKTRACE = "START_STACKTRACE";
	
	private static final String LOCAL_PUTS = "LOCAL_PUTS";

	/**
	 * Volatile so that a finishInitData on one thread is seen by hasInitedData on others.
	 */
	private volatile boolean inited = false;
	
	protected CacheConfiguration cacheConfiguration;
	
	public RedisAdvancedCacheMap(String group, String name, L2CacheMapLoader_Inner mapLoader, boolean autoRefresh, int noCheckTime) {
		this(group, name, mapLoader, autoRefresh, noCheckTime, null);
	}
	
	/**
	 * With autoRefresh, automatic global windows are turned on from the start. A null
	 * configuration is replaced by a default one before the current tenant's map is built, because
	 * that map's expiry is read from it.
	 */
	public RedisAdvancedCacheMap(String group, String name, L2CacheMapLoader_Inner mapLoader, boolean autoRefresh, int noCheckTime, CacheConfiguration configuration) {
		super(group, name);
		this.loader = mapLoader;
		this.autoRefresh = autoRefresh;
		if(autoRefresh){
			autoNoCheckRange = NoCheckRange.All;
		}
		this.noCheckTime = noCheckTime;
		if(configuration != null) {
			this.cacheConfiguration = configuration;
		}
		else{
			this.cacheConfiguration = new CacheConfiguration();
		}
		if (noCheckTime > 0) {
			this.threadNoCheckStartTime = new ThreadLocal<Long>();
			this.userNoCheckStartTime = new ConcurrentHashMap<Long, Long>();
		}
		//初始化对应租户的数据，每个租户的数据都相互隔离
			createTenantMapIfNecessary(AppContext.getCurrentTenantId());
	}
	
	@Override
	public LazyGet<V> lazyGet(K key) {
		// The tenant map must exist before the lookup below, otherwise get would return null.
		// Unlike get, this reads without a no-check decision or a null-key guard.
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		initDataIfNecessary();
		statistics.read();
		methodInvokeStatistics("lazyGet", false);
		return tenantAdvancedMap.get(AppContext.getCurrentTenantId()).lazyGet(key);
	}
	
	@Override
	public I getIndexEntity(K key) {
		if (key == null)
			return null;
		
		// Index methods fail here, before any tenant map is created, when the loader has no index.
		this.checkHasOrNotIndex();
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		
		// Because && short-circuits, needCheck is consumed only when a window is open. A pending
		// write therefore forces exactly one checked read and stays pending until such a read
		// happens.
		boolean noCheck = canNoCheckRead() && !needCheck.getAndSet(false);
		this.methodInvokeStatistics("getIndexEntity", noCheck);
		I indexData = tenantAdvancedMap.get(AppContext.getCurrentTenantId()).getIndexEntity(key, noCheck);
		if (indexData == null) {
			statistics.misses();
		} else {
			statistics.read();
		}
		return indexData;
	}
	
	@Override
	public Map<K, I> getIndexBatch(K... keys) {
		if (keys == null) {
			return null;
		}
		// The non-null keys are copied into a new array whose length is their count; the caller's
		// array is left as it is.
		keys = Stream.of(keys).filter(Objects::nonNull).collect(Collectors.toList()).toArray(Arrays.copyOf(keys, 0));
		this.checkHasOrNotIndex();
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		
		boolean noCheck = canNoCheckRead() && !needCheck.getAndSet(false);
		methodInvokeStatistics("getIndexEntity", noCheck);
		statistics.read();
		return tenantAdvancedMap.get(AppContext.getCurrentTenantId()).getIndexBatch(noCheck, keys);
	}
	
	/**
	 * Reads that skip the check are not reported to ThreadExecuteMonitor; all other calls are
	 * recorded under the cache's full name plus the method name.
	 */
	private void methodInvokeStatistics(String methodName, boolean noCheck) {
		if(noCheck) {
			return;
		}
		ThreadExecuteMonitor.cacheMethodInvoke(this.getFullName() + "." + methodName);
	}

	@Override
	@JsonIgnore
	public Map<K, I> getIndexMap() {
		this.checkHasOrNotIndex();
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());

		statistics.read();
		boolean noCheck = canNoCheckRead() && !needCheck.getAndSet(false);
		methodInvokeStatistics("getIndexMap", noCheck);
		return tenantAdvancedMap.get(AppContext.getCurrentTenantId()).getIndexMap(noCheck);
	}
	
	@Override
	public void put(K key, V value) {
		if (key == null || value == null){
			return;
		}	
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());

		methodInvokeStatistics("put", false);
		tenantAdvancedMap.get(AppContext.getCurrentTenantId()).put(key, value);
		// Makes the next read that could skip the check verify expiry instead, so the value just
		// written is seen.
		needCheck.set(true);
		// Runs while the tenant map exists, since the index is taken from it.
		sumitClearIndexAfterCommit();
		statistics.write();
	}
	
	@Override
	public void putAll(Map<K, V> map) {
		if (map == null){
			return;
		}
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());

		methodInvokeStatistics("putAll", false);
		// Statistics count one write per map entry here, where put counts one.
		tenantAdvancedMap.get(AppContext.getCurrentTenantId()).putAll(map);
		needCheck.set(true);
		sumitClearIndexAfterCommit();
		statistics.write(map.size());
	}

	@Override
	public void updateKey(K key) {
		if (key == null) {
			return;
		}	
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		
		methodInvokeStatistics("updateKey", false);
		// Reloads this key through the tenant map and then, like put, forces a checked read and
		// clears the index after commit.
		tenantAdvancedMap.get(AppContext.getCurrentTenantId()).updateKey(key);
		needCheck.set(true);
		sumitClearIndexAfterCommit();
		statistics.write();
	}
	
	/**
	 * 不经过L2缓存获取数据，未加入到接口
	 * @param aKey
	 * @return
	 */
	public V getNotUseL2Cache(K aKey) {
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		// No data initialisation, statistics or no-check decision happen on this path.
		return tenantAdvancedMap.get(AppContext.getCurrentTenantId()).getNotUseL2Cache(aKey);
	}
	
	@Override
	public V get(K key) {
		if (key == null){
			return null;
		}
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		initDataIfNecessary();
		
		boolean noCheck = canNoCheckRead() && !needCheck.getAndSet(false);
		methodInvokeStatistics("get", noCheck);
		V data = tenantAdvancedMap.get(AppContext.getCurrentTenantId()).get(key, noCheck);
		if (data == null){
			statistics.misses();
		} else {
			statistics.read();
		}
		CacheUtil.addCacheInvoke(getGroup(), this.getName(), "get", key);
		return data;
	}
	
	@Override
	public V get(K key, boolean noCheck) {
		if (key == null){
			return null;
		}
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		initDataIfNecessary();

		methodInvokeStatistics("get", noCheck);
		V data = tenantAdvancedMap.get(AppContext.getCurrentTenantId()).get(key, noCheck);
		if (data == null){
			statistics.misses();
		} else {
			statistics.read();
		}
		CacheUtil.addCacheInvoke(getGroup(), this.getName(), "get", key);
		return data;
	}
	
	@Override
	public Map<K, V> getBatch(K... keys) {
		if (keys == null){
			return null;
		}
		// Data is initialised before delegating; doGetBatch itself does not initialise.
		initDataIfNecessary();
		return doGetBatch(keys);
	}

    @Override
    public Map<K, V> doGetBatch(K... keys) {
        if (keys == null) {
            return null;
        }
        // The non-null keys are copied into a new array whose length is their count; the caller's
        // array is left as it is.
        keys = Stream.of(keys).filter(Objects::nonNull).collect(Collectors.toList()).toArray(Arrays.copyOf(keys, 0));
        createTenantMapIfNecessary(AppContext.getCurrentTenantId());

        statistics.read();
        boolean noCheck = canNoCheckRead() && !needCheck.getAndSet(false);
        methodInvokeStatistics("getBatch", noCheck);
        return tenantAdvancedMap.get(AppContext.getCurrentTenantId()).getValues(noCheck, keys);
    }

	@Override
	public void remove(K key) {
		if(key == null){
			return;
		}	
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());

		methodInvokeStatistics("remove", false);
		tenantAdvancedMap.get(AppContext.getCurrentTenantId()).remove(key);
		// Removal does not raise needCheck, unlike put.
		sumitClearIndexAfterCommit();
		statistics.delete();
	}

	@Override
	public void removeAll(Collection<K> keys) {
		if(keys == null){
			return;
		}
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());

		methodInvokeStatistics("removeAll", false);
		tenantAdvancedMap.get(AppContext.getCurrentTenantId()).removeAll(keys);
		sumitClearIndexAfterCommit();
		// Counted as one delete however many keys were passed.
		statistics.delete();
	}
	
	@Override
	public int size() {
		// A missing tenant map counts as size 0 and is not created; only the locally held entries
		// are counted.
		if(!tenantAdvancedMap.containsKey(AppContext.getCurrentTenantId())){
			return 0;
		}   
		initDataIfNecessary();
		return tenantAdvancedMap.get(AppContext.getCurrentTenantId()).localSize();
	}
	
	@Override
	public boolean isEmpty() {
		if(!tenantAdvancedMap.containsKey(AppContext.getCurrentTenantId())){
			return true;
		}
		initDataIfNecessary();
		return tenantAdvancedMap.get(AppContext.getCurrentTenantId()).localSize() == 0;
	}
	
	@Override
	public void clear() {
		if (tenantAdvancedMap.containsKey(AppContext.getCurrentTenantId())) {
			methodInvokeStatistics("clear", false);
			// The index clear is registered before the tenant entry is removed, because
			// sumitClearIndexAfterCommit looks that entry up. The next access by this tenant
			// builds a fresh map.
			tenantAdvancedMap.get(AppContext.getCurrentTenantId()).clear();
			sumitClearIndexAfterCommit();
			//clear的时候清空当前租户所占的内存。
			tenantAdvancedMap.remove(AppContext.getCurrentTenantId());
			if(autoRefresh){
				logger.warn("Cache[" + this.getFullName() + "] autoRefresh is true, please check clear method invoke.");
			}
		}
	    // Statistics are reset even when this tenant had no map.
	    statistics.clear();
	}
	
	@Override
	public boolean allowRedisFlush() {
		return true;
	}

	@Override
	public boolean needConsistent(){
		// Auto-refreshing caches report that they need consistency; all others report that they do
		// not.
		return autoRefresh;
	}
	
	@Override
	public boolean contains(K key) {
		if (key == null)
			return false;
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		initDataIfNecessary();
		
		boolean noCheck = canNoCheckRead() && !needCheck.getAndSet(false);
		methodInvokeStatistics("contains", noCheck);
		boolean contain = tenantAdvancedMap.get(AppContext.getCurrentTenantId()).containsKey(key, noCheck);
		if(contain) {
			statistics.read();
		}
		else {
			statistics.misses();
		}
		return contain;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Map<K, Boolean> containsKeys(K... keys) {
		if (keys == null)
			return null;
		
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		initDataIfNecessary();
		
		boolean noCheck = canNoCheckRead() && !needCheck.getAndSet(false);
		methodInvokeStatistics("contains", noCheck);
		// Unlike contains, no hit or miss statistics are recorded here and null keys are passed
		// on.
		return tenantAdvancedMap.get(AppContext.getCurrentTenantId()).containsKeys(noCheck, keys);
	}
	
	@Override
	public Set<K> keySet() {
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		// Data is initialised only for caches without an index.
		if(!loader.hasIndex()){
			initDataIfNecessary();
		}
		methodInvokeStatistics("keySet", false);
		return tenantAdvancedMap.get(AppContext.getCurrentTenantId()).keySet();
	}
	
	@Override
	public void startLocalMode() {
		// A marker still present means the previous local mode was never ended; it is logged with
		// the stack captured at that start and then replaced.
		Boolean startLocalMode = (Boolean)AppContext.getThreadContext(LOCAL_MODE);
		if (startLocalMode != null) {
			logger.warn("endLocalMode had not been invoked in last time. ", (Exception)AppContext.getThreadContext(START_STACKTRACE));
			AppContext.removeThreadContext(LOCAL_MODE);
		}
		AppContext.putThreadContext(LOCAL_MODE, true);
		AppContext.putThreadContext(START_STACKTRACE, new Exception());
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void endLocalMode() {
		try {
			// 更新了local Key列表
			Set<K> putKeys = (Set<K>) AppContext.getThreadContext(LOCAL_PUTS);
			if (putKeys != null) {
				// 需要更新 localKey的缓存数据
				K key = null;
				for (Iterator<K> iterator = putKeys.iterator(); iterator.hasNext();) {
					key = iterator.next();
					// Each recorded key's current value, from local storage or else from the
					// cache, is written back. A key that still resolves to null is skipped by
					// updateValue.
					updateValue(key, getFromLocal(key));
				}

				if (putKeys.size() > 0) {
					// 更新索引
					tenantAdvancedMap.get(AppContext.getCurrentTenantId()).updateIndex();
				}
			}
		} finally {
			// Runs even if a write-back fails, so the thread never stays in local mode;
			// START_STACKTRACE is left in the context.
			AppContext.removeThreadContext(LOCAL_PUTS);
			AppContext.removeThreadContext(LOCAL_MODE);
		}
	}

	@Override
	public void putToLocal(K key, V value) {
		if (key == null || value == null){
			return;
		}
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		// Goes to the tenant map only, without raising needCheck, clearing the index or recording
		// statistics.
		tenantAdvancedMap.get(AppContext.getCurrentTenantId()).putToLocal(key, value);
	}
	
	@Override
	public V getFromLocal(K key) {
		if (key == null) {
			return null;
		}
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		// Falls back in three steps: local value, then the cache, then a reload of the key
		// followed by one more read. Only when all three give null is a warning logged and null
		// returned.
		V result = tenantAdvancedMap.get(AppContext.getCurrentTenantId()).getFromLocal(key);
		if (result == null) {
			result = tenantAdvancedMap.get(AppContext.getCurrentTenantId()).get(key);
			if (result == null) {
				tenantAdvancedMap.get(AppContext.getCurrentTenantId()).updateKey(key);
				result = tenantAdvancedMap.get(AppContext.getCurrentTenantId()).get(key);
				if (result == null) {
					logger.warn("getFromLocal->key:" + key.toString() + ", not find in db, please check reason!");
				}
			}
		}
		return result;
	}
	
	
	@Override
	public Map<K, V> getBatchFromLocal(K... keys) {
		if (keys == null) {
			return null;
		}
		// Same as getBatch: there is no separate local lookup for batches.
		return this.getBatch(keys);
	}
	
	
	@Override
	@JsonIgnore
	public Map<K, V> getAllFromLocal() {
		// Any exception below is logged and the map built so far, or this empty map, is returned.
		Map<K, V> result = new HashMap<K, V>();;
		try {
		    createTenantMapIfNecessary(AppContext.getCurrentTenantId());
			StopWatch sw = new StopWatch();
			// Without auto-refresh, expired keys are found first and fetched again, so toMap sees
			// current values. A null key array makes getBatch return null without fetching.
			if (!autoRefresh) {
				sw.start("checkInValidKeys" + this.getFullName());
				K[] updateKeys = checkInValidKeys();
				sw.stop();

				sw.start("getBatch:" + (updateKeys == null ? 0 : updateKeys.length));
				this.getBatch(updateKeys); // 获取需要刷新的键
				sw.stop();
			}

			sw.start("toMap");
			// 临时把自己设置为Local模式
			this.startLocalMode();
			try {
				result = tenantAdvancedMap.get(AppContext.getCurrentTenantId()).toMap();
			} finally {
				this.endLocalMode();
			}
			sw.stop();
			logger.debug(sw.prettyPrint());
			logger.debug("getAllFromLocal size:" + result.size());
		} catch (Exception e) {
			logger.error("", e);
		}
		return result;
	}
	
	@Override
	public K[] checkInValidKeys() {
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		return tenantAdvancedMap.get(AppContext.getCurrentTenantId()).checkInValidKeys();
	}
	@Override
	public void putNoWait(K key, V value) {
		if (key == null || value == null) {
			return;
		}
		
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		// Same steps as put, except that the write goes through putNoWait and the invocation is
		// recorded last.
		tenantAdvancedMap.get(AppContext.getCurrentTenantId()).putNoWait(key, value);		
		needCheck.set(true);
		sumitClearIndexAfterCommit();
		statistics.write();
		methodInvokeStatistics("putNoWait", false);
		
	}

	@Override
	public void updateValue(K key, V value) {
		if (key == null || value == null) {
			return;
		}
		
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		// Raises needCheck but registers no index clear, unlike put.
		tenantAdvancedMap.get(AppContext.getCurrentTenantId()).updateValue( key,  value);
		needCheck.set(true);
		statistics.write();
		methodInvokeStatistics("updateValue", false);
		
	}

	@Override
	public AdvancedCacheMap<K, V, I> setAutoNoCheckRange(NoCheckRange  range) {
		// Returns this so calls can be chained; null stops reads from opening global windows
		// automatically.
		this.autoNoCheckRange = range;
		return this;
	}
	
	@Override
	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	@Override
	@JsonIgnore
	public L2CacheMapLoader_Inner getCacheMapLoader() {
		return loader;
	}
	
	@Override
	public boolean hasInitedData() {
		return inited;
	}
	
	@Override
	public void finishInitData() {
		// Only sets the flag; it loads no data.
		inited = true;
	}
	
    @Override
    public void pauseNoCheckOnce() {
        // Forces the next read that would skip the check to perform it once.
        this.needCheck.set(true);
    }
	
    @Override
	public void startNoCheckMode(NoCheckRange range) {
		if (noCheckTime <= 0) {
			return;
		}
		
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		// An expired-key scan may run before the window opens, so stale entries are refreshed
		// first.
		this.checkInValidKeysIfNecessary();
		switch (range) {
		case Thread:
			this.threadNoCheckStartTime.set(System.currentTimeMillis());
			break;
		case User:
			// Anonymous users, id -1, get no user window.
			if (AppContext.currentUserId() != -1) {
				this.userNoCheckStartTime.put(AppContext.currentUserId(), System.currentTimeMillis());
			}
			break;
		case All:
			this.allNoCheckStartTime = System.currentTimeMillis();
			break;
		}
	}
	
	// 检查过期key，在重新开始不检查范围时调用
	private void checkInValidKeysIfNecessary() {
		if (noCheckTime <= 0){
			return;
		}
		// Example with noCheckTime 5000: the field starts at 0, so the first call always scans.
		// After a scan at t=10000, calls before t=15001 skip the scan. Expired keys are fetched
		// with checking (noCheck false).
		if (System.currentTimeMillis() - lastCheckInValidKeysTime > noCheckTime){
			K[] inValidKeys = tenantAdvancedMap.get(AppContext.getCurrentTenantId()).checkInValidKeys();
			if (inValidKeys != null){
				tenantAdvancedMap.get(AppContext.getCurrentTenantId()).getValues(false, inValidKeys);
			}
			lastCheckInValidKeysTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Checks the thread, user and global windows in that order and returns on the first one still
	 * open. Example with noCheckTime 5000 and a window opened at 1000: a read at 4000 gives 3000 <
	 * 5000, so true; a read at 7000 gives 6000, so the window is closed and its entry cleared.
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
			if (userNoCheckStartTime.containsKey(AppContext.currentUserId())) {
				if (currentTime - userNoCheckStartTime.get(AppContext.currentUserId()) < noCheckTime) {
					return true;
				} else {
					userNoCheckStartTime.remove(AppContext.currentUserId());
				}
			}
			// Read once into a local so the null test and the subtraction use the same value while
			// other threads change the field.
			Long allStartTime = allNoCheckStartTime;
			if (allStartTime != null) {
				if (currentTime - allStartTime < noCheckTime) {
					return true;
				} else {
					allNoCheckStartTime = null;
				}
			}
		}
		
		if(autoNoCheckRange != null){
			// This may open a global window, but the current call still returns false, so only
			// later reads can skip the check.
			processAutoNoCheck();
		}
		return false;
	}

	//辅助功能，用于在时间阀值内全部不检查
	private void processAutoNoCheck() {
		if(autoNoCheckRange == null){
			return;
		}
		long currentTime = System.currentTimeMillis();
		// Reopens the All window when none is open or when more than noCheckTime has passed since
		// the last scan. startNoCheckMode does nothing if noCheckTime is zero or less.
		if (allNoCheckStartTime == null || currentTime - lastCheckInValidKeysTime > noCheckTime) {
			startNoCheckMode(NoCheckRange.All);
		}
	}
	@Override
	public void stopNoCheckMode(NoCheckRange range) {
		if (noCheckTime <= 0){
			return;
		}
		
		// Each case closes only its own window; the other ranges stay open.
		switch (range) {
		case Thread:
			threadNoCheckStartTime.remove();
			break;
		case User:
			if (AppContext.currentUserId() != -1) {
				userNoCheckStartTime.remove(AppContext.currentUserId());
			}
			break;
		case All:
			allNoCheckStartTime = null;
			break;
		}
	}
	
	@Deprecated
    public String getCacheInfo(K... keys){
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		return tenantAdvancedMap.get(AppContext.getCurrentTenantId()).getCacheInfo(keys);
	}
	
    public List<CacheEntryInfo> getCacheEntryInfo(String... keys){
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		// Delegates to the current tenant's map, creating it first if needed.
		return tenantAdvancedMap.get(AppContext.getCurrentTenantId()).getCacheEntryInfo(keys);
	}
	
	private Long calculateExpire() {
		if (this.cacheConfiguration == null)
			this.cacheConfiguration = new CacheConfiguration();
		// Guards against a null configuration, since the constructor's default can be replaced
		// later through the protected field.
		return this.cacheConfiguration.getExpireAddPrecision();
	}
	
	private void createTenantMapIfNecessary(String tenantId){
		if(!tenantAdvancedMap.containsKey(tenantId)){
			// Double-checked creation: the locked second test stops two threads from building maps
			// for the same tenant. The options use the tenant id as the app name and group:name as
			// the cache name. They also take persistence and auto-refresh from autoRefresh and
			// share this object's statistics.
			synchronized(tenantAdvancedMap){
				if(!tenantAdvancedMap.containsKey(tenantId)){
				    L2CacheOptions options = L2CacheOptions.defaults().setAppName(tenantId).setCacheName(this.getGroup() + ":" + this.getName())
				            .setPersist(this.autoRefresh).setExpire(this.calculateExpire()).setAutoRefresh(this.autoRefresh);
				    L2CacheMap<K, V, I> l2CacheMap = new L2CacheMap<K, V, I>(RedisOptFactory.getRedisPipelineConnection(), loader, options, statistics); 
				    tenantAdvancedMap.put(tenantId, l2CacheMap);
				}
		    }
	    }
	}
	
	/**
	 * 防止事务回滚，增加事务时加入索引的清除，建议在涉及决定提交的操作之后加上该方法
	 */
	private void sumitClearIndexAfterCommit() {
		// Assumes the current tenant's map exists; every caller creates it first.
		CacheUtil.processIndexClearAfterCommit(tenantAdvancedMap.get(AppContext.getCurrentTenantId()).getL2CacheIndex());
	}
	
	private void checkHasOrNotIndex(){
		if(!loader.hasIndex()){
			throw new RuntimeException("Cache[" + this.getFullName() + "] has not index, this method is not supported.");
		}
	}
	
	public boolean isEnableLoadIndex() {
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		// The setting is stored per tenant, in the current tenant's map.
		return tenantAdvancedMap.get(AppContext.getCurrentTenantId()).isEnableLoadIndex();
	}

	public void setEnableLoadIndex(boolean enableLoadIndex) {
		createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		tenantAdvancedMap.get(AppContext.getCurrentTenantId()).setEnableLoadIndex(enableLoadIndex);
	}
	
	private void initDataIfNecessary() {
		// Delegates the decision and the loading to CacheUtil, passing this cache.
		CacheUtil.initDataForAdvancedCacheIfNecessary(this);
	}

}
