/*
 * Records the SQL run by one request in a ring buffer and flags a statement as repeated when it
 * matches what the buffer returns for the last two entries. Each flagged statement is sent to the
 * shared duplicate-SQL MonitorBuffer. Only when that buffer reports a positive position is the
 * statement, with its SQL stack trace, kept in a second ring buffer, which printTasklist writes to
 * the monitor.sql log. Both checking and printing read the current thread's RuntimeData from
 * ThreadMonitor, so they must run on a monitored thread.
 */
package com.rentedex.ctp.thread.trace;

import com.rentedex.ctp.common.monitor.DuplicateSqlMonitorBuffer;
import com.rentedex.ctp.common.monitor.MonitorBuffer;
import com.rentedex.ctp.common.monitor.MonitorBufferPool;
import com.rentedex.ctp.thread.ThreadUtil;
import com.rentedex.ctp.thread.monitor.ThreadMonitor;
import com.rentedex.ctp.util.array.LoopArray;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 线程调式信息类，主要对SQL进行跟踪管理
 *  
 */
public class DaoRuntimeData {

	 /**
     * 检查，连续相同的sql个数。
     */
    protected static int _checkContinueNum = 2;
    
    private static final Log LOGGER = LogFactory.getLog("monitor.sql");
    
    /**
     * Backing array of 128 slots for tasks; illegalTask gets its own array of the same length.
     */
    protected RuntimeTaskData[] tackCache = new RuntimeTaskData[128];
	/**
	 * SQL，环形数组
	 */
    protected LoopArray<RuntimeTaskData>    tasks = new LoopArray<RuntimeTaskData>(tackCache);
    
    
    /**
     *  非法sql，环形数组
     */
    protected LoopArray<RuntimeTaskData>    illegalTask = new LoopArray<RuntimeTaskData>(new RuntimeTaskData[tackCache.length]); 
    
    
    /**
     * 添加sql跟踪（重复sql跟踪）
     * @param sql
     */
    public void addTask(String sql){
    	// Null or empty SQL is ignored and never counts toward a repeat.
    	if(sql == null || sql.length() == 0) return;
    	RuntimeTaskData task = new RuntimeTaskData("dao", null, sql);
    	// The check runs before the add, so the new statement is compared with earlier ones and
    	// not with itself.
    	validateTask(task);
    	tasks.add(task);
    }
    
	/**
	 * 检查是否有重复的SQL. 
	 * 
	 * @param task
	 *            任务
	 */
	public void validateTask(RuntimeTaskData task) {
	    RuntimeTaskData[] lasts = tasks.getLast(_checkContinueNum);
	    // No check is made until getLast returns exactly _checkContinueNum entries, for example
	    // while fewer than two statements have been recorded.
	    if (lasts != null && lasts.length == _checkContinueNum) {
			String s1 = lasts[(_checkContinueNum-1)].getTaskInfo();
			String s2 = task.getTaskInfo();
			// The length comparison is a quick reject; compareTo returning 0 means the strings are
			// equal.
			if(s1.length() == s2.length() && s1.compareTo(s2)==0) {
			    // 记录
		    MonitorBuffer buf = MonitorBufferPool.getInstance().getMonitorBuffer(DuplicateSqlMonitorBuffer.BufferType_DuplicateSQL);
		    // The current thread must be registered in ThreadMonitor, or getData returns null and
		    // getActionCode fails.
		    int pos = buf.addBuffer(ThreadMonitor.getData().getActionCode(), s2, ThreadUtil.getSQLTraceInfo());
		    if(pos > 0) {
		    	task.setTraceInfo(ThreadUtil.getSQLTraceInfo());
				illegalTask.add(task);
		    }
			}
	    }
	}
	
	public void printTasklist() {
		RuntimeData data = ThreadMonitor.getData();
		// Uses the current thread's action code in the header; ThreadMonitor.stopMonitor calls
		// this before releasing the data.
		RuntimeTaskData[] list = illegalTask.getArray();
		if (list==null||list.length == 0)
		    return;
		LOGGER.info("\n请求["+data.getActionCode()+"] 重复SQL信息:------------");
		for (RuntimeTaskData d : list) {
			LOGGER.info(d.getTaskInfo());
			if (d.getTraceInfo()!=null) {
				LOGGER.info("----SQL重复，堆栈信息：");
				LOGGER.info(d.getTraceInfo());
			}
		}
	}
}
