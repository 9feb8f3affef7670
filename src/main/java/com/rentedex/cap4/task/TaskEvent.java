/*
 * Event for task execution: a TriggerTaskEvent that also exposes a Long id.
 */
package com.rentedex.cap4.task;

import com.rentedex.cap4.form.modules.engin.trigger.TriggerTaskEvent;

/**
 * 任务执行事件
 */
public interface TaskEvent extends TriggerTaskEvent {
	
	public Long getId();

}
