/*
 * Carries one workflow change request and its outcome: process and activity ids with their
 * resolved objects, change and flow type codes, affected node lists, and a success flag with an
 * error message. Node and link edits go through the four add methods, which create a
 * BPMChangeMergeVO on first use and delegate to it. The edit set can also arrive as JSON through
 * setChangeMessageJSON, which parses it into that same object; the stored JSON string is not
 * updated when the object later changes.
 */
package com.rentedex.ctp.workflow.vo;

import com.rentedex.ctp.workflow.util.WorkflowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.definition.BPMTransition;
import net.brirozo.bpm.definition.ReadyObject;

public class BPMChangeMessageVO{

	private Map<Object, Object> message;
	/**
	 * 流程修改类型
	 */
	private int changeType;
	/**
	 * 流程类型
	 */
	private int flowType;
	private String isShowShortName;
	private String userId;
	/**
	 * Each id and its resolved object (process, current and target activity) are separate fields;
	 * setting one never fills in the other, so callers keep them in step.
	 */
	private String processId;
	private BPMProcess process;
	private String currentActivityId;
	private BPMAbstractNode currentActivity;
	private String targetActivityId;
	private BPMAbstractNode targetActivity;
	
	/**
	 * 动态追加节点时：产生的人工节点离选中的节点之后
	 */
	private List<BPMHumenActivity> addedActivityList;
	/**
	 * caseId, summaryId and affairId are primitives and read 0 until set.
	 */
	private long caseId;
	
	private List<String> deleteAcitivityIdList;
	private String baseXML;
	/**
	 * 服务器执行的流程参数
	 */
	private ReadyObject readyObject;
	/**
	 * Defaults describe a successful outcome with an empty message until a caller records a
	 * failure.
	 */
	private boolean success = true;
	private String errorMsg = "";
	/**
	 * 业务数据ID
	 */
	private long summaryId;
	/**
	 * affairId
	 */
	private long affairId;
	
	/**
	 * 新增流程变更消息
	 */
	private List<Map<String,Object>> messageDataList = new ArrayList<Map<String,Object>>() ;
	
	private String changeMessageJSON;
	
	private BPMChangeMergeVO ceMevo;
	
