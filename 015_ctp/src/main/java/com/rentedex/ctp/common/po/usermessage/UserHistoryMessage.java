/*
 * Holds one user message record: content, category and type codes, sender and receiver ids and
 * names, read flag, importance, and up to ten positional link parameters. setLinkParam fills the
 * parameters from an array. getLink reads them back as a pipe-joined string that starts with the
 * link type. When that type's URL template from UserMessageManagerImpl names parameter indexes
 * inside a "v={...}" section, getLink also appends a "vc:" value computed by
 * SecurityHelper.func_digest over those parameters. The remaining methods are plain accessors.
 */
package com.rentedex.ctp.common.po.usermessage;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.security.SecurityHelper;
import com.rentedex.ctp.common.usermessage.Constants;
import com.rentedex.ctp.common.usermessage.UserMessageManagerImpl;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史消息对象
 */
public class UserHistoryMessage extends BasePO {
    private static final long serialVersionUID = -799742151545057663L;
    private Date creationDate;
    /**
     * 事项ID
     */
    private Long referenceId;
    private Integer messageCategory;
    private String messageContent;
    private Integer messageType;
    
    private Long senderId;
    private Long receiverId;
    private Long userId;
    
    /**
     * Sender and receiver names default to "-", so an unnamed party holds a placeholder rather
     * than null.
     */
    private String senderName = "-";
    private String senderAccountShortname;
    private String receiverName = "-";
    
    /**
     * Key into the map from UserMessageManagerImpl.getMessageLinkType; getLink uses it as the
     * first segment of the link and to look up the URL template.
     */
    private String linkType;
    /**
     * Stored as the ordinal of Constants.LinkOpenType.open, so the stored number depends on that
     * enum's declaration order.
     */
    private Integer openType=Constants.LinkOpenType.open.ordinal();
    /**
     * Positional parameters 0 to 9; getLink reads them in this order and stops at the first blank
     * one, so a blank parameter hides every later one.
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
    
    /**
     * New records start unread.
     */
    private Boolean isRead = false;
    /**
     * 消息的重要级别
     */
    private Integer importantLevel = 1;

   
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
    
    /**
     * Copies the array into linkParam0 upward by position. Only lengths 1 to 10 are copied; null,
     * empty or longer arrays change nothing, and fields past the array length keep their earlier
     * values.
     */
    public void setLinkParam(String... linkParams){
        if(linkParams==null || linkParams.length<=0){
            return;
        }
        
        // Cases deliberately fall through from the array length down to case 1, so a length of 3
        // sets linkParam2, then linkParam1, then linkParam0.
        switch (linkParams.length) {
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
    
            default:
                break;
        }
    }
    
    /**
     * Builds the link string from linkType and the parameters. Example: with type "t", parameters
     * "a", "b", "c", and a template containing "v={0,2}", the result is "t|a|b|c|vc:" followed by
     * func_digest("a", "c").
     */
    public String getLink(){

        // Array position doubles as the index string used as a key in paramMap ("0" to "9").
        String[] paragrams = {linkParam0, linkParam1, linkParam2, linkParam3, linkParam4, linkParam5, linkParam6, linkParam7, linkParam8, linkParam9};
        List<String> paramIndexList = new ArrayList<String>();
        if(Strings.isNotBlank(linkType)) {
            Map<String, String> message_link_type = UserMessageManagerImpl.getMessageLinkType();
            String openableUrl = message_link_type.get(linkType);
            String paramIndexStr = null;
            if (openableUrl != null && openableUrl.trim().length() > 0) {
                // Finds the indexes listed between "v={" and the next "}"; adding 3 skips past
                // those three characters.
                int beginIndex = openableUrl.indexOf("v={");
                int endIndex = 0;
                if (beginIndex != -1) {
                    beginIndex = beginIndex + 3;
                    endIndex = openableUrl.indexOf("}", beginIndex);
                    // Requires at least one character between the braces, so "v={}" or a missing
                    // closing brace yields no indexes and therefore no vc.
                    if (endIndex != -1 && endIndex > beginIndex) {
                        paramIndexStr = openableUrl.substring(beginIndex, endIndex);
                        // A comma-separated list is split and each entry is trimmed, so "0, 2"
                        // gives "0" and "2"; a single entry is just trimmed.
                        if (paramIndexStr.indexOf(",") != -1) {
                            String[] paramIndexArray = paramIndexStr.split(",");
                            for (String paramIndexTmp : paramIndexArray) {
                                paramIndexList.add(paramIndexTmp.trim());
                            }
                        } else {
                            paramIndexList.add(paramIndexStr.trim());
                        }
                    }
                }
            }
        }
        
        Map<String, String> paramMap = new LinkedHashMap<String, String>();
        StringBuilder sb = new StringBuilder();
        // With a null linkType the string starts directly with "|" and the first parameter.
        if(linkType != null){
            sb.append(linkType);
        }
        int p = 0;
        // Stops at the first blank parameter, so paramMap and the string hold only the leading run
        // of non-blank parameters.
        for(String param : paragrams){
            if(Strings.isBlank(param)){
                p++;
                break;
            }
            paramMap.put(String.valueOf(p), param);
            sb.append("|").append(param);
            p++;
        }
        
        //begin vc
        List<String> vList = new ArrayList<String>();
        if(paramIndexList.size()>0){
            for(String paramIndex : paramIndexList){
                // Indexes with no entry in paramMap, such as ones past the first blank parameter,
                // are skipped.
                String vTmp = paramMap.get(paramIndex);
                if(vTmp!=null){
                    vList.add(paramMap.get(paramIndex));
                }
            }
        }
        String vc = null;
        if(vList.size()>0){
            // func_digest is called only for one to five selected values; six or more leave vc
            // null, and no "vc:" segment is added.
            if(vList.size()==1){
                vc = SecurityHelper.func_digest(vList.get(0));
            }else if(vList.size()==2){
                vc = SecurityHelper.func_digest(vList.get(0), vList.get(1));
            }else if(vList.size()==3){
                vc = SecurityHelper.func_digest(vList.get(0), vList.get(1), vList.get(2));
            }else if(vList.size()==4){
                vc = SecurityHelper.func_digest(vList.get(0), vList.get(1), vList.get(2), vList.get(3));
            }else if(vList.size()==5){
                vc = SecurityHelper.func_digest(vList.get(0), vList.get(1), vList.get(2), vList.get(3), vList.get(4));
            }
            if(vc!=null){sb.append("|vc:").append(vc);}
        }
        
        return sb.toString();
        
    }
    /**
     * 是否已读
     */
    public Boolean getIsRead() {
        return isRead;
    }
    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }
    public Integer getImportantLevel() {
        return importantLevel;
    }
    public void setImportantLevel(Integer importantLevel) {
        this.importantLevel = importantLevel;
    } 
    
}
