/*
 * Keeps values loaded through a loader in a local map, optionally alongside an index map that
 * decides which keys exist at all. With an index, a key missing from indexs counts as absent and
 * is never loaded; without one, missData remembers keys the database returned nothing for, so
 * repeated lookups skip the database. Writes either convert values into index entries directly or
 * mark the index invalid, and loadIndexIfNecessary then reloads the whole index on the next index
 * read, with one thread loading while the others wait. With autoRefresh, the data map is
 * concurrent and reads trigger initDataIfNecessary until finishInitData sets inited; otherwise an
 * LRU map bounds its size.
 */
package com.rentedex.ctp.component.cache.generic;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.AbstractGroupCacheable;
import com.rentedex.ctp.component.cache.AdvancedCacheMap;
import com.rentedex.ctp.component.cache.CacheUtil;
import com.rentedex.ctp.component.cache.NoCheckRange;
import com.rentedex.ctp.component.cache.redis.DefaultL2CacheCacheMapLoader;
import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader_Inner;
import com.rentedex.ctp.component.cache.redis.LRUCacheMap;
import com.rentedex.ctp.component.cache.redis.LazyGet;
import com.rentedex.ctp.component.cache.redis.LazyGetImpl;
import com.rentedex.ctp.component.cache.redis.pipeline.RedisUtils;
import com.rentedex.ctp.util.CommonTools;
import com.rentedex.ctp.util.concurrent.ThreadExecuteMonitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;

public class GenericAdvancedCacheMap<K extends Serializable, V extends Serializable, I extends Serializable> extends AbstractGroupCacheable implements AdvancedCacheMap<K, V, I> {

	private static final Log logger = CtpLogFactory.getLog(GenericAdvancedCacheMap.class);

	/**
	 * Wraps the loader given to the constructor; its hasIndex() picks between index mode and
	 * missData mode in nearly every method.
	 */
	private DefaultL2CacheCacheMapLoader<K, V, I> dataLoader;
	//缓存所有属性值的数据
	private Map<K, V> datas;
	//用来记录在本地找不到，不存在二级缓存中的数据,Map中的K就认为数据库中这个key对应的数据不存在了，
	//值为记录时间
	private ConcurrentHashMap<K, Long> missData;
	// 缓存的索引数据，这个是用来方便针对属性的查询。
	private Map<K, I> indexs;
	/**
	 * Starts false so the first index read loads the index; it is also the monitor that decides
	 * which thread performs a reload.
	 */
	private transient AtomicBoolean indexIsValid = new AtomicBoolean(false);
	/**
	 * True while one thread reloads the index; waiting threads block on this object's monitor and
	 * the loader notifies it when done.
	 */
	private AtomicBoolean loading = new AtomicBoolean(false);
	private boolean autoRefresh;
	private boolean inited;

	/**
	 * One permit, so at most one doGetBatch per instance runs at a time; others block in acquire.
	 */
	private final Semaphore batchFlag = new Semaphore(1);

	public GenericAdvancedCacheMap(final String group, final String name, final L2CacheMapLoader_Inner loader, final boolean autoRefresh) {
		super(group, name);
		this.dataLoader = new DefaultL2CacheCacheMapLoader<K, V, I>(loader);
		this.autoRefresh = autoRefresh;

		// 自动刷新时使用concurrent
		if (autoRefresh) {
			// Unbounded, unlike the LRU map used when autoRefresh is off.
			datas = new ConcurrentHashMap<K, V>();
		} else {
			// 不需要自动刷新，就使用LRU来限制数据的大小，以免内存占用过大
			datas = new LRUCacheMap<K, V>(loader.getL2CacheSize());
		}

		// missData exists only without an index; every access to it below is guarded by the same
		// hasIndex() check.
		if (!this.dataLoader.hasIndex()) {
			// 不提供索引就使用缓存来缓存空值，防止穿透
			missData = new ConcurrentHashMap<K, Long>();
		}

		if (loader.hasIndex()) {
			indexs = new ConcurrentHashMap<K, I>();
		}

	}

