/*
 * Holds the outcome of one super node call: a message, a success flag, an action code, and the
 * intervenor and data IDs it applies to. The intervenor and data setters are package-private, so
 * only code in this event package can fill them; any caller can set the message, action and
 * success.
 */
package com.rentedex.ctp.workflow.supernode.event;

import com.rentedex.ctp.workflow.supernode.enums.SuperNodeEnums;

/**
 * 超级节点调用返回结果
 * 
 *
 */
public class SuperNodeTaskResult {
  private String msg;//处理结果消息
  private int  action = SuperNodeEnums.RunAction.FORWARD.getKey();//处理动作，默认流程前进
  /**
   * Starts false, so a result reports success only after a caller sets it.
   */
  private boolean success = false;//是否成功
  //数据信息
  private Long intervenorId;//干预人员
  private String intervenorName;//干预人员名称
  private String dataId;//数据主键ID
  
  
  public void setSuccess(boolean success) {
    this.success = success;
  }
  
  public boolean isSuccess() {
    return success;
  }
  public int getAction() {
    return action;
  }
  public void setAction(int action) {
    this.action = action;
  }
  public String getMsg() {
    return msg;
  }
  public void setMsg(String msg) {
    this.msg = msg;
  }
  public Long getIntervenorId() {
    return intervenorId;
  }
  void setIntervenorId(Long intervenorId) {
    this.intervenorId = intervenorId;
  }
  public String getDataId() {
    return dataId;
  }
  void setDataId(String dataId) {
    this.dataId = dataId;
  }
  public String getIntervenorName() {
    return intervenorName;
  }
  void setIntervenorName(String intervenorName) {
    this.intervenorName = intervenorName;
  }
}
