/*
 * Holds one queued trigger execution as a persistent record: the source form, data row and action
 * it targets, display names for the apps, forms, trigger and action involved, the raw trigger JSON
 * and context, execution rules, and two task-lock lists. State is kept as the Integer key of
 * TriggerTaskState rather than the enum itself, and getByKey maps a stored key back to a constant.
 * Equality and hashing use only the source form id, source master id and action id, so a hash set
 * of tasks keeps one entry per form, data row and action. The task does not run itself:
 * preExecTask and exec pass this object to the shared FormTriggerExecuteWorker instance, which
 * does the work and returns its result.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.cap4.task.TaskLockObj;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.modules.trigger.action.FormTriggerExecuteWorker;

import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * A queued trigger execution for one action, one source form and one source data row.
 */
public class FormTriggerTask extends BasePO implements FormTriggerTaskObject {
	private static final long serialVersionUID = -4386482810868756823L;

	/**
	 * New tasks start as unExecute (key 0).
	 */
	private Integer state = TriggerTaskState.unExecute.getKey();
	private Long eventId;
	private Date eventCreateTime;
	private String sourceType;
	private Long sourceUserId = null;
	private String sourceUserName;
	private Long triggerId;
	private String triggerName;
	private String triggerJson;
	private Long sourceFormId;
	private String sourceFormName;
	private Long sourceMasterId;
	private String sourceTitle;
	private Long sourceAppId;
	private String sourceAppName;
	private Long targetAppId;
	private String targetAppName;
	private Long targetFormId;
	private Long actionId;
	/**
	 * Starts as an empty string rather than null, unlike the other name fields, so code reading it
	 * before a setter call gets "" instead of null.
	 */
	private String actionName = "";
	private String context;

	private Long groupId;
	private Long referGroupId;
	// 执行规则
	private Integer parallel = 0;
	/**
	 * Both rule flags, parallel and notify, default to 0, meaning off. canParallel and canNotify
	 * treat null, 0 and negative values as off and any positive value as on, so any positive
	 * number enables the rule.
	 */
	private Integer notify = 0;

	private Date createTime;
	private Date modifyTime;
	/**
	 * Stored apart from eventId; setting one does not change the other, so callers that need both
	 * must set both.
	 */
	private FormTriggerEventObject event;
	/**
	 * There are no setters; both lists are created here and the getters return the same instances
	 * for callers to fill.
	 */
	private List<TaskLockObj> dependTasks = new LinkedList<TaskLockObj>();
	private List<TaskLockObj> blockTasks = new LinkedList<TaskLockObj>();
	/**
	 * Starts false and changes only through setScheduled; nothing in this class reads it except
	 * isScheduled.
	 */
	private boolean scheduled = false;

	public Date getModifyTime(){
		return this.modifyTime;
	}

