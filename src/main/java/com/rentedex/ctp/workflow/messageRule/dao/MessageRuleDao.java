/*
 * Persistence contract for message rules. It covers add, update and delete, by entity, by id or by
 * id list, and it builds view objects with their full details. It also has lookups by id list, by
 * rule type, by remind time and moment, and by rules already in use. Further methods check
 * subjects and whether a rule may be deleted, and they update rule references.
 */
package com.rentedex.ctp.workflow.messageRule.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.workflow.messageRule.bo.MessageRuleVO;
import com.rentedex.ctp.workflow.messageRule.po.MessageRule;
import com.rentedex.ctp.workflow.messageRule.ruleEnum.MessageRuleEnum;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract interface MessageRuleDao
{
  public abstract void addRule(MessageRule rule);

  public abstract void updateRule(MessageRule rule);

  public abstract void deleteRule(MessageRule rule);

  /**
   * Deletes by id without needing a loaded entity, unlike deleteRule.
   */
  public abstract void deleteRuleById(Long ruleId);

  /**
   * Returns the view object, whereas getRule returns the persisted entity.
   */
  public abstract MessageRuleVO getRuleById(Long ruleId);

  public abstract FlipInfo getRuleList(FlipInfo flipInfo, Map params);

  /**
   * Takes a raw List, so the element type of the ids is not fixed by this signature.
   */
  public abstract void deleteRuleByIds(List ruleIds);

  public abstract MessageRuleVO buildAllinfo(MessageRuleVO ruleVO);

  public abstract MessageRuleVO getDefaultOvertimeRepeatRule();

  /**
   * The ids arrive as strings here, while getMeesageByIds takes Long ids.
   */
  public abstract List<MessageRuleVO> getMessageRuleByIdList(List<String> ruleIds);

  public abstract List<MessageRuleVO> getMessageRuleByType(List<MessageRuleEnum.MessageRuleType> ruleTypes, Long id, boolean flag);

  public abstract List<MessageRuleVO> getMessageRuleByRemindTime(Long id, boolean flag, Integer remindTime, MessageRuleEnum.MessageRuleType ruleType, MessageRuleEnum.RemindMomentType momentType);

  public abstract List<MessageRuleVO> getAlreadyRule(Map<String, String> params);

  public abstract List<MessageRuleVO> getMeesageByIds(List<Long> ruleIds, MessageRuleEnum.MessageRuleType ruleType, MessageRuleEnum.RemindMomentType momentType);

  public abstract boolean checkSubject(String subject, Long firstId, Long secondId)
    throws BusinessException;

  public abstract boolean checkCanDeleteMessageRule(Map<String, Object> params) throws BusinessException;

  public abstract MessageRule getRule(Long ruleId)
    throws BusinessException;

  /**
   * Applies one ref string to every rule id in the set.
   */
  public abstract void updateMessageRuleRef(Set<Long> ruleIds, String ref)
    throws BusinessException;

  /**
   * Updates a stored rule from a field map rather than from an entity. The controller's update
   * path uses this form.
   */
  public abstract void updateMessageRule(Long ruleId, Map<String, Object> params)
    throws BusinessException;
}
