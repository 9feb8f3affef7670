package com.rentedex.ctp.common.supervise.bo;

/**
 * 督办的地方传递到前端
 *
 */
public enum SuperviseModelVOEnum {
  templeteIds, // 督办模板的ID
  status, // 统计范围，枚举参考前端的客户端的统计维度
  subject, // 督办标题
  importantLevel, // 重要程度
  startMemberName, // 发起人
  createDate // 发起时间
}
