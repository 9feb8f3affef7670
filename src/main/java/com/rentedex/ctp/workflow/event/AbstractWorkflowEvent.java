/*
 * A base class for node event types. A subclass must supply getId and getLabel. getType defaults
 * to the external event type, and getAppName and getOpenPageInfo default to null. Each lifecycle
 * step has a pair of hooks: an onBefore method that returns a WorkflowEventResult (null by
 * default) and a void method after it that does nothing by default. A subclass overrides only the
 * steps it handles.
 */
package com.rentedex.ctp.workflow.event;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.workflow.util.WorkflowEventConstants;

/** 
 * AbstractWorkflowEvent.java<br>
 * Description: 节点事件设置
 */
public abstract class AbstractWorkflowEvent {	
		
	/**
	 * 适用应用分类
	 */	
	public ApplicationCategoryEnum getAppName(){		
		// Returns null unless a subclass names an application category.
		return null;
	}
	
	/**
	 * 事件标识
	 */
	public abstract String getId();
	
	/**
	 * 事件类型  默认外部事件
	 */
	public WorkflowEventConstants.WorkflowEventType getType(){
		// Every subclass counts as the Ext event type unless it overrides this.
		return WorkflowEventConstants.WorkflowEventType.Ext;
	}
	
	public WorkflowEventAdvancePageInfo getOpenPageInfo(){	
		return null;
	}
	
	/**
	 * 事件label
	 */	
	public abstract String getLabel();
	
	/**
	 * All seven onBefore hooks return null by default, so a subclass that does not override one
	 * gives back no result for that step.
	 */
	public WorkflowEventResult onBeforeStart(WorkflowEventData eventData){
		return null;
	}
	/**
	 * The after-step hooks return void, so unlike their onBefore partners they cannot hand a
	 * result back.
	 */
	public void onStart(WorkflowEventData eventData){
		return;
	}
	
	public WorkflowEventResult onBeforeFinishWorkitem(WorkflowEventData eventData){
		return null;
	}
	public void onFinishWorkitem(WorkflowEventData eventData){
		return;
	}
	
	public WorkflowEventResult onBeforeStop(WorkflowEventData eventData){
		return null;
	}
	public void onStop(WorkflowEventData eventData){
		return;
	}
	
	public WorkflowEventResult onBeforeStepBack(WorkflowEventData eventData){
		return null;
	}
	public void onStepBack(WorkflowEventData eventData){
		return;
	}
	
	public WorkflowEventResult onBeforeCancel(WorkflowEventData eventData){
		return null;
	}
	public void onCancel(WorkflowEventData eventData){
		return;
	}
	
	public WorkflowEventResult onBeforeTakeBack(WorkflowEventData eventData){
		return null;
	}
	public void onTakeBack(WorkflowEventData eventData){
		return;
	}
	
	public WorkflowEventResult onBeforeProcessFinished(WorkflowEventData eventData){
		return null;
	}
	public void onProcessFinished(WorkflowEventData eventData){
		return;
	}
}
