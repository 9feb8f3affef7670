/*
 * Base for workflow event handlers: a subclass supplies getId and getLabel and overrides only the
 * hooks it needs, since each hook here does nothing. Start, finishing a work item, stop, step
 * back, cancel and take back each have a before-hook returning WorkflowEventResult and a void
 * hook.
 */
package com.rentedex.ctp.workflow.event;

public abstract class AbstractWorkflowEvent {

	public abstract String getId();

	public abstract String getLabel();
	
	/**
	 * Before-hooks return null unless a subclass overrides them.
	 */
	public WorkflowEventResult onBeforeStart(WorkflowEventData data) {
		return null;
	}

	public void onStart(WorkflowEventData data) {

	}
	
	public WorkflowEventResult onBeforeFinishWorkitem(WorkflowEventData data) {
		return null;
	}

	public void onFinishWorkitem(WorkflowEventData data) {

	}

	public WorkflowEventResult onBeforeStop(WorkflowEventData data) {
		return null;
	}

	public void onStop(WorkflowEventData data) {

	}

	public WorkflowEventResult onBeforeStepBack(WorkflowEventData data) {
		return null;
	}

	public void onStepBack(WorkflowEventData data) {

	}

	public WorkflowEventResult onBeforeCancel(WorkflowEventData data) {
		return null;
	}

	public void onCancel(WorkflowEventData data) {

	}

	public WorkflowEventResult onBeforeTakeBack(WorkflowEventData data) {
		return null;
	}

	public void onTakeBack(WorkflowEventData data) {

	}

	/**
	 * Process completion has only this void hook, with no before-hook paired with it.
	 */
	public void onProcessFinished(WorkflowEventData data) {

	}
}
