/*
 * Holds workflow event constants: two integer type codes, three string keys, an enum pairing each
 * lifecycle event with a Before variant, and an event-type enum carrying i18n keys.
 */
package com.rentedex.ctp.workflow.util;

public final class WorkflowEventConstants {
	
	//模板类型
	public static final int TEMPLAE_TYPE = 0;
	
	//案例类型
	public static final int CASE_TYPE=1;
	
	public static final String WORKFLOWEVENT ="WorkflowEvent";
	
	public static final String EVENTID ="EventId";
	
	public static final String EVENTVALUE ="EventValue";
	
	/**
	 * Constants come in pairs with each Before value declared just ahead of its after-event, so
	 * every Before value has an even ordinal().
	 */
	public enum WorkflowEventEnum {		
		//        启动（新建）发起流程 
		//		 触发事件前						 触发事件后
		BeforeStart,						Start,
		
		//完成工作项
		BeforeFinishWorkitem,				FinishWorkitem,
		
		//流程中止（终止流程）
		BeforeStop,							Stop,
		
		//取消流程
		BeforeCancel,						Cancel,
		
		//流程回退
		BeforeStepBack,					    StepBack,
		
		//取回
		BeforeTakeBack,						TakeBack,

		//流程结束
		BeforeProcessFinished,				ProcessFinished
	}
	
	public enum WorkflowEventType{
		DEETrigger("workflow.advance.event.set.type.dee"),            //接口类型 DEE 触发类型
		Ext("workflow.advance.event.set.type.ext");            //接口类型 扩展接口
		private String i18n;
		private WorkflowEventType(String _i18n){
			this.i18n = _i18n;
		}
		public String getI18n(){
			return this.i18n;
		}
	}
}
