/*
 * Builds a case-level log entry from one work item, taking its case, id, sort, activity, batch,
 * log list, action-state string and performer, and storing the item's dates as epoch milliseconds.
 */
package net.brirozo.bpm.task.log;

import net.brirozo.bpm.engine.wapi.CaseWorkItemLog;
import net.brirozo.bpm.task.WorkitemInfo;

/**
 * 
 * XPDL事项日志
 * 
 * 
 */
public class BPMCaseWorkItemLog extends CaseWorkItemLog {
	public static final long serialVersionUID = 1;

	/**
	 * 
	 * 构造
	 * 
	 */
	public BPMCaseWorkItemLog(WorkitemInfo item) {
		caseId = item.getCaseId();
		workitemId = item.getId();
		workitemSort = item.getSort();
		logList = item.getLogList();
		nodeId = item.getActivityId();
		batch = item.getBatch();
		actionState = item.getActionState();
		super.setPerformer(item.getPerformer());
		// getCreateDate2 and getUpdateDate2 return the current time when the item's date is null,
		// so both fields always hold a time.
		this.itemCreateDate = item.getCreateDate2();
		this.itemUpdateDate = item.getUpdateDate2();
	}

	public void setCaseId(int caseId) {
		this.caseId = caseId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public void setWorkitemId(int workitemId) {
		this.workitemId = (long) workitemId;
	}

	public void setWorkitemName(String workitemName) {
		this.workitemName = workitemName;
	}

}
