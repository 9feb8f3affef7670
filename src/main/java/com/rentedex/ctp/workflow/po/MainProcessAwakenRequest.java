/*
 * A value record linking a main process case, work item and node to a sub-process id, with a
 * creation time and a count. Every field has a plain getter and setter with no validation or
 * derived values, and it inherits from BasePO.
 */
package com.rentedex.ctp.workflow.po;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.sql.Timestamp;

public class MainProcessAwakenRequest extends BasePO implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Together with the four Long fields below, identifies the main-process side: process, case,
   * work item, and the work item's user and account. All may be null.
   */
  private String mainProcessId;//主流程
  private Long mainCaseId;
  private Long mainWorkitemId;
  private Long mainWorkitemUserId;
  private Long mainWorkitemAccountId;

  /**
   * These three strings are stored as given; nothing here parses the selection or the condition.
   */
  private String mainNodeId;
  private String popNodeSelected;
  private String popNodeCondition;

  private String subProcessId;//子流程

  /**
   * Not set automatically: it stays null until setCreateTime is called.
   */
  private Timestamp createTime;

  /**
   * Starts at 0 rather than null, so a new request reads a count of zero. Calling
   * setSubProcessTotal(null) can still make it null.
   */
  private Integer subProcessTotal = 0;

  public Long getMainCaseId() {
    return mainCaseId;
  }

  public void setMainCaseId(Long mainCaseId) {
    this.mainCaseId = mainCaseId;
  }

  public String getMainNodeId() {
    return mainNodeId;
  }

  public void setMainNodeId(String mainNodeId) {
    this.mainNodeId = mainNodeId;
  }

  public String getPopNodeSelected() {
    return popNodeSelected;
  }

  public void setPopNodeSelected(String popNodeSelected) {
    this.popNodeSelected = popNodeSelected;
  }

  public String getPopNodeCondition() {
    return popNodeCondition;
  }

  public void setPopNodeCondition(String popNodeCondition) {
    this.popNodeCondition = popNodeCondition;
  }

  public Timestamp getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Timestamp createTime) {
    this.createTime = createTime;
  }

  public Integer getSubProcessTotal() {
    return subProcessTotal;
  }

  public void setSubProcessTotal(Integer subProcessTotal) {
    this.subProcessTotal = subProcessTotal;
  }

  public String getMainProcessId() {
    return mainProcessId;
  }

  public void setMainProcessId(String mainProcessId) {
    this.mainProcessId = mainProcessId;
  }

  public String getSubProcessId() {
    return subProcessId;
  }

  public void setSubProcessId(String subProcessId) {
    this.subProcessId = subProcessId;
  }

  public Long getMainWorkitemId() {
    return mainWorkitemId;
  }

  public void setMainWorkitemId(Long mainWorkitemId) {
    this.mainWorkitemId = mainWorkitemId;
  }

  public Long getMainWorkitemUserId() {
    return mainWorkitemUserId;
  }

  public void setMainWorkitemUserId(Long mainWorkitemUserId) {
    this.mainWorkitemUserId = mainWorkitemUserId;
  }

  public Long getMainWorkitemAccountId() {
    return mainWorkitemAccountId;
  }

  public void setMainWorkitemAccountId(Long mainWorkitemAccountId) {
    this.mainWorkitemAccountId = mainWorkitemAccountId;
  }

}