	@Override
	public LazyGet<V> lazyGet(K key) {
		// The value is fetched at once through get; the returned object only holds it.
		LazyGetImpl rt = new LazyGetImpl();
		rt.set(this.get(key));
		return rt;
	}

	@Override
	public I getIndexEntity(K key) {
		checkHasOrNotIndex();
		loadIndexIfNecessary();
		methodInvokeStatistics("getIndexEntity");
		// A null entry is counted as a miss, a present one as a read.
		I indexData = indexs.get(key);
		if (indexData == null) {
			statistics.misses();
		} else {
			statistics.read();
		}
		return indexData;
	}

	@Override
	public Map<K, I> getIndexBatch(K... keys) {
		checkHasOrNotIndex();
		loadIndexIfNecessary();
		methodInvokeStatistics("getIndexBatch");
		Map<K, I> result = new HashMap<K, I>();
		for (K key : keys) {
			// Null keys and keys missing from the index are left out of the result instead of
			// being mapped to null.
			if (key != null && indexs.containsKey(key)) {
				result.put(key, indexs.get(key));
			}
		}
		return result;
	}

	private void checkHasOrNotIndex() {
		if (!dataLoader.hasIndex()) {
			throw new RuntimeException("Cache[" + this.getFullName() + "] has not index, this method is not supported.");
		}
	}

	@Override
	@JsonIgnore
	public Map<K, I> getIndexMap() {
		checkHasOrNotIndex();
		loadIndexIfNecessary();
		methodInvokeStatistics("getIndexMap");
		statistics.read();
		// Wraps the live index map, not a copy; a later reload assigns a new map to indexs, so
		// this wrapper keeps the old one.
		return Collections.synchronizedMap(indexs);
	}

	@Override
	public void put(K key, V value) {
		// A null key or value is silently ignored.
		if (key == null || value == null) {
			return;
		}
		datas.put(key, value);
		statistics.write();
		if (dataLoader.hasIndex()) {
			// If the loader can turn a value into an index entry, the index is updated in place;
			// otherwise it is marked invalid and fully reloaded on the next index read.
			if (dataLoader.supportIndexConvert()) {
				indexs.put(key, dataLoader.convertToIndex(value));
			} else {
				this.indexIsValid.set(false);
				CacheUtil.processIndexInValidAfterCommit(indexIsValid);
			}
		} else {
			// The key now has a value, so it must no longer be treated as absent.
			missData.remove(key);
		}
	}

	@Override
	public void putAll(Map<K, V> map) {
		datas.putAll(map);
		statistics.write(map.size());
		if (dataLoader.hasIndex()) {
			if (dataLoader.supportIndexConvert()) {
				// All index entries are converted first, then added in one putAll.
				Map<K, I> indexMap = new HashMap<K, I>();
				for (K key : map.keySet()) {
					indexMap.put(key, dataLoader.convertToIndex(map.get(key)));
				}
				indexs.putAll(indexMap);
			} else {
				this.indexIsValid.set(false);
				CacheUtil.processIndexInValidAfterCommit(indexIsValid);
			}
		} else {
			for (K key : map.keySet()) {
				missData.remove(key);
			}
		}
	}

	@Override
    public void updateKey(K key) {
        // Dropping the value makes the next get load it again; in index mode the key's existence
        // may have changed, so the index is invalidated too.
        datas.remove(key);
        if (!dataLoader.hasIndex()) {
            missData.remove(key);
            return;
        }
        this.indexIsValid.set(false);
        CacheUtil.processIndexInValidAfterCommit(indexIsValid);
        statistics.write();
    }
	
