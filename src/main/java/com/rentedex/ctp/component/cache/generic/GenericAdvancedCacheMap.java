/*
 * Keeps a local cache of entity values in datas and, when the loader reports an index, a
 * key-to-index map in indexs that is loaded from the loader in one piece. A read checks datas
 * first. On a miss it looks in the index (indexed caches) or in missData, the keys already found
 * absent (non-indexed caches), before loading from the database through
 * CommonTools.execSyncWorker. Writes update datas and then either convert values into index
 * entries or mark the index invalid so the next index read reloads it; in non-indexed caches they
 * clear the key from missData. With autoRefresh, datas is filled once through CacheUtil
 * initialization. Batch database loads are serialized by a one-permit semaphore.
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

/**
 * 1. 放入Cache数据时，如果没有索引就放在datas中，如果有索引就放入datas中并更新indexs或使索引失效
 * 
 * 2. 如果有索引:
 *     1). 调用get方法判断当前datas中是否有值，如果没有值然后和索引indexs比较，有则从DB加载,没有直接返回null。
 *     2). 调用getIndexMap、getIndexBatch、getIndexEntity这几个方法,调用loadIndexIfNecessary方法,
 *         实际是调用loadIndexData方法全量加载所有数据的索引。
 *              
 * 3. 如果没有索引:判断调用loadDataFromDB(key)方法后,是否为空，如果是空的,把key放到missData中，
 *              这个是为了下次查同样的key时,直接判断该key不存在。
 *         
 * @param <K> 必须是Serializable类型的对象
 * @param <V> Entity类
 * @param <I> Index类
 */
public class GenericAdvancedCacheMap<K extends Serializable,V extends Serializable,I extends Serializable> extends AbstractGroupCacheable implements AdvancedCacheMap<K,V,I>{
    
    private final static Log logger = CtpLogFactory.getLog(GenericAdvancedCacheMap.class);
    /**
     * Wraps the loader passed to the constructor; its hasIndex result decides which of the two
     * bookkeeping modes every method follows.
     */
    private DefaultL2CacheCacheMapLoader<K,V,I> dataLoader;
    
    /**
     * A ConcurrentHashMap when autoRefresh is set, otherwise an LRUCacheMap bounded by the
     * loader's L2 cache size.
     */
    private Map<K,V> datas;
    /**
     * Keys whose database load returned nothing, mapped to the time of that miss in milliseconds;
     * only filled and cleared when the cache has no index.
     */
    private ConcurrentHashMap<K,Long> missData;
    
    /**
     * 只有Cache有索引时才有此数据
     */
    private Map<K,I> indexs;
    /**
     * Starts false so the first index read loads the index; its monitor also serializes the
     * decision of which thread loads.
     */
    private transient AtomicBoolean indexIsValid = new AtomicBoolean(false);
    
	/**
	 * 获取索引时判断是否正在从数据库中加载
	 */
    private AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * Also turns off per-method invocation statistics, see methodInvokeStatistics.
     */
    private boolean autoRefresh;
    
    /**
     * Set only by finishInitData; get uses it to decide whether an autoRefresh cache still needs
     * its initial fill.
     */
    private boolean inited;
    
    /**
     * One permit, so at most one doGetBatch call runs loadDatasFromDB at a time and other callers
     * block.
     */
    private final Semaphore batchFlag = new Semaphore(1);
    public GenericAdvancedCacheMap(String group, String name,L2CacheMapLoader_Inner loader, boolean autoRefresh){
        super(group, name);
        this.dataLoader = new DefaultL2CacheCacheMapLoader(loader);
        this.autoRefresh = autoRefresh;
        if (autoRefresh){
            datas = new ConcurrentHashMap<K,V>();
        }
        else{
            datas = new LRUCacheMap(loader.getL2CacheSize());
        }
        this.missData = new ConcurrentHashMap<K,Long>();
        // Starts empty, but its contents are not trusted until loadIndexIfNecessary has replaced
        // it, because indexIsValid is false.
        this.indexs = new ConcurrentHashMap<K,I>();
        
    }

    /**
     * The value is fetched through get at call time, so any database load happens here and not
     * when the result is read.
     */
    @Override
    public LazyGet<V> lazyGet(K key){
        LazyGetImpl rt = new LazyGetImpl();
        rt.set(this.get(key));
        return rt;
    }
    
