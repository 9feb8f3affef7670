/*
 * Keeps one holder per thread in a ThreadLocal. Every accessor creates the holder lazily except
 * getFlowNo, which returns null before one exists. A holder's thread id comes from a global
 * counter and never changes, while its flow number is a UUID that clear renews. localData is built
 * once per holder from the caller's trace info.
 */
package com.rentedex.ctp.thread;

import com.rentedex.ctp.thread.trace.RuntimeData;

import org.apache.ws.security.util.UUIDGenerator;

/**
 * 得到线程变量
 *
 */
public class ThreadValue {
	private static ThreadLocal<ThreadValue> value = new ThreadLocal<ThreadValue>();
	private RuntimeData localData;

	public String threadID = String.valueOf(getSerialNo());
	private String flowNo = null;
	
	/**
	 * The counter is incremented before use, so the first holder gets thread id "10001".
	 */
	private static int serialNo = 10000;
	protected static synchronized int getSerialNo() {
		serialNo++;
		return serialNo;
	}

	private ThreadValue() {
		 flowNo = UUIDGenerator.getUUID();
	}
	/**
	 * 
	 * @return thread local value
	 */
	public static ThreadValue getInstance() {
		ThreadValue holder = (ThreadValue)value.get();
		if (holder == null) {
			holder = new ThreadValue();
			value.set(holder);
		}
		return holder;
	}

	/**
	 * 获取当前线程ID
	 * @return 当前线程ID
	 */
	public static String getThreadId() {
		ThreadValue holder = (ThreadValue)value.get();
		if (holder == null) {
			holder = new ThreadValue();
			value.set(holder);
		}
		return holder.threadID;
	}
	
	/**
	 * 获取当前线程流水号
	 * @return 当前线程流水号
	 */
	public static String getFlowNo() {
		ThreadValue holder = (ThreadValue)value.get();
		if (holder == null) {
			return null;
		}
		
		return holder.flowNo;
	}

	/**
	 * 清除线程全局变量
	 */
	public static void clear() {
		ThreadValue holder = (ThreadValue)value.get();
		if (holder == null) {
			holder = new ThreadValue();
			value.set(holder);
		}
		holder.flowNo = UUIDGenerator.getUUID();
	}

	/**
	 * 获取Trace信息对象
	 * @return Trace信息对象
	 */
	public static RuntimeData getLocalData() {
		ThreadValue holder = (ThreadValue)value.get();
		if (holder == null) {
			holder = new ThreadValue();
			value.set(holder);
		}
		if(holder.localData == null){
			// Trace info comes from the stack of the first caller. The object is kept afterward,
			// even across clear.
			holder.localData = new RuntimeData(ThreadUtil.getTraceInfo());			
		}
		return holder.localData;
	}
	
}
