/*
 * A test event bean with id "testb2" for the collaboration category and template code "test003";
 * its only handler logs two lines when a node-level work item is finished.
 */
package com.rentedex.ctp.workflow.event;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 测试用工作流事件
 */

public class WorkflowEventTestB2 extends AbstractWorkflowEvent{
	
	private static final Log log = LogFactory.getLog(WorkflowEventTestB2.class);
	
	public ApplicationCategoryEnum getAppName(){
		return ApplicationCategoryEnum.collaboration ;
	}
	
	@Override
	public String getId() {
		return "testb2";
	}

	@Override
	public String getLabel() {
		return "TestB2Label名字";
	}
	
	public String getTemplateCode(){
		return "test003";
	}
	
	public void onFinishWorkitem(WorkflowEventData data){//完成事项-后 节点级别
		try{
			log.info("TestB2事前审批开始");
	        log.info("TestB2事前审批结束");
		}catch (Exception  e) {
			log.info("携程事前审批："+e.getMessage(),e);
		}
    }
	
}
