/*
 * Manages workflow message rules by passing storage and queries to an injected MessageRuleDao,
 * adding the current user's context where a query needs it. The AJAX-exposed methods turn
 * comma-separated id strings into lists, fill query maps with the login account and admin ids, and
 * allow single-rule deletion only after the DAO confirms it. Default rules are looked up under
 * OrgConstants.GROUPID with isSystem true, while the overtime-notice default comes from its own
 * DAO call. The DAO, OrgManager and MessagePipelineManager arrive through setters and must be set
 * before any method that reads them runs.
 */
package com.rentedex.ctp.workflow.messageRule.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.usermessage.pipeline.MessagePipeline;
import com.rentedex.ctp.common.usermessage.pipeline.MessagePipelineManager;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.workflow.messageRule.bo.MessageRuleVO;
import com.rentedex.ctp.workflow.messageRule.dao.MessageRuleDao;
import com.rentedex.ctp.workflow.messageRule.po.MessageRule;
import com.rentedex.ctp.workflow.messageRule.ruleEnum.MessageRuleEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

public class MessageRuleManagerImpl implements MessageRuleManager
{
    private MessageRuleDao messageRuleDao;
    private OrgManager orgManager;
    /**
     * Read only by hasMessagePipelineByName.
     */
    private MessagePipelineManager messagePipelineManager; //消息发送通道
    private static final Log LOG = CtpLogFactory.getLog(MessageRuleManagerImpl.class);

    public OrgManager getOrgManager()
    {
        return orgManager;
    }

    public void setOrgManager(OrgManager orgManager)
    {
        this.orgManager = orgManager;
    }

    public void setMessagePipelineManager(MessagePipelineManager messagePipelineManager)
    {
        this.messagePipelineManager = messagePipelineManager;
    }

    public void addRule(MessageRule messageRule)
        throws BusinessException
    {
        messageRuleDao.addRule(messageRule);
    }

    public void updateRule(MessageRule messageRule)
        throws BusinessException
    {
        messageRuleDao.updateRule(messageRule);
    }

    public void deleteRule(MessageRule messageRule)
        throws BusinessException
    {
        messageRuleDao.deleteRule(messageRule);
    }

    public MessageRuleVO getRuleById(Long id)
        throws BusinessException
    {
        return messageRuleDao.getRuleById(id);
    }

    public void listMessageRule() {
    }

    /**
     * Writes into the caller's param map in place, so the caller sees the added keys after the
     * call. A non-blank formAppId is turned into a Long and paired with formAdminId; otherwise
     * adminId is the current user's id and formAppId is set to null.
     */
    @AjaxAccess
    public FlipInfo getRuleList(FlipInfo fi, Map param)
    {
        User currentUser = AppContext.getCurrentUser();
        param.put("orgAccountId", currentUser.getLoginAccount());
        Object formApp = param.get("formAppId");
        String formAppId = null != formApp ? formApp.toString() : "";
        if (Strings.isNotBlank(formAppId)) {
            // Long.parseLong throws NumberFormatException when formAppId is not numeric.
            param.put("formAppId", Long.valueOf(Long.parseLong(formAppId)));
            param.put("formAdminId", currentUser.getId());
        } else {
            param.put("adminId", currentUser.getId());
            param.put("formAppId",null);
        }

        // When the login account has an administrator, adminId is overwritten with that
        // administrator's id in both branches, replacing the current user's id set in the else
        // branch.
        V3xOrgMember admin = this.orgManager.getAdministrator(currentUser.getLoginAccount());
        if (admin != null) {
            param.put("adminId", admin.getId());
        }
        return this.messageRuleDao.getRuleList(fi, param);
    }

    public MessageRuleDao getMessageRuleDao()
    {
        return this.messageRuleDao;
    }

    public void setMessageRuleDao(MessageRuleDao messageRuleDao)
    {
        this.messageRuleDao = messageRuleDao;
    }

    /**
     * Deletes without the checkCanDeleteMessageRule step that deleteRuleById performs.
     */
    public void deleteRuleByIds(List ruleIds)
        throws BusinessException
    {
        this.messageRuleDao.deleteRuleByIds(ruleIds);
    }