	@Override
	public V get(K key) {
		if (key == null) {
			return null;
		}

		V entry = datas.get(key);
		if (entry == null){
			// While an autoRefresh cache is not yet initialized, a miss triggers initialization
			// and returns whatever datas then holds, with no database load and no statistics.
			if (autoRefresh && !inited) {
				initDataIfNecessary();
				return datas.get(key);
			}
			if (dataLoader.hasIndex()) {
				loadIndexIfNecessary();
				// Only keys present in the index are loaded; a null result from the database
				// removes the key from the index so later gets skip it.
				if (indexs.containsKey(key)) {
					// The load runs through execSyncWorker keyed by key.toString(), and the value
					// is read back from datas afterwards, not from the lambda.
					CommonTools.execSyncWorker(key.toString(), ()-> {
						V dbentry = dataLoader.loadDataFromDB(key);
						if (dbentry == null) {
							indexs.remove(key);
						} else {
							datas.put(key, dbentry);
						}
					});
					entry = datas.get(key);
				}
			} else {
				// A key in missData returns null without a database call; its timestamp is not
				// checked here. Example: get("a") finds nothing, missData gets {"a": now}, and
				// later gets return null until put, remove or updateKey clears it.
				if (!missData.containsKey(key)) {
					CommonTools.execSyncWorker(key.toString(), ()-> {
						V dbentry = dataLoader.loadDataFromDB(key);
						if (dbentry == null) {
							missData.put(key, System.currentTimeMillis());
						} else {
							datas.put(key, dbentry);
						}
					});
					entry = datas.get(key);
				}
			}
		}

		if (entry == null){
			statistics.misses();
		}else{
			statistics.read();
		}

		methodInvokeStatistics("get");

		return entry;
	}

	@Override
	public V get(K key, boolean noCheck) {
		// noCheck is ignored.
		return this.get(key);
	}

	private void initDataIfNecessary() {
		CacheUtil.initDataForAdvancedCacheIfNecessary(this);
	}

	@Override
	public Map<K, V> getBatch(K... keys) {
		initDataIfNecessary();
		return doGetBatch(keys);
	}

	@Override
	public Map<K, V> doGetBatch(K... keys) {
		// hasAcquired makes the finally release the permit only if acquire succeeded, e.g. not
		// when acquire was interrupted.
		boolean hasAcquired = false;
		try {
			this.batchFlag.acquire();
			hasAcquired = true;

			return loadDatasFromDB(keys);
		} catch (Exception e) {
			logger.error("", e);
			// Any failure, including one from the loader, is logged with its stack here and
			// rethrown carrying only its message.
			throw new RuntimeException(e.getLocalizedMessage());
		} finally {
			if (hasAcquired) {
				this.batchFlag.release();
			}
		}
	}

	private Map<K, V> loadDatasFromDB(K[] keys) {
		Map<K, V> rtMap = new HashMap<K, V>();
		List<K> needLoadFromDBKeys = new ArrayList<K>();
		// Keys are split three ways. Example: keys [a, b, c] with a cached, b in missData and c in
		// neither: a goes into the result, b is skipped, and only [c] is sent to the database.
		for (int i = 0; i < keys.length; i++) {
			if (datas.containsKey(keys[i])) {
				rtMap.put(keys[i], datas.get(keys[i]));
			} else {
				if (dataLoader.hasIndex()) {
					loadIndexIfNecessary();
					if (!indexs.containsKey(keys[i])) {
						continue;
					}
				} else {
					if (missData.containsKey(keys[i])) {
						continue;
					}
				}
				needLoadFromDBKeys.add(keys[i]);
			}
		}
		if (!needLoadFromDBKeys.isEmpty()) {
			if (dataLoader.hasIndex()) {
				loadIndexIfNecessary();
			}
			Map<K, V> dbReturnMap = dataLoader.loadDatasFromDB((K[]) (RedisUtils.collectionToArray(needLoadFromDBKeys)));
			if (dbReturnMap != null) {
				datas.putAll(dbReturnMap);
				rtMap.putAll(dbReturnMap);
				// In missData mode, requested keys the database did not return are recorded as
				// absent; when dbReturnMap is null nothing is recorded.
				if (!dataLoader.hasIndex()) {
					// 数据库中不存在的key记入missData
					for (K k : needLoadFromDBKeys) {
						if (dbReturnMap.containsKey(k)) {
							continue;
						}
						missData.put(k, System.currentTimeMillis());
					}
				}
			}
			// One read is counted per database round trip, whatever the number of keys.
			statistics.read();
		}
		methodInvokeStatistics("getBatch");
		return rtMap;
	}