    /**
     * Throws for caches without an index; otherwise reads only the index map, loading it first if
     * invalid, and counts a miss when the key has no entry.
     */
    @Override
    public I getIndexEntity(K key){
        this.checkHasOrNotIndex();
        //直接从索引中取数据
        this.loadIndexIfNecessary();
        this.methodInvokeStatistics("getIndexEntity");
        I indexData = indexs.get(key);
        if (indexData == null){
            statistics.misses();
        }
        else
        {
            statistics.read();
        }
        return indexData;
    }
    /**
     * Null keys and keys absent from the index are left out, so the result holds only found keys;
     * duplicate keys collapse into one entry.
     */
    @Override
    public Map<K,I> getIndexBatch(K... keys){
        this.checkHasOrNotIndex();
        this.loadIndexIfNecessary();
        this.methodInvokeStatistics("getIndexBatch");
        Map<K,I> result = new HashMap<K,I>();
        for (K key : keys)
        {
            if (key != null && indexs.containsKey(key))
            {
                result.put(key, indexs.get(key));
            }
        }
        return result;
    }
    
    /**
     * Guards the index-only methods with a RuntimeException naming the cache.
     */
    private void checkHasOrNotIndex(){
        if(!this.dataLoader.hasIndex()){
            throw new RuntimeException("Cache["+getFullName()+"] has not index, this method is not supported.");
        }
    }
    
    /**
     * The synchronized view wraps the map object indexs points to now; a later reload assigns a
     * new map to indexs, and the returned view keeps showing the old one.
     */
    @Override
    @JsonIgnore
    public Map<K,I> getIndexMap(){
        this.checkHasOrNotIndex();
        this.loadIndexIfNecessary();
        this.methodInvokeStatistics("getIndexMap");
        statistics.read();
        return Collections.synchronizedMap(indexs);
    }
    
    @Override
    public void put(K key,V value){
    	// Null keys or values are ignored silently and count no write.
    	if(key == null || value == null) return;
        datas.put(key, value);
        statistics.write();
        // With index conversion the index entry is updated in place; without it the whole index is
        // marked invalid and is reloaded on the next index read.
        if (dataLoader.hasIndex()){
            //一般对象Entity和对象索引Index是一致的
            //TODO:此处未考虑value是一个未初始化的代理对象bean情况，此情况必须从DB重新取数据或更清除缓存不复存在;如果未来发现BUG需修改
            if (dataLoader.supportIndexConvert()){
                indexs.put(key, dataLoader.convertToIndex(value));
            }
            else
            {
                if(dataLoader.hasIndex())
                {
                    indexIsValid.set(false);
                    CacheUtil.processIndexInValidAfterCommit(indexIsValid);
                }
            }
        }else{
        	// Clears an earlier recorded miss, so a later get that does not find the key in datas
        	// (for example after LRU eviction) goes back to the database instead of returning null
        	// at once.
        	missData.remove(key);
        }
    }
    
    @Override
    public void putAll(Map<K,V> map){
        datas.putAll(map);
        statistics.write(map.size());
        if (dataLoader.hasIndex()){
            //一般对象Entity和对象索引Index是一致的
            if (dataLoader.supportIndexConvert()){
                // Conversions are collected into a separate map and then added to indexs in one
                // putAll.
                Map<K,I> indexMap = new HashMap<K,I>();
                for (K key : map.keySet()){
                    indexMap.put(key, dataLoader.convertToIndex(map.get(key)));
                }
                indexs.putAll(indexMap);
            }else{
                indexIsValid.set(false);
                CacheUtil.processIndexInValidAfterCommit(indexIsValid);
            }
        }else{
        	for(K key : map.keySet()){
        		missData.remove(key);
        	}
        }
    }
    /**
     * Drops the cached value so the next get reloads it; in a non-indexed cache the early return
     * means no write is counted.
     */
    @Override
    public void updateKey(K key){
        datas.remove(key);
        if(!dataLoader.hasIndex()){
            missData.remove(key);
            return ;
        }
        indexIsValid.set(false);
        CacheUtil.processIndexInValidAfterCommit(indexIsValid);
        statistics.write();
    }
    @Override
    public V get(K key){
        if (key == null){
            return null;
        }
        //一般entry为V类型, (注意)此处未考虑其为一个未初始化的代理对象bean情况，必须从DB取数据情况
        V entry = datas.get(key);
        if (entry == null){
            // Returns straight after the initial fill, without database fallback or statistics.
            if(autoRefresh && !inited){
            	this.initDataIfNecessary();
            	return datas.get(key);
            }else if(dataLoader.hasIndex()){
                this.loadIndexIfNecessary();
                // Only keys the index knows are loaded; a key missing from the index returns null
                // without touching the database.
                if (this.indexs.containsKey(key)){
                    CommonTools.execSyncWorker(key.toString(), ()-> {
                        V dbentry = dataLoader.loadDataFromDB(key);
                        // The index said the key exists but the database has no row, so the key is
                        // dropped from the index and later gets return null without a load.
                        if (dbentry == null){
                            //说明key对应的数据不存在，取得锁了后再从索引中删除该key
                            indexs.remove(key);
                        }else{
                            datas.put(key, dbentry);
                        }
                    });
                    // The loaded value is read back from datas after the worker returns, because
                    // the lambda cannot assign the local entry.
                    entry = datas.get(key);
                }
            }else if(!missData.containsKey(key)){
                CommonTools.execSyncWorker(key.toString(), ()-> {
                    V dbentry = dataLoader.loadDataFromDB(key);
                    
                    if (dbentry == null){
                        missData.put(key, System.currentTimeMillis());
                    }else{
                        datas.put(key, dbentry);
                    }
                });
                entry = datas.get(key);
            }
        }
        if (entry == null){
            statistics.misses();
        }else{
            statistics.read();
        }
        this.methodInvokeStatistics("get");
        return entry;
    }
    
