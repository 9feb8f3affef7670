/*
 * A test bean with id "testa2" whose before-handlers for finishing a work item, stopping, stepping
 * back and cancelling each return a non-blank alert message. executeEvent returns that message
 * from the first matching entry, and execute passes it back to its caller. The matching
 * after-handlers are empty.
 */
package com.rentedex.ctp.workflow.event;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 测试用工作流事件，事前事件返回失败提示
 */

public class WorkflowEventTestA2 extends AbstractWorkflowEvent{
	
	private static final Log log = LogFactory.getLog(WorkflowEventTestA2.class);
	
	public ApplicationCategoryEnum getAppName(){
		return ApplicationCategoryEnum.form ;
	}
	
	@Override
	public String getId() {
		return "testa2";
	}

	@Override
	public String getLabel() {
		return "TestA2Label名字";
	}
	
	public String getTemplateCode(){
		return "test002";
	}
	
	public void onFinishWorkitem(WorkflowEventData data){//完成事项-后 节点级别
		try{
			log.info("TestA2事前审批开始");
	        log.info("TestA2事前审批结束");
		}catch (Exception  e) {
			log.info("携程事前审批："+e.getMessage(),e);
		}
    }
	
	@Override
	public WorkflowEventResult onBeforeFinishWorkitem(WorkflowEventData workflowEventData){//完成事项-前 节点级别
		// A non-blank alert message ends executeEvent's loop, so beans listed after this one are
		// not called for BeforeFinishWorkitem.
		WorkflowEventResult r  = new WorkflowEventResult();
		r.setAlertMessage("模拟测试处理前失败");
		return r;
    }
	
	@Override
	public WorkflowEventResult onBeforeStop(WorkflowEventData workflowEventData){//终止事项
		WorkflowEventResult r  = new WorkflowEventResult();
		r.setAlertMessage("模拟测试终止前失败");
		return r;
    }
	
	@Override
	public void onStop(WorkflowEventData workflowEventData){//终止事项
		
    }
	
	@Override
	public WorkflowEventResult onBeforeStepBack(WorkflowEventData workflowEventData){//回退事项
		WorkflowEventResult r  = new WorkflowEventResult();
		r.setAlertMessage("模拟测试回退前失败");
		return r;
    }
	
	@Override
	public void onStepBack(WorkflowEventData workflowEventData){//回退事项
		
    }
	
	public WorkflowEventResult onBeforeCancel(WorkflowEventData workflowEventData){//撤消事项
		WorkflowEventResult r  = new WorkflowEventResult();
		r.setAlertMessage("模拟测试撤销前失败");
		return r;
    }
	
	@Override
	public void onCancel(WorkflowEventData workflowEventData){//撤消事项
		
    }
	
	@Override
	public WorkflowEventResult onBeforeTakeBack(WorkflowEventData workflowEventData){//取回事项
		// A null result is skipped by executeEvent, so take-back is not blocked and dispatch goes
		// on with other beans.
		return null;
    }
	
	@Override
	public void onTakeBack(WorkflowEventData workflowEventData){//取回事项
		
    }

	@Override
	public void onProcessFinished(WorkflowEventData workflowEventData){//流程结束
	
	}

}
