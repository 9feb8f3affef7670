/*
 * An Ext-type test bean that supplies an advanced settings page description and otherwise hands
 * nearly every handler to AbstractWorkflowEvent through super. Its runtime behaviour is therefore
 * the base class's, apart from the logging onFinishWorkitem and the null-returning onBeforeCancel.
 * executeEvent sets the advance id from three-part keys, and this type of bean is the kind those
 * settings are meant for.
 */
package com.rentedex.ctp.workflow.event;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.workflow.util.WorkflowEventConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 测试用扩展工作流事件，带高级设置页面
 */

public class WorkflowEventTestB34DEE extends AbstractWorkflowEvent{
	
	private static final Log log = LogFactory.getLog(WorkflowEventTestB34DEE.class);
	
	public ApplicationCategoryEnum getAppName(){
		return ApplicationCategoryEnum.form ;
	}
	
	@Override
	public WorkflowEventConstants.WorkflowEventType getType(){
		// Marks the bean as an extended event rather than taking the base class's type.
		return WorkflowEventConstants.WorkflowEventType.Ext;
	}
	
	/**
	 * A null result is skipped by executeEvent, so cancelling is never blocked from here.
	 */
	public WorkflowEventResult onBeforeCancel(WorkflowEventData workflowEventData){
		return null;
	}
	@Override
	public void onCancel(WorkflowEventData workflowEventData){
		super.onCancel(workflowEventData);
	}
	
	@Override
	public WorkflowEventAdvancePageInfo getOpenPageInfo(){
		// The page is opened in a window 500 wide by 400 high.
		WorkflowEventAdvancePageInfo info = new WorkflowEventAdvancePageInfo();
		info.setWindowHeight(400);
		info.setWindowWidth(500);
		info.setUrl("http://127.0.0.1/rentedex/workflow/designer.do?method=testDeeAdvancedPage");
		return info;
	}
	
	@Override
	public String getId() {
		// executeEvent looks beans up by the text before the first underscore first, so a key such
		// as "TestB34DEE_7_ext1" is tried as "TestB34DEE", with advance id "7".
		return "TestB34DEE";
	}

	@Override
	public String getLabel() {
		return "TestB34-DEE-Label名字";
	}
	
	public String getTemplateCode(){
		return "TestB34DEE";
	}
	
	public void onFinishWorkitem(WorkflowEventData data){//完成事项-后 节点级别
		try{
			log.info("TestB34DEE事前审批开始");
	        log.info("TestB34DEE事前审批结束");
		}catch (Exception  e) {
			log.info("携程事前审批："+e.getMessage(),e);
		}
    }

	@Override
	public WorkflowEventResult onBeforeStart(WorkflowEventData workflowEventData) {
		// Delegates to the base class, so what this returns depends only on AbstractWorkflowEvent.
		return super.onBeforeStart(workflowEventData);
	}

	@Override
	public void onStart(WorkflowEventData workflowEventData) {
		super.onStart(workflowEventData);
	}

	@Override
	public WorkflowEventResult onBeforeFinishWorkitem(
			WorkflowEventData workflowEventData) {
		return super.onBeforeFinishWorkitem(workflowEventData);
	}

	

	@Override
	public WorkflowEventResult onBeforeStop(WorkflowEventData workflowEventData) {
		return super.onBeforeStop(workflowEventData);
	}

	@Override
	public void onStop(WorkflowEventData workflowEventData) {
		super.onStop(workflowEventData);
	}

	

	@Override
	public WorkflowEventResult onBeforeStepBack(
			WorkflowEventData workflowEventData) {
		return super.onBeforeStepBack(workflowEventData);
	}

	@Override
	public void onStepBack(WorkflowEventData workflowEventData) {
		super.onStepBack(workflowEventData);
	}

	@Override
	public WorkflowEventResult onBeforeTakeBack(
			WorkflowEventData workflowEventData) {
		return super.onBeforeTakeBack(workflowEventData);
	}

	@Override
	public void onTakeBack(WorkflowEventData workflowEventData) {
		super.onTakeBack(workflowEventData);
	}

	@Override
	public WorkflowEventResult onBeforeProcessFinished(
			WorkflowEventData workflowEventData) {
		return super.onBeforeProcessFinished(workflowEventData);
	}

	@Override
	public void onProcessFinished(WorkflowEventData workflowEventData) {
		super.onProcessFinished(workflowEventData);
	}

	

}
