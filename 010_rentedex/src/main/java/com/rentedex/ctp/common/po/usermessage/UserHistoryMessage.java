/*
 * Holds one stored personal message reminder: timestamps, category and content, sender and
 * receiver, read and count flags, template and popup settings, and ten link parameters. Callers
 * fill the link parameters one by one or through setLinkParam, which assigns a leading run from a
 * varargs array. getLink then joins linkType and those parameters into a pipe-separated string.
 * When the URL template registered for linkType in UserMessageUtil's link-type map contains a
 * v={...} section, getLink also appends a digest of the selected parameters computed by
 * SecurityHelper.func_digest. Several fields start with non-null defaults rather than null.
 */
package com.rentedex.ctp.common.po.usermessage;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.security.SecurityHelper;
import com.rentedex.ctp.common.usermessage.Constants;
import com.rentedex.ctp.common.usermessage.UserMessageUtil;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人消息提醒——持久化对象
 */
@SuppressWarnings("serial")
public class UserHistoryMessage extends BasePO implements Serializable {

	private static final long serialVersionUID = -799742151545057663L;

	private Date creationDate;

	private Date updateDate;

	private Long referenceId;
	
	private Integer messageCategory;

	private Integer messageSubCategory;

	private String messageCategoryName;

	private String messageContent;

	private Integer messageType;

	private Long senderId;

	private Long receiverId;

	private Long userId;

	/**
	 * Defaults to "-" so a message with no sender name set still has a displayable value;
	 * receiverName below uses the same default.
	 */
	private String senderName = "-";
	
	private String senderAccountShortname;
	
	private String receiverName = "-";

	private String linkType;

	/**
	 * Defaults to the ordinal of Constants.LinkOpenType.open, stored as an Integer.
	 */
	private Integer openType = Constants.LinkOpenType.open.ordinal();

	/**
	 * First of ten ordered link parameters; getLink reads them as positions 0 to 9 and stops at
	 * the first blank one, so a gap hides every later parameter.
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
	
	private Boolean isRead  = false;
	
	private Boolean isCount = false;
	
	/**
	 * Starts at 1, while isAt, isReply, isTrack, isTemplate and sourceType below start at 0 rather
	 * than null.
	 */
	private Integer importantLevel = 1;
	
	private Integer isAt = 0;
	
	private Integer isReply = 0;
	
	private Integer isTrack = 0;
	
	private Integer isTemplate = 0;
	
	private Integer sourceType = 0;
	
	private Long templateId;
	
	private Integer popType;
	
	private String popParams;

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

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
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

	public Long getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(Long referenceId) {
		this.referenceId = referenceId;
	}

	public Long getSenderId() {
		return senderId;
	}

