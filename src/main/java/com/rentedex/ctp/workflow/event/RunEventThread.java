/*
 * Runs one workflow event callback on its own thread: the constructor stores a listener, an event
 * code and the event data, and run() uses the code to pick the matching listener method. Each
 * branch hands over either the single context or, for one code, the context list. Calling start()
 * runs the callback apart from the caller's thread, while calling run() directly would run it on
 * the caller's thread.
 */
package com.rentedex.ctp.workflow.event;

import java.util.List;

/**
 * 事件执行任务线程
 */

public class RunEventThread extends Thread {
	/**
	 * Holds one listener call so that it runs on its own thread.
	 */
	private IWorkflowEventListener listener = null;
	/**
	 * One of the Event constants, compared in run() to choose the callback; a value that no case
	 * matches makes run() do nothing.
	 */
	private int eventId = 0;
	private EventDataContext context = null;
	/**
	 * Read only by the WORKFLOW_WORKITEM_ASSIGNED branch, while all other branches read context
	 * alone, so whichever one the chosen event ignores may be null.
	 */
	private List<EventDataContext> contextList = null;
	
	/**
	 * Keeps instances from being made without a listener.
	 */
	@SuppressWarnings("unused")
	private RunEventThread() {}
	
	/**
	 * Stores the references as given, so later changes the caller makes to the context or list
	 * before the thread runs are seen by the listener.
	 */
	public RunEventThread(IWorkflowEventListener listener, int eventId,
				EventDataContext context, List<EventDataContext> contextList) {
		this.listener = listener;
		this.eventId = eventId;
		this.context = context;
		this.contextList = contextList;
	}
	
	@Override
	public void run() {
		// Mirrors RunEvent.fireIt. Return values are dropped, and an exception ends only this thread.
		switch (eventId) {
           case Event.ACTIVITY_STARTED: listener.onActivityStarted(context);        break;
           case Event.ACTIVITY_FINISHED: listener.onActivityFinished(context);      break;
           case Event.ACTIVITY_CANCELED: listener.onActivityCanceled(context);      break;
           case Event.PROCESS_CANCELED: listener.onProcessCanceled(context);        break;
           case Event.PROCESS_STARTED: listener.onProcessStarted(context);          break;
           case Event.PROCESS_FINISHED: listener.onProcessFinished(context);        break;
           case Event.WORKITEM_FINISHED: listener.onWorkitemFinished(context);      break;
           case Event.WORKITEM_CANCELED: listener.onWorkitemCanceled(context);      break;
           case Event.WORKITEM_ASSIGNED: listener.onWorkitemAssigned(context);      break;
           case Event.WORKITEM_STOP: listener.onWorkitemStoped(context);            break;
		   // Also covers ACTIVITY_TACKBACK, which has the same value.
		   case Event.WORKITEM_TAKEBACK: listener.onWorkitemTakeBack(context);      break;
		   case Event.PROCESS_STOPPED: listener.onProcessStopped(context);          break;
		   case Event.WORKITEM_DONE_TO_READY: listener.onWorkitemDoneToReady(context);          break;
		   case Event.WORKITEM_READY_TO_WAIT: listener.onWorkitemReadyToWait(context);          break;
		   case Event.WORKITEM_WAIT_TO_READY: listener.onWorkitemWaitToReady(context);          break;
		   case Event.WORKITEM_AWAKE_TO_READY: listener.onWorkitemAwakeToReady(context);          break;
		   case Event.WORKITEM_WAIT_TO_41: listener.onWorkitemWaitToLastTimeStatus(context);          break;
		   case Event.SUB_PROCESS_STARTED: listener.onSubProcessStarted(context);          break;
		   case Event.SUB_PROCESS_CANCELED: listener.onSubProcessCanceled(context);          break;
		   // The only branch that passes the whole list rather than one context.
		   case Event.WORKFLOW_WORKITEM_ASSIGNED: listener.onWorkflowAssigned(contextList);          break;
		   // Codes not listed here end the thread without calling the listener.
		   default:
			   break;
		}
	}
}
