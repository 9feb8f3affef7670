package com.rentedex.ctp.common.trace.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * Persisted workflow trace record. trackType holds workflowTrackType keys and mainWorkflowStatus
 * holds the 1 to 5 status codes.
 */
public class WorkflowTracePO extends BasePO {


	/**
	 * 主题
	 */
	private String subject;
	/**
	 * 流程发起人
	 */
	private Long startMemeberId;
	/**
	 * 流程发生时间
	 */
	private Date startDate;
	/**
	 * 跟踪类型 5 撤销 6 撤销回退 7撤销回退可撤销 8
	 * 指定回退 9指定回退可撤销 10再次提交 11再次提交可撤销
	 */
	private Integer trackType;
	/**
	 * track moduleId
	 */
	private Long moduleId;
	/**
	 * 表单对应的moduleType
	 */
	private Integer moduleType;

	/**
	 * track affairId
	 */
	private Long affairId;
	/**
	 * 原来的moduleId，ReGSI专用
	 */
	private Long originalModuleId;
	/**
	 * 原来的affairId，ReGSI专用
	 */
	private Long originalAffairId;
	/**
	 * track activityId
	 */
	private Long activityId;
	/**
	 * 流程处理人member
	 */
	private Long memberId;
	/**
	 * 追溯的时候回退的上级节点的表单内容
	 */
	private String formContent;

	/**
	 * 当trackType = 7 或9 的情况下 此值会出现， 该值为 回退之前的transactorId(该transactorId 会存在与ctpaffair表中)
	 */
	private Long transactorId;

	/**
	 * 带有撤销，指定回退权限的orgUser
	 */
	private Long operationUserId;

	/**
	 * 撤销的时间
	 */
	private Date operationDate;
	/**
	 * 记录主事项状态  1 撤销 2 回退 3 待发 4待办 5已办
	 */
	private Integer mainWorkflowStatus;

	/**
	 * Null until set. The codes 1 to 5 follow the declaration order of mainWorkflowStaus, so code
	 * equals ordinal plus one.
	 */
	public Integer getMainWorkflowStatus() {
		return mainWorkflowStatus;
	}

	public void setMainWorkflowStatus(Integer mainWorkflowStatus) {
		this.mainWorkflowStatus = mainWorkflowStatus;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * The property name is startMemeberId as spelled. Accessors must keep that spelling to match
	 * the field.
	 */
	public Long getStartMemeberId() {
		return startMemeberId;
	}

	public void setStartMemeberId(Long startMemeberId) {
		this.startMemeberId = startMemeberId;
	}

	/**
	 * Stores and returns the same Date instance, so a caller that changes its Date afterwards
	 * changes this record too.
	 */
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * Compare with workflowTrackType.getKey(), never with ordinal(). Membership in
	 * getDynamicTrackTypeKeys or getStaticTrackTypeKeys separates normal from repealable types.
	 */
	public Integer getTrackType() {
		return trackType;
	}

	public void setTrackType(Integer trackType) {
		this.trackType = trackType;
	}

	/**
	 * track moduleId
	 * 
	 * @return
	 */
	public Long getModuleId() {
		return moduleId;
	}

	/**
	 * track moduleId
	 * 
	 * @param moduleId
	 */
	public void setModuleId(Long moduleId) {
		this.moduleId = moduleId;
	}

	/**
	 * 表单对应的moduleType
	 */
	public Integer getModuleType() {
		return moduleType;
	}

	/**
	 * 表单对应的moduleType
	 */
	public void setModuleType(Integer moduleType) {
		this.moduleType = moduleType;
	}

	/**
	 * track affairId
	 * 
	 * @return
	 */
	public Long getAffairId() {
		return affairId;
	}

	/**
	 * track affairId
	 * 
	 * @param affairId
	 */
	public void setAffairId(Long affairId) {
		this.affairId = affairId;
	}

	/**
	 * rgesi专用，代理原来的moduleId
	 * @return
	 */
	public Long getOriginalModuleId() {
		// Set together with originalAffairId. Both are null on records that are not for ReGSI.
		return originalModuleId;
	}

	/**
	 * 代理原来的moduleId
	 * @param originalModuleId
	 */
	public void setOriginalModuleId(Long originalModuleId) {
		this.originalModuleId = originalModuleId;
	}

	/**
	 * 代理原来的affairId
	 * @return
	 */
	public Long getOriginalAffairId() {
		return originalAffairId;
	}

	/**
	 * 代理原来的affairId
	 * @param originalAffairId
	 */
	public void setOriginalAffairId(Long originalAffairId) {
		this.originalAffairId = originalAffairId;
	}

	/**
	 * track activityId
	 * 
	 * @return
	 */
	public Long getActivityId() {
		return activityId;
	}

	/**
	 * track activityId
	 * 
	 * @param activityId
	 */
	public void setActivityId(Long activityId) {
		this.activityId = activityId;
	}

	/**
	 * 流程处理人member
	 * 
	 * @return
	 */
	public Long getMemberId() {
		return memberId;
	}

	/**
	 * 流程处理人member
	 * 
	 * @param memberId
	 */
	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	/**
	 * 追溯的时候回退的上级节点的表单内容
	 * 
	 * @return
	 */
	public String getFormContent() {
		return formContent;
	}

	/**
	 * 追溯的时候回退的上级节点的表单内容
	 * 
	 * @param formContent
	 */
	public void setFormContent(String formContent) {
		this.formContent = formContent;
	}

	/**
	 * Null for track types other than 7 and 9. Check it before unboxing.
	 */
	public Long getTransactorId() {
		return transactorId;
	}

	public void setTransactorId(Long transactorId) {
		this.transactorId = transactorId;
	}

	public Long getOperationUserId() {
		return operationUserId;
	}

	public void setOperationUserId(Long operationUserId) {
		this.operationUserId = operationUserId;
	}

	/**
	 * Like startDate, the same Date instance is kept and handed back without copying.
	 */
	public Date getOperationDate() {
		return operationDate;
	}

	public void setOperationDate(Date operationDate) {
		this.operationDate = operationDate;
	}

}
