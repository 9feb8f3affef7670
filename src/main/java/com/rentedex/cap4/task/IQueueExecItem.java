package com.rentedex.cap4.task;

import com.rentedex.ctp.form.modules.trigger.FormTriggerTaskObject;

/**
 * 具体需要执行的代码块
 */
public interface IQueueExecItem {

	/**
	 * 是否允许执行当前任务
	 * @param formId 
	 * @param dataId 
	 * @param dependTasks 任务依赖其它的任务
	 * @return
	 */
	boolean allowExecute(long formId, long dataId, RunningTaskInfo[] dependTasks);
	
	/**
	 * 执行前
	 * @return
	 */
	boolean preExecTask();

	/**
	 * 执行数据拉取
	 * @return
	 */
	int execTask();

	/**
	 * 获取任务对象
	 * @return
	 */
	FormTriggerTaskObject getTaskObject();

}
