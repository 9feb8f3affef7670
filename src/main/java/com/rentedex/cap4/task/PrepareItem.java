/*
 * Bundles what a queue needs to run one task: its own lock info, the locks it depends on, the
 * locks it blocks, and the IQueueExecItem that does the work. The object stores whatever it is
 * given, arrays included, and checks nothing.
 */
package com.rentedex.cap4.task;

/**
 * 准备用来执行的任务
 */
public class PrepareItem {

	private TaskLockObj lockInfo;
	/**
	 * 依赖对象
	 */
	private TaskLockObj[] dependTasks;
	/**
	 * 阻塞对象
	 */
	private TaskLockObj[] blockTasks;
	/**
	 * 执行实例
	 */
	private IQueueExecItem execItem;
	public TaskLockObj getLockInfo() {
		return lockInfo;
	}
	public void setLockInfo(TaskLockObj lockInfo) {
		this.lockInfo = lockInfo;
	}
	public TaskLockObj[] getDependTasks() {
		return dependTasks;
	}
	public void setDependTasks(TaskLockObj[] dependTasks) {
		this.dependTasks = dependTasks;
	}
	public TaskLockObj[] getBlockTasks() {
		return blockTasks;
	}
	public void setBlockTasks(TaskLockObj[] blockTasks) {
		this.blockTasks = blockTasks;
	}
	public IQueueExecItem getExecItem() {
		return execItem;
	}
	public void setExecItem(IQueueExecItem execItem) {
		this.execItem = execItem;
	}
}
