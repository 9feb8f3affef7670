/*
 * Records the SQL statements a thread issues in a 128-slot LoopArray and flags a statement that
 * repeats an earlier one. addTask checks each new statement against the stored entries before
 * storing it. A repeat is reported to the shared duplicate-SQL monitor buffer. When that buffer
 * accepts it, the repeat is also kept with its stack trace in illegalTask, which printTasklist
 * later logs under the current request's action code.
 */
package com.rentedex.ctp.thread.trace;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.monitor.DuplicateSqlMonitorBuffer;
import com.rentedex.ctp.common.monitor.MonitorBuffer;
import com.rentedex.ctp.common.monitor.MonitorBufferPool;
import com.rentedex.ctp.thread.ThreadUtil;
import com.rentedex.ctp.thread.monitor.ThreadMonitor;
import com.rentedex.ctp.util.array.LoopArray;

import org.apache.commons.logging.Log;

public class DaoRuntimeData {
	
	/**
	 * Number of earlier entries fetched for the check; only the entry at the last position of that
	 * array is compared with the new statement.
	 */
	protected static int _checkContinueNum = 2;
	private static final Log LOGGER = CtpLogFactory.getLog("monitor.sql");
	
	
	protected RuntimeTaskData[] tackCache = new RuntimeTaskData[128];
	protected LoopArray<RuntimeTaskData> tasks = new LoopArray<RuntimeTaskData>(tackCache);
	protected LoopArray<RuntimeTaskData> illegalTask = new LoopArray<RuntimeTaskData>(new RuntimeTaskData[tackCache.length]);

	public void addTask(String sql) {

		if (sql == null || sql.length() == 0) {
			return;
		}

		RuntimeTaskData task = new RuntimeTaskData("dao", null, sql);

		// Checking before adding means the new task is never compared with itself.
		validateTask(task);

		tasks.add(task);
		
	}

	public void validateTask(RuntimeTaskData task) {
		RuntimeTaskData[] lasts = tasks.getLast(_checkContinueNum);
		// Unless getLast yields exactly _checkContinueNum entries, nothing is checked and the
		// statement is stored unflagged.
		if (lasts == null || lasts.length != _checkContinueNum) {
			return;
		}else {
			String s1 = lasts[_checkContinueNum-1].getTaskInfo();
			String s2 = task.getTaskInfo();
			// Equal length is tested first as a cheap filter; compareTo returning 0 means the
			// texts are identical.
			if (s1.length() == s2.length() && s1.compareTo(s2) == 0) {
				MonitorBuffer buf = MonitorBufferPool.getInstance().getMonitorBuffer(DuplicateSqlMonitorBuffer.BufferType_DuplicateSQL);
				int pos = buf.addBuffer(ThreadMonitor.getData().getActionCode(), s2, ThreadUtil.getSQLTraceInfo());
				// Only a positive position from the monitor buffer leads to the task being kept
				// locally with its trace.
				if (pos > 0) {
					task.setTraceInfo(ThreadUtil.getSQLTraceInfo());
					illegalTask.add(task);
				}
			}
		}
	}

	public void printTasklist() {
		RuntimeData data = ThreadMonitor.getData();
		
		RuntimeTaskData[] list = illegalTask.getArray();
		if (list == null || list.length == 0) {
			return;
		}
		
		LOGGER.info("\n请求[" + data.getActionCode() + "] 重复SQL信息:------------");
		for (RuntimeTaskData d : list) {
			LOGGER.info(d.getTaskInfo());
			if (d.getTraceInfo() != null) {
				LOGGER.info("----SQL重复，堆栈信息：");
				LOGGER.info(d.getTraceInfo());
			}
		}
		
	}
}
