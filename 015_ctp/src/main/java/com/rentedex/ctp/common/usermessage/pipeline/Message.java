/*
 * Carries one user message (sender, receiver, classification, text, optional body and link data)
 * from the code that sends it to each display pipeline's worker thread. getBodyContent decides
 * which stored body string to hand back from the body type, and returns an empty string unless
 * setBody has filled all three body fields. getRemoteURL builds an external access address from a
 * class-wide prefix, the link-type registry in UserMessageManagerImpl and an encoded token of
 * receiver, link type and creation time. It keeps the result on the instance and returns that on
 * later calls.
 */
package com.rentedex.ctp.common.usermessage.pipeline;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.usermessage.UserMessageManagerImpl;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.util.LightWeightEncoder;
import com.rentedex.ctp.util.Strings;

import java.net.URLEncoder;
import java.util.Date;

/**
 * 消息对象，仅供展现消息通道使用
 */
public class Message {

  /**
   * May be null; getSenderMemberId reports a missing sender as -1 instead of failing.
   */
  private V3xOrgMember  senderMember;

  private V3xOrgMember  receiverMember;

  /**
   * 消息分类
   */
  private int           category;

  /**
   * 消息类型
   */
  private int           type;

  /**
   * Copied unchanged onto the persisted record by PCMessagePipeline.
   */
  private int           openType;

  /**
   * 消息文字内容
   */
  private String        content;

  /**
   * 格式化好的内容
   */
  private String        bodyFinalContent;

  /**
   * 正文内容，因为部分消息没有正文内容，所以在使用时一定要判断正文内容是否为空
   */
  private String        bodyContent;

  /**
   * 正文类型，因为部分消息没有正文内容，所以在使用时一定要判断正文内容是否为空
   */
  private String        bodyType;

  /**
   * 正文内容创建时间，因为部分消息没有正文内容，所以在使用时一定要判断正文内容是否为空
   */
  private Date          bodyCreateDate;

  private Long          referenceId;

  private Date          createDate;

  private String        linkType;

  /**
   * In getRemoteURL each element becomes its own P query parameter; PCMessagePipeline stores them
   * only when the link type is not blank.
   */
  private String[]      linkParams;

  private boolean       isForceSMS;
  
  /**
   * Starts as true, so a message counts as going to an online receiver until
   * setReceiverOnline(false) is called.
   */
  private boolean       receiverOnline = true;

  /**
   * Boxed and starts as false; setIsRead can still store null.
   */
  private Boolean	    isRead = false;
  
  /**
   * 历史信息Id
   */
  private Long			userHistoryMessageId;
  
  /**
   * 消息重要程度
   */
  private Integer		importmentLevel;

  /**
   * Returns "" unless body type, body content and body creation date are all present. An HTML
   * body, marked either by the literal "HTML" or by the string form of MainbodyType.HTML's key,
   * comes back as the raw bodyContent. Any other type returns bodyFinalContent instead. Example:
   * type "HTML", content "<p>x</p>", date set, gives "<p>x</p>"; the same call with a null date
   * gives "".
   */
  public String getBodyContent() {
    if (Strings.isBlank(bodyType) || Strings.isBlank(bodyContent) || bodyCreateDate == null) {
      return "";
    } else if ("HTML".equals(bodyType) || (MainbodyType.HTML.getKey() + "").equals(bodyType)) {
      return this.bodyContent;
    } else {
      return bodyFinalContent;
    }
  }

  /**
   * Sets the three fields that getBodyContent checks together, so a body passed without a type or
   * date still reads back as "".
   */
  public void setBody(String bodyContent, String bodyType, Date bodyCreateDate) {
    this.bodyContent = bodyContent;
    this.bodyType = bodyType;
    this.bodyCreateDate = bodyCreateDate;
  }

  public int getCategory() {
    return category;
  }

