package com.rentedex.ctp.workflow.simulation.manager;

public class SimulationItem {
    /** 仿真执行项名称 */
    private String taskName = null;
    /** 流程中的节点ID，可以通过该ID定位节点信息 */
    private String activityId = null;
    /** 实际运行中产生的待办ID */
    private Long workItemId = null;
    /** 开启流程或者启动待办的成员ID */
    private String memberId = null;
    /** 成员名称 */
    private String memberName = null; // 成员名称
    /** 成员所在单位 */
    private String accountId = null;
    /** 单位名称 */
    private String accountName = null;
    /** 是否启动待办 */
    private boolean isStart = false;
    /**
     * 流程处理模式
     */
    private String processMode;
    /**
     * 这条数据是否是所在节点中的最后一个人
     */
    private boolean isNodeLastUser = false;
    /**
     * 该待办所在的节点名称
     */
    private String nodeName = null;
    /**
     * 该待办所在的节点权限标识
     */
    private String nodePolicy = null;
    /**
     * 该待办所在的流程分支
     */
    private String branch = null;
    /** 完成流程的类型 */
    private String finishedType = null;
    /** 完成流程的值 */
    private String finishedValue = null;
    
    /**
     * 是否能预先触发流转（知会节点不能）
     */
    private boolean canPreInvokeWorkFlow = true;
    
    /**
     * @return the finishedType
     */
    public String getFinishedType() {
        return finishedType;
    }

    /**
     * @param finishedType
     *            the finishedType to set
     */
    public void setFinishedType(String finishedType) {
        this.finishedType = finishedType;
    }

    /**
     * @return the finishedValue
     */
    public String getFinishedValue() {
        return finishedValue;
    }

    /**
     * @param finishedValue
     *            the finishedValue to set
     */
    public void setFinishedValue(String finishedValue) {
        this.finishedValue = finishedValue;
    }

    /**
     * @return the processMode
     */
    public String getProcessMode() {
        return processMode;
    }

    /**
     * @param processMode
     *            the processMode to set
     */
    public void setProcessMode(String processMode) {
        this.processMode = processMode;
    }

    /**
     * @return the activityId
     */
    public String getActivityId() {
        return activityId;
    }

    /**
     * @param activityId
     *            the activityId to set
     */
    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    /**
     * @return the workItemId
     */
    public Long getWorkItemId() {
        return workItemId;
    }

    /**
     * @param workItemId
     *            the workItemId to set
     */
    public void setWorkItemId(Long workItemId) {
        this.workItemId = workItemId;
    }

    /**
     * @return the accountId
     */
    public String getAccountId() {
        return accountId;
    }

    /**
     * @param accountId
     *            the accountId to set
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * @return the isStart
     */
    public boolean isStart() {
        return isStart;
    }

    /**
     * @param isStart
     *            the isStart to set
     */
    public void setStart(boolean isStart) {
        this.isStart = isStart;
    }

    /**
     * @return the memberId
     */
    public String getMemberId() {
        return memberId;
    }

    /**
     * @param memberId
     *            the memberId to set
     */
    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    /**
     * @return the memberName
     */
    public String getMemberName() {
        return memberName;
    }

    /**
     * @param memberName
     *            the memberName to set
     */
    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    /**
     * @return the accountName
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * @param accountName
     *            the accountName to set
     */
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("memberId=").append(this.memberId).append(", memberName=").append(this.memberName).append(", accountId=").append(this.accountId)
                .append(", accountName=").append(this.accountName)
                .append(", activeId=").append(this.activityId).append(", workItemId=").append(this.workItemId);
        return s.toString();
    }

    /**
     * @return the taskName
     */
    public String getTaskName() {
        return taskName;
    }

    /**
     * @param taskName
     *            the taskName to set
     */
    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    /**
     * @return the isNodeLastUser
     */
    public boolean isNodeLastUser() {
        return isNodeLastUser;
    }

    /**
     * @param isNodeLastUser
     *            the isNodeLastUser to set
     */
    public void setNodeLastUser(boolean isNodeLastUser) {
        this.isNodeLastUser = isNodeLastUser;
    }

    /**
     * @return the nodeName
     */
    public String getNodeName() {
        return nodeName;
    }

    /**
     * @param nodeName
     *            the nodeName to set
     */
    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    /**
     * @return the nodePolicy
     */
    public String getNodePolicy() {
        return nodePolicy;
    }

    /**
     * @param nodePolicy
     *            the nodePolicy to set
     */
    public void setNodePolicy(String nodePolicy) {
        this.nodePolicy = nodePolicy;
    }

    /**
     * @return the branch
     */
    public String getBranch() {
        return branch;
    }

    /**
     * @param branch the branch to set
     */
    public void setBranch(String branch) {
        this.branch = branch;
    }

	/**
	 * @return the canPreInvokeWorkFlow
	 */
	public boolean isCanPreInvokeWorkFlow() {
		return canPreInvokeWorkFlow;
	}

	/**
	 * @param canPreInvokeWorkFlow the canPreInvokeWorkFlow to set
	 */
	public void setCanPreInvokeWorkFlow(boolean canPreInvokeWorkFlow) {
		this.canPreInvokeWorkFlow = canPreInvokeWorkFlow;
	}
}
