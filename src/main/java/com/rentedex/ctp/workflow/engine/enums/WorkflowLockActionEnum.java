package com.rentedex.ctp.workflow.engine.enums;

/**
 * 编辑正文时 流程锁定定义的操作类型
 */
public enum WorkflowLockActionEnum {

  ADD_NODE(3), //加签
  DEL_NODE(4), //减签
  JOIN_SIGN(5), //加签
  INFORM(6), //知会
  PASS_READ(7), //传阅
  MORE_SIGN(8), //会签
  STEP_BACK(9),//回退
  SPECIFIES_RETURN(10),//指定回退
  STEP_STOP(11),//终止
  REPEAL_ITEM(12),//撤销
  TAKE_BACK(13),//取回
  SUBMIT(14),//提交
  EDIT_CONTENT(15),//编辑正文
  TRANSFER(20)//转发
  ;

  /**
   * Codes are not contiguous: 1, 2 and 16 to 19 are unassigned and TRANSFER is 20.
   */
  private int code;

  WorkflowLockActionEnum(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
