/*
 * Plain bean, persisted through BasePO, that records the control data for one super-node
 * occurrence in a running workflow. It ties together the process, the work item and the node it
 * belongs to, the super node's id and name, the intervening member, the sender, and the tolerance
 * and process modes. It also refers to the summary, the app name, the case, the form app, the form
 * master record and an external detail id. Every method only reads or writes one field, so nothing
 * here checks or derives values.
 */
package com.rentedex.ctp.workflow.supernode.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * 工作流超级节点控制表
 *
 */
public class SuperNodeControl extends BasePO {

    /**
     * Fixed so that instances serialized under this value still deserialize; changing it breaks
     * reading instances written under the old value.
     */
    private static final long serialVersionUID = 3528479095840445352L;

    // 流程ID
    private Long           processId   = null;

    // 控制表关联的流程工作项ID
    private Long           workitemId  = null;

    // 控制表关联的流程节点ID
    private Long           nodeId      = null;

    // 超级节点ID
    private String         superNodeId = null;

    // 超级节点名称
    private String         superNodeName = null;

    // 干预人员
    private String         designatedMemberId;

    // 发起人ID
    private Long           senderId;

    //容错模式
    private int            tolerantModel;

    //流程干预模式
    private int            processMode;

    // summaryId
    private Long           summaryId;

    // appName
    private String         appName;

    //caseId
    private Long           caseId;

    //formAppId
    private Long           formAppId;

    //表单master表记录ID
    private Long           masterId;
    
    //待办类型
    private int pendingType = 0;
    
    //外部系统业务ID
    private Long detailId;

    /**************GET|SET*************/

    public Long getProcessId() {
        return processId;
    }

    public void setProcessId(Long processId) {
        this.processId = processId;
    }

    public String getSuperNodeId() {
        return superNodeId;
    }

    public void setSuperNodeId(String superNodeId) {
        this.superNodeId = superNodeId;
    }

	public String getSuperNodeName() {
		return superNodeName;
	}

	public void setSuperNodeName(String superNodeName) {
		this.superNodeName = superNodeName;
	}

	/**
	 * Static, so bean introspection does not see it as a property of instances; it only exposes
	 * the class constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public Long getWorkitemId() {
		return workitemId;
	}

	public void setWorkitemId(Long workitemId) {
		this.workitemId = workitemId;
	}

	/**
	 * Primitive int, so a record whose mode was never set reads as 0 rather than null, and
	 * "absent" cannot be told apart from a real 0.
	 */
	public int getTolerantModel() {
		return tolerantModel;
	}

	public void setTolerantModel(int tolerantModel) {
		this.tolerantModel = tolerantModel;
	}

	/**
	 * Same primitive rule as the tolerant model: an unset process mode reads as 0.
	 */
	public int getProcessMode() {
		return processMode;
	}

	public void setProcessMode(int processMode) {
		this.processMode = processMode;
	}

	public String getDesignatedMemberId() {
		return designatedMemberId;
	}

	public void setDesignatedMemberId(String designatedMemberId) {
		this.designatedMemberId = designatedMemberId;
	}

	public Long getSenderId() {
		return senderId;
	}

	public void setSenderId(Long senderId) {
		this.senderId = senderId;
	}

	public Long getSummaryId() {
		return summaryId;
	}

	public void setSummaryId(Long summaryId) {
		this.summaryId = summaryId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Long getCaseId() {
		return caseId;
	}

	public void setCaseId(Long caseId) {
		this.caseId = caseId;
	}

	public Long getFormAppId() {
		return formAppId;
	}

	public void setFormAppId(Long formAppId) {
		this.formAppId = formAppId;
	}

	public Long getMasterId() {
		return masterId;
	}

	public void setMasterId(Long masterId) {
		this.masterId = masterId;
	}

	public Long getNodeId() {
		return nodeId;
	}

	public void setNodeId(Long nodeId) {
		this.nodeId = nodeId;
	}

	/**
	 * Starts at 0 because the field initializer sets it; a caller that never sets it stores 0.
	 */
	public int getPendingType() {
		return pendingType;
	}

	public void setPendingType(int pendingType) {
		this.pendingType = pendingType;
	}

	public Long getDetailId() {
		return detailId;
	}

	/**
	 * Stored and returned unchanged; the bean does not relate it to summaryId or caseId.
	 */
	public void setDetailId(Long detailId) {
		this.detailId = detailId;
	}

    
}
