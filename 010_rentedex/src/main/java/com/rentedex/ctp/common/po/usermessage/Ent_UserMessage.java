/*
 * A user-message entity that carries the sender, receiver, content, up to ten positional link
 * parameters, attachments and anti-harassment flags. It can be copied into a UserHistoryMessage
 * through toUserHistoryMessage, and toJSString turns it into a compact script-object string with
 * single-letter keys. Identity for equals and hashCode rests only on the pair taskId and senderId.
 * A flag string in identifier is read and written by position through IdentifierUtil, and the
 * has-attachments flag is one slot in it.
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

/**
 * User message entity. equals and hashCode below read taskId and senderId, so
 * those should be set before the object goes into a hash-based collection.
 */
public class Ent_UserMessage extends BasePO implements Serializable {
	private static final long serialVersionUID = 2161987791612124723L;
	private Date creationDate;
	/**
	 * Defaults to -1 rather than null, so toUserHistoryMessage copies -1 when no reference was
	 * ever set.
	 */
	private Long referenceId = -1L;
	
	/**
	 * Slots 0 to 9 hold link arguments by position; setLinkParam fills them from slot 0 upward,
	 * and toJSString emits them in order until it meets the first null.
	 */
	private String linkParam0;
	private String linkParam1;
	private String linkParam2;
	private String linkParam3;
	private String linkParam4;
	private String linkParam5;
  private String linkParam6;
  private String linkParam7;
  private String linkParam8;
  private String linkParam9;
  private String linkType;
  
  /**
   * Starts as false rather than null, so getIsRead returns false for a new message.
   */
  private Boolean isRead = false;
  
  /**
   * Stores the ordinal of Constants.LinkOpenType.open, so reordering that enum changes the default
   * value that gets saved.
   */
  private Integer openType = Constants.LinkOpenType.open.ordinal(); //打开方式
  private Integer messageCategory;

  private Integer messageSubCategory;
  private String messageContent;
  private int messageType;
  private Long senderId;
  /**
   * Defaults to 0 rather than null and is half of the equality key used by equals and hashCode.
   */
  private Long taskId = 0l;
  private Long userId;
  private String senderName;
  private String senderAccountShortname;
  private String receiverName;

  private List<Attachment> attachment;
  
  private Long userHistoryMessageId;
  
  private Integer importantLevel = 1; //消息重要级别
  
//消息防骚扰是否有@我的功能-数据库表字段
  private Integer isAt=0;
  /**
   * isAt, isReply, isTrack and isTemplate all start at 0, and toUserHistoryMessage copies each of
   * them together with templateId.
   */
  private Integer isReply=0;  
  private Integer isTrack=0;
  private Integer isTemplate=0;
  private int sourceType=0;   //消息推送类型
  //消息使用的模板id
  private Long templateId;
  
  //弹出消息类型
  private Integer popType;
  
  //弹出消息参数
  private String popParams;
  

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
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
   * Assigns the first n slots only when n is between 1 and 10, and returns with nothing changed
   * for zero or more than ten arguments. Slots past n keep their earlier values: calling ("a","b")
   * after a three-argument call leaves linkParam2 as it was.
   */
  public void setLinkParam(String... linkParams) {
    if (linkParams.length==1){
      this.linkParam0 = linkParams[0];
      return;
    } else if (linkParams.length==2){
      this.linkParam0 = linkParams[0];
      this.linkParam1 = linkParams[1];
      return;
    } else if (linkParams.length==3){
      this.linkParam0 = linkParams[0];
      this.linkParam1 = linkParams[1];
      this.linkParam2 = linkParams[2];
      return;
    } else if (linkParams.length==4){
      this.linkParam0 = linkParams[0];
      this.linkParam1 = linkParams[1];
      this.linkParam2 = linkParams[2];
      this.linkParam3 = linkParams[3];
      return;
    } else if (linkParams.length==5){
      this.linkParam0 = linkParams[0];
      this.linkParam1 = linkParams[1];
      this.linkParam2 = linkParams[2];
      this.linkParam3 = linkParams[3];
      this.linkParam4 = linkParams[4];
      return;
    } else if (linkParams.length==6){
      this.linkParam0 = linkParams[0];
      this.linkParam1 = linkParams[1];
      this.linkParam2 = linkParams[2];
      this.linkParam3 = linkParams[3];
      this.linkParam4 = linkParams[4];
      this.linkParam5 = linkParams[5];
      return;
    } else if (linkParams.length==7){
      this.linkParam0 = linkParams[0];
      this.linkParam1 = linkParams[1];
      this.linkParam2 = linkParams[2];
      this.linkParam3 = linkParams[3];
      this.linkParam4 = linkParams[4];
      this.linkParam5 = linkParams[5];
      this.linkParam6 = linkParams[6];
      return;
    } else if (linkParams.length==8){
      this.linkParam0 = linkParams[0];
      this.linkParam1 = linkParams[1];
      this.linkParam2 = linkParams[2];
      this.linkParam3 = linkParams[3];
      this.linkParam4 = linkParams[4];
      this.linkParam5 = linkParams[5];
      this.linkParam6 = linkParams[6];
      this.linkParam7 = linkParams[7];
      return;
    } else if (linkParams.length==9){
      this.linkParam0 = linkParams[0];
      this.linkParam1 = linkParams[1];
      this.linkParam2 = linkParams[2];
      this.linkParam3 = linkParams[3];
      this.linkParam4 = linkParams[4];
      this.linkParam5 = linkParams[5];
      this.linkParam6 = linkParams[6];
      this.linkParam7 = linkParams[7];
      this.linkParam8 = linkParams[8];
      return;
    } else if (linkParams.length==10){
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
      return;
    }
  }

