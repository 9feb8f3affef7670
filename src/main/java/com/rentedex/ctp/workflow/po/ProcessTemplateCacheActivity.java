/*
 * A serializable holder of per-activity settings for a cached process template. It keeps a custom
 * name, party id and type, deadline, permission id and a description, all as strings. It has plain
 * getters and setters only, with no parsing or validation.
 */
package com.rentedex.ctp.workflow.po;

import java.io.Serializable;

public class ProcessTemplateCacheActivity implements Serializable {

  private static final long serialVersionUID = -6833381142622575510L;

  private String customName;//判断节点权限
  private String partyId;//判断处理人

  /**
   * Any string is accepted, including values other than the two named in the comment.
   */
  private String partyType;//处理人类型 member、role
  /**
   * Kept as a string, so its unit and format depend on whoever writes it.
   */
  private String deadline;//时限
  private String permissionId;//节点权限

  /**
   * Stored verbatim; nothing in this class reads the brace-delimited pairs that the example shows.
   */
  private String desc;//{endWithUserId:(PART_START.2409680392184203063)}{startWithUserId:(SEQ_100_1_SUCCESSOR.1979888474593864219)}

  public String getCustomName() {
    return customName;
  }

  public void setCustomName(String customName) {
    this.customName = customName;
  }

  public String getPartyId() {
    return partyId;
  }

  public String getPartyType() {
    return partyType;
  }

  public void setPartyType(String partyType) {
    this.partyType = partyType;
  }

  public void setPartyId(String partyId) {
    this.partyId = partyId;
  }

  public String getDeadline() {
    return deadline;
  }

  public void setDeadline(String deadline) {
    this.deadline = deadline;
  }

  public String getPermissionId() {
    return permissionId;
  }

  public void setPermissionId(String permissionId) {
    this.permissionId = permissionId;
  }

  public String getDesc() {
    return desc;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

}