	public void setSenderId(Long senderId) {
		this.senderId = senderId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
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

	public Long getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(Long receiverId) {
		this.receiverId = receiverId;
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

	public void setOpenType(Integer openType) {
		this.openType = openType;
	}

	public String getMessageCategoryName() {
		return messageCategoryName;
	}

	public void setMessageCategoryName(String messageCategoryName) {
		this.messageCategoryName = messageCategoryName;
	}

	// 设置跳转参数，最多10个，超过则不设置
	public void setLinkParam(String... linkParams) {
		// Null or empty input changes nothing. Each case falls through to the next, so a length n
		// enters at case n and assigns every parameter from index n-1 down to 0; for example three
		// values set linkParam2, linkParam1 and linkParam0. Fields beyond the given length keep
		// their old values, and arrays longer than ten match no case, so nothing is set at all.
		if(linkParams != null && linkParams.length > 0) {
			switch(linkParams.length) {
			case 10: 
				linkParam9 = linkParams[9];
			case 9: 
				linkParam8 = linkParams[8];
			case 8: 
				linkParam7 = linkParams[7];
			case 7: 
				linkParam6 = linkParams[6];
			case 6: 
				linkParam5 = linkParams[5];
			case 5: 
				linkParam4 = linkParams[4];
			case 4: 
				linkParam3 = linkParams[3];
			case 3: 
				linkParam2 = linkParams[2];
			case 2: 
				linkParam1 = linkParams[1];
			case 1: 
				linkParam0 = linkParams[0];
				break;
			}
		}
	}

	// 拼接消息链接，并按链接类型中v={...}指定的参数附加校验码vc
	public String getLink() {
		// Position in this array is the key that the v={...} indexes in the link template refer
		// to.
		String[] paragrams = new String[] {linkParam0, linkParam1, linkParam2, linkParam3, linkParam4, linkParam5, linkParam6, linkParam7, linkParam8, linkParam9};
		
		List<String> paramIndexList = new ArrayList<String>();
		// Only a non-blank linkType is looked up; otherwise paramIndexList stays empty and no vc
		// part is added.
		if(Strings.isNotBlank(linkType)) {
			Map<String, String> message_link_type = UserMessageUtil.getMessageLinkType();
			String openableUrl =  message_link_type.get(linkType);
			String paramIndexStr = null;
			if(openableUrl != null && openableUrl.trim().length() >0) {
				int beginIndex = openableUrl.indexOf("v={");
				int endIndex = 0;
				if(beginIndex != -1) {
					// Skips past the three characters of "v={" so the substring starts at the
					// first index.
					beginIndex += 3;
					
					endIndex = openableUrl.indexOf("}", beginIndex);
					// A missing closing brace or an empty v={} (end equal to begin) yields no
					// indexes.
					if(endIndex != -1 && endIndex > beginIndex) {
						paramIndexStr = openableUrl.substring(beginIndex, endIndex);
						
						// Indexes are comma-separated and trimmed, so "v={0, 2}" gives the list
						// "0", "2".
						if(paramIndexStr.indexOf(",") == -1) {
							paramIndexList.add(paramIndexStr.trim());
						} else {
							String[] paramIndexArray = paramIndexStr.split(",");
							for(String paramIndexTmp : paramIndexArray) {
								paramIndexList.add(paramIndexTmp.trim());
							}
						}
					}
				}
			}
		}
		
		// Keys are parameter positions as strings so they match the text indexes taken from the
		// template.
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		StringBuilder sb = new StringBuilder();
		sb.append(linkType);
		int p = 0;
		// Stops at the first blank parameter; the p++ before that break has no later effect. For
		// example, parameters A, null, C produce "type|A" and put only key "0" in paramMap.
		for(String param : paragrams) {
			if(Strings.isBlank(param)) {
				p++;
				break;
			}
			paramMap.put(String.valueOf(p), param);
			sb.append("|").append(param);
			if ("message.link.webservice.message".equals(linkType)) {// webservice消息只保留第一个参数，后面的参数过滤掉
				break;
			}
			p++;
		}
		
		List<String> vList = new ArrayList<String>();
		if(paramIndexList.size() > 0) {
			// Follows template order, and skips indexes with no entry in paramMap, such as
			// positions after the first blank parameter.
			for(String paramIndex : paramIndexList) {
				String vTmp = paramMap.get(paramIndex);
				if( vTmp != null) {
					vList.add(paramMap.get(paramIndex));
				}
			}
		}
		
		String vc = null;
		// Only one to five selected values produce a digest; six or more leave vc null and no |vc:
		// part is written. Worked case: a template containing v={0,2} with parameters A, B, C
		// gives "type|A|B|C|vc:" followed by func_digest(A, C).
		if(vList.size() > 0) {
			if(vList.size() == 1) {
				vc = SecurityHelper.func_digest(vList.get(0));
			}else if(vList.size() == 2) {
				vc = SecurityHelper.func_digest(vList.get(0), vList.get(1));
			}else if(vList.size() == 3) {
				vc = SecurityHelper.func_digest(vList.get(0), vList.get(1), vList.get(2));
			}else if(vList.size() == 4) {
				vc = SecurityHelper.func_digest(vList.get(0), vList.get(1), vList.get(2), vList.get(3));
			}else if(vList.size() == 5) {
				vc = SecurityHelper.func_digest(vList.get(0), vList.get(1), vList.get(2), vList.get(3), vList.get(4));
			}
			
			if(vc != null) {
				sb.append("|vc:").append(vc);
			}
		}
		return sb.toString();
	}

	public Boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(Boolean isRead) {
		this.isRead = isRead;
	}

	public Boolean getIsCount() {
		// A null isCount, for example after setIsCount(null), reads as false.
		if(isCount == null) {
			return false;
		}else {
			return isCount;
		}
	}

	public void setIsCount(Boolean isCount) {
		this.isCount = isCount;
	}

	public Integer getImportantLevel() {
		return importantLevel;
	}

	public void setImportantLevel(Integer importantLevel) {
		this.importantLevel = importantLevel;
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

	public Long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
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

	public Integer getSourceType() {
		return sourceType;
	}

	public void setSourceType(Integer sourceType) {
		this.sourceType = sourceType;
	}
	
}
