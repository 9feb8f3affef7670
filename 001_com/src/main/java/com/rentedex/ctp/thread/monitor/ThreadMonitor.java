/*
 * Keeps one RuntimeData record per thread id in a concurrent map, held by a single eagerly created
 * instance. startMonitor creates a record for the calling thread, keyed by
 * ThreadValue.getThreadId(), and getData looks it up by that same id. stopMonitor must run on the
 * same thread so that it finds, releases and removes that record. The list methods copy the map's
 * current values into arrays and return null instead of an empty array.
 */
package com.rentedex.ctp.thread.monitor;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.thread.ThreadUtil;
import com.rentedex.ctp.thread.ThreadValue;
import com.rentedex.ctp.thread.trace.RuntimeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

public class ThreadMonitor {
	private final static Log LOGGER = CtpLogFactory.getLog(ThreadMonitor.class);
	private static ThreadMonitor instance = new ThreadMonitor();
	public static ThreadMonitor getInstance(){
		return instance;
	}

	private ThreadMonitor() {}

	// 线程池
	private Map<String, RuntimeData> threadPool = new ConcurrentHashMap<String, RuntimeData>(257);

	public Map<String, RuntimeData> getThreadPool() {
		return threadPool;
	}

	/**
	 * A second call on the same thread id replaces the earlier record without releasing it.
	 */
	public static RuntimeData startMonitor(String actionCode) {
		RuntimeData data = new RuntimeData(ThreadUtil.getTraceInfo(),actionCode);
		long startTime = System.currentTimeMillis();
		data.setBeginTime(startTime);
		instance.threadPool.put(ThreadValue.getThreadId(), data);
		return data;
	}

	public static void  stopMonitor() {
    	RuntimeData data = getData();
    	// The duplicate-SQL task list is printed before the record is released and removed.
    	if(data!=null && data.isLogDuplicateSQL()){
    		getData().getDaoRuntimeData().printTasklist();
    	}
		
		data = null;
		try {
			String id = ThreadValue.getThreadId();
			data = instance.threadPool.get(id);
			if(data != null){
				// Here frame 3 of getTraceInfo is the caller of stopMonitor, so release receives
				// that location.
				data.release(ThreadUtil.getTraceInfo());
				instance.threadPool.remove(id);
				data = null;
			}
		} catch (Throwable e) {
			// Errors are logged and never rethrown, so a failing cleanup cannot break the caller's
			// own shutdown.
			LOGGER.error("关闭日志错误", e);
		}
	}

	public static RuntimeData getData() {
		String id = ThreadValue.getThreadId();
		return getData(id);
	}

	public static RuntimeData getData(String threadID) {
		return instance.threadPool.get(threadID);
	}

	public static RuntimeData[] getThreadList() {
		Map<String, RuntimeData> tp = instance.threadPool;
		Set<Map.Entry<String, RuntimeData>> set = tp.entrySet();
		List<RuntimeData> t = new ArrayList<RuntimeData>();
		for (Map.Entry<String, RuntimeData> e : set) {
			t.add(e.getValue());
		}
		// Callers must handle null when no thread is monitored.
		if (t.size() ==0) {
			return null;
		}
		RuntimeData[] list = new RuntimeData[t.size()];
		t.toArray(list);
		return list;
	}

	public static RuntimeData[] getEventThreadList() {
		Map<String, RuntimeData> tp = instance.threadPool;
		Set<Map.Entry<String, RuntimeData>> set = tp.entrySet();
		List<RuntimeData> t = new ArrayList<RuntimeData>();
		for (Map.Entry<String, RuntimeData> e : set) {
			// Only records flagged as event threads are kept.
			if (e.getValue().isEventThread()) {
				t.add(e.getValue());
			}
		}
		if (t.size() ==0) {
			return null;
		}
		RuntimeData[] list = new RuntimeData[t.size()];
		t.toArray(list);
		return list;
	}
}
