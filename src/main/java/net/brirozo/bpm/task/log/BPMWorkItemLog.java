/*
 * Log entry for one work item action, stamped at construction with the current time and the item's
 * note; the action code is set afterwards through setAction.
 */
package net.brirozo.bpm.task.log;

import java.util.Date;

import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.engine.wapi.WorkItemLog;

/**
 * 
 * XPDL事项日志
 * 
 * 
 */
public class BPMWorkItemLog extends WorkItemLog {
	public static final long serialVersionUID = 1;

	/**
	 * 构造函数
	 * 
	 */
	public BPMWorkItemLog(WorkItem item) {
		super();
		// 日志创建时间
		this.datetime = new Date();
		// The note is read once here, so later setNote calls on the item leave this entry
		// unchanged.
		this.note = item.getNote();
	}

	/**
	 * 设置事项动作
	 */
	public void setAction(int action) {
		this.action = action;
	}

	/**
	 * 日志创建时间
	 */
	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}

	/**
	 * 当前事项的处理动作说明
	 */
	public void setNote(String note) {
		this.note = note;
	}
}
