/*
 * Represents one message sent to a user, with sender and receiver details, a category and type, up
 * to ten link parameters and an optional attachment list. Whether attachments exist is kept as a
 * flag character inside the identifier string, read and written through IdentifierUtil. toJSString
 * turns the message into a JavaScript object literal with short keys, and toUserHistoryMessage
 * copies part of it into a new history record. Equality and hashing depend on taskId and senderId
 * only.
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

public class Ent_UserMessage extends BasePO implements Serializable{

	private static final long serialVersionUID = 2161987791612124723L;
	
	private Date creationDate; //发送时间
	
	/**
	 * Defaults are 0 for taskId and -1 for referenceId; both are boxed, so a setter can still
	 * store null.
	 */
	private Long taskId = 0L;// 任务ID
	private Long referenceId = -1L;// 应用引用ID（如：公文、协同、会议、信息等）
	private Long senderId;// 发送用户ID
	private String senderName;//发送者名字
	private Long userId;// 接收用户ID
	private Integer importantLevel = 1;//重要程度
	private String senderAccountShortname;// 发送单位简称
	private String receiverName; //接收者名字
	
	/**
	 * The ten link parameters are filled by setLinkParam or their own setters and read back by
	 * property name in toJSString.
	 */
	private String linkParam0;	// 链接参数 0
	private String linkParam1;	// 链接参数 1
	private String linkParam2;	// 链接参数 参考 2
	private String linkParam3;	// 链接参数 参考 3
	private String linkParam4;	// 链接参数 参考 4
	private String linkParam5;	// 链接参数 参考 5
	private String linkParam6;	// 链接参数 参考 6
	private String linkParam7;	// 链接参数 参考 7
	private String linkParam8;	// 链接参数 参考 8
	private String linkParam9;	// 链接参数 参考 9
	
	private String linkType;// 信息的链接类型
	private Integer messageCategory;     	// 信息属于 应用类型　
	private String messageContent;// 具体信息内容
	/**
	 * Stored as an int; the enum overload of setMessageType stores the constant's ordinal.
	 */
	private int messageType;// 信息类型,如：留言、公文等
	
	/**
	 * Only the HAS_ATTACHMENTS position of this string is used in this class, holding '1' or '0'.
	 */
	private String identifier;//全局标识 判断是否有附件
	private Boolean isRead = false;  //是否已经读取
	
	private List<Attachment> attachment;
	private Long userHistoryMessageId;//个人历史消息的关联标识
	/**
	 * Defaults to the ordinal of LinkOpenType.open and is emitted under the O key by toJSString.
	 */
	private Integer openType = Constants.LinkOpenType.open.ordinal();//连接打开方式
	
	/**
	 * Serves both as the identifier size passed to IdentifierUtil and as the count of link
	 * parameters toJSString tries, ten in each case.
	 */
	protected static final int  INENTIFIER_SIZE=10;
	
	public Ent_UserMessage() {
		
	}
	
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
	 * For n arguments between 1 and 10 this sets linkParam0 through linkParam(n-1) and leaves the
	 * rest unchanged; zero or more than ten arguments change nothing. For example
	 * setLinkParam("a", "b") sets only linkParam0 and linkParam1.
	 */
	public void setLinkParam(String... linkParams){
		
		if(linkParams.length==1){
			this.linkParam0 = linkParams[0];
		}else if(linkParams.length==2){
			this.linkParam0 = linkParams[0];
			this.linkParam1 = linkParams[1];
		}else if(linkParams.length==3){
			this.linkParam0 = linkParams[0];
			this.linkParam1 = linkParams[1];
			this.linkParam2 = linkParams[2];
		}else if(linkParams.length==4){
			this.linkParam0 = linkParams[0];
			this.linkParam1 = linkParams[1];
			this.linkParam2 = linkParams[2];
			this.linkParam3 = linkParams[3];
		}else if(linkParams.length==5){
			this.linkParam0 = linkParams[0];
			this.linkParam1 = linkParams[1];
			this.linkParam2 = linkParams[2];
			this.linkParam3 = linkParams[3];
			this.linkParam4 = linkParams[4];
		}else if(linkParams.length==6){
			this.linkParam0 = linkParams[0];
			this.linkParam1 = linkParams[1];
			this.linkParam2 = linkParams[2];
			this.linkParam3 = linkParams[3];
			this.linkParam4 = linkParams[4];
			this.linkParam5 = linkParams[5];
		}else if(linkParams.length==7){
			this.linkParam0 = linkParams[0];
			this.linkParam1 = linkParams[1];
			this.linkParam2 = linkParams[2];
			this.linkParam3 = linkParams[3];
			this.linkParam4 = linkParams[4];
			this.linkParam5 = linkParams[5];
			this.linkParam6 = linkParams[6];
		}else if(linkParams.length==8){
			this.linkParam0 = linkParams[0];
			this.linkParam1 = linkParams[1];
			this.linkParam2 = linkParams[2];
			this.linkParam3 = linkParams[3];
			this.linkParam4 = linkParams[4];
			this.linkParam5 = linkParams[5];
			this.linkParam6 = linkParams[6];
			this.linkParam7 = linkParams[7];
		}else if(linkParams.length==9){
			this.linkParam0 = linkParams[0];
			this.linkParam1 = linkParams[1];
			this.linkParam2 = linkParams[2];
			this.linkParam3 = linkParams[3];
			this.linkParam4 = linkParams[4];
			this.linkParam5 = linkParams[5];
			this.linkParam6 = linkParams[6];
			this.linkParam7 = linkParams[7];
			this.linkParam8 = linkParams[8];
		}else if(linkParams.length==10){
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
	 * Stores the ordinal, so the stored int follows the enum's declaration order.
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
	
	/**
	 * Returns not the raw field but the stored value passed through IdentifierUtil.newIdentifier
	 * with size INENTIFIER_SIZE and fill character '0'.
	 */
	public String getIdentifier(){
		return IdentifierUtil.newIdentifier(this.identifier,Ent_UserMessage.INENTIFIER_SIZE, '0');
	}
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	/**
	 * Reads the raw field rather than getIdentifier and is true when the HAS_ATTACHMENTS position
	 * holds '1'.
	 */
	public boolean isHasAttachments(){
		return IdentifierUtil.lookupInner(this.identifier, Constants.INENTIFIER_INDEX.HAS_ATTACHMENTS.ordinal(), '1');
	}
	
	public void setHasAttachments(boolean hasAttachments){
		char flag = hasAttachments ? '1': '0';
		// Starts from getIdentifier rather than the raw field and stores the result of
		// IdentifierUtil.update back into the field.
		this.identifier = IdentifierUtil.update(this.getIdentifier(), Constants.INENTIFIER_INDEX.HAS_ATTACHMENTS.ordinal(), flag);
	}
	
	public Integer getOpenType() {
		return openType;
	}
	public void setOpenType(Integer openType) {
		this.openType = openType;
	}
	/**
	 * The history record gets its own id from setIdIfNew before any field is copied, and userId is
	 * written as both user and receiver. taskId, the names, link fields, openType, identifier and
	 * attachments are not copied.
	 */
	public UserHistoryMessage toUserHistoryMessage(){
		UserHistoryMessage h = new UserHistoryMessage();
		h.setIdIfNew();
		
		h.setCreationDate(this.creationDate);
		h.setMessageCategory(this.messageCategory);
		h.setMessageContent(this.messageContent);
		h.setMessageType(this.messageType);
		h.setReferenceId(this.referenceId);
		h.setSenderId(this.senderId);
		h.setUserId(this.userId);
		
		h.setReceiverId(this.userId);
		
		return h;
	}

	@Override
	public boolean equals(Object arg0) {
		// The same reference is equal at once; anything that is not an Ent_UserMessage, null
		// included, is not.
		if(this==arg0) return true;
		if(!(arg0 instanceof Ent_UserMessage)) return false;
		
		Ent_UserMessage castOther = (Ent_UserMessage)arg0;
		// Only taskId and senderId decide equality; id, userId and content play no part. The other
		// object's taskId must be non-null or this throws; a null senderId matches only a null senderId.
		if(castOther.taskId.equals(this.taskId) && (castOther.senderId == null ? this.senderId == null : castOther.senderId.equals(this.senderId))){
			return true;
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		// The hash comes from taskId and senderId, the same fields that decide equality.
		return 31 * (taskId == null ? 0 : taskId.hashCode()) + (senderId == null ? 0 : senderId.hashCode());
	}

	public List<Attachment> getAttachment(){
		return this.attachment;
	}
	public void setAttachment(List<Attachment> attachment){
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

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	/**
	 * Builds a brace-wrapped literal with keys SID, SN, T, C, O and D, then ASN when a short name
	 * is set, L and P0 onward when linkType is non-blank, and A when attachments exist. senderId
	 * and the date sit inside double quotes while T and O are bare numbers. An exception at any
	 * step ends the remaining output, but the closing brace is still appended.
	 */
	public String toJSString(){
		StringBuilder o = new StringBuilder();
		o.append("{");
		
		try {

			// A null senderId is written as the text null inside the quotes.
			o.append("SID:\""+this.senderId+"\"").append(",");
			o.append("SN:"+JSObject.quote(senderName)).append(",");
			o.append("T:"+this.messageType).append(",");
			o.append("C:"+JSObject.quote(this.messageContent)).append(",");
			o.append("O:"+this.openType).append(",");
			// D is creationDate in milliseconds; a null creationDate throws here, so output stops
			// after the O entry.
			o.append("D:\""+this.creationDate.getTime()).append("\"");
			if(this.senderAccountShortname != null){
				o.append(",");
				o.append("ASN:"+JSObject.quote(this.senderAccountShortname));
			}
			
			if(Strings.isNotBlank(linkType)){
				o.append(",");
				o.append("L:\""+this.linkType).append("\"");
				
				// 依次输出 linkParam0..9，遇到第一个为空的参数即停止
				for(int i=0;i<Ent_UserMessage.INENTIFIER_SIZE;i++){
					try{
						// Reads the field by property name through BeanUtils; an exception for one
						// index is swallowed and the loop moves on. For example linkParam0 "a" and
						// linkParam1 null give only P0.
						String linkParamX = BeanUtils.getNestedProperty(this, "linkParam"+i);
						if(linkParamX==null)break;
						o.append(",");
						o.append("P"+i+":"+JSObject.quote(linkParamX));
					}catch(Exception e){}
				}
			}
			if(attachment != null &&  !attachment.isEmpty()){
				o.append(",A:[");
				for(int i=0;i<attachment.size();i++){
					Attachment att = attachment.get(i);
					if(i>0) o.append(",");
					o.append("{");
						o.append("N:"+JSObject.quote(att.getFilename())).append(",");
						o.append("S:"+String.valueOf(att.getSize())).append(",");
						o.append("U:\""+String.valueOf(att.getFileUrl())).append("\",");
						o.append("I:\""+att.getIcon()).append("\",");
						o.append("D:\""+String.valueOf(att.getCreatedate().getTime())).append("\"");
					o.append("}");
				}
				o.append("]");
			}
		}catch(Exception e){}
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
	
}
