/*
 * Snapshot of a task that a ring is running now. The constructor copies the form, task and data
 * ids from the ring's lock info into the TaskLockObj base, stamps the start time and keeps the
 * ring and its class name.
 */
package com.rentedex.cap4.task;

import com.rentedex.ctp.util.DateUtil;

/**
 * 当前民工执行的任务数据
 */
public class RunningTaskInfo extends TaskLockObj {
	/**
	 * 开始执行的时间毫秒
	 */
	private long startTime;

	/**
	 * 所用时间
	 */
	private long useTime;

	/**
	 * 父级圈子类型
	 */
	private String ringType;
	/**
	 * 圆圈信息
	 */
	private ITaskRing taskRing;

	/**
	 * 初始化
	 * 
	 * @param aTaskRing
	 */
	public RunningTaskInfo(ITaskRing aTaskRing) {
		// aTaskRing and its getLockInfo() must be non-null; the lock info is fetched three times,
		// so it should return the same object each time.
		super(aTaskRing.getLockInfo().getFormId(), aTaskRing.getLockInfo().getTaskId(), aTaskRing.getLockInfo().getDataId());
		this.taskRing = aTaskRing;
		// The runtime class's fully qualified name, fixed here because there is no setter; useTime
		// stays 0 until setUseTime is called.
		this.ringType = this.taskRing.getClass().getName();
		// Milliseconds from DateUtil.currentDate(); setStartTime can overwrite it later.
		this.startTime = DateUtil.currentDate().getTime();
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getUseTime() {
		return useTime;
	}

	public void setUseTime(long useTime) {
		this.useTime = useTime;
	}

	public String getRingType() {
		return ringType;
	}

	public ITaskRing getTaskRing() {
		return taskRing;
	}
	

	@Override
	public String toString() {
		return "当前运行任务：formId = " + getFormId() + " dataId = " + getDataId() 
				+ " taskId = " + getTaskId() + " ringType = " + getRingType() + " statTime = " + getStartTime();

	}

}
