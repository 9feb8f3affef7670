package com.rentedex.ctp.event.monitor;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Store of event monitor metrics, with the thread pool and time window they are reported against.
 */
public interface EventMonitorStore {
	
	
	/**
	 * 初始化
	 */
	void init();
	
	/**
	 * 添加监控项目
	 * @param item
	 */
	void add(EventMonitorItem item);
	
	/**
	 * get item
	 * @param item
	 */
	List<EventMonitorItem> get(EventMonitorItemEnum item);
	
	/**
	 * list all item
	 */
	List<EventMonitorItem> list();
	
	/**
	 * list thread pool item
	 */
	List<EventMonitorItem> listThreadPool();

	ThreadPoolExecutor getThreadPoolExecutor();

	void setThreadPoolExecutor(ThreadPoolExecutor threadPoolExecutor);

	/**
	 * destroy
	 */
	void destroy();

	Date getStartTime();

	void setStartTime(Date startTime);

	Date getEndTime();

	void setEndTime(Date endTime);

	List<EventMonitorItem> getPieList();

	void setPieList(List<EventMonitorItem> pieList);

}
