/*
 * Mutable holder that carries one workflow event's data between callers: case and process ids, the
 * current work item or work item lists, node, user and deadline details, form and operation
 * settings, and a map of business data. It has no behaviour beyond getters and setters, so each
 * field keeps whatever was last set and is shared by every holder of the instance. Most fields
 * start null, false or 0; the string and list fields with other starting values are noted where
 * they are declared.
 */
package com.rentedex.ctp.workflow.event;

import com.rentedex.ctp.workflow.po.WorkitemDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.wapi.WorkItem;

public class EventDataContext {
	       
	/**
	 * Public string constants for other code to use; nothing in this class reads them.
	 */
	public static final String CTP_FORM_DATA = "CTP_FORM_DATA";
	public static final String CTP_AFFAIR_DATA = "CTP_AFFAIR_DATA";
	public static final String CTP_AFFAIR_OPERATION_TYPE = "CTP_AFFAIR_OPERATION_TYPE";
	
    public static final String CTP_COMMON_LISTENER = "ctp_common_workflow_listener";
	public static final String CTP_SUB_WORKFLOW_CAN_VIEW_BY_MAIN_FLOW = "CTP_SUB_WORKFLOW_CAN_VIEW_BY_MAIN_FLOW";
	public static final String CTP_WORKFLOW_MAIN_PROCESSID="CTP_WORKFLOW_MAIN_PROCESSID";
	/**
	 * Primitive long, so it reads 0 until setCaseId is called, unlike the boxed currentWorkitemId,
	 * which reads null when unset.
	 */
	private long caseId;
	private String processId;
	private String appName = null;
	/**
	 * Boolean fields start false; their setters drop the is prefix, so isSendMessage is paired
	 * with setSendMessage and isSubProcess with setSubProcess.
	 */
	private boolean isSendMessage = false;
	private boolean isSubProcess = false;
	private WorkItem workItem = null;
	/**
	 * List fields hold the exact reference handed to their setter; nothing is copied, so later
	 * changes the caller makes to that list show up here too.
	 */
	private List<WorkItem> workitemLists = null;
	private List<WorkitemDAO> workitemDaoList = null;
	private String nodeId = null;
	private String nodeName = null;

	private String policyId = null;
	private String addedFromId = null;
	private String addedFromType = null;
	// 待办期限
	private String dealTerm = null;
	// 待办期限单位
	private String dealTermType = null;
	// 待办期限人员id
	private String dealTermUserId = null;
	// 待办期限人员名称
	private String dealTermUserName = null;

	// 提醒期限
	private String remindTerm = null;

	private String form = null;
	private String formApp = null;
	private String operationName = null;
	private String operationm = null;
	/**
	 * Unlike the other string fields this starts as "0" rather than null, so getfR returns "0"
	 * until setfR is called.
	 */
	private String fR = "0";
	private String processMode = null;
	private Object appObject = null;
	/**
	 * Starts as an empty HashMap so getBusinessData(key) and setBusinessData(key, value) work
	 * without any setup; a key never put yields null.
	 */
	private Map<String, Object> businessData = new HashMap<String, Object>();
	private String conditionBase = null;
	private String startUserId = null;
	private String startUserName = null;
	private String currentUserId = null;
	/**
	 * Boxed Long, so null means no current work item id has been set, whereas caseId and
	 * subProcessRunningId read 0 when unset.
	 */
	private Long currentWorkitemId = null;
	private String currentUserName=null;
	public String getCurrentUserName() {
		return currentUserName;
	}

	public void setCurrentUserName(String currentUserName) {
		this.currentUserName = currentUserName;
	}

	private String startAccountId = null;
	/**
	 * Starts as an empty list, so callers can iterate it without a null check until
	 * setNormalStepBackTargetNodes replaces it.
	 */
	private List<String> normalStepBackTargetNodes = new ArrayList<String>();
	/**
	 * Both id strings start empty rather than null, so string operations on them work before any
	 * setter runs.
	 */
	private String queryIds = "";
	private String statisticsIds = "";

	private boolean isSelectPeople = false;

