package com.rentedex.ctp.common.workflowmanage.vo;

import java.util.Date;

/**
 * 流程管理列表中的一条流程：应用、标题、发起人、发起时间、当前节点、期限与是否结束（导出时逐列取用）。
 */
public class WorkflowData {

	/** 应用类别名称 */
	private String appType;
	/** 标题 */
	private String subject;
	/** 发起人 */
	private String initiator;
	/** 发起时间 */
	private Date sendTime;
	/** 当前待办节点 */
	private String currentNodesInfo;
	/** 处理人 */
	private String memberName;
	/** 流程期限 */
	private String processDeadlineDatetimeName;
	/** 节点期限 */
	private String deadlineDatetimeName;
	/** 1 为已结束 */
	private int endFlag;

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getInitiator() {
		return initiator;
	}

	public void setInitiator(String initiator) {
		this.initiator = initiator;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public String getCurrentNodesInfo() {
		return currentNodesInfo;
	}

	public void setCurrentNodesInfo(String currentNodesInfo) {
		this.currentNodesInfo = currentNodesInfo;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getProcessDeadlineDatetimeName() {
		return processDeadlineDatetimeName;
	}

	public void setProcessDeadlineDatetimeName(String processDeadlineDatetimeName) {
		this.processDeadlineDatetimeName = processDeadlineDatetimeName;
	}

	public String getDeadlineDatetimeName() {
		return deadlineDatetimeName;
	}

	public void setDeadlineDatetimeName(String deadlineDatetimeName) {
		this.deadlineDatetimeName = deadlineDatetimeName;
	}

	public int getEndFlag() {
		return endFlag;
	}

	public void setEndFlag(int endFlag) {
		this.endFlag = endFlag;
	}
}
