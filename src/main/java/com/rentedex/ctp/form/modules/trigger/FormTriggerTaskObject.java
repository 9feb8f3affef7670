/*
 * Declares one trigger task tied to its FormTriggerEventObject: its id, source and target form
 * ids, push time, parallel flag, and dependency and blocking TaskLockObj lists. exec takes a
 * scheduler flag and returns an int.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.cap4.task.TaskLockObj;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public interface FormTriggerTaskObject {

	public abstract boolean isInMemory();

	public abstract Date getPushTime();

	public abstract FormTriggerEventObject getEvent();

	public abstract boolean canParallel();

	public abstract int exec(boolean isScheduler) throws BusinessException,SQLException;

	public abstract long getTaskId();

	public abstract Long getSourceFormId();

	public abstract Long getTargetFormId();

	public abstract List<TaskLockObj> getDependTasks();

	public abstract List<TaskLockObj> getBlockTasks();

	public abstract boolean isScheduled();

	public abstract void setScheduled(boolean scheduled);

}
