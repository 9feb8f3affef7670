/*
 * Adapter base for workflow event listeners: every IWorkflowEventListener callback here returns
 * true without doing anything, so a subclass overrides only the events it handles. It also carries
 * two settings for whatever dispatches to listeners: an asynchronous flag, false by default, and
 * the SortOrderable sort order, 0 by default.
 */
package com.rentedex.ctp.workflow.event;

import com.rentedex.ctp.common.spring.SortOrderable;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 所有和流程有关的事件存在的地点
 */
public abstract class AbstractEventListener implements IWorkflowEventListener, SortOrderable {
	/**
	 * Public and static, so every subclass shares this one logger, which is named after
	 * AbstractEventListener rather than the subclass.
	 */
	public static final Logger logger = Logger.getLogger(AbstractEventListener.class);
	/* -------------------------------------Aynchronous--------------------------------------------------------*/
	private boolean isAynchronous = false;

	/**
	 * Sets the flag that isAsynchronous returns; the setter name carries the Is prefix while the
	 * getter does not.
	 */
	public void setIsAsynchronous(boolean isAynchronous) {
		this.isAynchronous = isAynchronous;
	}

	@Override
	public boolean isAsynchronous() {
		return isAynchronous;
	}

	@Override
	public boolean onWorkitemWaitToReady(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onWorkitemReadyToWait(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onWorkitemDoneToReady(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onWorkitemTakeBack(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onWorkitemStoped(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onWorkitemCanceled(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onWorkitemFinished(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onWorkitemAssigned(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onWorkitemAwakeToReady(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onActivityCanceled(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onActivityFinished(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onActivityStarted(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onProcessStopped(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onProcessCanceled(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onProcessFinished(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onProcessStarted(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onSubProcessStarted(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onWorkitemWaitToLastTimeStatus(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onSubProcessCanceled(EventDataContext context) {
		return true;
	}

	@Override
	public boolean onWorkflowAssigned(List<EventDataContext> contextList) {
		return true;
	}

	/**
	 * Defaults to 0, so listeners that never call setSortOrder all report the same order value.
	 */
	private int sortOrder = 0;

	@Override
	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
}
