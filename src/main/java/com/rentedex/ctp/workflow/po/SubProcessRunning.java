/*
 * Holds one record that links a running main-flow case to a sub-process it started. On the main
 * side it keeps the template, node, case and process ids; on the sub side the template, case and
 * process ids and the sender, plus the trigger condition, the view and state flags and the
 * business keys. Apart from plain accessors, the only logic is isSkipFSender, which parses the
 * sender string. Several boolean fields have two setters, setIsX and setX, that write the same
 * field, so callers using either name reach the same value.
 */
package com.rentedex.ctp.workflow.po;

import java.io.Serializable;
import java.util.Date;

public class SubProcessRunning  implements Serializable {
	private static final long serialVersionUID = 1L; 
    /**
     * Null until assigned, unlike the primitive fields below, which default to zero or false.
     */
    private Long id = null;
    private String subject = null;
    
    //子流程配置ID
    private Long subProcessSettingId;
    
    //主流程
    private Long mainTempleteId;
    private String mainNodeId;
    
    private Long mainCaseId;
    private String mainProcessId;
    
    //条件表达式
    private String triggerCondition;
    private String conditionTitle;
    private String conditionBase;
    
    /**
     * Set by both setIsForce and setForce and read only through getIsForce.
     */
    private boolean isForce;
    
    //关联方式
    private int flowRelateType;
    
    //是否可以查看主流程
    private boolean isCanViewMainFlow;
    
    //主流程是否可以查看
    private boolean isCanViewByMainFlow;
    
    //子流程
    private String subProcessSender;
    /**
     * Kept separately from subProcessSender, which is a free-form string and the only one
     * isSkipFSender reads.
     */
    private Long subProcessSenderId;
    private Long subProcessTempleteId;
    private Long subProcessCaseId;
    private String subProcessProcessId;
    
    private Date createTime;
    private Date updateTime;
    /**
     * Both flags start false and can be changed through either setter of each pair.
     */
    private boolean isActivate = false;
    private boolean isDelete = false;
    
    private String bussinessType;
    private String bussinessId;
    
    /**
     * An int, not a boolean; this class does not limit its values.
     */
    private int isFinished;
    
    public int getIsFinished() {
		return isFinished;
	}

    public void setIsFinished(int isFinished) {
		this.isFinished = isFinished;
	}	
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getFlowRelateType() {
		return flowRelateType;
	}

	public void setFlowRelateType(int flowRelateType) {
		this.flowRelateType = flowRelateType;
	}

    public boolean getIsCanViewByMainFlow() {
		return isCanViewByMainFlow;
	}

	public void setIsCanViewByMainFlow(boolean isCanViewByMainFlow) {
		this.isCanViewByMainFlow = isCanViewByMainFlow;
	}

	public boolean getIsCanViewMainFlow() {
		return isCanViewMainFlow;
	}

	public void setIsCanViewMainFlow(boolean isCanViewMainFlow) {
		this.isCanViewMainFlow = isCanViewMainFlow;
	}

	public boolean getIsForce() {
		return isForce;
	}

	public void setIsForce(boolean isForce) {
		this.isForce = isForce;
	}

	public String getTriggerCondition() {
		return triggerCondition;
	}

	public void setTriggerCondition(String triggerCondition) {
		this.triggerCondition = triggerCondition;
	}

	public String getConditionBase() {
		return conditionBase;
	}

	public void setConditionBase(String conditionBase) {
		this.conditionBase = conditionBase;
	}

	public String getConditionTitle() {
		return conditionTitle;
	}

	public void setConditionTitle(String conditionTitle) {
		this.conditionTitle = conditionTitle;
	}
	
	public Long getId() {
		return id;
	}
 
	public void setId(Long id) {
		this.id = id;
	}
    
    public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public boolean getIsActivate() {
		return isActivate;
	}

	public void setIsActivate(boolean isActivate) {
		this.isActivate = isActivate;
	}

	public boolean getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public String getMainNodeId() {
		return mainNodeId;
	}

