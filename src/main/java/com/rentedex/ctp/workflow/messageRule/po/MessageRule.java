/*
 * Persistent message rule: subject, type, receivers, condition, template and mode, plus creator,
 * modifier and timestamps, a soft-delete flag, a system flag, and the owning account and form app.
 * The remind fields hold the reminder setup: a moment code, a repeat flag and a time. messageType
 * and remindMoment store the int keys of MessageRuleEnum.MessageRuleType and RemindMomentType.
 */
package com.rentedex.ctp.workflow.messageRule.po;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

import org.apache.commons.logging.Log;

/*
消息规则
 */

public class MessageRule extends BasePO {
    /**
     * One static logger shared by every instance.
     */
    private static Log LOG = CtpLogFactory.getLog(MessageRule.class);

    private String messageSubject;//标题

    /**
     * Holds a MessageRuleType key; an unset value is 0, which MessageRuleType.valueOf(0) maps to
     * dealNotice.
     */
    private int messageType;//消息类型

    private String receivers;//接收者

    private String messageCondition;//接收条件

    private String messageTemplate;//消息模板

    private String messageMode;//消息模式(移动器，PC器)

    private Long creater;

    private Date createDate;

    private Long modifier;

    private Date modifyDate;

    private String extInfo;

    /**
     * Starts false, so a new rule counts as not deleted until this is set.
     */
    private Boolean isDelete = false;

    /**
     * Starts false, so a new rule counts as not system-defined unless marked.
     */
    private Boolean isSystem = false;

    private Long orgAccountId;//单位ID

    private Long formAppId;

    /**
     * Holds a RemindMomentType key; an unset value is 0, the key of before.
     */
    private int remindMoment;//提醒时间点类型 提醒，超时

    /**
     * Has no default, so it is null until set; unboxing it to boolean before then throws
     * NullPointerException.
     */
    private Boolean isRepeat;//是否重复发送

    /**
     * Boxed Long, so it may be null when no reminder time was given.
     */
    private Long remindTime;//提醒时间

    public int getRemindMoment() {
        return remindMoment;
    }

    public void setRemindMoment(int remindMoment) {
        this.remindMoment = remindMoment;
    }

    /**
     * May return null, as the field has no initial value.
     */
    public Boolean getIsRepeat() {
        return isRepeat;
    }

    public void setIsRepeat(Boolean isRepeat) {
        this.isRepeat = isRepeat;
    }

    public Long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(Long remindTime) {
        this.remindTime = remindTime;
    }

    public Long getFormAppId() {
        return formAppId;
    }

    public void setFormAppId(Long formAppId) {
        this.formAppId = formAppId;
    }

    public Long getOrgAccountId() {
        return orgAccountId;
    }

    public void setOrgAccountId(Long orgAccountId) {
        this.orgAccountId = orgAccountId;
    }

    public Boolean getIsSystem() {
        return isSystem;
    }

    public void setIsSystem(Boolean isSystem) {
        this.isSystem = isSystem;
    }

    public String getMessageSubject() {
        return messageSubject;
    }

    public void setMessageSubject(String messageSubject) {
        this.messageSubject = messageSubject;
    }

    public int getMessageType() {
        return messageType;
    }

    /**
     * No range check: any int is kept, and a key outside 0 to 2 makes MessageRuleType.valueOf
     * return null.
     */
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getReceivers() {
        return receivers;
    }

    public void setReceivers(String receivers) {
        this.receivers = receivers;
    }


    public String getMessageCondition() {
        return messageCondition;
    }

    public void setMessageCondition(String messageCondition) {
        this.messageCondition = messageCondition;
    }

    public String getMessageTemplate() {
        return messageTemplate;
    }

    public void setMessageTemplate(String messageTemplate) {
        this.messageTemplate = messageTemplate;
    }

    public String getMessageMode() {
        return messageMode;
    }

    public void setMessageMode(String messageMode) {
        this.messageMode = messageMode;
    }


    public Long getCreater() {
        return creater;
    }

    public void setCreater(Long creater) {
        this.creater = creater;
    }

    public Long getModifier() {
        return modifier;
    }

    public void setModifier(Long modifier) {
        this.modifier = modifier;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public Boolean getIsDelete() {
        return isDelete;
    }

    /**
     * Setting null here replaces the false default, so callers reading this must handle null.
     */
    public void setIsDelete(Boolean isDelete) {
        this.isDelete = isDelete;
    }
}
