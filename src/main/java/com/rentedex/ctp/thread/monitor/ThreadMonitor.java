/*
 * Tracks the request each thread is running by mapping the ThreadValue thread ID to a RuntimeData.
 * startMonitor creates and registers the data for the current thread, getData looks it up, and
 * stopMonitor prints any duplicate SQL, releases the data and removes the entry. Because the key
 * is the calling thread's ID, startMonitor and stopMonitor must be called on the same thread. The
 * list methods return snapshots of the entries, or null when there are none.
 */
package com.rentedex.ctp.thread.monitor;

import com.rentedex.ctp.thread.ThreadUtil;
import com.rentedex.ctp.thread.ThreadValue;
import com.rentedex.ctp.thread.trace.RuntimeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 对线程请求进行监控管理
 *  
 */
public class ThreadMonitor
{
    private static final Log          LOGGER     = LogFactory.getLog(ThreadMonitor.class);

    private static ThreadMonitor         instance = new ThreadMonitor();

    public static ThreadMonitor getInstance()
    {
    	return instance;
    }
    private ThreadMonitor()
    {
    }

    /**
     * Concurrent map, because every monitored thread adds and removes its own entry while other
     * threads read the lists; the initial capacity is 257.
     */
    private Map<String, RuntimeData>     threadPool = new ConcurrentHashMap<String, RuntimeData>(257);

    public Map<String, RuntimeData> getThreadPool()
    {
	return threadPool;
    }

    /**
     * 开始对当前线程监控
     * 
     * @param actionCode
     * @return
     */
    public static RuntimeData startMonitor(String actionCode)
    {
	RuntimeData data = new RuntimeData(ThreadUtil.getTraceInfo(), actionCode);
	long startTime   = System.currentTimeMillis();
	data.setBeginTime(startTime);
	// A second startMonitor on the same thread replaces the earlier entry without releasing it.
	instance.threadPool.put(ThreadValue.getThreadId(), data);
	return data;
    }

    /**
     * 结束对当前线程的监控
     */
    public static void stopMonitor()
    {
	RuntimeData data = getData();
	// The duplicate-SQL list is printed before release, because release sets daoRuntimeData to
	// null.
	if(data != null && data.isLogDuplicateSQL()){
  	    getData().getDaoRuntimeData().printTasklist();
	}
	data = null;
	try {
	    // 移出线程池
	    String id = ThreadValue.getThreadId();
	    // The entry is looked up again inside the try, so errors from release or remove are logged
	    // rather than thrown to the caller.
	    data = instance.threadPool.get(id);
	    if (data != null) {
		// Callers that still hold this object see the stop-time trace info and cleared fields
		// after this call.
		data.release(ThreadUtil.getTraceInfo());
	    	instance.threadPool.remove(id);
	    	data = null;
	    }
	} catch (Throwable e) {
  	    LOGGER.error("关闭日志错误", e);
	}
    }

    /**
     * 获取当前线程监控的信息
     * 
     * @return
     */
    public static RuntimeData getData()
    {
	String id = ThreadValue.getThreadId();
	return getData(id);
    }

    /**
     * 获取指定线程的监控信息
     * 
     * @param threadID
     * @return
     */
    public static RuntimeData getData(String threadID)
    {
    	return instance.threadPool.get(threadID);
    }

    /**
     * 获取系统运行中的请求数据
     * 
     * @return
     */
    public static RuntimeData[] getThreadList()
    {
	Map<String, RuntimeData> tp = instance.threadPool;
	Set<Map.Entry<String, RuntimeData>> set = tp.entrySet();
	List<RuntimeData> t = new ArrayList<RuntimeData>();
	for (Map.Entry<String, RuntimeData> e : set) {
	    t.add(e.getValue());
	}
	// Returns null, not an empty array, when no thread is monitored, so callers must check for
	// null.
	if(t.size() == 0)
	    return null;
	
	RuntimeData[] list = new RuntimeData[t.size()];
	t.toArray(list);
	return list;
    }
    
    /**
     * 获取系统运行中的事件线程监控数据
     * 
     * @return
     */
    public static RuntimeData[] getEventThreadList()
    {
	Map<String, RuntimeData> tp = instance.threadPool;
	Set<Map.Entry<String, RuntimeData>> set = tp.entrySet();
	List<RuntimeData> t = new ArrayList<RuntimeData>();
	for (Map.Entry<String, RuntimeData> e : set) {
	    // Only entries flagged with setEventThread(true) are included.
	    if(e.getValue().isEventThread()){
	       t.add(e.getValue());
	    }
	}
	if(t.size() == 0)
	    return null;
	
	RuntimeData[] list = new RuntimeData[t.size()];
	t.toArray(list);
	return list;
    }
}
