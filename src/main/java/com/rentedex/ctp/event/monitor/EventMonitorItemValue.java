/*
 * Aggregates monitor items for one EventMonitorItemEnum, keyed by event name plus listener name.
 * For type 0, add keeps running totals of count and use time, both overall and per key, by merging
 * into the cached item; for other types each add just replaces the item stored for its key. add is
 * synchronized, so merges into a cached item happen one caller at a time.
 */
package com.rentedex.ctp.event.monitor;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class EventMonitorItemValue {
	
	private EventMonitorItemEnum itemEnum;
	
	private AtomicLong count = new AtomicLong(0);
	
	private AtomicLong useTime = new AtomicLong(0);
	
	private Map<String, EventMonitorItem> itemMap = new ConcurrentHashMap<>();
	
	private String buildKey(EventMonitorItem item) {
		// A null listener name becomes an empty string, so event "A" with no listener gets the key
		// "A-".
		return String.format("%s-%s",item.getEventName(), Objects.toString(item.getListenerName(),""));
	}
	
	public synchronized void add(EventMonitorItem item) {
		// 类型 0：累加统计
		if(itemEnum.getType() == 0) {
			count.addAndGet(item.getCount());
			useTime.addAndGet(item.getUseTime());
			EventMonitorItem cacheItem = itemMap.get(buildKey(item));
			
			if(cacheItem != null) {
				cacheItem.setCount(cacheItem.getCount() + item.getCount());
				cacheItem.setUseTime(cacheItem.getUseTime() + item.getUseTime());
				
				if(item.getFireTime() != null) {
					// Times are overwritten only when the incoming item carries them, so a null
					// time keeps the earlier value.
					cacheItem.setFireTime(item.getFireTime());
				}
				
				if(item.getStartTime() != null) {
					cacheItem.setStartTime(item.getStartTime());
				}
				
				if(item.getEndTime() != null) {
					cacheItem.setEndTime(item.getEndTime());
				}
				
			} else {
				// The first item for a key is stored as the object itself, so later merges change
				// that caller's instance.
				itemMap.put(buildKey(item), item);
			}
		} else {
			itemMap.put(buildKey(item), item);
		}
	}

	public EventMonitorItemEnum getItemEnum() {
		return itemEnum;
	}

	public void setItemEnum(EventMonitorItemEnum itemEnum) {
		this.itemEnum = itemEnum;
	}

	public AtomicLong getCount() {
		return count;
	}

	public void setCount(AtomicLong count) {
		this.count = count;
	}

	public AtomicLong getUseTime() {
		return useTime;
	}

	public void setUseTime(AtomicLong useTime) {
		this.useTime = useTime;
	}

	public Map<String, EventMonitorItem> getItemMap() {
		return itemMap;
	}

	public void setItemMap(Map<String, EventMonitorItem> itemMap) {
		this.itemMap = itemMap;
	}
	
	

}