    /**
     * The noCheck flag has no effect here.
     */
    @Override
    public V get(K key, boolean noCheck){
        return this.get(key);
    }
    
    private void initDataIfNecessary(){
        CacheUtil.initDataForAdvancedCacheIfNecessary(this);
    }
    
    /**
     * Ensures the initial fill through CacheUtil before the batch load.
     */
    @Override
    public Map<K,V> getBatch(K... keys){
    	initDataIfNecessary();
        return doGetBatch(keys);
    }

    @Override
    public Map<K,V> doGetBatch(K... keys)
    {
        //只有取到锁的线程能执行批量加载, 其它请求被阻塞等待
        boolean hasAcquired = false;
        try
        {
            // If acquire is interrupted, hasAcquired stays false and the finally block does not
            // release a permit that was never taken.
            batchFlag.acquire();
            hasAcquired = true;

            return loadDatasFromDB(keys);
        }
        catch (Exception e)
        {
            logger.error("", e);
            // The cause is logged above, but the rethrown exception carries only its message.
            throw new RuntimeException(e.getLocalizedMessage());
        }
        finally
        {
            if (hasAcquired)
            {
                batchFlag.release();
            }
        }

    }
    /**
     * 注意此方法使用时必须在同步锁范围中
     * @param keys
     * @return
     */
    private Map<K,V> loadDatasFromDB(K[] keys){
        // Splits keys into those answered from datas, those known to be absent (missing from the
        // index, or present in missData) and those sent to the database in one call.
        Map<K,V> rtMap = new HashMap<K,V>();
        List<K> needLoadFromDBKeys = new ArrayList<K>();
        for (int i = 0; i < keys.length; i++){
            // Example: keys a, b, c with a in datas, b absent from the index and c in the index:
            // rtMap gets a, and only c is requested from the database.
            if (datas.containsKey(keys[i])){
                //说明该元素已经提取出来,直接放入返回结果
                rtMap.put(keys[i], datas.get(keys[i]));
                continue;
            }
            if (dataLoader.hasIndex()){
                this.loadIndexIfNecessary();
                if (!indexs.containsKey(keys[i])){
                    //没有传递到rtMap是为了避免存入null值
                    continue;
                }
            }else{
                //missData中记录的是已确认不存在的key
                if (missData.containsKey(keys[i])){
                    continue;
                }
            }
            // A key repeated in the input that is not cached is added to the load list once for
            // each occurrence.
            needLoadFromDBKeys.add(keys[i]);
        }
        if (!needLoadFromDBKeys.isEmpty()){
        	if(dataLoader.hasIndex()){
        		this.loadIndexIfNecessary();
        	}
            Map<K,V> dbReturnMap = this.dataLoader.loadDatasFromDB(RedisUtils.collectionToArray(needLoadFromDBKeys));
            // A null result from the loader leaves the keys out of the result and records no
            // misses.
            if (dbReturnMap != null){
                datas.putAll(dbReturnMap);
                rtMap.putAll(dbReturnMap);
                if(!dataLoader.hasIndex()){
                	// Requested keys the database did not return are recorded as misses, so later
                	// gets and batches skip them.
                	for (K k : needLoadFromDBKeys) {
						if(dbReturnMap.containsKey(k)){
							continue;
						}
						missData.put(k,  System.currentTimeMillis());
					}                
                }
            }
            // One read is counted per database round trip, whatever the number of keys.
            statistics.read();
        }
        this.methodInvokeStatistics("getBatch");
        return rtMap;
    }

