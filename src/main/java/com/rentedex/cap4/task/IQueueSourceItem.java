package com.rentedex.cap4.task;

import com.rentedex.ctp.form.modules.trigger.FormTriggerTaskObject;

/**
 * 准备队列数据
 */
public interface IQueueSourceItem {

	/**
	 * 提供给队列创建的准备数据  
	 * @return
	 */
	PrepareItem[] prepareData(FormTriggerTaskObject taskObject);
	
}
