/*
 * Mutable holder for the parameters of a new supervision. Callers fill it through setters and read
 * it back through getters, with no validation and no defaults apart from the extra-attribute map.
 * Values that have no field of their own go into extraMap through addToMap and come back through
 * getExtraAttr, keyed by string. Setters store the given references and getters return them
 * unchanged, so lists and dates stay shared with the caller.
 */
package com.rentedex.ctp.common.supervise.bo;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 督办的参数对象
 */
public class SuperviseParam {
  private Integer importantLevel;//重要程度
  private String subject;//主题
  private String title;//督办标题
  /**
   * Spelled uerId, and the accessors getUerId and setUerId keep that spelling, so the bean
   * property name is uerId.
   */
  private Long uerId;//用户id---督办发起人
  private String userName;//用户名称---督办发起人名称
  /**
   * Display names are held as one string, apart from supervisorIds, and nothing in this class
   * keeps the two in step.
   */
  private String supervisorNames;
  private List<Long> supervisorIds;//督办可操作人
  private Date superviseDate;//督办期限
  private Integer superviseType;//督办来源，枚举参考SuperviseEnum.superviseType
  private Long entityId;//督办所来自的 模板或编辑页面的ID
  private Integer superviseState;//督办的状态，枚举参考SuperviseEnum.superviseState
  private Boolean isSendMessage;//督办是否发消息,true--发
  private Long forwardMemberId;//外系统跳转的督办,发起人--督办所代理的人
  private String bodyType;//内容类型
  /**
   * Created empty with each instance and never replaced, because it has no setter, so addToMap and
   * getExtraAttr always work on the same map; it has no getter either, so these two methods are
   * the only way to reach it.
   */
  private Map<String, Object> extraMap = new HashMap<String, Object>();
  private Date processDeadlineDate;//处理期限
  
  public Date getProcessDeadlineDate() {
	return processDeadlineDate;
  }

  public void setProcessDeadlineDate(Date processDeadlineDate) {
	this.processDeadlineDate = processDeadlineDate;
  }

/**
   * 给谁自定义添加额外的参数
   *
   * @param key
   * @param value
   */
  public void addToMap(String key, Object value) {
    // HashMap put: a repeated key replaces the earlier value, and null keys and null values are
    // both accepted.
    extraMap.put(key, value);
  }

  /**
   * 获取在扩张属性中的值
   *
   * @param key
   * @return
   */
  public Object getExtraAttr(String key) {
    // Returns null both for an absent key and for a key stored with a null value, and the two
    // cases cannot be told apart here.
    return extraMap.get(key);
  }

  public String getBodyType() {
    return bodyType;
  }

  public void setBodyType(String bodyType) {
    this.bodyType = bodyType;
  }

  public Integer getImportantLevel() {
    return importantLevel;
  }

  public void setImportantLevel(Integer importantLevel) {
    this.importantLevel = importantLevel;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public Long getUerId() {
    return uerId;
  }

  public void setUerId(Long uerId) {
    this.uerId = uerId;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getSupervisorNames() {
    return supervisorNames;
  }

  public void setSupervisorNames(String supervisorNames) {
    this.supervisorNames = supervisorNames;
  }

  public List<Long> getSupervisorIds() {
    return supervisorIds;
  }

  public void setSupervisorIds(List<Long> supervisorIds) {
    // Stores the caller's list itself, so later changes to that list show through
    // getSupervisorIds.
    this.supervisorIds = supervisorIds;
  }

  public Date getSuperviseDate() {
    return superviseDate;
  }

  public void setSuperviseDate(Date superviseDate) {
    this.superviseDate = superviseDate;
  }

  public Long getEntityId() {
    return entityId;
  }

  public void setEntityId(Long entityId) {
    this.entityId = entityId;
  }

  public Integer getSuperviseType() {
    return superviseType;
  }

  public void setSuperviseType(Integer superviseType) {
    this.superviseType = superviseType;
  }

  public Integer getSuperviseState() {
    return superviseState;
  }

  public void setSuperviseState(Integer superviseState) {
    this.superviseState = superviseState;
  }

  public Boolean getIsSendMessage() {
    return isSendMessage;
  }

  public void setIsSendMessage(Boolean isSendMessage) {
    this.isSendMessage = isSendMessage;
  }

  public Long getForwardMemberId() {
    return forwardMemberId;
  }

  public void setForwardMemberId(Long forwardMemberId) {
    this.forwardMemberId = forwardMemberId;
  }
}
