/*
 * Mutable holder for one simulation run, collecting the logged-in user, the start member and
 * account, the template, process and case ids, and the form data and field definitions used to
 * evaluate the flow. It also gathers the EventDataContext objects produced while the simulation
 * flows. Values are only stored and returned, with no checks.
 */
package com.rentedex.ctp.workflow.simulation.manager;

import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.event.EventDataContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SimulationContext {
	/*登录表单数据信息*/
	private Long currentUserId = null; // currentUserId
	/**
	 * Like the other object fields, this stays null until set. The numeric ids are boxed Long
	 * values, so callers that unbox them must set them first.
	 */
	private String currentUserName = null; // currentUserName
	/*预测类型*/
	private boolean predition = false;
	/* 当前仿真名称 */
	private String currentId = null;
	/* 仿真对象主键 */
	private Long simulationId = null; // simulationId
	/*启动流程的成员信息*/
	private String startMemeberId = null; // startMemeberId
	private String startMemberName = null;
	private String startAccountId = null; // startAccountId
	private String startAccountName = null;
	/*任务组*/
	private String taskGroupId = null; // taskGroupId
	/*表单信息*/
	private Map<String,Object> formData = null; // 仿真使用的表单数据
	/*模板*/
	private String processTemplateId = null; // processTemplateId
	/**
	 * The process id is kept as a String while the case id is a Long, so the two are not
	 * interchangeable keys.
	 */
	private String processId = null;
	private Long caseId = null;
	/* 仿真使用的表单信息 */
	private String formDataId = null; // main_dataId
	/**
	 * Form id and form data id identify the form and the record whose values feed the simulation.
	 */
	private String formId = null; // formApp
	/**
	 * 表单字段定义
	 */
	private Map<String, WorkflowFormFieldBO> formFieldDefMap = null;
	/**
	* XFORM表单多表单的数据ID
	*/
	private String dynamicFormMasterIds;
	/*仿真报表使用的访问token信息*/
	private String matchRequestToken = ""; // token
	/**
	 * 仿真流转过程中产生的EventDataContext
	 */
	private List<EventDataContext> contextList = null;

	/**
	 * The list is created on the first add, so contexts are kept in the order they were added.
	 */
	public void addEventDataContext(EventDataContext context) {
		if (contextList == null) {
			contextList = new ArrayList<EventDataContext>();
		}
		contextList.add(context);
	}

	/**
	 * Returns null until addEventDataContext has been called once. Afterwards it returns the
	 * stored list itself, so changes made by the caller affect this context.
	 */
	public List<EventDataContext> getContextList() {
		return contextList;
	}

	/**
	 * Defaults to the empty string rather than null, unlike the other String fields.
	 */
	public String getMatchRequestToken() {
		return matchRequestToken;
	}

	public void setMatchRequestToken(String matchRequestToken) {
		this.matchRequestToken = matchRequestToken;
	}

	public String getStartMemeberId() {
		return startMemeberId;
	}
	
	public String getDynamicFormMasterIds() {
		return dynamicFormMasterIds;
	}

	public void setDynamicFormMasterIds(String dynamicFormMasterIds) {
		this.dynamicFormMasterIds = dynamicFormMasterIds;
	}

	public void setStartMemeberId(String startMemeberId) {
		this.startMemeberId = startMemeberId;
	}

	public String getStartAccountId() {
		return startAccountId;
	}

	public void setStartAccountId(String startAccountId) {
		this.startAccountId = startAccountId;
	}

	public Map<String,Object> getFormData() {
		return formData;
	}

	public void setFormData(Map<String,Object> formData) {
		this.formData = formData;
	}

	public String getProcessTemplateId() {
		return processTemplateId;
	}

	public void setProcessTemplateId(String processTemplateId) {
		this.processTemplateId = processTemplateId;
	}

	public String getProcessId() {
		return processId;
	}

	/**
	 * Stores the argument into processId even though the parameter name differs.
	 */
	public void setProcessId(String proccessId) {
		this.processId = proccessId;
	}

	public Long getCaseId() {
		return caseId;
	}

	public void setCaseId(Long caseId) {
		this.caseId = caseId;
	}

	public String getStartMemberName() {
		return startMemberName;
	}

	public void setStartMemberName(String startMemberName) {
		this.startMemberName = startMemberName;
	}

	public String getStartAccountName() {
		return startAccountName;
	}

	public void setStartAccountName(String startAccountName) {
		this.startAccountName = startAccountName;
	}

	public String getFormDataId() {
		return formDataId;
	}

	public void setFormDataId(String formDataId) {
		this.formDataId = formDataId;
	}



	public Long getSimulationId() {
		return simulationId;
	}

	public void setSimulationId(Long simulationId) {
		this.simulationId = simulationId;
	}

	public Long getCurrentUserId() {
		return currentUserId;
	}

	public void setCurrentUserId(Long currentUserId) {
		this.currentUserId = currentUserId;
	}

	public String getCurrentUserName() {
		return currentUserName;
	}

	public void setCurrentUserName(String currentUserName) {
		this.currentUserName = currentUserName;
	}

	public String getTaskGroupId() {
		return taskGroupId;
	}

	public void setTaskGroupId(String taskGroupId) {
		this.taskGroupId = taskGroupId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}


	public Map<String, WorkflowFormFieldBO> getFormFieldDefMap() {
		return formFieldDefMap;
	}

	public void setFormFieldDefMap(Map<String, WorkflowFormFieldBO> formFieldDefMap) {
		this.formFieldDefMap = formFieldDefMap;
	}

	/**
	 * False unless set, so a context is a plain simulation rather than a prediction by default.
	 */
	public boolean isPredition() {
		return predition;
	}

	public void setPredition(boolean predition) {
		this.predition = predition;
	}

	public String getCurrentId() {
		return currentId;
	}
	
	public void setCurrentId(String currentId) {
		this.currentId = currentId;
	}
}
