/*
 * Holds one user message as it moves through the pipelines: sender and receiver, category, type
 * and open type codes, text content, an optional body, a link type with parameters, and delivery
 * flags. getBodyContent chooses which stored body to show from the body type. getRemoteURL turns
 * the link into an external access address built from a shared, lazily computed prefix and caches
 * the result on the instance.
 */
package com.rentedex.ctp.common.usermessage.pipeline;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.usermessage.UserMessageUtil;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.util.LightWeightEncoder;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Date;

/**
 * 消息对象
 *
 */
public class Message implements Serializable{
    
	public int getIsAt() {
        return isAt;
    }

    public void setIsAt(int isAt) {
        this.isAt = isAt;
    }

    public int getIsReply() {
        return isReply;
    }

    public void setIsReply(int isReply) {
        this.isReply = isReply;
    }

    public int getIsTrack() {
        return isTrack;
    }

    public void setIsTrack(int isTrack) {
        this.isTrack = isTrack;
    }

    public int getIsTemplate() {
        return isTemplate;
    }

    public void setIsTemplate(int isTemplate) {
        this.isTemplate = isTemplate;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

	private V3xOrgMember senderMember;
	private V3xOrgMember receiverMember;
	/**
	 * @see MessageCategory
	 */
	private int category;
	/**
	 * @see MessageType
	 */
	private int type;
	/**
	 * @see MessageOpenType
	 */
	private int openType;
	private String content;
	//非HTML正文时返回此属性
	private String bodyFinalContent;
	private String bodyContent;
	private String bodyType;
	private Date bodyCreateDate;
	private Long referenceId;
	private Date createDate;
	private String linkType;
	private String[] linkParams;
	/**
	 * Defaults to true, so a message counts as going to an online receiver unless set otherwise.
	 */
	private boolean receiverOnline = true;
	
	//切换消息状态成功标识,默认为false
	private Boolean isRead = false;
	//消息中心ID
	private Long userHistoryMessageId;
	//消息重要程度
	private Integer importmentLevel;
	
	private boolean isForceSMS;
	
	private Object[] messageFilterArgs;
	private int isAt = 0;    //消息体是否有@
    private int isReply = 0; //是否有回复
    private int isTrack = 0; //是否跟踪
    private int isTemplate = 0; //是否是协同模板或流程模板
    private int sourceType = 0;
    private Long templateId;
	public Message(){}
	
	/**
	 * @return the bodyContent
	 */
	public String getBodyContent() {
		// Returns an empty string when any of body type, body text or body date is missing, so all
		// three must be supplied through setBody.
		if(Strings.isBlank(this.bodyType) 
				|| Strings.isBlank(this.bodyContent) 
				|| this.bodyCreateDate == null){
			return "";
		}
		// Type "HTML" or "10" returns the raw body; any other type returns bodyFinalContent, which
		// setBody does not change.
		if("HTML".equals(this.bodyType) || "10".equals(this.bodyType)){
			return this.bodyContent;
		}
		return this.bodyFinalContent;
	}	
	
	/**
	 * Sets the three values that getBodyContent checks together; a null date makes getBodyContent
	 * return an empty string even when text is given.
	 */
	public void setBody(String bodyContent, String bodyType, Date bodyCreateDate){
		this.bodyContent = bodyContent;
		this.bodyType = bodyType;
		this.bodyCreateDate = bodyCreateDate;
	}
	
	/**
	 * @return the category
	 * @see MessageCategory
	 */
	public int getCategory() {
		return category;
	}
	/**
	 * @param category the category to set
	 */
	public void setCategory(int category) {
		this.category = category;
	}
	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}
	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * @return the createDate
	 */
	public Date getCreateDate() {
		return createDate;
	}
	/**
	 * @param createDate the createDate to set
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	/**
	 * @return the linkParams
	 */
	public String[] getLinkParams() {
		return linkParams;
	}
	/**
	 * @param linkParams the linkParams to set
	 */
	public void setLinkParams(String... linkParams) {
		// Varargs: an array argument is stored as the same reference, and a call with no arguments
		// stores an empty array, so getRemoteURL then adds no P parameters.
		this.linkParams = linkParams;
	}
	/**
	 * @return the linkType
	 */
	public String getLinkType() {
		return linkType;
	}
	/**
	 * @param linkType the linkType to set
	 */
	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}
	/**
	 * @return the openType
	 * @see MessageOpenType
	 */
	public int getOpenType() {
		return openType;
	}
	/**
	 * @param openType the openType to set
	 * @see MessageOpenType
	 */
	public void setOpenType(int openType) {
		this.openType = openType;
	}
	/**
	 * @return the receiverMember
	 */
	public V3xOrgMember getReceiverMember() {
		return receiverMember;
	}
	/**
	 * @param receiverMember the receiverMember to set
	 */
	public void setReceiverMember(V3xOrgMember receiverMember) {
		this.receiverMember = receiverMember;
	}
	/**
	 * @return the referenceId
	 */
	public Long getReferenceId() {
		return referenceId;
	}
	/**
	 * @param referenceId the referenceId to set
	 */
	public void setReferenceId(Long referenceId) {
		this.referenceId = referenceId;
	}
	/**
	 * @return the senderMember
	 */
	public V3xOrgMember getSenderMember() {
		return senderMember;
	}
	
	/**
	 * 返回发送人ID，如果不存在，返回-1
	 * @return
	 */
	public long getSenderMemberId(){
		return senderMember == null? -1: senderMember.getId();
	}
	
	/**
	 * @param senderMember the senderMember to set
	 */
	public void setSenderMember(V3xOrgMember senderMember) {
		this.senderMember = senderMember;
	}
	/**
	 * @return the isForceSMS
	 */
	public boolean isForceSMS() {
		return isForceSMS;
	}
	/**
	 * @param isForceSMS the isForceSMS to set
	 */
	public void setForceSMS(boolean isForceSMS) {
		this.isForceSMS = isForceSMS;
	}
	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Shared by all messages and computed on first use only: a blank internet site URL is stored
	 * as an empty string, and later changes to the site URL or context path are not seen.
	 */
	private static String URLPrefix = null;
	private static String getURLPrefix(){
		if(URLPrefix == null){
			String a8InternetSiteURL = SystemEnvironment.getInternetSiteURL();
			if(Strings.isBlank(a8InternetSiteURL)){
				URLPrefix = "";
			}else{
				// The prefix is the site URL, then the context path, then the third-party
				// controller entry with method=access; getRemoteURL appends its own parameters
				// after it with &.
				URLPrefix = a8InternetSiteURL + SystemEnvironment.getContextPath() + "/thirdpartyController.do?method=access";
			}			
		}		
		return URLPrefix;
	}
	/**
	 * Caches a successful getRemoteURL result; null results are not cached, so those calls repeat
	 * the lookup.
	 */
	private String remoteURL;
	/**
	 * 返回通过第三方访问入口打开消息的地址；未配置外网地址、链接为空或为javascript时返回null
	 * @return
	 */
	public String getRemoteURL(){
		// Once cached, later changes to linkType, linkParams, receiver or create date do not
		// change the returned address.
		if(remoteURL != null){
			return remoteURL;
		}
		String _URLPrefix = getURLPrefix();
		// The linkType key is mapped to a link through UserMessageUtil; a null key or a key
		// missing from that map gives no address.
		String link = linkType == null? null: UserMessageUtil.getMessageLinkType().get(linkType);
		// The javascript: check ignores case, so "JavaScript:" links also give null.
		if(Strings.isBlank(link) || link.toLowerCase().startsWith("javascript:") || Strings.isBlank(_URLPrefix)){
			return null;
		}
		StringBuilder url = new StringBuilder();
		url.append(_URLPrefix);
		// A receiver and a create date are needed at this point; the receiver id, the link type
		// key and the create time in milliseconds are joined as M=, L= and T= before encoding.
		String enc = LightWeightEncoder.encodeString("M=" + getReceiverMember().getId() + "&L=" + linkType + "&T="+createDate.getTime());

		// The single-argument URLEncoder.encode uses the platform default charset and turns spaces
		// into +.
		url.append("&enc=" + URLEncoder.encode(enc));
		
		if(linkParams != null){
			for(String string: linkParams){
				// Each parameter becomes its own P value in array order; for example {"12", "a b"}
				// appends &P=12&P=a+b, and a null entry is sent as the text null.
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

	public Object[] getMessageFilterArgs() {
		return messageFilterArgs;
	}

	public void setMessageFilterArgs(Object[] messageFilterArgs) {
		this.messageFilterArgs = messageFilterArgs;
	}

	public int getSourceType() {
		return sourceType;
	}
	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}
	
}