	@Override
	public void remove(K key) {
		// In index mode the index entry is not removed here; the whole index is marked invalid
		// instead.
		datas.remove(key);
		if (dataLoader.hasIndex()) {
			this.indexIsValid.set(false);
			CacheUtil.processIndexInValidAfterCommit(indexIsValid);
		} else {
			missData.remove(key);
		}
		statistics.delete();
	}

	@Override
	public void removeAll(Collection<K> keys) {
		// A null or empty collection is a no-op; otherwise one delete is counted for the whole
		// batch.
		if (keys == null || keys.size() == 0) {
			return;
		}
		for (K key : keys) {
			datas.remove(key);
			if (!dataLoader.hasIndex()) {
				missData.remove(key);
			}
		}
		if (dataLoader.hasIndex()) {
			this.indexIsValid.set(false);
			CacheUtil.processIndexInValidAfterCommit(indexIsValid);
		}

		statistics.delete();
	}

	@Override
	public int size() {
		initDataIfNecessary();
		methodInvokeStatistics("size");
		// With an index, size counts indexed keys, including those never loaded locally; without
		// one, it counts only locally cached values.
		if (dataLoader.hasIndex()) {
			loadIndexIfNecessary();
			return indexs.size();
		} else {
			return datas.size();
		}
	}

	@Override
	public boolean isEmpty() {
		initDataIfNecessary();
		if (dataLoader.hasIndex()) {
			loadIndexIfNecessary();
			return indexs.isEmpty();
		}
		return datas.size() == 0;
	}

	@Override
	public void clear() {
		// 清空本地数据
		datas.clear();
		if (dataLoader.hasIndex()) {
			this.indexIsValid.set(false);
			CacheUtil.processIndexInValidAfterCommit(indexIsValid);
			// indexs is replaced by an empty map. The next read reloads it because indexIsValid
			// is false.
			indexs = new ConcurrentHashMap<K, I>();
		} else {
			missData.clear();
		}
		statistics.clear();
		// Clearing an autoRefresh cache is only warned about, not prevented.
		if(this.autoRefresh) {
		    logger.warn("Cache["+ this.getFullName() + "] autoRefresh is true, please check clear method invoke.");
		}
	}

	@Override
	public boolean allowRedisFlush() {
		return true;
	}

	@Override
	public boolean needConsistent() {
		// 不参与集群间的同步
		return false;
	}

	@Override
	public boolean contains(K key) {
		initDataIfNecessary();
		methodInvokeStatistics("contains");
		// In index mode existence comes from the index; in missData mode only locally cached keys
		// report true, so a key not yet loaded reports false.
		if (dataLoader.hasIndex()) {
			loadIndexIfNecessary();
			return indexs.containsKey(key);
		} else {
			return datas.containsKey(key);
		}
	}

	@Override
	public Map<K, Boolean> containsKeys(K... keys) {
		initDataIfNecessary();
		Map<K, Boolean> result = new HashMap<K, Boolean>();
		boolean hasIndex = dataLoader.hasIndex();
		if (hasIndex) {
			loadIndexIfNecessary();
		}
		for (K fKey : keys) {
			// Null keys are left out of the result.
			if(fKey != null) {
				boolean fValue = hasIndex ? indexs.containsKey(fKey) : datas.containsKey(fKey);
				result.put(fKey, fValue);
			}
		}
		methodInvokeStatistics("containsKeys");
		return result;
	}

	@Override
	public Set<K> keySet() {
		methodInvokeStatistics("keySet");
		if (dataLoader.hasIndex()) {
			loadIndexIfNecessary();
			// A copy is returned, so later changes to the cache do not show in it; null comes back
			// only if the map is null.
			if (indexs != null) {
				return new HashSet<K>(indexs.keySet());
			}
		} else {
			initDataIfNecessary();
			if (datas != null) {
				return new HashSet<K>(datas.keySet());
			}
		}
		return null;
	}

