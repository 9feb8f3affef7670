/*
 * Lets concurrent callers load data so that each key is loaded by only one thread at a time, using
 * one ReentrantLock per key string kept in fLocks. A thread that wins a key's lock runs the
 * caller's load, then releases the lock and removes it from the map; a thread that loses waits
 * until the lock is free, then asks its callback to pick up what the other thread loaded. Both the
 * single-key and the batch method work in this order: try the locks without waiting, load the keys
 * won, release, then collect the rest. The results live in the callbacks; the methods return
 * whatever getResult or getResultMap give.
 */
package com.rentedex.ctp.component.cache.generic;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.redis.EntryObj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;

public class BatchLoadLocks<K extends Serializable,V extends Serializable> {
    private static final Log log = CtpLogFactory.getLog(BatchLoadLocks.class);
    /**
     * Locks are keyed by toString(), so distinct keys with equal strings share one lock.
     */
    private ConcurrentHashMap<String, ReentrantLock> fLocks = new ConcurrentHashMap();
    public BatchLoadLocks() {
    }
    private ReentrantLock getKeyLoadLock(K aKey) {
        String key = aKey.toString();
        ReentrantLock result = fLocks.get(key);
        if (result!= null) {
            return result;
        }
        // If two threads create a lock for the same key at once, putIfAbsent keeps the first one
        // and both threads use it.
        result = new ReentrantLock();
        //FIXME 方法是否会成为瓶颈??
        ReentrantLock fTempLock = fLocks.putIfAbsent(key, result);
        if (fTempLock != null) {
            return fTempLock;
        }
        return result;
    }
    /**
     * Any exception from tryLock counts as not acquired.
     */
    private boolean doTryLock(ReentrantLock aLock) {
        try {
            return aLock.tryLock();
        } catch(Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug(ex.getMessage());
            }
            return false;
        }
    }
    /**
     * Unlocking a lock this thread does not hold throws IllegalMonitorStateException, which is
     * logged at debug level and swallowed.
     */
    private void doUnLock(ReentrantLock aLock) {
        try {
            aLock.unlock();
        } catch(Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug(ex.getMessage());
            }
        }
    }
    /**
     * An interrupt is kept set and the lock is then waited for without a timeout; any other
     * exception returns false, and the caller's loop simply tries again.
     */
    private boolean doTryLockSec(ReentrantLock aLock, int aSec) {
        try {
            return aLock.tryLock(aSec, TimeUnit.SECONDS);
        } catch(InterruptedException ex) {
            Thread.currentThread().interrupt();
            aLock.lock();
            return true;
        } catch(Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug(ex.getMessage());
            }
            return false;
        }
    }

    /**
     * Each lock is unlocked in turn; a failure on one does not stop the rest.
     */
    private void doTryUnLockArry(ArrayList<ReentrantLock> aLoadLocks) {
        if (aLoadLocks == null) {
            return;
        }
        for (int i = 0; i < aLoadLocks.size(); i++) {
            try {
                aLoadLocks.get(i).unlock();
            } catch(Exception ex) {
                if (log.isDebugEnabled()) {
                    log.debug(ex.getMessage());
                }
            }
        }
    }

    /**
     * 尝试对key加锁执行装载；如果没有获取到锁，
     *     则等待持有锁的线程装载完成后从其他线程获取数据
     * @param aKey 需要加锁的key值
     * @param aLoadData 需要执行的数据装载
     * @return
     */
    public final V lockAndLoadData(K aKey, ILoadDataByKey<K,V> aLoadData) {
         ReentrantLock fLockObj = getKeyLoadLock(aKey);
         // Non-blocking, so only one concurrent caller per key runs doLoadData.
         boolean fLocked = doTryLock(fLockObj);
         try {
             if (fLocked) {
                 aLoadData.doLoadData(aKey);
             }
         } finally {
             if (fLocked) {
                 doUnLock(fLockObj);
                 // The two-argument remove deletes the entry only while it still maps to this
                 // lock, leaving a newer lock for the same key in place.
                 fLocks.remove(aKey.toString(), fLockObj);
             }
         }
         // A losing thread waits up to 3 seconds per attempt until it gets the lock, releases it
         // at once and then calls getFromOther.
         while(fLocked == false) {
            fLocked = doTryLockSec(fLockObj, 3);
            if (fLocked) {
                doUnLock(fLockObj);
                aLoadData.getFromOther(aKey);
            }
         }
         return aLoadData.getResult();
    }

    public final Map<K,V> lockAndLoadDatas(K[] aKeys, ILoadDataByKeys<K,V> aLoadDatas) {
        // fLoadLocks and fLoadKeys grow together, so the same position holds a key and its lock;
        // the cleanup in the finally below relies on this.
        ArrayList<ReentrantLock> fLoadLocks = new ArrayList();
        ArrayList<K> fLoadKeys = new ArrayList();
        ArrayList<EntryObj<K, ReentrantLock>> fNoLoadKeys = new ArrayList();
        for (K fKey : aKeys) {
            ReentrantLock fLockKey = getKeyLoadLock(fKey);
            // Example: keys [a, b] while another thread holds b's lock: this thread loads [a] and
            // waits for b.
            if (doTryLock(fLockKey)) {
                fLoadLocks.add(fLockKey);
                fLoadKeys.add(fKey);
            } else {
                fNoLoadKeys.add(new EntryObj(fKey, fLockKey));
            }
        }
        try {
            if (fLoadKeys.size() > 0) {
                aLoadDatas.doLoadDatas(fLoadKeys);
            }
        } finally {
            // The won locks are released even if doLoadDatas throws.
            doTryUnLockArry(fLoadLocks);
        }
        int fIndex = 0;
        try {
            while(fNoLoadKeys.isEmpty() == false) {
               EntryObj<K, ReentrantLock> fNoloadItem = fNoLoadKeys.get(fIndex);
               // Items whose lock is still held are skipped round-robin; only when the index wraps
               // back to 0 does the thread block for up to 3 seconds on the item just checked
               // instead of spinning.
               if (fNoloadItem.getValue().isLocked()) {
                   fIndex++;
                   if (fIndex >= fNoLoadKeys.size()) {
                       fIndex=0;
                   }
                   if (fIndex == 0) {
                       if (doTryLockSec(fNoloadItem.getValue(), 3)) {
                           //这个锁是其他线程去加载数据了
                           doUnLock(fNoloadItem.getValue());
                       }
                   }
                } else {
                    //这个锁是其他线程去加载数据了
                    aLoadDatas.getFromOther(fNoloadItem.getKey());
                    //通过这个锁去从数据库获取数据,直接移除这item,避免下次再去锁
                    fNoLoadKeys.remove(fIndex);
                    // After removing an item the index already points at the next one and only
                    // wraps if it ran past the end.
                    if (fIndex >= fNoLoadKeys.size()) {
                        fIndex=0;
                    }
                 }
            }
        } finally {
            fNoLoadKeys.clear();
            for (int j = 0; j < fLoadKeys.size(); j++) {
                // Only locks this thread created and won are removed from fLocks, matched by
                // position with their keys.
                fLocks.remove(fLoadKeys.get(j).toString(), fLoadLocks.get(j));
            }
            fLoadKeys.clear();
            fLoadLocks.clear();
        }
        return aLoadDatas.getResultMap();
    }

    /**
     * doLoadDatas gets only the keys this thread locked; getFromOther is called once per remaining
     * key after its lock is free, and getResultMap is what lockAndLoadDatas returns.
     */
    public static interface ILoadDataByKeys<K,V> {
        /**
         * 其他线程获取到的数据，添加到最终返回的map中
         * @param aKey
         */
        void getFromOther(K aKey);
        Map<K, V> getResultMap();
        void doLoadDatas(List<K> loadKeyList);
    }

    /**
     * 装载每一个key对应的数据
     * @param <K>
     * @param <V>
     */
    public static interface ILoadDataByKey<K,V> {
        /**
         * 其他线程获取到的数据直接给function返回
         * @param aKey
         */
        void getFromOther(K aKey);
        /**
         * Returned by lockAndLoadData both when this thread loaded the key and when another thread
         * did.
         */
        V getResult();
        /**
         * 需要加锁执行的数据装载
         * @param aKey
         */
        void doLoadData(K aKey);
    }
}