	private boolean systemAdd = false;
	/**
	 * These start null; mainCaseId is kept as a String even though caseId is a primitive long.
	 */
	private String submitStyleAfterStepback = null;
	private String mainCaseId = null;
	private List<Long> mainNextNodeIds = null;
	private boolean isAddFirstNode = false;
	/**
	 * Primitive long, so it reads 0 until setSubProcessRunningId is called.
	 */
	private long subProcessRunningId;
	
	public String getStartAccountId() {
		return startAccountId;
	}

	public void setStartAccountId(String startAccountId) {
		this.startAccountId = startAccountId;
	}

	private String selectTargetNodeId;
	private String selectTargetNodeName;
	public String getSelectTargetNodeName() {
		return selectTargetNodeName;
	}

	public void setSelectTargetNodeName(String selectTargetNodeName) {
		this.selectTargetNodeName = selectTargetNodeName;
	}

	public String getSelectTargetNodeId() {
		return selectTargetNodeId;
	}

	public void setSelectTargetNodeId(String selectTargetNodeId) {
		this.selectTargetNodeId = selectTargetNodeId;
	}

	public long getSubProcessRunningId() {
		return subProcessRunningId;
	}

	public void setSubProcessRunningId(long subProcessRunningId) {
		this.subProcessRunningId = subProcessRunningId;
	}

	public boolean isAddFirstNode() {
		return isAddFirstNode;
	}

	public void setAddFirstNode(boolean isAddFirstNode) {
		this.isAddFirstNode = isAddFirstNode;
	}

	public String getMainCaseId() {
		return mainCaseId;
	}

	public void setMainCaseId(String mainCaseId) {
		this.mainCaseId = mainCaseId;
	}

	
	public List<Long> getMainNextNodeIds() {
		return mainNextNodeIds;
	}

	public void setMainNextNodeIds(List<Long> mainNextNodeIds) {
		this.mainNextNodeIds = mainNextNodeIds;
	}

	/**
	 * Declared here beside its accessors rather than with the other fields; it starts null.
	 */
	private String processTemplateId = null;

	public String getProcessTemplateId() {
		return processTemplateId;
	}

	public void setProcessTemplateId(String processTemplateId) {
		this.processTemplateId = processTemplateId;
	}

	public String getSubmitStyleAfterStepback() {
		return submitStyleAfterStepback;
	}

	public void setSubmitStyleAfterStepback(String submitStyleAfterStepback) {
		this.submitStyleAfterStepback = submitStyleAfterStepback;
	}

	public String getCurrentUserId() {
		return currentUserId;
	}

	public void setCurrentUserId(String currentUserId) {
		this.currentUserId = currentUserId;
	}

	public String getStartUserId() {
		return startUserId;
	}

	public void setStartUserId(String startUserId) {
		this.startUserId = startUserId;
	}

	public long getCaseId() {
		return caseId;
	}

	public String getConditionBase() {
		return conditionBase;
	}

	public void setConditionBase(String conditionBase) {
		this.conditionBase = conditionBase;
	}