	/**
	 * Local mode is not distinguished in this cache; these methods do nothing.
	 */
	@Override
	public void startLocalMode() {
	}

	@Override
	public void endLocalMode() {
	}

	@Override
	public void putToLocal(K key, V value) {
		put(key, value);
	}

	@Override
	public V getFromLocal(K key) {
		// Reads only the local map and never loads from the database.
		return datas.get(key);
	}

	@Override
	public Map<K, V> getBatchFromLocal(K... keys) {
		// Unlike getFromLocal, this goes through get, so it can load from the database, and keys
		// not found map to null.
		Map<K, V> result = new HashMap<K, V>(keys.length);

		for (K key : keys) {
			result.put(key, this.get(key));
		}

		return result;
	}

	@Override
	public Map<K, V> getAllFromLocal() {
		// Wraps the live data map rather than copying it.
		return Collections.synchronizedMap(datas);
	}

	@Override
	public K[] checkInValidKeys() {
		return null;
	}

	@Override
	public void putNoWait(K key, V value) {
		this.put(key, value);
	}

	@Override
	public void updateValue(K key, V value) {
		// Unlike put, no index entry is updated and no write is counted.
		datas.put(key, value);
		if (!dataLoader.hasIndex()) {
			missData.remove(key);
		}
	}

	@Override
	public AdvancedCacheMap<K, V, I> setAutoNoCheckRange(NoCheckRange range) {
		return this;
	}

	@Override
	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	@Override
	public L2CacheMapLoader_Inner getCacheMapLoader() {
		return dataLoader;
	}

	@Override
	public boolean hasInitedData() {
		return inited;
	}

	@Override
	public void finishInitData() {
		this.inited = true;
	}

	@Override
	public void pauseNoCheckOnce() {

	}

	@Override
	public void startNoCheckMode(NoCheckRange range) {
	}

	@Override
	public void stopNoCheckMode(NoCheckRange range) {
	}

	/**
	 * The unlocked check skips locking when the index is valid; under the lock, only the thread
	 * that sees both flags false claims the reload.
	 */
	private final void loadIndexIfNecessary() {
		if (dataLoader.hasIndex() && !indexIsValid.get()) {
			boolean needLoad = false;
			synchronized (indexIsValid) {
				if (!indexIsValid.get() && !loading.get()) {
					loading.set(true);
					// 由当前线程来执行重加载
					needLoad = true;
				}
			}
			// 如果已经在重加载则等待重加载完毕
			if (!needLoad) {
				// 如果索引正在加载，则等待
				while (loading.get() || indexs == null) {
					// Waiters wake at least every second to recheck loading, so a missed notify
					// cannot block them forever; after waiting they return even if the load
					// failed.
					synchronized (loading) {
						try {
							loading.wait(1000);
						} catch (InterruptedException e) {
							// An interrupt is logged, the flag is restored and the wait ends.
							logger.error(e.getMessage(), e);
							Thread.currentThread().interrupt();
							return;
						}
					}
				}
				return;
			}

			try {
				// A null result from the loader becomes an empty index rather than a null field.
				Map<K, I> indexDatas = dataLoader.loadIndexData();
				if(indexDatas == null) {
					this.indexs = new ConcurrentHashMap<K, I>();
				}else {
					this.indexs = indexDatas;
				}
				// Set only on success; if loadIndexData throws, indexIsValid stays false, the
				// exception propagates and the next call tries again.
				this.indexIsValid.set(true);
			} finally {
				// Keeps indexs non-null so waiters, whose loop also checks indexs == null, can
				// leave.
				if(indexs == null) {
					this.indexs = Collections.emptyMap();
				}
				// loading is cleared before notifyAll so woken waiters see false and exit their
				// loop.
				loading.set(false);
				synchronized (loading) {
					loading.notifyAll();
				}
			}
		}
	}


	/**
	 * Invocation tracking is skipped for autoRefresh caches.
	 */
	private void methodInvokeStatistics(String methodName) {
		if(autoRefresh) {
			return;
		}
		ThreadExecuteMonitor.cacheMethodInvoke(getFullName() + "." + methodName);
	}

}