	public void setModifyTime(Date modifyTime){
		this.modifyTime = modifyTime;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Long getEventId() {
		return eventId;
	}

	public void setEventId(Long eventId) {
		this.eventId = eventId;
	}

	public Long getTriggerId() {
		return triggerId;
	}

	public void setTriggerId(Long triggerId) {
		this.triggerId = triggerId;
	}

	public String getTriggerJson() {
		return triggerJson;
	}

	public void setTriggerJson(String triggerJson) {
		this.triggerJson = triggerJson;
	}

	public Long getSourceFormId() {
		return sourceFormId;
	}

	public void setSourceFormId(Long sourceFormId) {
		this.sourceFormId = sourceFormId;
	}

	public String getSourceFormName() {
		return sourceFormName;
	}

	public void setSourceFormName(String sourceFormName) {
		this.sourceFormName = sourceFormName;
	}

	public Long getSourceMasterId() {
		return sourceMasterId;
	}

	public void setSourceMasterId(Long sourceMasterId) {
		this.sourceMasterId = sourceMasterId;
	}

	public Long getTargetFormId() {
		return targetFormId;
	}

	public void setTargetFormId(Long targetFormId) {
		this.targetFormId = targetFormId;
	}

	public Long getActionId() {
		return actionId;
	}

	public void setActionId(Long actionId) {
		this.actionId = actionId;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public void setReferGroupId(Long referGroupId) {
		this.referGroupId = referGroupId;
	}

	public Integer getParallel() {
		return parallel;
	}

	public void setParallel(Integer parallel) {
		this.parallel = parallel;
	}

	public Integer getNotify() {
		return notify;
	}

	public void setNotify(Integer notify) {
		this.notify = notify;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getEventCreateTime() {
		return eventCreateTime;
	}

	public void setEventCreateTime(Date eventCreateTime) {
		this.eventCreateTime = eventCreateTime;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public Long getSourceUserId() {
		return sourceUserId;
	}

	public void setSourceUserId(Long sourceUserId) {
		this.sourceUserId = sourceUserId;
	}

	public String getSourceUserName() {
		return sourceUserName;
	}

	public void setSourceUserName(String sourceUserName) {
		this.sourceUserName = sourceUserName;
	}

	public String getTriggerName() {
		return triggerName;
	}

	public void setTriggerName(String triggerName) {
		this.triggerName = triggerName;
	}

	public String getSourceTitle() {
		return sourceTitle;
	}

	public void setSourceTitle(String sourceTitle) {
		this.sourceTitle = sourceTitle;
	}

	public Long getSourceAppId() {
		return sourceAppId;
	}

	public void setSourceAppId(Long sourceAppId) {
		this.sourceAppId = sourceAppId;
	}

	public String getSourceAppName() {
		return sourceAppName;
	}

	public void setSourceAppName(String sourceAppName) {
		this.sourceAppName = sourceAppName;
	}

	public Long getTargetAppId() {
		return targetAppId;
	}

	public void setTargetAppId(Long targetAppId) {
		this.targetAppId = targetAppId;
	}

	public String getTargetAppName() {
		return targetAppName;
	}

	public void setTargetAppName(String targetAppName) {
		this.targetAppName = targetAppName;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public FormTriggerEventObject getEvent() {
		return event;
	}

	public void setEvent(FormTriggerEventObject event) {
		this.event = event;
	}

	public List<TaskLockObj> getDependTasks() {
		return dependTasks;
	}

	public List<TaskLockObj> getBlockTasks() {
		return blockTasks;
	}

	public boolean isScheduled() {
		return scheduled;
	}

	public void setScheduled(boolean scheduled) {
		this.scheduled = scheduled;
	}

	/**
	 * Stored keys run 0 to 3, and the state field holds getKey() values. A new constant needs a
	 * key no other constant uses, because getByKey returns the first constant whose key matches.
	 */
	public enum TriggerTaskState {
		unExecute(0, "待执行"),
		executeSuccess(1, "执行成功"),
		executeFail(2, "执行失败"),
		executeNext(3, "下轮执行");

		private int key;
		private String name;

		TriggerTaskState(int key, String name) {
			this.key = key;
			this.name = name;
		}

		/**
		 * Returns null for any key outside 0 to 3.
		 */
		public static TriggerTaskState getByKey(int key) {
			// Scans the constants in declaration order and stops at the first key match, so a
			// lookup costs at most four comparisons.
			for (TriggerTaskState enu : TriggerTaskState.values()) {
				if (enu.key == key) {
					return enu;
				}
			}
			return null;
		}

		public int getKey() {
			return key;
		}

		public String getName() {
			return name;
		}
	}

	@Override
	public String toString() {
		// Form id and form name are joined with no separator, so id 5 and name "A" print as "5A".
		return "触发任务:" + this.id + "-" + this.sourceFormId + this.sourceFormName
				+ " 数据:" + this.sourceMasterId
				+ " 动作:" + this.actionId + " event:" + this.eventId;
	}

	@Override
	public boolean equals(Object object) {
		if (object == null)
			return false;
		if (this == object)
			return true;
		// instanceof also accepts subclasses, so an instance of a subclass can compare equal to a
		// plain FormTriggerTask with the same three ids.
		if (object instanceof FormTriggerTask) {
			FormTriggerTask task = (FormTriggerTask) object;
			// Id and state are ignored, so two tasks for the same form, data row and action are
			// equal. The other task's three fields must be non-null, or this throws
			// NullPointerException.
			if (task.getSourceFormId().equals(this.sourceFormId)
					&& task.getSourceMasterId().equals(this.sourceMasterId)
					&& task.getActionId().equals(this.actionId))
				return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Combines the same three fields that equals compares, counting null as 0, so tasks that
		// are equal also hash alike. For small positive ids Long.hashCode is the value itself:
		// form 1, data 2, action 3 gives 31*1+2 = 33, then 31*33+3 = 1026.
		int result = sourceFormId == null ? 0 : sourceFormId.hashCode();
		result = 31 * result + (sourceMasterId == null ? 0 : sourceMasterId.hashCode());
		result = 31 * result + (actionId == null ? 0 : actionId.hashCode());
		return result;
	}

	public Long getReferGroupId() {
		return referGroupId;
	}

	/**
	 * A null parallel gives false instead of a NullPointerException, because the null test runs
	 * before the value is unboxed for the comparison.
	 */
	public boolean canParallel() {
		return parallel != null && parallel > 0;
	}
	public boolean canNotify() {
		return notify != null && notify > 0;
	}

	/**
	 * 任务是否在内存中
	 */
	public boolean isInMemory() {
		// Always true for this class.
		return true;
	}

	/**
	 * 任务推送时间
	 */
	public Date getPushTime() {
		// Push time is the creation time.
		return this.getCreateTime();
	}

	/**
	 * 任务唯一标识
	 */
	public long getTaskId() {
		// getId is unboxed to long, so the id must be set before this is called.
		return this.getId();
	}

	/**
	 * 预备执行
	 */
	public boolean preExecTask() throws BusinessException, SQLException {
		// Both preExecTask and exec hand the task to the shared worker instance.
		return FormTriggerExecuteWorker.getInstance().preExecTask(this);
	}

	/**
	 * 触发
	 */
	public int exec(boolean needPre) throws BusinessException, SQLException {
		// needPre is passed to the worker unchanged, and the worker's int result is returned as
		// is.
		return FormTriggerExecuteWorker.getInstance().executeTask(this, needPre);
	}

}