    /**
     * Returns the text "true" only when the DAO says the rule may be deleted and it has been
     * deleted, otherwise "false". A non-numeric ruleId makes Long.valueOf throw
     * NumberFormatException.
     */
    @AjaxAccess
    public String deleteRuleById(String ruleId)
        throws BusinessException
    {
        Long id = Long.valueOf(ruleId);

        Map<String,Object> map = new HashMap();
        map.put("id", id);
        boolean canDelete = this.messageRuleDao.checkCanDeleteMessageRule(map);
        String ret = "false";
        if(canDelete){
            this.messageRuleDao.deleteRuleById(id);
            ret = "true";
        }
        return ret;
    }

    @AjaxAccess
    public MessageRuleVO getDefaultOvertimeRepeatRule()
    {
        return this.messageRuleDao.getDefaultOvertimeRepeatRule();
    }

    public List<MessageRuleVO> getMessageRuleByIdList(List<String> idList)
    {
        return this.messageRuleDao.getMessageRuleByIdList(idList);
    }

    /**
     * Splits on commas and drops blank pieces, so "3,,5," becomes ["3","5"], kept as strings.
     * Blank input returns an empty list without touching the DAO.
     */
    @AjaxAccess
    public List<MessageRuleVO> getMessageRuleByIdList(String strIds)
    {
        List list = new ArrayList();
        if (Strings.isNotBlank(strIds))
        {
          List idlist = new ArrayList();
          String[] split = strIds.split(",");
          for (int i = 0; i < split.length; i++) {
        	  if (Strings.isNotBlank(split[i])) {
        		  idlist.add(split[i]);
        	  }
          }
          
          // The raw list is not a String, so this resolves to the List<String> overload, not back
          // to this method.
          list = getMessageRuleByIdList(idlist);
        }
        return list;
    }

    public List<MessageRuleVO> getMessageRuleByType(List<MessageRuleEnum.MessageRuleType> ruleType, Long accountId, boolean isSystem) {
        return this.messageRuleDao.getMessageRuleByType(ruleType, accountId, isSystem);
    }

    public List<MessageRuleVO> getMessageRuleByRemindTime(Long accountId, boolean isSystem, Integer remindTime, MessageRuleEnum.MessageRuleType ruleType, MessageRuleEnum.RemindMomentType remindMomentType) {
        return this.messageRuleDao.getMessageRuleByRemindTime(accountId, isSystem, remindTime, ruleType, remindMomentType);
    }

    @AjaxAccess
    public List<MessageRuleVO> getAlreadyRule(Map<String, String> pMap)
    {
        return this.messageRuleDao.getAlreadyRule(pMap);
    }

    /**
     * Returns null, not an empty list, for blank input. Every piece goes through Long.parseLong,
     * so "3,,5" throws NumberFormatException on the empty middle piece, unlike the String overload
     * of getMessageRuleByIdList.
     */
    public List<MessageRuleVO> getMeesageByIds(String messageRuleId, MessageRuleEnum.MessageRuleType messageRuleType, MessageRuleEnum.RemindMomentType remindMomentType) {
        if (Strings.isBlank(messageRuleId)) {
            return null;
        }
        String[] ruleIdStr = messageRuleId.split(",");
        List ruleId = new ArrayList();
        for (String id : ruleIdStr) {
            ruleId.add(Long.valueOf(Long.parseLong(id)));
        }
        List<MessageRuleVO> messageRuleVOs = this.messageRuleDao.getMeesageByIds(ruleId, messageRuleType, remindMomentType);

        return messageRuleVOs;
    }

    @AjaxAccess
    public boolean checkSubject(String subject, Long ruleId)
        throws BusinessException
    {
        Long accountId = AppContext.currentAccountId();
        // A subject equal to the localized text of overtimeNotice or sendToNotice yields true
        // without the DAO check; any other subject is checked within the current account.
        if ((MessageRuleEnum.MessageRuleType.overtimeNotice.getTextI18n().equals(subject)) 
        		|| (MessageRuleEnum.MessageRuleType.sendToNotice.getTextI18n().equals(subject))) return true;

        return this.messageRuleDao.checkSubject(subject, ruleId, accountId);
    }