	private List<BPMHumenActivity> multiStageAsignCurrentUserNodeList;
	/**
	 * 增加节点
	 *
	 * @param node
	 */
	public void addAddedNode(BPMAbstractNode node){
		// Created lazily, so a message with no edits keeps ceMevo null; each of the four add
		// methods repeats this check, so any of them may be called first.
		if(ceMevo == null){
			ceMevo = new BPMChangeMergeVO();
		}
		ceMevo.addAddedNode(node);
	}
	/**
	 * 删除节点
	 *
	 * @param node
	 */
	public void addDeleteNode(BPMAbstractNode node){
		// A delete of a node that was added earlier in this set cancels that addition inside
		// ceMevo instead of being listed as a deletion.
		if(ceMevo == null){
			ceMevo = new BPMChangeMergeVO();
		}
		ceMevo.addDeleteNode(node);
	}
	/**
	 * 增加连线
	 *
	 * @param link
	 */
	public void addAddedLink(BPMTransition link){
		if(ceMevo == null){
			ceMevo = new BPMChangeMergeVO();
		}
		ceMevo.addAddedLink(link);
	}
	/**
	 * 删除连线
	 *
	 * @param link
	 */
	public void addDeleteLink(BPMTransition link){
		if(ceMevo == null){
			ceMevo = new BPMChangeMergeVO();
		}
		ceMevo.addDeleteLink(link);
	}
	/**
	 * Returns the string last given to the setter, not a serialization of the current ceMevo;
	 * BPMChangeMergeVO.toBPMChangeMergeVOJSON produces that.
	 */
	public String getChangeMessageJSON() {
		return changeMessageJSON;
	}
	public void setChangeMessageJSON(String changeMessageJSON) {
		this.changeMessageJSON = changeMessageJSON;
		// Replaces ceMevo with the parsed object, dropping edits recorded through the add methods
		// before this call; when WorkflowUtil.isNotNull rejects the string, the previous ceMevo is
		// kept although the stored string still changes.
		if(WorkflowUtil.isNotNull(changeMessageJSON))
		{
			this.ceMevo = BPMChangeMergeVO.parseBPMChangeMergeVOJSON(changeMessageJSON);
		}
	}
	public BPMChangeMergeVO getCeMevo() {
		return ceMevo;
	}
	/**
	 * Does not touch changeMessageJSON, so the two may describe different edit sets after this
	 * call.
	 */
	public void setCeMevo(BPMChangeMergeVO ceMevo) {
		this.ceMevo = ceMevo;
	}
	/**
	 * Starts as an empty list, so it is null only if setMessageDataList is given null.
	 */
	public List<Map<String, Object>> getMessageDataList() {
		return messageDataList;
	}
	public void setMessageDataList(List<Map<String, Object>> messageDataList) {
		this.messageDataList = messageDataList;
	}
	public List<BPMHumenActivity> getMultiStageAsignCurrentUserNodeList() {
		return multiStageAsignCurrentUserNodeList;
	}
	public void setMultiStageAsignCurrentUserNodeList(List<BPMHumenActivity> multiStageAsignCurrentUserNodeList) {
		this.multiStageAsignCurrentUserNodeList = multiStageAsignCurrentUserNodeList;
	}
	public long getSummaryId() {
		return summaryId;
	}
	public long getAffairId() {
		return affairId;
	}
	public void setAffairId(long affairId) {
		this.affairId = affairId;
	}
	public void setSummaryId(long summaryId) {
		this.summaryId = summaryId;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public ReadyObject getReadyObject() {
		return readyObject;
	}
	public void setReadyObject(ReadyObject readyObject) {
		this.readyObject = readyObject;
	}
	public List<String> getDeleteAcitivityIdList() {
		return deleteAcitivityIdList;
	}
	public void setDeleteAcitivityIdList(List<String> deleteAcitivityIdList) {
		this.deleteAcitivityIdList = deleteAcitivityIdList;
	}
	public long getCaseId() {
		return caseId;
	}
	public void setCaseId(long caseId) {
		this.caseId = caseId;
	}
	
	public String getCurrentActivityId() {
		return currentActivityId;
	}
	public void setCurrentActivityId(String currentActivityId) {
		this.currentActivityId = currentActivityId;
	}
	public BPMAbstractNode getCurrentActivity() {
		return currentActivity;
	}
	public void setCurrentActivity(BPMAbstractNode currentActivity) {
		this.currentActivity = currentActivity;
	}
	public void setIsShowShortName(String isShowShortName) {
		this.isShowShortName = isShowShortName;
	}
	public Map<Object, Object> getMessage() {
		return message;
	}
	public void setMessage(Map<Object, Object> message) {
		this.message = message;
	}
	public int getChangeType() {
		return changeType;
	}
	public void setChangeType(int changeType) {
		this.changeType = changeType;
	}
	
	public int getFlowType() {
		return flowType;
	}
	public void setFlowType(int flowType) {
		this.flowType = flowType;
	}
	public String getIsShowShortName() {
		return isShowShortName;
	}
	
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getProcessId() {
		return processId;
	}
	public void setProcessId(String processId) {
		this.processId = processId;
	}
	public BPMProcess getProcess() {
		return process;
	}
	public void setProcess(BPMProcess process) {
		this.process = process;
	}
	public String getTargetActivityId() {
		return targetActivityId;
	}
	public void setTargetActivityId(String targetActivityId) {
		this.targetActivityId = targetActivityId;
	}
	public BPMAbstractNode getTargetActivity() {
		return targetActivity;
	}
	public void setTargetActivity(BPMAbstractNode targetActivity) {
		this.targetActivity = targetActivity;
	}
	public List<BPMHumenActivity> getAddedActivityList() {
		return addedActivityList;
	}
	public void setAddedActivityList(List<BPMHumenActivity> addedActivityList) {
		this.addedActivityList = addedActivityList;
	}
	public String getBaseXML() {
		return baseXML;
	}
	public void setBaseXML(String baseXML) {
		this.baseXML = baseXML;
	}
	
	
	
}
