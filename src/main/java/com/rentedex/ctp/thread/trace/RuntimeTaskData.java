package com.rentedex.ctp.thread.trace;

/**
 * One traced task of a request thread (DaoRuntimeData records each SQL statement as a "dao" task):
 * its type, an optional name, the task text, and the stack trace kept when the task is flagged.
 */
public class RuntimeTaskData {

	private final String taskType;

	private final String taskName;

	private final String taskInfo;

	private final long startTime = System.currentTimeMillis();

	private String traceInfo;

	public RuntimeTaskData(String taskType, String taskName, String taskInfo) {
		this.taskType = taskType;
		this.taskName = taskName;
		this.taskInfo = taskInfo;
	}

	public String getTaskType() {
		return taskType;
	}

	public String getTaskName() {
		return taskName;
	}

	public String getTaskInfo() {
		return taskInfo;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getTraceInfo() {
		return traceInfo;
	}

	public void setTraceInfo(String traceInfo) {
		this.traceInfo = traceInfo;
	}
}
