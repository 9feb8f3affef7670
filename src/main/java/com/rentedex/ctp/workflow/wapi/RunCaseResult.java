/*
 * Mutable bean holding the outcome of running a case: new policy ids, the startDR marker, a
 * sub-process flag, next members with and without policy info, a start-finished flag, and case and
 * process ids. All fields have plain setters without checks.
 */
package com.rentedex.ctp.workflow.wapi;

public class RunCaseResult {
	private String policyIds;//加签时此节点对应的新政策ID

	private String startDR;//collabConstant.action.deleteRelativeColl:选择继续创建子协作
	
	/**
	 * Held as a String rather than a boolean, so readers must compare its text.
	 */
	private String hasSubprocess;
	
	/**
	 * Starts null; getNextMembers turns null into an empty string, while the no-policy variant
	 * below returns null as is.
	 */
	private String nextMembers = null;
	
	private String nextMembersWithoutPolicyInfo = null;
	
	/**
	 * A primitive boolean, so it reads false until setStartFinished(true) is called.
	 */
	private boolean isStartFinished;
	
	private String caseId;
	
	private String processId;

	public String getPolicyIds() {
		return policyIds;
	}

	public void setPolicyIds(String policyIds) {
		this.policyIds = policyIds;
	}

	public String getStartDR() {
		return startDR;
	}

	public void setStartDR(String startDR) {
		this.startDR = startDR;
	}

	public String getHasSubprocess() {
		return hasSubprocess;
	}

	public void setHasSubprocess(String hasSubprocess) {
		this.hasSubprocess = hasSubprocess;
	}

	/**
	 * Returns "" for null, so callers can call isEmpty or concatenate without a null check;
	 * setting null later again reads as "".
	 */
	public String getNextMembers() {
		if(nextMembers  == null)
			return "";
		else
			return nextMembers;
	}

	public void setNextMembers(String nextMembers) {
		this.nextMembers = nextMembers;
	}

	public String getNextMembersWithoutPolicyInfo() {
		return nextMembersWithoutPolicyInfo;
	}

	public void setNextMembersWithoutPolicyInfo(String nextMembersWithoutPolicyInfo) {
		this.nextMembersWithoutPolicyInfo = nextMembersWithoutPolicyInfo;
	}

	public boolean isStartFinished() {
		return isStartFinished;
	}

	public void setStartFinished(boolean isStartFinished) {
		this.isStartFinished = isStartFinished;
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
}
