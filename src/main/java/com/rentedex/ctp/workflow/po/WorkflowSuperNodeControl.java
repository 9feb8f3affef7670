/*
 * Serializable, mutable data holder for one control record of a super node in a free-form
 * workflow: process, work item and node ids, invoke and return flags with a return code, message
 * and timestamps, member and sender ids, and parent-process links. Every accessor is a plain
 * pass-through with no validation or side effects, so fields can be set in any order.
 */
package com.rentedex.ctp.workflow.po;

import java.io.Serializable;
import java.util.Date;

/**
 * 自由流程中超级节点控制表相关属性映射 
 */
public class WorkflowSuperNodeControl implements Serializable{
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after compatible
	 * changes to the field list.
	 */
	private static final long serialVersionUID = 3528479095840445352L;
	/**
	 * Object-typed fields start as null, so callers must treat null as "not set" rather than as
	 * zero or empty.
	 */
	private Long id = null;
	private Long processId = null;
	private Long workitemId = null;
	private Long nodeId = null;
	private String superNodeId = null;
	private String superNodeName = null;
	/**
	 * The flag and code fields are primitive ints, so an unset value reads as 0 and can never be
	 * null, unlike the Long id fields.
	 */
	private int invokeFlag = 0;
	private int returnFlag = 0;
	private int returnCode = 0;
	private String returnMsg = null;
	/**
	 * Kept as a String, separate from the Long summaryId below, so the two are not interchangeable
	 * without conversion.
	 */
	private String dataId = null;
	/** 前一节点id */
	private Long frontMemberId;
	/** 仅指定回退  */
	private String designatedMemberId;
	/** 发送者 用于子流程回退 继承父流程发送者 */
	private Long senderId;
	/** 待办人id */
	private Long memberId;
	private String memberName;
	/**
	 * The Date fields store and return the caller's instance as-is, so changing a Date after
	 * passing it in also changes this record.
	 */
	private Date invokeTime;
	private Date returnTime;
	/**
	 * Plain ints defaulting to 0; no meaning for their values is defined in this class.
	 */
	private int tolerantModel;
	private int processMode;
    /** 数据id */
    private Long summaryId;
    /**
     * 应用
     */
    private String appName;
    /** 业务id */
    private Long caseId;
    /** 表单应用id */
    private Long formAppId;
    /** 子流程，指向主流程id */
    private Long masterId;
    /** pending */
    private int pendingType = 0;
    
    /**
     * Getters return the stored value unchanged, including null for any Long or String field never
     * set.
     */
    public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getProcessId() {
		return processId;
	}
	public void setProcessId(Long processId) {
		this.processId = processId;
	}
	public String getSuperNodeId() {
		return superNodeId;
	}
	/**
	 * Stores the argument unchanged under superNodeId; the parameter name differs only in
	 * spelling.
	 */
	public void setSuperNodeId(String supreNodeId) {
		this.superNodeId = supreNodeId;
	}
	public String getSuperNodeName() {
		return superNodeName;
	}
	public void setSuperNodeName(String superNodeName) {
		this.superNodeName = superNodeName;
	}
	public String getDataId() {
		return dataId;
	}
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	public String getMemberName() {
		return memberName;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	/**
	 * Static accessor that exposes the serialization constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public Date getInvokeTime() {
		return invokeTime;
	}
	public void setInvokeTime(Date invokeTime) {
		this.invokeTime = invokeTime;
	}
	public Date getReturnTime() {
		return returnTime;
	}
	public void setReturnTime(Date returnTime) {
		this.returnTime = returnTime;
	}
	public int getInvokeFlag() {
		return invokeFlag;
	}
	public void setInvokeFlag(int invokeFlag) {
		this.invokeFlag = invokeFlag;
	}
	public int getReturnFlag() {
		return returnFlag;
	}
	public void setReturnFlag(int returnFlag) {
		this.returnFlag = returnFlag;
	}
	public int getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}
	public Long getMemberId() {
		return memberId;
	}
	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public String getReturnMsg() {
		return returnMsg;
	}
	public void setReturnMsg(String returnMsg) {
		this.returnMsg = returnMsg;
	}
	public Long getWorkitemId() {
		return workitemId;
	}
	public void setWorkitemId(Long workitemId) {
		this.workitemId = workitemId;
	}
	public int getTolerantModel() {
		return tolerantModel;
	}
	public void setTolerantModel(int tolerantModel) {
		this.tolerantModel = tolerantModel;
	}
	public int getProcessMode() {
		return processMode;
	}
	public void setProcessMode(int processMode) {
		this.processMode = processMode;
	}
	public Long getFrontMemberId() {
		return frontMemberId;
	}
	public void setFrontMemberId(Long frontMemberId) {
		this.frontMemberId = frontMemberId;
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
    public int getPendingType() {
        return pendingType;
    }
    public void setPendingType(int pendingType) {
        this.pendingType = pendingType;
    }
	public Long getNodeId() {
		return nodeId;
	}
	public void setNodeId(Long nodeId) {
		this.nodeId = nodeId;
	}

}