	public void setCaseId(long caseId) {
		this.caseId = caseId;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public boolean isSendMessage() {
		return isSendMessage;
	}

	public void setSendMessage(boolean isSendMessage) {
		this.isSendMessage = isSendMessage;
	}

	public WorkItem getWorkItem() {
		return workItem;
	}

	public void setWorkItem(WorkItem workItem) {
		this.workItem = workItem;
	}

	/**
	 * Returns the stored reference, which stays null unless setWorkitemLists has been called.
	 */
	public List<WorkItem> getWorkitemLists() {
		return workitemLists;
	}

	public void setWorkitemLists(List<WorkItem> workitemLists) {
		this.workitemLists = workitemLists;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getDealTerm() {
		return dealTerm;
	}

	public void setDealTerm(String dealTerm) {
		this.dealTerm = dealTerm;
	}

	public String getDealTermType() {
		return dealTermType;
	}

	public void setDealTermType(String dealTermType) {
		this.dealTermType = dealTermType;
	}

	public String getDealTermUserId() {
		return dealTermUserId;
	}

	public void setDealTermUserId(String dealTermUserId) {
		this.dealTermUserId = dealTermUserId;
	}

	public String getDealTermUserName() {
		return dealTermUserName;
	}

	public void setDealTermUserName(String dealTermUserName) {
		this.dealTermUserName = dealTermUserName;
	}

	public String getRemindTerm() {
		return remindTerm;
	}

	public void setRemindTerm(String remindTerm) {
		this.remindTerm = remindTerm;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getFormApp() {
		return formApp;
	}

	public void setFormApp(String formApp) {
		this.formApp = formApp;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public String getProcessMode() {
		return processMode;
	}

	public void setProcessMode(String processMode) {
		this.processMode = processMode;
	}

	public boolean isSubProcess() {
		return isSubProcess;
	}

	public void setSubProcess(boolean isSubProcess) {
		this.isSubProcess = isSubProcess;
	}

	public Object getAppObject() {
		return appObject;
	}

	public void setAppObject(Object appObject) {
		this.appObject = appObject;
	}

	public String getPolicyId() {
		return policyId;
	}

	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	public String getAddedFromId() {
		return addedFromId;
	}

	public void setAddedFromId(String addedFromId) {
		this.addedFromId = addedFromId;
	}

	/**
	 * Returns the live map, not a copy, so puts made through it change this context's business
	 * data directly.
	 */
	public Map<String, Object> getBusinessData() {
		return this.businessData;
	}

	/**
	 * Plain lookup in the current map; with the initial HashMap it returns null both for a missing
	 * key and for a key stored with a null value.
	 */
	public Object getBusinessData(String key) {
		return businessData.get(key);
	}

	/**
	 * Writes into whichever map is current, including one installed by setBusinessData(Map);
	 * putting an existing key overwrites its old value.
	 */
	public void setBusinessData(String key, Object value) {
		businessData.put(key, value);
	}

	/**
	 * Replaces the map as a whole rather than merging into it; passing null makes the key-based
	 * accessors throw NullPointerException afterwards.
	 */
	public void setBusinessData(Map<String, Object> businessData) {
		this.businessData = businessData;
	}

	public String getAddedFromType() {
		return addedFromType;
	}

	public void setAddedFromType(String addedFromType) {
		this.addedFromType = addedFromType;
	}

	public String getStartUserName() {
		return startUserName;
	}

	public void setStartUserName(String startUserName) {
		this.startUserName = startUserName;
	}

	public String getfR() {
		return fR;
	}

	public void setfR(String fR) {
		this.fR = fR;
	}

	/**
	 * Returns the stored reference, which stays null unless setWorkitemDaoList has been called.
	 */
	public List<WorkitemDAO> getWorkitemDaoList() {
		return workitemDaoList;
	}

	public void setWorkitemDaoList(List<WorkitemDAO> workitemDaoList) {
		this.workitemDaoList = workitemDaoList;
	}

	// 保存允许打回的节点的list
	public void setNormalStepBackTargetNodes(List<String> nodeIdList) {
		// Stores the caller's list reference in place of the initial empty list; passing null
		// makes the getter return null from then on.
		this.normalStepBackTargetNodes = nodeIdList;
	}

	public List<String> getNormalStepBackTargetNodes() {
		return normalStepBackTargetNodes;
	}

	public String getOperationm() {
		return operationm;
	}

	public void setOperationm(String operationm) {
		this.operationm = operationm;
	}

	public Long getCurrentWorkitemId() {
		return currentWorkitemId;
	}

	public void setCurrentWorkitemId(Long currentWorkitemId) {
		this.currentWorkitemId = currentWorkitemId;
	}

	public String getQueryIds() {
		return queryIds;
	}

	public void setQueryIds(String queryIds) {
		this.queryIds = queryIds;
	}

	public String getStatisticsIds() {
		return statisticsIds;
	}

	public void setStatisticsIds(String statisticsIds) {
		this.statisticsIds = statisticsIds;
	}

	public boolean isSelectPeople() {
		return isSelectPeople;
	}

	public void setSelectPeople(boolean isSelectPeople) {
		this.isSelectPeople = isSelectPeople;
	}

	public boolean isSystemAdd() {
		return systemAdd;
	}

	public void setSystemAdd(boolean systemAdd) {
		this.systemAdd = systemAdd;
	}
}