  /**
   * Indexes 0 to 9 map to the matching getter; any other index, negative ones included, returns
   * null.
   */
  public String getLinkParam(int index) {
    if (index == 0) {
      return this.getLinkParam0();
    } else if (index == 1) {
      return this.getLinkParam1();
    } else if (index == 2) {
      return this.getLinkParam2();
    } else if (index == 3) {
      return this.getLinkParam3();
    } else if (index == 4) {
      return this.getLinkParam4();
    } else if (index == 5) {
      return this.getLinkParam5();
    } else if (index == 6) {
      return this.getLinkParam6();
    } else if (index == 7) {
      return this.getLinkParam7();
    } else if (index == 8) {
      return this.getLinkParam8();
    } else if (index == 9) {
      return this.getLinkParam9();
    }

    return null;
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

  public Integer getMessageSubCategory() {
		return messageSubCategory;
	}

	public void setMessageSubCategory(Integer messageSubCategory) {
		this.messageSubCategory = messageSubCategory;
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
	 * Saves the enum's ordinal, so the stored int depends on the order in which UserMessage_TYPE
	 * declares its constants.
	 */
	public void setMessageType(Constants.UserMessage_TYPE messageType) {
	  this.messageType = messageType.ordinal();
	}

	public Long getSenderId() {
		return senderId;
	}

	public void setSenderId(Long senderId) {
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

	private String identifier;

	/**
	 * Never returns the raw field; the value is built by IdentifierUtil.newIdentifier from the
	 * stored string with INENTIFIER_SIZE and the fill character '0'.
	 */
	public String getIdentifier() {
		return IdentifierUtil.newIdentifier(identifier, INENTIFIER_SIZE, '0');
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Width passed to IdentifierUtil when the identifier string is built in getIdentifier.
	 */
	protected static final int INENTIFIER_SIZE = 10;

	/**
	 * Reads the raw identifier field at the HAS_ATTACHMENTS ordinal position and reports true when
	 * the character there is '1'.
	 */
	public boolean isHasAttachments() {
		return IdentifierUtil.lookupInner(identifier,
				Constants.INENTIFIER_INDEX.HAS_ATTACHMENTS.ordinal(), '1');
	}

	public void setHasAttachments(boolean hasAttachments) {
		char flag = hasAttachments ? '1' : '0';
		// Starts from getIdentifier() rather than the raw field, which begins as null, so the
		// update works on the value IdentifierUtil builds.
		this.identifier = IdentifierUtil.update(this.getIdentifier(),
				Constants.INENTIFIER_INDEX.HAS_ATTACHMENTS.ordinal(), flag);
	}
	public Integer getOpenType() {
		return openType;
	}
  public void setOpenType(Integer openType) {
    this.openType = openType;
  }
  
	/**
	 * Both the creation and the update date come from creationDate, and userId is used as both
	 * user and receiver. Link parameters, attachments, names, openType, importantLevel, isRead,
	 * popType and sourceType are not copied.
	 */
	public UserHistoryMessage toUserHistoryMessage() {
		UserHistoryMessage h = new UserHistoryMessage();
		h.setIdIfNew();
		h.setCreationDate(creationDate);
		h.setUpdateDate(creationDate);
		h.setMessageCategory(messageCategory);
    h.setMessageSubCategory(messageSubCategory);
		h.setMessageContent(messageContent);
		h.setMessageType(messageType);
		h.setReferenceId(referenceId);
		h.setSenderId(senderId);
		h.setUserId(userId);
		h.setReceiverId(userId);

		//防骚扰的字段拷贝
		h.setTemplateId(templateId);
		h.setIsAt(isAt);
		h.setIsReply(isReply);
		h.setIsTrack(isTrack);
		h.setIsTemplate(isTemplate);
		return h;
	}
	
  /**
   * Two messages are equal when taskId and senderId both match, with null matching null; content
   * and userId are ignored. For example, taskId 0 and senderId 5 sent to two different users
   * compare equal.
   */
  public boolean equals(Object arg0) {
  	if(this == arg0) {
  		return true;
  	}
  	if(!(arg0 instanceof Ent_UserMessage)) {
  		return false;
  	}else {
  		Ent_UserMessage castOther = (Ent_UserMessage)arg0;
  		if((castOther.taskId == null ? this.taskId == null : castOther.taskId.equals(this.taskId))
  				&& (castOther.senderId == null ? this.senderId == null : castOther.senderId.equals(this.senderId))){
  			return true;
  		}else {
  			return false;
  		}
  	}
  }
  
  public int hashCode() {
  	// Uses the same two fields as equals: taskId 0 and senderId 5 give 0*31 + 5 = 5, and a null
  	// field counts as 0.
  	return (taskId == null ? 0 : taskId.hashCode()) * 31 + (senderId == null ? 0 : senderId.hashCode());
  }

	public List<Attachment> getAttachment() {
		return attachment;
	}

	public void setAttachment(List<Attachment> attachment) {
		this.attachment = attachment;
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
	 * Builds an object literal with unquoted keys: SID sender, SN name, T type, C content, O open
	 * type, D creation time in milliseconds. senderId and the time are wrapped in quotes, and a
	 * null senderId becomes the text null inside those quotes.
	 */
	public String toJSString() {
		StringBuilder o = new StringBuilder();
		o.append("{");
		// Any exception ends the body early, and the output then keeps only the keys written so
		// far; a null creationDate, for example, stops the string after O.
		try
		{	o.append("SID:\"" + this.senderId).append("\"");
			o.append(",").append("SN:" + JSObject.quote(this.senderName));
			o.append(",").append("T:" + this.messageType);
			o.append(",").append("C:" + JSObject.quote(messageContent));
			o.append(",").append("O:" + openType);
			o.append(",").append("D:\"" + this.creationDate.getTime()).append("\"");
				// 非必须字段
				if (senderAccountShortname != null) {
					o.append(",").append("ASN:" + JSObject.quote(senderAccountShortname));
				}
				// Link type L and parameters P0 to P9 are written only when linkType is not blank.
				if (Strings.isNotBlank(linkType)) {
					o.append(",").append("L:\"" + this.linkType).append("\"");
					for (int i = 0; i < 10; i++) {
						String linkParamX = null;
						try {
							// Reads linkParam0 to linkParam9 by property name through BeanUtils.
							// The loop stops at the first null, so a gap hides every later slot;
							// an exception on one index skips only that index.
							linkParamX = BeanUtils.getNestedProperty(this, "linkParam" + i);
							if (linkParamX == null) {
								break;
							}
							o.append(",").append("P" + i + ":" + JSObject.quote(linkParamX));
						} catch (Exception e) {
							//ignore
						}
					}
				}
				if (attachment != null && !attachment.isEmpty()) {
					o.append(",A:[");
					for (int i = 0; i < attachment.size(); i++) {
						Attachment att = attachment.get(i);
						if (i > 0) {
							o.append(",");
						}
						o.append("{");
									o.append("N:" + JSObject.quote(att.getFilename()) + ",");
									o.append("S:" + att.getSize() + ",");
									o.append("U:\"" + att.getFileUrl() + "\",");
									o.append("I:\"" + att.getIcon() + "\",");
									// A null attachment creation date throws here, and the outer
									// catch then drops the rest of the array, including its
									// closing bracket.
									o.append("D:\"" + att.getCreatedate().getTime() + "\"");
						o.append("}");
					}
					o.append("]");
				}
		} catch(Exception e) {
			
		}
	    // Always appended, even after an exception, so the result always ends with a closing
	    // brace.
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