	public void setMainNodeId(String mainNodeId) {
		this.mainNodeId = mainNodeId;
	}

	public String getMainProcessId() {
		return mainProcessId;
	}

	public void setMainProcessId(String mainProcessId) {
		this.mainProcessId = mainProcessId;
	}

	public String getSubProcessSender() {
		return subProcessSender;
	}

	public void setSubProcessSender(String subProcessSender) {
		this.subProcessSender = subProcessSender;
	}
	
	public String getSubProcessProcessId() {
		return subProcessProcessId;
	}

	public void setSubProcessProcessId(String subProcessProcessId) {
		this.subProcessProcessId = subProcessProcessId;
	}

	public String getBussinessType() {
		return bussinessType;
	}

	public void setBussinessType(String bussinessType) {
		this.bussinessType = bussinessType;
	}

	public String getBussinessId() {
		return bussinessId;
	}

	public void setBussinessId(String bussinessId) {
		this.bussinessId = bussinessId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}


	/**
	 * Same field as setIsForce; the two setters are interchangeable.
	 */
	public void setForce(boolean isForce) {
		this.isForce = isForce;
	}

	/**
	 * Writes the same field as setIsCanViewMainFlow.
	 */
	public void setCanViewMainFlow(boolean isCanViewMainFlow) {
		this.isCanViewMainFlow = isCanViewMainFlow;
	}

	/**
	 * Writes the same field as setIsCanViewByMainFlow.
	 */
	public void setCanViewByMainFlow(boolean isCanViewByMainFlow) {
		this.isCanViewByMainFlow = isCanViewByMainFlow;
	}

	/**
	 * Same field as setIsActivate.
	 */
	public void setActivate(boolean isActivate) {
		this.isActivate = isActivate;
	}

	/**
	 * Same field as setIsDelete.
	 */
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public Long getSubProcessSettingId() {
		return subProcessSettingId;
	}

	public void setSubProcessSettingId(Long subProcessSettingId) {
		this.subProcessSettingId = subProcessSettingId;
	}

	public Long getMainTempleteId() {
		return mainTempleteId;
	}

	public void setMainTempleteId(Long mainTempleteId) {
		this.mainTempleteId = mainTempleteId;
	}

	public Long getMainCaseId() {
		return mainCaseId;
	}

	public void setMainCaseId(Long mainCaseId) {
		this.mainCaseId = mainCaseId;
	}

	public Long getSubProcessSenderId() {
		return subProcessSenderId;
	}

	public void setSubProcessSenderId(Long subProcessSenderId) {
		this.subProcessSenderId = subProcessSenderId;
	}

	public Long getSubProcessTempleteId() {
		return subProcessTempleteId;
	}

	public void setSubProcessTempleteId(Long subProcessTempleteId) {
		this.subProcessTempleteId = subProcessTempleteId;
	}

	public Long getSubProcessCaseId() {
		return subProcessCaseId;
	}

	public void setSubProcessCaseId(Long subProcessCaseId) {
		this.subProcessCaseId = subProcessCaseId;
	}   
	
	// 发起人格式为 "CurrentNode|1" 时可跳过
	public boolean isSkipFSender() {
		// Stays false unless every check below passes, so a null or other sender is never skipped.
		boolean canSkip = false;
		String sender = this.getSubProcessSender();
		if(sender != null){
			// The marker may appear anywhere in the string, not only at its start.
			if(sender.indexOf("CurrentNode|") > -1){
				// The regex escape is needed because split takes a pattern and a bare "|" would
				// split between every character.
				String[] newflowSenders = sender.split("\\|");
				// Exactly two parts are required: "CurrentNode|1" gives true, "CurrentNode|0"
				// false, "CurrentNode|1|2" has three parts and gives false, and "CurrentNode|"
				// drops its trailing empty part, has one part and gives false.
				if(newflowSenders.length == 2){
					canSkip = "1".equals(newflowSenders[1]);
				}
			}
		}
		return canSkip;
	}	
}
