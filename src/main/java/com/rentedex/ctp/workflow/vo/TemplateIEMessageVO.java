/*
 * Plain holder for one template's import or export data: its id, the workflow and its rule as
 * strings, and the ids of its subflows. It has no logic, and every field is null until set.
 */
package com.rentedex.ctp.workflow.vo;

import java.util.List;

/**
 * 模板导入导出的信息类
 *
 */
public class TemplateIEMessageVO {

	/**
	 * 模板Id
	 *
	 */
	private String templateId;
	/**
	 * 工作流
	 *
	 */
	private String workflow;
	/**
	 * 工作流规则
	 *
	 */
	private String workflowRule;
	/**
	 * 子流程id列表
	 *
	 */
	private List<String> subflowList;
	public String getTemplateId() {
		return templateId;
	}
	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
	public String getWorkflow() {
		return workflow;
	}
	public void setWorkflow(String workflow) {
		this.workflow = workflow;
	}
	public String getWorkflowRule() {
		return workflowRule;
	}
	public void setWorkflowRule(String workflowRule) {
		this.workflowRule = workflowRule;
	}
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<String> getSubflowList() {
		return subflowList;
	}
	public void setSubflowList(List<String> subflowList) {
		this.subflowList = subflowList;
	}
	
	
}
