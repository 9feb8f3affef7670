/*
 * Runnable that stores the control detail data of a super node. The caller fills the control, the
 * detail, the member ID and the pending flag through the setters, then runs it, for example on
 * another thread. run first updates the detail record named by the control and detail IDs for that
 * member and flag, then saves the same detail object, both through the workflowSuperNodeManager
 * bean.
 */
package com.rentedex.ctp.workflow.supernode.event;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.workflow.supernode.manager.WorkflowSuperNodeManager;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeControl;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeControlDetail;

/**
 * 超级定制节点数据控制数据下发执行类
 * 
 *
 */
public class SuperNodeTaskResultSaveExecutor implements Runnable{
  private SuperNodeControlDetail superNodeControlDetail = null; //超级定制节点数据控制数据
  private SuperNodeControl superNodeControl = null;//超级定制节点数据控制信息
  private String memberId = null;//成员ID
  /**
   * Stays 0 when the setter is never called.
   */
  private int pendingFlag;//待办标记
  
  @Override
  public void run() {
    // The manager is looked up by bean name on each run, so an executor built with new needs no
    // injection.
    WorkflowSuperNodeManager workflowSuperNodeManager =(WorkflowSuperNodeManager) AppContext.getBean("workflowSuperNodeManager");
    // Both control and detail must be set before run; if either is null this line throws
    // NullPointerException and nothing is saved.
    workflowSuperNodeManager.updateControlDetail(superNodeControl.getId(), superNodeControlDetail.getId(), memberId, pendingFlag);  
    workflowSuperNodeManager.saveSuperNodeControlDetail(superNodeControlDetail);
  }
  
  public String getMemberId() {
    return memberId;
  }

  public void setMemberId(String memberId) {
    this.memberId = memberId;
  }

  public int getPendingFlag() {
    return pendingFlag;
  }

  public void setPendingFlag(int pendingFlag) {
    this.pendingFlag = pendingFlag;
  }

  public SuperNodeControlDetail getSuperNodeControlDetail() {
    return superNodeControlDetail;
  }


  public void setSuperNodeControlDetail(SuperNodeControlDetail superNodeControlDetail) {
    this.superNodeControlDetail = superNodeControlDetail;
  }

  public SuperNodeControl getSuperNodeControl() {
    return superNodeControl;
  }

  public void setSuperNodeControl(SuperNodeControl superNodeControl) {
    this.superNodeControl = superNodeControl;
  }

  
}
