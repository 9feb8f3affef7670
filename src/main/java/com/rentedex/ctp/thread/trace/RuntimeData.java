/*
 * Holds what is known about one thread's request: thread ID and flow number taken from ThreadValue
 * at construction, an action code, trace info, begin and end times, a processing object and an
 * event-thread flag. Duplicate-SQL tracking is turned on when the system property
 * monitor.dao.duplicateSql equals "true" at construction. In that case a DaoRuntimeData is
 * created, and addDaoTaskInfo forwards each SQL string to it. ThreadMonitor creates one instance
 * per thread and calls release when monitoring stops.
 */
package com.rentedex.ctp.thread.trace;

import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.thread.ThreadValue;

/**
 * 线程运行时信息类，可对重复的SQL进行跟踪管理
 *  
 */
public class RuntimeData {
    
    /**
     * 线程ID
     */
    private String threadId = null;
    
    /**
     * 请求名称
     */
    private String actionCode = null;
    
    /**
     * 流水号
     */
    private String flowNo = null;
    
    /**
     * 跟踪信息
     */
    private String traceInfo = null;
   
    /**
     * 开始时间
     */
    private long beginTime;
    
    /**
     * 结束时间
     */
    private long endTime;

    /**
     * 当前线程的处理流程对象
     */
    private Object processObject = null;
    
    /**
     * 是否记录重复sql
     */
    private boolean isLogDuplicateSQL = false;
    
    /**
     * Non-null only when duplicate-SQL tracking was on at construction or a value was set through
     * setDaoRuntimeData.
     */
    private DaoRuntimeData daoRuntimeData = null;
    
    
    /**
     * 是否事件监听线程
     */
    private boolean isEventThread = false;
    
    public RuntimeData(String traceInfo)
    {
	// Without an action code the request is recorded as "N/A".
	init(traceInfo, "N/A");
    }
    
    public RuntimeData(String traceInfo, String actionCode)
    {
	init(traceInfo, actionCode);
    }
    
    /**
     * 内部初始化
     * @param traceInfo
     * @param actionCode
     */
    private void init(String traceInfo, String actionCode){
	 this.traceInfo = traceInfo;
	 this.actionCode = actionCode;
	 // Both IDs come from the thread that builds the object, so it must be built on the thread
	 // being monitored.
	 threadId = ThreadValue.getThreadId();
	 flowNo   = ThreadValue.getFlowNo();
	 String isLogDuplicateSQL = SystemProperties.getInstance().getProperty("monitor.dao.duplicateSql");
	 // Exact, case-sensitive match: only "true" enables tracking, while "TRUE", " true" or a
	 // missing property leave it off.
	 this.isLogDuplicateSQL =  ( isLogDuplicateSQL != null && isLogDuplicateSQL.compareTo("true") == 0);
	 if(this.isLogDuplicateSQL) {
		 daoRuntimeData = new DaoRuntimeData();
	 }
    }
    
    /**
     * 释放，便于GC
     * @param traceInfo
     */
    public void release(String traceInfo){
	 // Only the trace info is replaced. Begin and end times, the processing object and the event
	 // flag are not cleared here.
	 this.traceInfo = traceInfo;
	 actionCode = null;
	 threadId  = null;
	 flowNo    = null;
	 isLogDuplicateSQL = false;
	 daoRuntimeData = null;
    }
    
	public String getActionCode() {
		return actionCode;
	}

	public void setActionCode(String actionCode) {
		this.actionCode = actionCode;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getFlowNo() {
		return flowNo;
	}

	public void setFlowNo(String flowNo) {
		this.flowNo = flowNo;
	}

	public String getTraceInfo() {
		return traceInfo;
	}

	public void setTraceInfo(String traceInfo) {
		this.traceInfo = traceInfo;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public Object getProcessObject() {
		return processObject;
	}

	public void setProcessObject(Object processObject) {
		this.processObject = processObject;
	}
	
	
	
	public boolean isLogDuplicateSQL() {
		return isLogDuplicateSQL;
	}

	public void setLogDuplicateSQL(boolean isLogDuplicateSQL) {
		this.isLogDuplicateSQL = isLogDuplicateSQL;
	}
	
	
	public DaoRuntimeData getDaoRuntimeData() {
		return daoRuntimeData;
	}
	
	public void setDaoRuntimeData(DaoRuntimeData daoRuntimeData) {
		this.daoRuntimeData = daoRuntimeData;
	}
	
	public void addDaoTaskInfo(String daoTaskInfo) {
		if(!isLogDuplicateSQL) return;
		// Both checks are needed because the flag and the tracker can be set separately:
		// setLogDuplicateSQL(true) on an object built with tracking off leaves daoRuntimeData
		// null, so the SQL is dropped.
		if(daoRuntimeData!=null) {
			daoRuntimeData.addTask(daoTaskInfo);
		}
	}
	public boolean isEventThread() {
		return isEventThread;
	}
	
	public void setEventThread(boolean isEventThread) {
		this.isEventThread = isEventThread;
	}

}
