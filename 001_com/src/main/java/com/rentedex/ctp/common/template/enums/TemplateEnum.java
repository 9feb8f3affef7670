/*
 * Groups the template enums: content type, enabled state, a full-text index field, query condition
 * keys and the workflow tracking choice.
 */
package com.rentedex.ctp.common.template.enums;

public class TemplateEnum {

  public enum Type {
    /**
     * 文本
     */
    text,
    //协同
    workflow,
    //个人模板
    template,
    
  }

  /**
   * 0:正常, 1:禁用
   */
  public enum State {
   
    normal,
    invalidation
  }
  /**
   * 全文索引字段
   * 
   */
  
  public enum INENTIFIER_INDEX  {
    HAS_ATTACHMENTS
  }
  /**
   * 查询条件
   * */
  public enum searchCondtion  {
    domainIds,
    subject,
    categoryId,
    categoryType,
    contentType,
    account,
    memberId,
    hasAuth  
  }
  
  public enum TrackWorkFlowType{
    /**1.用户选择*/
    userChoose,
    /**2.跟踪*/
    track,
    /**3.不跟踪*/
    notTrack
    
  }
}
