package com.rentedex.ctp.common.content;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.dao.OrgHelper;

/**
 * 描述：{用于xslt渲染输出的封装javabean}
 */
public class ContentViewRet {

	private Integer moduleType;
	private Long moduleId;

	private String commentMaxPath;
	private Long contentSenderId; //公文表单发起人
	
	private Long affairId;
	
	/**
	 * Workflow ids default to -1, or "-1" for the String ids, so the xslt output always has a
	 * value even when no workflow is attached.
	 */
	private Long wfCaseId = -1L;
	private Long wfItemId = -1L;
	private String processTemplateId = "-1";
	private String wfProcessId = "-1";
	private Long wfActivityId = -1L;
	
	private String workflowNodesInfo = "";  //流程预测节点jsonStr

	private boolean canReply = true;
	
	/**
	 * -1 means no sub state has been set.
	 */
	private Integer subState = -1;
	
	public Integer getSubState() {
		return subState;
	}

	public void setSubState(Integer subState) {
		this.subState = subState;
	}

	public String getWorkflowNodesInfo() {
		return workflowNodesInfo;
	}

	public void setWorkflowNodesInfo(String workflowNodesInfo) {
		this.workflowNodesInfo = workflowNodesInfo;
	}

	public String getSenderSelectPeopleStr() {
        try {
            V3xOrgEntity ent = OrgHelper.getOrgManager().getEntity(OrgConstants.ORGENT_TYPE.Member.name(), contentSenderId);
        	// The leading comma lets the result be appended to an existing list. Braces are
        	// replaced with spaces, not removed. If the lookup throws BusinessException, the
        	// result is an empty string.
        	return "," + OrgHelper.getSelectPeopleStr(ent).replace('{', ' ').replace('}', ' ');
        } catch (BusinessException e) {
            return "";
        }
    }
	
	public boolean isCanReply() {
		return this.canReply;
	}

	public void setCanReply(boolean canReply) {
		this.canReply = canReply;
	}

	/**
	 * @return the isContentSender
	 */
	public boolean isContentSender() {
		// Compares by value through Long.equals, so the result is false when contentSenderId is
		// null.
		return Long.valueOf(AppContext.currentUserId()).equals(this.contentSenderId);
	}

	/**
	 * @return the contentSenderId
	 */
	public Long getContentSenderId() {
		return contentSenderId;
	}

	/**
	 * @param contentSenderId the contentSenderId to set
	 */
	public void setContentSenderId(Long contentSenderId) {
		this.contentSenderId = contentSenderId;
	}

	/**
	 * @return the processTemplateId
	 */
	public String getProcessTemplateId() {
		return processTemplateId;
	}

	/**
	 * @param processTemplateId the processTemplateId to set
	 */
	public void setProcessTemplateId(String processTemplateId) {
		this.processTemplateId = processTemplateId;
	}

	/**
	 * @return the wfCaseId
	 */
	public Long getWfCaseId() {
		return wfCaseId;
	}

	/**
	 * @param wfCaseId the wfCaseId to set
	 */
	public void setWfCaseId(Long wfCaseId) {
		this.wfCaseId = wfCaseId;
	}

	/**
	 * @return the wfItemId
	 */
	public Long getWfItemId() {
		return wfItemId;
	}

	/**
	 * @param wfItemId the wfItemId to set
	 */
	public void setWfItemId(Long wfItemId) {
		this.wfItemId = wfItemId;
	}

	/**
	 * @return the wfProcessId
	 */
	public String getWfProcessId() {
		return wfProcessId;
	}

	/**
	 * @param wfProcessId the wfProcessId to set
	 */
	public void setWfProcessId(String wfProcessId) {
		this.wfProcessId = wfProcessId;
	}

	/**
	 * @return the wfActivityId
	 */
	public Long getWfActivityId() {
		return wfActivityId;
	}

	/**
	 * @param wfActivityId the wfActivityId to set
	 */
	public void setWfActivityId(Long wfActivityId) {
		this.wfActivityId = wfActivityId;
	}

	/**
	 * 取得模块类型名称
	 * 
	 * @return
	 */
	public String getModuleTypeName() {
		// Turns the stored integer key back into its ModuleType constant name.
		return ModuleType.getEnumByKey(this.moduleType).name();
	}

	/**
	 * @return the moduleType
	 */
	public Integer getModuleType() {
		return moduleType;
	}

	/**
	 * @param moduleType the moduleType to set
	 */
	public void setModuleType(Integer moduleType) {
		this.moduleType = moduleType;
	}

	/**
	 * @return the moduleId
	 */
	public Long getModuleId() {
		return moduleId;
	}

	/**
	 * @param moduleId the moduleId to set
	 */
	public void setModuleId(Long moduleId) {
		this.moduleId = moduleId;
	}
	
	/**
	 * @return the commentMaxPath
	 */
	public String getCommentMaxPath() {
		return commentMaxPath;
	}

	/**
	 * @param commentMaxPath the commentMaxPath to set
	 */
	public void setCommentMaxPath(String commentMaxPath) {
		this.commentMaxPath = commentMaxPath;
	}

	/**
	 * Getter method
	 * 
	 * @return the affairId
	 */
	public Long getAffairId() {
		return affairId;
	}

	/**
	 * Setter method
	 * 
	 * @param affairId the affairId to set
	 */
	public void setAffairId(Long affairId) {
		this.affairId = affairId;
	}
	
}
