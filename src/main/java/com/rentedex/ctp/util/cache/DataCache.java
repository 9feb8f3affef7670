/*
 * Keeps a size-limited map of records by long id next to per-id click counters, and pushes the
 * counted clicks to an UpdateClickManager. save stores a record in dataMap and, when the add
 * returns a key, starts a ClickCache for that id. click adds to that counter and pushes it once it
 * reaches cacheTimes. check4Update pushes counters that are past the count or the updateMins age,
 * and updateAll pushes every nonzero one. The constructor starts a timer that runs an
 * UpdateClickTask on this cache.
 */
package com.rentedex.ctp.util.cache;

import com.rentedex.ctp.common.CTPConcurrentHashMap;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.timer.TimerHolder;
import com.rentedex.ctp.util.LimitedMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.logging.Log;

public class DataCache<T> {

    private static final Log log = CtpLogFactory.getLog(DataCache.class);

    /**点击更新管理接口*/
    private UpdateClickManager updateClickManager;

    /** 需要被缓存的数据 */
    private LimitedMap<Long, T, Long> dataMap;

    /** 点击缓存记录 */
    private Map<Long, ClickCache> clickCacheMap;

    /** 更新的点击次数，达到此点击次数便更新到数据库 */
    private int cacheTimes;

    /** 定时更新点击量的时间间隔，以分为单位 */
    private int updateMins;

    /**
     * 记录点击量
     *
     * @param dataId
     * @param detail
     */
    public void click(long dataId, ClickDetail detail) {
        // Only ids that went through save, and whose add returned a key, have a click record;
        // clicks for any other id are dropped.
        ClickCache cc = clickCacheMap.get(dataId);

        if (cc == null) {
            return;
        }

        cc.click(detail);

        // Once the count reaches cacheTimes the clicks are pushed and the count goes back to zero;
        // with the default 30, the 30th click triggers the push.
        if (cc.getClickNum() >= cacheTimes) {
            updateClick(cc);
            cc.setClickNum(0);
        }
    }

    /**
     * 检查点击量是否到达了指定的次数或者超过了指定的时间
     */
    public void check4Update() {
        Collection<ClickCache> ccs = clickCacheMap.values();

        for (ClickCache cc : ccs) {
            if (cc.getClickNum() == 0) {
                continue;
            }

            // Pushes when the count has reached cacheTimes or the time since getClickTime is at
            // least updateMins minutes; the default 30 gives 30 * 60 * 1000 = 1,800,000 ms. The
            // count is left as it is here.
            if (cc.getClickNum() >= cacheTimes
                || (System.currentTimeMillis()
                    - cc.getClickTime().getTime()) >= (updateMins * 60 * 1000)) {
                updateClick(cc);
            }
        }
    }

    /**
     * 更新全部点击量
     */
    public void updateAll() {
        Collection<ClickCache> ccs = clickCacheMap.values();

        for (ClickCache cc : ccs) {
            if (cc.getClickNum() == 0) {
                continue;
            }

            updateClick(cc);
        }
    }

    // 更新点击量
    private void updateClick(ClickCache cc) {
        // A counter at zero has nothing new to push, and cc can be null when save looks up a key
        // that has no click record.
        if (cc == null || cc.getClickNum() == 0) {
            return;
        }

        updateClickManager.updateClick(cc.getDataId(), cc.getClickTotal(),
            cc.getClickDetails());
    }

    public DataCache(UpdateClickManager updateClickManager, int dataCount,
                     LimitedMap<Long, T, Long> dataMap, int cacheTimes,
                     int updateMins) {
        this.updateClickManager = updateClickManager;

        if (dataMap != null) {
            this.dataMap = dataMap;
        } else {
            // With no map supplied, one is built with dataCount as its limit argument and empty
            // lists; the short constructor passes 10.
            this.dataMap = new LimitedMap<Long, T, Long>(dataCount,
                new ArrayList<Long>(), new ArrayList<T>(),
                new ArrayList<Long>(), null);
        }

        this.clickCacheMap = new CTPConcurrentHashMap<Long, ClickCache>();

        this.cacheTimes = cacheTimes;
        this.updateMins = updateMins;
        // cacheTimes and updateMins are assigned first because startTimer computes the timer
        // period from updateMins.
        startTimer();
    }