    @Override
    public void remove(K key){
        datas.remove(key);
        if (dataLoader.hasIndex()){
            indexIsValid.set(false);
            CacheUtil.processIndexInValidAfterCommit(indexIsValid);
        }
        else
        {
            missData.remove(key);
        }
        statistics.delete();
    }
    
    /**
     * Null or empty input is a no-op; for indexed caches the index is invalidated once after the
     * loop rather than per key.
     */
    @Override
    public void removeAll(Collection<K> keys){
    	if(keys == null || keys.size() == 0){
    		return;
    	}
    	for (K key : keys) {
    		 datas.remove(key);
    		if (!dataLoader.hasIndex())
    		{
    			missData.remove(key);
    		}
		}
    	if (dataLoader.hasIndex()){
            indexIsValid.set(false);
            CacheUtil.processIndexInValidAfterCommit(indexIsValid);
        }
    	// A single delete is counted for the whole collection.
    	statistics.delete();
    }
    
    /**
     * Indexed caches report the number of index entries, which counts keys not yet cached;
     * non-indexed caches report only the values held in datas.
     */
    @Override
    public int size(){
    	initDataIfNecessary();
        this.methodInvokeStatistics("size");
        if(dataLoader.hasIndex()){
            loadIndexIfNecessary();
            return indexs.size();
        }
        return datas.size();
    }

    @Override
    public boolean isEmpty(){
    	initDataIfNecessary();
        if(dataLoader.hasIndex()){
            loadIndexIfNecessary();
            return indexs.isEmpty();
        }
        return datas.size() == 0;
    }

    @Override    
    public void clear(){
        datas.clear();
        if(dataLoader.hasIndex()){
        	indexIsValid.set(false);
        	CacheUtil.processIndexInValidAfterCommit(indexIsValid);
        	// indexs is replaced by an empty map; indexIsValid is false, so the next index read
        	// loads a new map first.
        	indexs = new ConcurrentHashMap<K,I>();
        }else{
        	missData.clear();
        }
        statistics.clear();
        if(autoRefresh){
            logger.warn("Cache["+getFullName()+"] autoRefresh is true, please check clear method invoke.");
        }
    }
    
    @Override
    public boolean allowRedisFlush() {
		return true;
	}

	@Override
    public boolean needConsistent() {
        return false;
    }

    /**
     * Without an index only datas is checked and nothing is loaded, so an existing but uncached
     * key returns false.
     */
    @Override
    public boolean contains(K key){
    	initDataIfNecessary();
        this.methodInvokeStatistics("contains");
        if(dataLoader.hasIndex()){
        	loadIndexIfNecessary();
            return indexs.containsKey(key);
        }
        return datas.containsKey(key);
    }
    
    /**
     * The index is loaded once before the loop; null keys are skipped and get no entry.
     */
    @Override
    public Map<K, Boolean> containsKeys(K... keys){
    	initDataIfNecessary();
        
        Map<K, Boolean> result = new HashMap<K, Boolean>();
        boolean hasIndex = dataLoader.hasIndex();

        if(hasIndex)
        {
            loadIndexIfNecessary();
        }
        
        for(K fKey : keys)
        {
            if(fKey == null) continue;
            boolean fValue = hasIndex ? indexs.containsKey(fKey) : datas.containsKey(fKey);
            result.put(fKey, fValue);
        }
        this.methodInvokeStatistics("containsKeys");
        return result;
    }

    /**
     * Returns a copy, so later cache changes do not show in the set; the indexed branch does not
     * run the initial fill.
     */
    @Override
    public Set<K> keySet(){
        this.methodInvokeStatistics("keySet");
        if(dataLoader.hasIndex()){
            loadIndexIfNecessary();
            if(indexs == null){
                return null;
            }
            return  new HashSet<K>(indexs.keySet());
        }
        initDataIfNecessary();
        if(datas == null){
        	return null;
        }
        return new HashSet<K>(datas.keySet());
    }
    
