package com.rentedex.ctp.thread.trace;

/**
 * 请求运行中记下的一项任务（如一条 DAO 执行的 SQL）：类型、名称、任务信息，以及重复时记下的堆栈。
 */
public class RuntimeTaskData {

	private final String type;
	private final String name;
	private final String taskInfo;
	private String traceInfo;

	public RuntimeTaskData(String type, String name, String taskInfo) {
		this.type = type;
		this.name = name;
		this.taskInfo = taskInfo;
	}

	public String getTaskInfo() {
		return taskInfo;
	}

	public String getTraceInfo() {
		return traceInfo;
	}

	public void setTraceInfo(String traceInfo) {
		this.traceInfo = traceInfo;
	}
}
