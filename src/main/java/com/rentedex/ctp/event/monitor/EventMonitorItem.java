package com.rentedex.ctp.event.monitor;

import java.util.Date;

/**
 * 事件监控的一条记录：监控项、事件与监听器名、次数、耗时及开始、结束、发出的时间。
 */
public class EventMonitorItem {
	private Long id;
	private EventMonitorItemEnum item;
	private String eventName;
	private String listenerName;
	private long count;
	private long useTime;
	private Date startTime;
	private Date endTime;
	private Date fireTime;

	public EventMonitorItem() {
	}

	public EventMonitorItem(EventMonitorItemEnum item, long count) {
		this.item = item;
		this.count = count;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public EventMonitorItemEnum getItem() {
		return item;
	}

	public void setItem(EventMonitorItemEnum item) {
		this.item = item;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getListenerName() {
		return listenerName;
	}

	public void setListenerName(String listenerName) {
		this.listenerName = listenerName;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public long getUseTime() {
		return useTime;
	}

	public void setUseTime(long useTime) {
		this.useTime = useTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getFireTime() {
		return fireTime;
	}

	public void setFireTime(Date fireTime) {
		this.fireTime = fireTime;
	}
}