    @Override
    public void startLocalMode(){
    }
    
    @Override
    public void endLocalMode(){
    }
    
    /**
     * Same as put, because the local-mode hooks above do nothing.
     */
    @Override
    public void putToLocal(K key,V value){
        put(key,value);
    }
    
    /**
     * Reads datas only: no database load, no miss handling and no statistics.
     */
    @Override
    public V getFromLocal(K key){
        return datas.get(key);
    }
    
    /**
     * Goes through get, so uncached keys may be loaded from the database, and keys not found map
     * to null in the result.
     */
    @Override
    public Map<K,V> getBatchFromLocal(K... keys){
        //TODO:batch更多应该做多线程处理
        Map<K,V> result = new HashMap<K,V>(keys.length);
        for(K key : keys){
            result.put(key, this.get(key));
        }
        return result;
    }
    /**
     * A synchronized view over the live datas map, not a copy.
     */
    @Override
    public Map<K,V> getAllFromLocal(){
        return Collections.synchronizedMap(this.datas);
    }
    @Override
    public K[] checkInValidKeys(){
        return null;
    }
    @Override
    public void putNoWait(K key,V value){
        put(key,value);
    }
    /**
     * Unlike put, this neither updates or invalidates the index nor counts a write.
     */
    @Override
    public void updateValue(K key,V value){
        datas.put(key, value);
        if(!dataLoader.hasIndex()){
        	missData.remove(key);
        }
    }
    @Override
    public AdvancedCacheMap<K,V,I> setAutoNoCheckRange(NoCheckRange range){
        return this;
    }
    @Override
    public boolean isAutoRefresh(){
        return autoRefresh;
    }
    /**
     * Returns the wrapping loader built in the constructor, not the inner loader passed in.
     */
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
    public void pauseNoCheckOnce(){
        
    }
    @Override
    public void startNoCheckMode(NoCheckRange range){
        
    }
    @Override
    public void stopNoCheckMode(NoCheckRange range){
        
    }
    
    /**
     * Double-checked loading: under the indexIsValid monitor a single thread claims the load by
     * setting loading, loads outside the lock, then wakes waiters; other threads wait on the
     * loading monitor.
     */
    private final void loadIndexIfNecessary(){
		if(dataLoader.hasIndex() && !this.indexIsValid.get()){
			//取得加锁的标志
			boolean needLoad = false;
			synchronized(this.indexIsValid){
				if(!this.indexIsValid.get() && !this.loading.get()){
					this.loading.set(true);
					needLoad = true;
				}
			}
			if(needLoad){
			    //调用数据装载器将数据装入
				try{
				    // 由于ConcurrentHashMap 不允许value<k,v>为null，无论何时都不应让indexs为null
				    Map indexDatas = dataLoader.loadIndexData();
				    if(indexDatas == null) {
				        indexs = new ConcurrentHashMap<K,I>();
                    }else {
                        indexs = indexDatas;
                    }
				    
                    // Set only after indexs is assigned; if loadIndexData throws, the index stays
                    // invalid, loading is reset in the finally block, and the next caller retries.
                    this.indexIsValid.set(true);
				}finally{
					//要通知所有等待的线程
				    // 由于ConcurrentHashMap 不允许value为null，无论何时都不应让indexs为null
                    if(indexs == null) {
                        indexs = Collections.emptyMap();
                    }
					this.loading.set(false);
					synchronized(this.loading){
						this.loading.notifyAll();
					}
				}
			}else{
				//等待其它线程加载索引完成
				while(this.loading.get() || indexs == null){
					synchronized(this.loading) {
						try{	
							// loading is cleared outside this monitor, so a notifyAll can fire
							// between the loop check and the wait; the one-second timeout bounds
							// how long such a waiter sleeps.
							this.loading.wait(1000);
						}catch(InterruptedException e){
							logger.error(e.getMessage(), e);
							// Restores the interrupt flag and returns, so the caller goes on with
							// whatever indexs holds.
							Thread.currentThread().interrupt();
							return;
						}
					}
				}
			}
		}
	}
    
    /**
     * Skipped for autoRefresh caches; otherwise it records an invocation under the cache's full
     * name plus the method name.
     */
    private void methodInvokeStatistics(String methodName) {
        if (this.autoRefresh) {
            return;
        }
        ThreadExecuteMonitor.cacheMethodInvoke(this.getFullName() + "." + methodName);
    }
}
