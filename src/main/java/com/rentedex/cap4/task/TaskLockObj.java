package com.rentedex.cap4.task;

import java.io.Serializable;

/**
 * 任务锁定的对象：表单、任务与数据。
 */
public class TaskLockObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Long formId;
	private final Long taskId;
	private final Long dataId;

	public TaskLockObj(Long formId, Long taskId, Long dataId) {
		this.formId = formId;
		this.taskId = taskId;
		this.dataId = dataId;
	}

	public Long getFormId() {
		return formId;
	}

	public Long getTaskId() {
		return taskId;
	}

	public Long getDataId() {
		return dataId;
	}
}
