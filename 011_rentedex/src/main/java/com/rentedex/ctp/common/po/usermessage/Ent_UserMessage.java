/*
 * Holds one user message as a persistent record: sender and receiver, content, up to ten link
 * parameters, read and display flags, attachments and a fixed-width flag string. Callers fill it
 * through setters, with setLinkParam taking the link parameters positionally. Its data then leaves
 * in two ways: toUserHistoryMessage copies a subset of fields into a new UserHistoryMessage, and
 * toJSString writes a JavaScript object literal with short keys for the client. The attachments
 * flag lives inside identifier, which is normalised to width INENTIFIER_SIZE with '0' before it is
 * updated. Two instances compare equal by taskId and senderId, while hashCode comes from the
 * inherited id.
 */
package com.rentedex.ctp.common.po.usermessage;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.usermessage.Constants;
import com.rentedex.ctp.util.IdentifierUtil;
import com.rentedex.ctp.util.JSObject;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

public class Ent_UserMessage extends BasePO implements Serializable {

    private static final long  serialVersionUID = 2161987791612124723L;

    // ==========基础属性==========
    private Date               creationDate;

    /**
     * Starts at -1 rather than null, so toUserHistoryMessage always copies a non-null value unless
     * a caller sets null explicitly.
     */
    private Long               referenceId      = -1L;   // 外键

    /**
     * Ten positional slots filled by setLinkParam and read back by getLinkParam and toJSString.
     * toJSString stops at the first null slot, so values placed after a gap are never written to
     * the client.
     */
    private String             linkParam0;
    private String             linkParam1;
    private String             linkParam2;
    private String             linkParam3;
    private String             linkParam4;
    private String             linkParam5;
    private String             linkParam6;
    private String             linkParam7;
    private String             linkParam8;
    private String             linkParam9;
    private String             linkType;

    /**
     * Defaults to false for a newly built message; nothing in this class changes it apart from its
     * setter.
     */
    private Boolean            isRead           = false;

    // 根据图标类型指定打开方式：0-弹出层，1-链接直接打开
    private Integer            openType         = Constants.LinkOpenType.open.ordinal();
    private Integer            messageCategory;
    private String             messageContent;
    /**
     * Stored as a plain int; the enum overload of setMessageType stores the constant's ordinal
     * here, and toJSString writes it under key T.
     */
    private int                messageType;

    private Long               senderId;
    /**
     * Defaults to 0 so that equals can call taskId.equals without a null check on objects that
     * never had a task set.
     */
    private Long               taskId           = 0l;
    private Long               userId;

    private String             senderName;
    private String             senderAccountShortname;

    private String             receiverName;

    /**
     * Serialised by toJSString under key A. It is independent of the HAS_ATTACHMENTS flag inside
     * identifier, which this class never derives from the list.
     */
    private List<Attachment>        attachment;

    // 用户消息和用户历史消息关联主键
    private Long               userHistoryMessageId;
    //消息重要程度：0-不重要，1-重要，2-十分重要
    private Integer			   importantLevel 	= 1;
    
    /**
     * The four Integer flags (isAt, isReply, isTrack, isTemplate) default to 0 and are copied
     * unchanged by toUserHistoryMessage.
     */
    private Integer            isAt         = 0;  //At字段
    
    private Integer            isReply      = 0;  //是否是回复
    
    private Integer            isTrack      = 0;  //是否是跟踪
    
    private Integer            isTemplate   = 0;  //是否模版流程发起的
    //sourceType: 0-门户，1-自定义部件，2-代办
    private int                sourceType       = 0;

    /**
     * Copied into the history message; toJSString does not write it.
     */
    private Long templateId;
    private Integer popType;
    private String popParams;

    /**
     * Width passed to IdentifierUtil.newIdentifier, with '0' as the fill character, whenever the
     * identifier is read through getIdentifier.
     */
    protected static final int INENTIFIER_SIZE = 10;

    /**
     * Raw flag string exactly as set, which may be null or shorter than INENTIFIER_SIZE; only
     * getIdentifier and setHasAttachments normalise it.
     */
    private String             identifier;

    public Date getCreationDate() {
        return this.creationDate;
    }

