/*
 * Holds cached data objects by id in a LimitedMap next to one ClickCache counter per id, and
 * writes pending clicks to the UpdateClickManager in batches rather than on every click. A click
 * goes into the id's counter and is flushed once the pending count reaches cacheTimes. The
 * constructor starts a timer that runs UpdateClickTask on this cache every updateMins minutes.
 * save creates the counters and flushes the counter of any entry the map pushes out. Clicks on ids
 * that never went through save are dropped.
 */
package com.rentedex.ctp.util.cache;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.timer.TimerHolder;
import com.rentedex.ctp.util.LimitedMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

/**
 * data[T] 点击数据类
 * dataId 点击数据数据id
 * @param <T>
 */
public class DataCache <T>{
	
	private static final Log log = CtpLogFactory.getLog(DataCache.class);
	
	private UpdateClickManager updateClickManager;
	
	/**
	 * 数据缓存
	 */
	private LimitedMap<Long, T, Long> dataMap;
	
	/**
	 * 多少点击次数才刷新数据库
	 */
	private int cacheTimes;
	
	/**
	 * 自动更新点击数的时间间隔，单位分钟
	 */
	private int updateMins;
	
	/**
	 * 点击缓存数据<dataId,<ClickCache>>
	 */
	private Map<Long, ClickCache> clickCacheMap;
	
	/**
	 * 点击数据 
	 * @param dataId
	 * @param detail
	 */
	public void click(long dataId,ClickDetail detail){
		// A missing counter means the id was never saved or was removed or evicted, so the click
		// is ignored.
		ClickCache cc = clickCacheMap.get(dataId);
		if(cc == null){
			return;
		}
		cc.click(detail);
		// With the default cacheTimes of 30, the 30th pending click triggers a write.
		if(cc.getClickNum() >= cacheTimes){
			updateClick(cc);
			cc.setClickNum(0);
		}
	}
	
	public void check4Update(){
		Collection<ClickCache> ccs = clickCacheMap.values();
		for (ClickCache cc : ccs) {
			if(cc.getClickNum()==0){
				continue;
			}
			// Time-based flush: with updateMins 30 the limit is 30*60*1000 = 1,800,000 ms since
			// getClickTime, so clicks left below the count threshold still reach the manager.
			if(cc.getClickNum()>=cacheTimes || (System.currentTimeMillis()-cc.getClickTime().getTime())>=(updateMins*60*1000)){
				updateClick(cc);
			}
		}
	}
	
	/**
	 * 保存所有点击的数据
	 */
	public void updateAll(){
		// Flushes every counter with pending clicks, whatever its count or age.
		Collection<ClickCache> ccs = clickCacheMap.values();
		for (ClickCache cc : ccs) {
			if(cc.getClickNum()==0){
				continue;
			}
			updateClick(cc);
		}
	}
	
	private void updateClick(ClickCache cc){
		// The null check covers save, where the evicted id may have no counter in clickCacheMap.
		if(cc==null || cc.getClickNum()==0){
			return;
		}
		updateClickManager.updateClick(cc.getDataId(), cc.getClickTotal(), cc.getClickDetails());
		// Resetting the pending count keeps the same clicks from being sent again on the next
		// flush.
		cc.setClickNum(0);
		return;
		
	}
	
	@SuppressWarnings("unchecked")
	public DataCache(UpdateClickManager updateClickManager,int dataCount,LimitedMap<Long, T, Long> dataMap, int cacheTimes,int updateMins){
		this.updateClickManager = updateClickManager;
		if(dataMap!=null){
			this.dataMap = dataMap;
		}else{
			// With no map supplied, one is built from dataCount, three empty lists and a null last
			// argument.
			this.dataMap = new LimitedMap<Long, T, Long>(dataCount,new ArrayList<Long>(),new ArrayList<T>(),new ArrayList<Long>(),null);
		}
		// A concurrent map lets check4Update and updateAll iterate while click, save and remove
		// change entries, without ConcurrentModificationException.
		clickCacheMap = new ConcurrentHashMap<Long,ClickCache>();
		this.cacheTimes = cacheTimes;
		this.updateMins = updateMins;
		// Runs last, so the task is handed a cache whose fields are already set.
		startTimer();
	}
	
	public DataCache(UpdateClickManager updateClickManager){
		// Defaults: dataCount 10, cacheTimes 30, updateMins 30.
		this(updateClickManager,10,null,30,30);
	}
	
	/**
	 * First run after 1000 ms, then every 60*1000*updateMins ms, for example 1,800,000 ms for 30
	 * minutes.
	 */
	private void startTimer(){
		/*
		 * 程序每隔updateMins分钟执行一次，最小执行单位为分钟
		 */
		TimerHolder.newTimer(new UpdateClickTask(this),1000L,60*1000L*this.updateMins);
	}
	
	//get cache data
	public final T get(long dataId){
		return dataMap.get(dataId);
	}
	
	//save the cache data
	public final Long save(long dataId,T data, long timeMillis,int clickTotal){
		Long ret = dataMap.add(dataId, data, timeMillis);
		if(ret!= null){
			// A new counter replaces any existing one for this id and starts from the given
			// clickTotal.
			ClickCache cc = new ClickCache(dataId, clickTotal);
			clickCacheMap.put(dataId, cc);
			if(!ret.equals(dataId)){//之前有数据被剔除,返回的是剔除的数据id
				//将被剔除数据的点击量更新到数据库
				ClickCache cc2 = clickCacheMap.get(ret);
				// The evicted id's pending clicks must be written before its counter is removed,
				// or they would be lost.
				updateClick(cc2);
				clickCacheMap.remove(ret);
			}
		}
		return ret;
	}
	
	//从缓存中删除数据
	public void remove(long dataId){
			dataMap.remove(dataId);
			clickCacheMap.remove(dataId);
	}
	
	//get click total
	public final int getClickTotal(long dataId){
		ClickCache cc = clickCacheMap.get(dataId);
		if(cc == null){
			return 0;
		}
		return cc.getClickTotal();
	}
	
	/**
	 * 返回的cc对象未做并发控制，使用方需自行控制
	 * @param dataId
	 * @return
	 */
	public final ClickCache getClickCache(long dataId){
		// Returns the live counter, so changes made by the caller affect later flushes.
		return clickCacheMap.get(dataId);
	}

	public int getCacheTimes() {
		return cacheTimes;
	}

	public void setCacheTimes(int cacheTimes) {
		this.cacheTimes = cacheTimes;
	}

	public Map<Long, ClickCache> getClickCacheMap() {
		return clickCacheMap;
	}

	public void setClickCacheMap(Map<Long, ClickCache> clickCacheMap) {
		this.clickCacheMap = clickCacheMap;
	}

	public LimitedMap<Long, T, Long> getDataMap() {
		return dataMap;
	}

	public void setDataMap(LimitedMap<Long, T, Long> dataMap) {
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