    public DataCache(UpdateClickManager updateClickManager) {
        // Defaults: dataCount 10, no supplied map, cacheTimes 30, updateMins 30.
        this(updateClickManager, 10, null, 30, 30);
    }

    // 创建定时器，定时更新点击量到数据库
    private void startTimer() {
        // Passes 1000 ms and 60000 * updateMins ms; the default 30 gives 1,800,000 ms. The timer
        // is created only here, so a later setUpdateMins changes the age test in check4Update but
        // not this timer.
        TimerHolder.newTimer(new UpdateClickTask(this), 1000L,
            60000L * updateMins);
    }

    /**
     * 根据数据库的ID，取得被缓存的数据，如果不存在则取得空
     *
     * @param dataId
     * @return
     */
    public final T get(long dataId) {
        T ret = dataMap.get(dataId);

        return ret;
    }

    /**
     * 保存一条数据到缓存中，并且初始化点击量
     *
     * @param dataId
     * @param data
     */
    public final Long save(long dataId, T data, long timeMillis, int clickTotal) {
        Long ret = dataMap.add(dataId, data, timeMillis);

        // A null from add creates no counter and leaves the click records untouched.
        if (ret != null) {
            ClickCache cc = new ClickCache(dataId, clickTotal);
            clickCacheMap.put(dataId, cc);

            // 已经满了，则将最先加入的记录删除掉，释放相应的空间
            if (!ret.equals(dataId)) {
                // A returned key other than dataId names another record; its pending clicks are
                // pushed before its counter is dropped, so they are not lost.
                cc = clickCacheMap.get(ret);
                updateClick(cc);

                clickCacheMap.remove(ret);
            }
        }

        return ret;
    }
    
    public void remove(long dataId){
    	// Drops the record and its counter without pushing pending clicks, unlike the eviction
    	// path in save.
    	dataMap.remove(dataId);
    	clickCacheMap.remove(dataId);
    }

    /**
     * 取得某条被缓存数据的点击量
     *
     * @param dataId
     * @return
     */
    public final int getClickTotal(long dataId) {
        ClickCache cc = clickCacheMap.get(dataId);

        // An id with no click record reports 0.
        if (cc == null) {
            return 0;
        }

        return cc.getClickTotal();
    }

    /**
     * 取得指定ID的点击缓存记录，如果没有则返回null
     *
     * @param dataId
     * @return
     */
    public final ClickCache getClickCache(long dataId) {
        return clickCacheMap.get(dataId);
    }

    public int getCacheTimes() {
        return cacheTimes;
    }

    public void setCacheTimes(int cacheTimes) {
        this.cacheTimes = cacheTimes;
    }

    public Map<Long, ClickCache>  getClickCacheMap() {
        return clickCacheMap;
    }

    public void setClickCacheMap(Map<Long, ClickCache>  clickCacheMap) {
        this.clickCacheMap = clickCacheMap;
    }

    public LimitedMap<Long, T, Long>  getDataMap() {
        return dataMap;
    }

    public void setDataMap(LimitedMap<Long, T, Long>  dataMap) {
        this.dataMap = dataMap;
    }

    public UpdateClickManager getUpdateClickManager() {
        return updateClickManager;
    }

    public void setUpdateClickManager(UpdateClickManager updateClickManager) {
        this.updateClickManager = updateClickManager;
    }

    public int getUpdateMins() {
        return updateMins;
    }

    public void setUpdateMins(int updateMins) {
        this.updateMins = updateMins;
    }
}
