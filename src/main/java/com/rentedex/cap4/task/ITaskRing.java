package com.rentedex.cap4.task;

/**
 * 任务执行圈
 */
public interface ITaskRing {

	/**
	 * 民工锁定信息
	 * @return
	 */
	TaskLockObj getLockInfo();
	
	/**
	 * 获取对建执行队列
	 * @return
	 */
	IQueueExecItem getQueueExecItem();
	
	/**
	 * 包装后的是否允许执行
	 * @return
	 */
	boolean allowExecute(RunningTaskInfo[] dependTasks);
	
	/**
	 * 包装后的预操作
	 * @return
	 */
	boolean preExecTask();
	
	/**
	 * 包装后的执行动作
	 * @return
	 */
	int run();
	
	/**
	 * 运行后
	 */
	void afterRun();

}