    public void setCreationDate(final Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getLinkParam0() {
        return linkParam0;
    }

    public void setLinkParam0(String linkParam0) {
        this.linkParam0 = linkParam0;
    }

    public String getLinkParam1() {
        return linkParam1;
    }

    public void setLinkParam1(String linkParam1) {
        this.linkParam1 = linkParam1;
    }

    public String getLinkParam2() {
        return linkParam2;
    }

    public void setLinkParam2(String linkParam2) {
        this.linkParam2 = linkParam2;
    }

    public String getLinkParam3() {
        return linkParam3;
    }

    public void setLinkParam3(String linkParam3) {
        this.linkParam3 = linkParam3;
    }

    public String getLinkParam4() {
        return linkParam4;
    }

    public void setLinkParam4(String linkParam4) {
        this.linkParam4 = linkParam4;
    }

    public String getLinkParam5() {
        return linkParam5;
    }

    public void setLinkParam5(String linkParam5) {
        this.linkParam5 = linkParam5;
    }

    public String getLinkParam6() {
        return linkParam6;
    }

    public void setLinkParam6(String linkParam6) {
        this.linkParam6 = linkParam6;
    }

    public String getLinkParam7() {
        return linkParam7;
    }

    public void setLinkParam7(String linkParam7) {
        this.linkParam7 = linkParam7;
    }

    public String getLinkParam8() {
        return linkParam8;
    }

    public void setLinkParam8(String linkParam8) {
        this.linkParam8 = linkParam8;
    }

    public String getLinkParam9() {
        return linkParam9;
    }

    public void setLinkParam9(String linkParam9) {
        this.linkParam9 = linkParam9;
    }

    /**
     * Assigns the first n arguments to linkParam0..linkParam(n-1) for n from 1 to 10 and leaves
     * the higher slots with their previous values. For example, setLinkParam("a", "b") sets slots
     * 0 and 1 only. A call with no arguments, or with more than ten, assigns nothing. Passing an
     * explicit null array throws NullPointerException on length.
     */
    public void setLinkParam(String... linkParams) {

        if (linkParams.length == 1) {
            this.linkParam0 = linkParams[0];
        }
        else if (linkParams.length == 2) {
            this.linkParam0 = linkParams[0];
            this.linkParam1 = linkParams[1];
        }
        else if (linkParams.length == 3) {
            this.linkParam0 = linkParams[0];
            this.linkParam1 = linkParams[1];
            this.linkParam2 = linkParams[2];
        }
        else if (linkParams.length == 4) {
            this.linkParam0 = linkParams[0];
            this.linkParam1 = linkParams[1];
            this.linkParam2 = linkParams[2];
            this.linkParam3 = linkParams[3];
        }
        else if (linkParams.length == 5) {
            this.linkParam0 = linkParams[0];
            this.linkParam1 = linkParams[1];
            this.linkParam2 = linkParams[2];
            this.linkParam3 = linkParams[3];
            this.linkParam4 = linkParams[4];
        }
        else if (linkParams.length == 6) {
            this.linkParam0 = linkParams[0];
            this.linkParam1 = linkParams[1];
            this.linkParam2 = linkParams[2];
            this.linkParam3 = linkParams[3];
            this.linkParam4 = linkParams[4];
            this.linkParam5 = linkParams[5];
        }
        else if (linkParams.length == 7) {
            this.linkParam0 = linkParams[0];
            this.linkParam1 = linkParams[1];
            this.linkParam2 = linkParams[2];
            this.linkParam3 = linkParams[3];
            this.linkParam4 = linkParams[4];
            this.linkParam5 = linkParams[5];
            this.linkParam6 = linkParams[6];
        }
        else if (linkParams.length == 8) {
            this.linkParam0 = linkParams[0];
            this.linkParam1 = linkParams[1];
            this.linkParam2 = linkParams[2];
            this.linkParam3 = linkParams[3];
            this.linkParam4 = linkParams[4];
            this.linkParam5 = linkParams[5];
            this.linkParam6 = linkParams[6];
            this.linkParam7 = linkParams[7];
        }
        else if (linkParams.length == 9) {
            this.linkParam0 = linkParams[0];
            this.linkParam1 = linkParams[1];
            this.linkParam2 = linkParams[2];
            this.linkParam3 = linkParams[3];
            this.linkParam4 = linkParams[4];
            this.linkParam5 = linkParams[5];
            this.linkParam6 = linkParams[6];
            this.linkParam7 = linkParams[7];
            this.linkParam8 = linkParams[8];
        }
        else if (linkParams.length == 10) {
            this.linkParam0 = linkParams[0];
            this.linkParam1 = linkParams[1];
            this.linkParam2 = linkParams[2];
            this.linkParam3 = linkParams[3];
            this.linkParam4 = linkParams[4];
            this.linkParam5 = linkParams[5];
            this.linkParam6 = linkParams[6];
            this.linkParam7 = linkParams[7];
            this.linkParam8 = linkParams[8];
            this.linkParam9 = linkParams[9];
        }
    }

    /**
     * Maps index 0..9 to the matching getter. Any other index returns null, the same result as an
     * unset slot, so callers cannot tell an out-of-range index from an empty parameter.
     */
    public String getLinkParam(int index) {
        if (index == 0) {
            return getLinkParam0();
        }
        else if (index == 1) {
            return getLinkParam1();
        }
        else if (index == 2) {
            return getLinkParam2();
        }
        else if (index == 3) {
            return getLinkParam3();
        }
        else if (index == 4) {
            return getLinkParam4();
        }
        else if (index == 5) {
            return getLinkParam5();
        }
        else if (index == 6) {
            return getLinkParam6();
        }
        else if (index == 7) {
            return getLinkParam7();
        }
        else if (index == 8) {
            return getLinkParam8();
        }
        else if (index == 9) {
            return getLinkParam9();
        }
        else {
            return null;
        }

    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public Integer getMessageCategory() {
        return messageCategory;
    }

    public void setMessageCategory(Integer messageCategory) {
        this.messageCategory = messageCategory;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    /**
     * Stores the enum's ordinal, so the stored numbers depend on the declaration order of
     * Constants.UserMessage_TYPE constants.
     */
    public void setMessageType(Constants.UserMessage_TYPE messageType) {
        this.messageType = messageType.ordinal();
    }

    public Long getSenderId() {
        return this.senderId;
    }

    public void setSenderId(final Long senderId) {
        this.senderId = senderId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(Long referenceId) {
        this.referenceId = referenceId;
    }

    /**
     * Returns the normalised form built from the raw field with width INENTIFIER_SIZE and fill
     * '0'. The field itself is not rewritten by this getter.
     */
    public String getIdentifier() {
        return IdentifierUtil.newIdentifier(identifier, INENTIFIER_SIZE, '0');
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Passes the raw field, not getIdentifier(), to lookupInner, together with the HAS_ATTACHMENTS
     * ordinal as position and '1' as the expected character.
     */
    public boolean isHasAttachments() {
        return IdentifierUtil.lookupInner(this.identifier,
                Constants.INENTIFIER_INDEX.HAS_ATTACHMENTS.ordinal(), '1');
    }

    /**
     * Builds from getIdentifier() so that a null or short identifier is first widened to
     * INENTIFIER_SIZE before the flag position is written. The updated string is then stored back
     * into the field, so later reads see the change.
     */
    public void setHasAttachments(boolean hasAttachments) {
        char flag = hasAttachments ? '1' : '0';
        this.identifier = IdentifierUtil.update(getIdentifier(),
                Constants.INENTIFIER_INDEX.HAS_ATTACHMENTS.ordinal(), flag);
    }

    public Integer getOpenType() {
        return openType;
    }

    public void setOpenType(Integer openType) {
        this.openType = openType;
    }

    /**
     * Copies only creation date, category, content, type, reference, sender, user, template and
     * the four Integer flags. Link parameters, linkType, openType, attachments, isRead,
     * importantLevel and the pop fields are not carried over. setIdIfNew is called on the fresh
     * object before the copies.
     */
    public UserHistoryMessage toUserHistoryMessage() {
        UserHistoryMessage h = new UserHistoryMessage();
        h.setIdIfNew();
        h.setCreationDate(this.getCreationDate());
        h.setMessageCategory(this.getMessageCategory());
        h.setMessageContent(this.getMessageContent());
        h.setMessageType(this.getMessageType());
        h.setReferenceId(this.getReferenceId());
        h.setSenderId(this.getSenderId());
        h.setUserId(this.getUserId());
        // The receiver is taken from userId; a caller that needs a different receiver must set it
        // on the returned object.
        h.setReceiverId(this.getUserId()); // 接收人一般和用户相同，不同时可主动修改
        h.setTemplateId(templateId);
        h.setIsAt(isAt);
        h.setIsReply(isReply);
        h.setIsTrack(isTrack);
        h.setIsTemplate(isTemplate);
        return h;
    }

    /**
     * Identity is the pair (taskId, senderId); id, content and every other field are ignored.
     */
    @Override
    public boolean equals(final Object arg0) {
        if (this == arg0) {
            return true;
        }
        if (! (arg0 instanceof Ent_UserMessage)) {
            return false;
        }

        Ent_UserMessage castOther = (Ent_UserMessage) arg0;
        // Calls equals on the other object's boxed values, so a null taskId or senderId there
        // throws NullPointerException instead of returning false.
        if (castOther.taskId.equals(this.taskId) && castOther.senderId.equals(this.senderId)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Uses Long.intValue on the inherited id, which keeps only the low 32 bits; a null id throws
     * NullPointerException.
     */
    @Override
    public int hashCode() {
        return this.id.intValue();
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachments) {
        this.attachment = attachments;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getSenderAccountShortname() {
        return senderAccountShortname;
    }

    public void setSenderAccountShortname(String senderAccountShortname) {
        this.senderAccountShortname = senderAccountShortname;
    }
    
    public Long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public Integer getIsAt() {
		return isAt;
	}

	public void setIsAt(Integer isAt) {
		this.isAt = isAt;
	}

	public Integer getIsReply() {
		return isReply;
	}

	public void setIsReply(Integer isReply) {
		this.isReply = isReply;
	}

	public Integer getIsTrack() {
		return isTrack;
	}

	public void setIsTrack(Integer isTrack) {
		this.isTrack = isTrack;
	}

	public Integer getIsTemplate() {
		return isTemplate;
	}

	public void setIsTemplate(Integer isTemplate) {
		this.isTemplate = isTemplate;
	}

	public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    /**
     * Writes keys SID, SN, T, C, O and D first. SID and D are wrapped in double quotes as strings,
     * the text fields go through JSObject.quote, and D is creationDate in epoch milliseconds. ASN,
     * the L/P link block and A follow only when their data is present.
     */
    public String toJSString() {
        final StringBuilder o = new StringBuilder();
        o.append("{");
        // Any exception, such as a null creationDate, ends the output early. The text already
        // appended is kept and the closing brace is still added after the catch.
        try {
            o.append("SID:\"" + this.senderId).append("\",");
            o.append("SN:" + JSObject.quote(this.senderName)).append(",");
            o.append("T:" + this.messageType).append(",");
            o.append("C:" + JSObject.quote(this.messageContent)).append(",");
            o.append("O:" + this.openType).append(",");
            o.append("D:\"" + this.creationDate.getTime()).append("\"");
            if (senderAccountShortname != null) {
                o.append(",");
                o.append("ASN:" + JSObject.quote(this.senderAccountShortname));
            }
            // Link data is written only when linkType is not blank; otherwise even non-null link
            // parameters are left out.
            if(Strings.isNotBlank(this.linkType)) {
                o.append(",");
                o.append("L:\"" + this.linkType).append("\"");
                // Reads linkParam0..linkParam9 by property name through BeanUtils and stops at the
                // first null. For example, "a", null, "c" produces only P0:"a". An exception on
                // one index is swallowed and the loop goes on to the next.
                for(int i = 0; i < 10; i++) {
                    try {
                        String linkParamX = BeanUtils.getNestedProperty(this, "linkParam"+i);
                        if(linkParamX == null) {
                            break;
                        }
                        o.append(",");
                        o.append("P" + i + ":" + JSObject.quote(linkParamX));
                    }
                    catch (Exception e) {
                    }
                }
            }
            if (attachment != null && !attachment.isEmpty()) {
                o.append(",A:[");
                for(int i = 0; i < attachment.size(); i++) {
                    Attachment att = attachment.get(i);
                    if(i>0) {
                        o.append(",");
                    }
                    o.append("{");
                    o.append("N:" + JSObject.quote(att.getFilename()) + ",");
                    o.append("S:" + String.valueOf(att.getSize()) + ",");
                    // String.valueOf turns a null file URL into the text null, which is then
                    // quoted.
                    o.append("U:\"" + String.valueOf(att.getFileUrl()) + "\",");
                    o.append("I:\"" + att.getIcon() + "\",");
                    // A null createdate throws here and, through the outer catch, skips the
                    // closing brackets of this entry and of the array.
                    o.append("D:\"" + String.valueOf(att.getCreatedate().getTime()) + "\"");

                    o.append("}");
                }
                o.append("]");
            }
        }
        catch (Exception e) {
        }
        // Appended outside the try, so every result ends with a closing brace even when
        // serialisation stopped early.
        o.append("}");
        return o.toString();
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public Long getUserHistoryMessageId() {
        return userHistoryMessageId;
    }

    public void setUserHistoryMessageId(Long userHistoryMessageId) {
        this.userHistoryMessageId = userHistoryMessageId;
    }
    
    public Integer getImportantLevel() {
		return importantLevel;
	}

	public void setImportantLevel(Integer importantLevel) {
		this.importantLevel = importantLevel;
	}

    public Integer getPopType() {
        return popType;
    }

    public void setPopType(Integer popType) {
        this.popType = popType;
    }

    public String getPopParams() {
        return popParams;
    }

    public void setPopParams(String popParams) {
        this.popParams = popParams;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

}
