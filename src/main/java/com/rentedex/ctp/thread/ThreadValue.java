/*
 * Keeps one ThreadValue per thread in a ThreadLocal, created on first use. Each holds a thread id
 * from a global counter, a random UUID flow number and trace data built when first asked for.
 * getInstance, getThreadId and clear create the value when it is missing, while getFlowNo returns
 * null instead. clear gives the thread a new flow number but keeps its thread id, so pooled
 * threads start each task with a fresh transaction id.
 */
package com.rentedex.ctp.thread;

import com.rentedex.ctp.thread.trace.RuntimeData;

import java.util.UUID;

/**
 * 每个线程对应的变量
 */
public class ThreadValue {
    private static ThreadLocal<ThreadValue> value = new ThreadLocal<ThreadValue>();
    /** Runtime data */
    private RuntimeData localData;
    /** ID of thread */
    public String threadID = String.valueOf(getSerialNo());

    /**
     * Transcation Id
     */
    private String flowNo = null;
    private static int serialNo = 10000;

    /** Next serial number */
    protected static synchronized int getSerialNo() {
        // Synchronization gives distinct numbers to threads that construct values at the same
        // time.
        return ++serialNo;
    }

    /** Initializer */
    private ThreadValue() {
        flowNo = UUID.randomUUID().toString();
    }

    /**
     * Get Instance
     * @return thread value
     */
    public static ThreadValue getInstance() {
        ThreadValue threadValue = value.get();
        if (threadValue == null) {
            threadValue = new ThreadValue();
            value.set(threadValue);
        }
        return threadValue;
    }

    /**
     * Get Thread Identification
     * @return thread Id
     */
    public static String getThreadId() {
        ThreadValue threadValue = value.get();
        if (threadValue == null) {
            threadValue = new ThreadValue();
            value.set(threadValue);
        }
        return threadValue.threadID;
    }
    /**
     * Get Transcation Id
     * @return flow no
     */
    public static String getFlowNo() {
        ThreadValue threadValue = value.get();
        if (threadValue == null) {
            return null;
        }
        return threadValue.flowNo;
    }

    /**
     * Reset Transcation Id
     */
    public static void clear() {
        ThreadValue threadValue = value.get();
        if (threadValue == null) {
            threadValue = new ThreadValue();
            value.set(threadValue);
        }
        // Only the flow number is replaced; the thread id and trace data are kept.
        threadValue.flowNo = UUID.randomUUID().toString();
    }

    /**
     * Get Trace Data
     * @return data
     */
    public static RuntimeData getLocalData() {
        ThreadValue threadValue = value.get();
        if (threadValue == null) {
            // The new value is not stored in the ThreadLocal, so a thread without one gets
            // RuntimeData that is not kept, and the next call builds it again.
            threadValue = new ThreadValue();
        }
        if (threadValue.localData == null) {
        	// For a stored value, the trace data is built once from ThreadUtil.getTraceInfo and
        	// then reused.
        	threadValue.localData =  new RuntimeData(ThreadUtil.getTraceInfo());
        }
        return threadValue.localData;
    }
}