    @AjaxAccess
    public boolean checkCanDeleteMessageRule(Map<String, Object> map)
        throws BusinessException
    {
        return this.messageRuleDao.checkCanDeleteMessageRule(map);
    }

    public MessageRule getRule(Long id)
        throws BusinessException
    {
        return this.messageRuleDao.getRule(id);
    }

    /**
     * Removes overtimeNotice from the caller's list, so the argument is changed and must be
     * modifiable. For [overtimeNotice, X] the result holds the default overtime rule, if one
     * exists, followed by the system rules of type X.
     */
    public List<MessageRuleVO> getDefaultMessageRuleVO(List<MessageRuleEnum.MessageRuleType> ruleType)
    {
        List result = new ArrayList();
        if (ruleType.contains(MessageRuleEnum.MessageRuleType.overtimeNotice))
        {
            ruleType.remove(MessageRuleEnum.MessageRuleType.overtimeNotice);
            MessageRuleVO ruleVO = getDefaultOvertimeRepeatRule();
            if (ruleVO != null) {
                result.add(ruleVO);
            }

        }

        // When overtimeNotice was the only type, the result is returned here without a type query.
        if (Strings.isEmpty(ruleType)) {
            return result;
        }

        List<MessageRuleVO> vos = getMessageRuleByType(ruleType, OrgConstants.GROUPID, true);
        if (Strings.isNotEmpty(vos)) {
            result.addAll(vos);
        }

        return result;
    }

    public List<MessageRuleVO> getDefaultMessageRuleVO(Long remindTime, MessageRuleEnum.MessageRuleType ruleType, MessageRuleEnum.RemindMomentType remindMomentType)
    {
        // A null remindTime counts as 0; intValue then narrows the Long, so values outside int
        // range wrap.
        if (remindTime == null) {
            remindTime = Long.valueOf(0L);
        }
        return this.messageRuleDao.getMessageRuleByRemindTime(OrgConstants.GROUPID, true, Integer.valueOf(remindTime.intValue()), ruleType, remindMomentType);
    }

    public boolean hasMessagePipelineByName(String pipelineName)
    {
        // False for a blank name, an unknown pipeline, or a pipeline whose isAvailability is
        // false.
        if (Strings.isBlank(pipelineName))
            return false;
        MessagePipeline messagePipeline = this.messagePipelineManager.getMessagePipeline(pipelineName);
        return messagePipeline != null ? messagePipeline.isAvailability() : false;
    }

    public void updateMessageRuleReferce(String ruleIds, String referenceId)
        throws BusinessException
    {
        if ((Strings.isBlank(ruleIds)) || (Strings.isBlank(referenceId))) return;
        String[] rule = ruleIds.split(",");
        Set ruleSet = new HashSet();
        // With matches() the whole piece must be an optional minus sign followed by digits, so
        // "12" and "-3" pass while "a1" or "1.5" are skipped silently.
        String regex = "[-]{0,1}[\\d]+?";
        for (String ruleId : rule)
        {
            if ((Strings.isNotBlank(ruleId)) && (ruleId.matches(regex)))
            {
                // The set drops duplicates, so "4,4,x,-2" yields {4, -2}. Digit strings beyond
                // long range still throw from Long.valueOf.
                ruleSet.add(Long.valueOf(ruleId)); }
        }
        // Nothing is written when no piece passed the check.
        if (Strings.isEmpty(ruleSet)) return;
        this.messageRuleDao.updateMessageRuleRef(ruleSet, referenceId);
    }

    @AjaxAccess
    public boolean checkMessageRuleHasRef(Long ruleId)
        throws BusinessException
    {
        // False for a null id or a rule the DAO cannot find, otherwise the rule's hasRef flag.
        boolean hasRef = false;
        if (ruleId == null) {
            return hasRef;
        }
        MessageRuleVO messageRuleVO = this.messageRuleDao.getRuleById(ruleId);
        if (messageRuleVO == null) {
            return hasRef;
        }
        return messageRuleVO.isHasRef();
    }

    public void updateMessageRule(Long id, Map<String, Object> map) throws BusinessException {
        this.messageRuleDao.updateMessageRule(id, map);
    }
}
