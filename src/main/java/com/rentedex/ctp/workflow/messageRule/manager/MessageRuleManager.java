/*
 * Contract for storing, deleting and querying message rules: writes take the MessageRule entity,
 * while most reads return MessageRuleVO views, filtered by ids, rule type, account, remind moment
 * or form app.
 */
package com.rentedex.ctp.workflow.messageRule.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.workflow.messageRule.bo.MessageRuleVO;
import com.rentedex.ctp.workflow.messageRule.po.MessageRule;
import com.rentedex.ctp.workflow.messageRule.ruleEnum.MessageRuleEnum;

import java.util.List;
import java.util.Map;

public interface MessageRuleManager {
    public void addRule(MessageRule mr) throws BusinessException;

    public void updateRule(MessageRule mr) throws BusinessException;

    public void deleteRule(MessageRule mr) throws BusinessException;

    /**
     * The ids list is a raw type, so its element type is set by the implementation and not checked
     * here.
     */
    public void deleteRuleByIds(List ids) throws BusinessException;

    /**
     * Takes the id as a String and returns a String, unlike the other delete methods, which return
     * nothing.
     */
    public String deleteRuleById(String id) throws BusinessException;

    /*
    查询
     */
    public MessageRuleVO getRuleById(Long ruleId) throws BusinessException;

    public void listMessageRule();

    /**
     * Paged query: the FlipInfo passed in carries the paging and is returned; the raw map carries
     * the filter values.
     */
    public FlipInfo getRuleList(FlipInfo flipInfo, Map map);

    public MessageRuleVO getDefaultOvertimeRepeatRule();

    public List<MessageRuleVO> getAlreadyRule(Map<String, String> param);

    public List<MessageRuleVO> getMessageRuleByIdList(List<String> ids);

    //批量根据ID获取消息规则
    public List<MessageRuleVO> getMessageRuleByIdList(String ids);

    /**
     * Filters by a list of rule types within one account, with a flag that separates CAP4 rules.
     */
    public List<MessageRuleVO> getMessageRuleByType(List<MessageRuleEnum.MessageRuleType> messageRuleType, Long accountId, boolean isCap4);

    /**
     * Narrows by account, repeat flag, remind time, rule type and remind moment together.
     */
    public List<MessageRuleVO> getMessageRuleByRemindTime(Long accountId, boolean isRepeat, Integer remindTime, MessageRuleEnum.MessageRuleType messageRuleType, MessageRuleEnum.RemindMomentType remindMomentType);

    public List<MessageRuleVO> getMeesageByIds(String ids, MessageRuleEnum.MessageRuleType messageRuleType, MessageRuleEnum.RemindMomentType remindMomentType);

    /*
    验证规则标题名称重复性
     */
    public boolean checkSubject(String subject, Long id) throws BusinessException;

    public boolean checkCanDeleteMessageRule(Map<String, Object> map) throws BusinessException;

    /**
     * Returns the stored entity, where getRuleById returns the view object.
     */
    public MessageRule getRule(Long ruleId) throws BusinessException;

    public List<MessageRuleVO> getDefaultMessageRuleVO(List<MessageRuleEnum.MessageRuleType> ruleType);

    public List<MessageRuleVO> getDefaultMessageRuleVO(Long formAppId, MessageRuleEnum.MessageRuleType ruleType, MessageRuleEnum.RemindMomentType remindMomentType);

    public boolean hasMessagePipelineByName(String orgIds);

    /**
     * Takes a source and a target reference string.
     */
    public void updateMessageRuleReferce(String source, String target) throws BusinessException;

    public boolean checkMessageRuleHasRef(Long messageRuleId) throws BusinessException;

    public void updateMessageRule(Long id, Map<String, Object> param) throws BusinessException;


}
