/*
 * Holds the view state for one content item: module type and id, sender, affair and workflow ids,
 * a reply flag and a node-info string, all set through setters. Two methods derive values instead
 * of returning a field: one compares the sender with the current user, and one builds a
 * select-people string for the sender through the organization manager.
 */
package com.rentedex.ctp.common.content;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.dao.OrgHelper;

public class ContentViewRet
{
  private Integer moduleType;

  private Long moduleId;

  private String commentMaxPath;

  private Long contentSenderId;

  private Long affairId;
  /**
   * Workflow ids start at -1 (the process id as the string "-1"), so an unset id reads as -1
   * rather than null.
   */
  private Long wfCaseId = Long.valueOf(-1L);
  private Long wfItemId = Long.valueOf(-1L);
  private String wfProcessId = "-1";
  private Long wfActivityId = Long.valueOf(-1L);
  
  private String workflowNodesInfo = "";
  
  public String getWorkflowNodesInfo() {
	return workflowNodesInfo;
}

public void setWorkflowNodesInfo(String workflowNodesInfo) {
	this.workflowNodesInfo = workflowNodesInfo;
}

/**
 * Replies are allowed unless a caller clears this flag.
 */
private boolean canReply = true;

  public String getSenderSelectPeopleStr()
  {
    try
    {
      // Looks up the sender as a member entity, turns the braces of its select-people string into
      // spaces and prefixes a comma; a BusinessException from the lookup yields an empty string
      // instead.
      V3xOrgEntity ent = OrgHelper.getOrgManager().getEntity(OrgConstants.ORGENT_TYPE.Member.name(), this.contentSenderId);
      return ',' + OrgHelper.getSelectPeopleStr(ent).replace('{', ' ').replace('}', ' ');
    }
    catch (BusinessException e) {
    }
    return "";
  }

  public boolean isCanReply() {
    return this.canReply;
  }

  public void setCanReply(boolean canReply) {
    this.canReply = canReply;
  }

  public boolean isContentSender()
  {
    // The current user id is boxed so equals compares Long values; a null sender id gives false.
    return Long.valueOf(AppContext.currentUserId()).equals(this.contentSenderId);
  }

  public Long getContentSenderId() {
    return this.contentSenderId;
  }

  public void setContentSenderId(Long contentSenderId) {
    this.contentSenderId = contentSenderId;
  }

  public Long getWfCaseId() {
    return this.wfCaseId;
  }

  public void setWfCaseId(Long wfCaseId) {
    this.wfCaseId = wfCaseId;
  }

  public Long getWfItemId() {
    return this.wfItemId;
  }

  public void setWfItemId(Long wfItemId) {
    this.wfItemId = wfItemId;
  }

  public String getWfProcessId() {
    return this.wfProcessId;
  }

  public void setWfProcessId(String wfProcessId) {
    this.wfProcessId = wfProcessId;
  }

  public Long getWfActivityId() {
    return this.wfActivityId;
  }

  public void setWfActivityId(Long wfActivityId) {
    this.wfActivityId = wfActivityId;
  }

  public String getModuleTypeName() {
    // Maps the stored numeric module type to its enum and returns the constant's name.
    return ModuleType.getEnumByKey(this.moduleType).name();
  }

  public Integer getModuleType() {
    return this.moduleType;
  }

  public void setModuleType(Integer moduleType) {
    this.moduleType = moduleType;
  }

  public Long getModuleId() {
    return this.moduleId;
  }

  public void setModuleId(Long moduleId) {
    this.moduleId = moduleId;
  }

  public String getCommentMaxPath() {
    return this.commentMaxPath;
  }

  public void setCommentMaxPath(String commentMaxPath) {
    this.commentMaxPath = commentMaxPath;
  }

  public Long getAffairId() {
    return this.affairId;
  }

  public void setAffairId(Long affairId) {
    this.affairId = affairId;
  }
}
