/*
 * Keeps an index map in memory that DefaultL2IndexCacheMapLoader loads all at once. clear,
 * updateKeys and updateEmpty only set indexIsValid to false and add one to invalidations. Every
 * read calls loadIndexIfNecessary first: one thread claims the load through loading and replaces
 * indexs as a whole, while other threads wait on loading until inited is true. put writes into the
 * current map without changing validity, so the next reload replaces that entry.
 */
package com.rentedex.ctp.component.cache.generic;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.AbstractGroupCacheable;
import com.rentedex.ctp.component.cache.CacheUtil;
import com.rentedex.ctp.component.cache.IndexCacheMap;
import com.rentedex.ctp.component.cache.NoCheckRange;
import com.rentedex.ctp.component.cache.redis.DefaultL2IndexCacheMapLoader;
import com.rentedex.ctp.component.cache.redis.L2IndexCacheMapLoader_Inner;
import com.rentedex.ctp.util.concurrent.ThreadExecuteMonitor;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;

/**
 * 索引型cacheMap：索引由L2IndexCacheMapLoader加载<br />
 * 更新方法只将索引状态设置为无效，由后续的读取来重新加载索引
 *
 * @param <K>
 * @param <I>
 */
@SuppressWarnings("unchecked")
public class GenericIndexCacheMap<K extends Serializable, I extends Serializable> extends AbstractGroupCacheable
		implements IndexCacheMap<K, I>{
	private static final Log logger = CtpLogFactory.getLog(GenericAdvancedCacheMap.class);

	/**
	 * Wraps the loader given to the constructor; getCacheMapLoader hands out this wrapper.
	 */
	private DefaultL2IndexCacheMapLoader<K, I> dataLoader;
	
	/**
	 * Replaced as a whole by clear and by each load, not cleared in place.
	 */
	private Map<K, I> indexs;

	/**
	 * jvm内存索引是否有效的标志
	 */
	private transient AtomicBoolean indexIsValid = new AtomicBoolean(false);

	/**
	 * Counts the invalidations, so a load that an update or clear overlapped leaves the index invalid.
	 */
	private final AtomicLong invalidations = new AtomicLong();
	
	/**
	 * When true, method calls are not reported to ThreadExecuteMonitor; isAutoRefresh also returns
	 * it.
	 */
	private boolean autoRefresh;
	
	
	/**
	 * True while one thread is running loadIndexData. The same object is the monitor that waiting
	 * threads wait on and the loader notifies.
	 */
	private AtomicBoolean loading=new AtomicBoolean(false);

    /**
     * Set after the first load finishes (even if it throws) or by finishInitData. Until then,
     * threads that find a load in progress keep waiting.
     */
    private boolean inited = false;
	
	public GenericIndexCacheMap(String group, String name, L2IndexCacheMapLoader_Inner loader,boolean autoRefresh) {
		super(group, name);

		dataLoader= new DefaultL2IndexCacheMapLoader<>(loader);

		indexs = new ConcurrentHashMap<K, I>();
		this.autoRefresh=autoRefresh;
		
	}

	@Override
	public int size() {
		methodInvokeStatistics("size");
	    return indexs.size();
	}

	@Override
	public boolean isEmpty() {
		methodInvokeStatistics("isEmpty");
	    return indexs.size()==0;
	}

	@Override
	public void clear() {
		// The map is invalidated and then swapped for an empty one, so the next read reloads the
		// whole index from the loader.
		indexIsValid.set(false);
		invalidations.incrementAndGet();
        CacheUtil.processIndexInValidAfterCommit(indexIsValid);
		indexs = new ConcurrentHashMap<K, I>();
		statistics.clear();
		methodInvokeStatistics("clear");
	}

	@Override
	public boolean allowRedisFlush() {
		return true;
	}

	@Override
	public boolean needConsistent() {
		return false;
	}
	
	@Override
	public void updateKeys(K... key) {
		indexIsValid.set(false);
		invalidations.incrementAndGet();
		CacheUtil.processIndexInValidAfterCommit(indexIsValid);
		// The keys are not used one by one: the whole index is invalidated, and only their count
		// is recorded as writes.
		statistics.write(key.length);
		methodInvokeStatistics("updateKeys");
	}
	
	@Override
	public void updateEmpty() {
		indexIsValid.set(false);
		invalidations.incrementAndGet();
		CacheUtil.processIndexInValidAfterCommit(indexIsValid);
		statistics.write();
		methodInvokeStatistics("updateEmpty");
	}
	
	@Override
	public I get(K key) {
		loadIndexIfNecessary();
		I indexInfo = indexs.get(key);
		if(indexInfo==null) {
			statistics.misses();
		}
		methodInvokeStatistics("get");
		return indexInfo;
	}

	@Override
	public I get(K key, boolean noCheck) {
		// The noCheck flag is ignored.
		return get(key);
	}
	
	@Override
	public Map<K, I> getValues(K... keys) {
		loadIndexIfNecessary();
		Map<K, I> valuesMap = new ConcurrentHashMap<>();
		// A read is counted for every key, found or not. Absent keys are left out of the result,
		// and a null key makes ConcurrentHashMap.get throw.
		for (K key : keys) {
		    I data = indexs.get(key);
		    if(data != null) 
		        valuesMap.put(key, data);
		    statistics.read();
		}
        methodInvokeStatistics("getValues");
	    return valuesMap;
	}

	@Override
	public void put(K key, I index) {
		// Writes into the current map without marking it valid or invalid, so the entry stays only
		// until the next reload replaces the map.
		indexs.put(key, index);
		statistics.write();
	}

	@Override
	public boolean containsKey(K key) {
		loadIndexIfNecessary();
		boolean contain = indexs.containsKey(key);
		if(!contain) {
			statistics.misses();
		}
		methodInvokeStatistics("containsKey");
		return contain;
	}

	@Override
	public Map<K, Boolean> containsKeys(K... keys) {
		loadIndexIfNecessary();
        Map<K, Boolean> return_result = new HashMap<K, Boolean>();
        for (K fKey : keys) {
            // Null keys are skipped rather than reported as false.
            if (fKey == null)
                continue;
            boolean fValue = indexs.containsKey(fKey);
            return_result.put(fKey, fValue);
        }
        methodInvokeStatistics("containsKeys");
        return return_result;
	}

	@Override
	public Set<K> keySet() {
		loadIndexIfNecessary();
		methodInvokeStatistics("keySet");
	    return new HashSet<>(indexs.keySet());
	}

	@Override
	public Map<K, I> toMap() {
	    loadIndexIfNecessary();
	    statistics.read();
	    methodInvokeStatistics("toMap");
        return CacheUtil.shallowCopyConcurrentHashMap(indexs);
	}

	@Override
	public Collection<I> values() {
		loadIndexIfNecessary();
		statistics.read();
		methodInvokeStatistics("values");
        return CacheUtil.shallowCopyCollection(indexs.values());
	}

	@Override
	public IndexCacheMap<K, I> setAutoNoCheckRange(NoCheckRange range) {
	    // The range is ignored and the same instance is returned.
	    return this;
	}

	@Override
	public boolean isAutoRefresh() {
		return autoRefresh;
	}
	
	

	@Override
	public L2IndexCacheMapLoader_Inner getCacheMapLoader() {
		return dataLoader;
	}

    @Override
    public boolean hasInitedData() {
        return inited;
    }
    @Override
    public void finishInitData() {
        inited=true;
    }

    /**
     * The validity flag is checked a second time under its lock, so only one thread claims the
     * load. On the first load, other threads wait in three-second steps until inited is true.
     * After that, inited is already true, so a thread that finds a reload in progress does not
     * wait: it skips the load and reads the current map.
     */
    private final void loadIndexIfNecessary() {
        if (!indexIsValid.get()) {
            boolean needLoad=false;
            synchronized (indexIsValid) {
                if(!indexIsValid.get()){
                    //其他线程正在加载时，每次最多等待三秒，直到初始化完成
                    if (!loading.get()) {
                        loading.set(true);
                        needLoad=true;
                    } else {
                        while(!inited) {
                            try {
                                synchronized (loading) {
                                    loading.wait(3000L);
                                }
                            } catch (InterruptedException e) {
                                logger.error("wait error", e);
                            }
                        }
                    }
                }
            }
           if(needLoad){
               Map indexDatas;
               // The count is taken before loading. For example, with version 5, an updateKeys
               // during the load raises it to 6, the comparison fails, and indexIsValid stays
               // false.
               long version = invalidations.get();
                try {
                    indexDatas = dataLoader.loadIndexData();
                    if (indexDatas == null) {
                        indexs = new ConcurrentHashMap<K, I>();
                    } else {
                        indexs = indexDatas;
                    }
                    // An update or clear during the load may be missing from it: the next read reloads.
                    indexIsValid.set(invalidations.get() == version);
                } finally {
                    // Runs even when loadIndexData throws: loading is released and inited is set
                    // so waiting threads wake. The exception then reaches the caller, and
                    // indexIsValid was not set, so the next read tries again.
                    loading.set(false);
                    inited=true;
                    if(indexs == null){
                        indexs = Collections.emptyMap();
                    }
                    synchronized (loading) {
                        loading.notifyAll();
                    }
                }
           }else{
               // A thread that did not load waits in one-second steps for as long as indexs is
               // null.
               while (indexs == null) {
                   synchronized (loading) {
                       try {
                           loading.wait(1000L);
                       } catch (InterruptedException e) {
                           logger.error(e.getMessage(), e);
                       }
                   }
               }
           }
        }
    }
	
	
	@Override
	public void pauseNoCheckOnce() {
	}
	
	@Override
	public void startNoCheckMode(NoCheckRange range) {
		// Only forces the index to load; the range is not used.
		this.loadIndexIfNecessary();
	}

	@Override
	public void stopNoCheckMode(NoCheckRange range) {
	}
	
	

	private void methodInvokeStatistics(String methodName){
        // Calls are only reported when autoRefresh is false.
        if(this.autoRefresh){
            return;
        }
        ThreadExecuteMonitor.cacheMethodInvoke(getFullName()+"."+methodName);
    }
}
