/*
 * Carries the inputs of one step of case advancement between engine calls: user, process and case
 * ids, the two activity lists, a save flag and the per-node people map. It has no behavior of its
 * own. Constructors and setters store references as given, so callers sharing a list or map see
 * each other's changes.
 */
package net.brirozo.bpm.definition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadyObject{
	public List<BPMActivity> activityList;//下一个节点或者当前需要回退的节点
	public List<BPMActivity> preDelActivityList;//准备产生的节点
	public String caseId;
	public String processId;
	public String userId;
	/**
	 * Flag passed along for the consumer to decide whether the case is saved; nothing here reads
	 * it.
	 */
	public boolean saveTheCaseFlag;
	
    /**
     * 节点人信息(key:节点ID --value:人员(人员ID:人员名称))
     */
    public Map<String, Map<String, String>> nodeIdToWorkItemIdsPeople = new HashMap<String, Map<String, String>>();  
	/**
	 * Leaves every field at its default: null lists and ids, a false flag and an empty people map.
	 */
	public ReadyObject(){
		
	}
	
	public ReadyObject(String userId,String processId,String caseId,List<BPMActivity> activityList,List<BPMActivity> preDelActivityList,boolean saveTheCaseFlag,Map<String, Map<String, String>> nodeIdToWorkItemIdsPeople){
		this.userId =userId;
		this.processId = processId;
		this.caseId = caseId;
		this.activityList = activityList;
		this.preDelActivityList = preDelActivityList;
		this.saveTheCaseFlag=saveTheCaseFlag;
		// Replaces the initial empty map, so passing null leaves the field null.
		this.nodeIdToWorkItemIdsPeople = nodeIdToWorkItemIdsPeople;
	}
	
	/**
	 * Same as the full constructor, but keeps the empty people map from the field initializer.
	 */
	public ReadyObject(String userId,String processId,String caseId,List<BPMActivity> activityList,List<BPMActivity> preDelActivityList,boolean saveTheCaseFlag){
		this.userId =userId;
		this.processId = processId;
		this.caseId = caseId;
		this.activityList = activityList;
		this.preDelActivityList = preDelActivityList;
		this.saveTheCaseFlag=saveTheCaseFlag;
	}
	
	
	public List<BPMActivity> getActivityList() {
		return activityList;
	}
	public void setActivityList(List<BPMActivity> activityList) {
		this.activityList = activityList;
	}
	public List<BPMActivity> getPreDelActivityList() {
		return preDelActivityList;
	}
	public void setPreDelActivityList(List<BPMActivity> preDelActivityList) {
		this.preDelActivityList = preDelActivityList;
	}
	public String getCaseId() {
		return caseId;
	}
	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}
	public String getProcessId() {
		return processId;
	}
	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isSaveTheCaseFlag() {
		return saveTheCaseFlag;
	}

	public void setSaveTheCaseFlag(boolean saveTheCaseFlag) {
		this.saveTheCaseFlag = saveTheCaseFlag;
	}
	
	/**
	 * @return the nodeIdToWorkItemIdsPeople
	 */
	public Map<String, Map<String, String>> getNodeIdToWorkItemIdsPeople() {
		return nodeIdToWorkItemIdsPeople;
	}

	/**
	 * @param nodeIdToWorkItemIdsPeople the nodeIdToWorkItemIdsPeople to set
	 */
	public void setNodeIdToWorkItemIdsPeople(Map<String, Map<String, String>> nodeIdToWorkItemIdsPeople) {
		// Follows the same rule as the full constructor: a null argument is stored as given.
		this.nodeIdToWorkItemIdsPeople = nodeIdToWorkItemIdsPeople;
	}
}