  public void setCategory(int category) {
    this.category = category;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public Date getCreateDate() {
    return createDate;
  }

  public void setCreateDate(Date createDate) {
    this.createDate = createDate;
  }

  public String[] getLinkParams() {
    return linkParams;
  }

  public void setLinkParams(String... linkParams) {
    this.linkParams = linkParams;
  }

  public String getLinkType() {
    return linkType;
  }

  public void setLinkType(String linkType) {
    this.linkType = linkType;
  }

  public int getOpenType() {
    return openType;
  }

  public void setOpenType(int openType) {
    this.openType = openType;
  }

  public V3xOrgMember getReceiverMember() {
    return receiverMember;
  }

  public void setReceiverMember(V3xOrgMember receiverMember) {
    this.receiverMember = receiverMember;
  }

  public Long getReferenceId() {
    return referenceId;
  }

  public void setReferenceId(Long referenceId) {
    this.referenceId = referenceId;
  }

  public V3xOrgMember getSenderMember() {
    return senderMember;
  }

  /**
   * The -1 here is what PCMessagePipeline stores as the sender id when a message has no sender.
   */
  public long getSenderMemberId() {
    return senderMember == null ? -1 : senderMember.getId();
  }

  public void setSenderMember(V3xOrgMember senderMember) {
    this.senderMember = senderMember;
  }

  public boolean isForceSMS() {
    return isForceSMS;
  }

  public void setForceSMS(boolean isForceSMS) {
    this.isForceSMS = isForceSMS;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }
  
  /**
   * Shared by every message. It is filled on the first getURLPrefix call and kept afterwards,
   * including the empty-string result, which is not null and so is never recomputed.
   */
  private static String URLPrefix = null;
  
  /**
   * Yields "" when no internet site URL is configured. Otherwise it joins the site URL, the
   * context path and the thirdpartyController access path.
   */
  private static String getURLPrefix() {
    if (URLPrefix == null) {
      String internetSiteURL = SystemEnvironment.getInternetSiteURL();
      if (Strings.isBlank(internetSiteURL)) {
        URLPrefix = "";
      } else {
        URLPrefix = internetSiteURL + SystemEnvironment.getContextPath() + "/thirdpartyController.do?method=access";
      }
    }
    return URLPrefix;
  }
  
  /**
   * Per-message cache of the built address; only a non-null result is stored, so a null outcome is
   * worked out again on each call.
   */
  private String remoteURL = null;
  
  /**
   * 生成外部访问地址，链接类型为空、为javascript或未配置外网地址时返回null
   */
  public String getRemoteURL() {
    // Once built, later changes to link type, link parameters, receiver or creation date do not
    // change the returned address.
    if (remoteURL != null) {
      return remoteURL;
    }
    String _URLPrefix = getURLPrefix();
    // A link type with no registered link, or one whose link is a javascript: call, gives null
    // before the prefix is even checked.
    String link = (String) UserMessageManagerImpl.getMessageLinkType().get(linkType);
    if (Strings.isBlank(link) || link.toLowerCase().startsWith("javascript:")) {
        return null;
    }
    
    if(Strings.isBlank(_URLPrefix)) {
        return null;
    }

    StringBuilder url = new StringBuilder();
    url.append(_URLPrefix);
    
    // Requires a receiver and a creation date. The token packs the receiver id, the link type and
    // the creation time in milliseconds.
    String enc = LightWeightEncoder.encodeString("M=" + getReceiverMember().getId() + "&L=" + linkType + "&T=" + createDate.getTime());
    
    // URL-encoding keeps any & or = inside the token or a parameter from splitting the query
    // string.
    url.append("&enc=" + URLEncoder.encode(enc));
    
    if (this.linkParams != null) {
      // String.valueOf turns a null element into the text "null" instead of throwing.
      for (String string : linkParams) {
        url.append("&P=" + URLEncoder.encode(String.valueOf(string)));
      }
    }
    
    remoteURL = url.toString();
    return remoteURL;
  }

  public boolean isReceiverOnline() {
    return receiverOnline;
  }

  public void setReceiverOnline(boolean receiverOnline) {
    this.receiverOnline = receiverOnline;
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

	public Integer getImportmentLevel() {
		return importmentLevel;
	}

	public void setImportmentLevel(Integer importmentLevel) {
		this.importmentLevel = importmentLevel;
	}
	
    public String getBodyType() {
		return bodyType;
	}
}
