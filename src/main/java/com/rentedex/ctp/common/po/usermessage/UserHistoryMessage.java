/*
 * Holds one stored history message for a user: who sent and received it, its category, content,
 * flags and up to ten link parameters, all exposed through plain getters and setters. Callers fill
 * the fields, often passing the link parameters in order to setLinkParam, and then read getLink to
 * build the open link. getLink looks up linkType in the map from
 * UserMessageUtil.getMessageLinkType and reads the v={...} index list from that configured URL. It
 * passes the parameters those indexes pick to SecurityHelper.func_digest. Field defaults cover
 * flags left unset, so a new instance reads as unread, with At, reply, track and template flags of
 * 0.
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
 * 用户历史消息
 */
public class UserHistoryMessage extends BasePO implements Serializable {

	/**
	 * Persisted history copy of a user message. getLink turns linkType and the link params into
	 * one pipe-separated string with an optional vc digest.
	 */
	private static final long serialVersionUID = -799742151545057663L;
	private Date creationDate;
	
	private Long referenceId; //外键
	
	// 分类
    private Integer messageCategory;
    //分类名称
    private String messageCategoryName;

    private String messageContent;
    /**
     * Boxed Integer, but getMessageType returns int. Reading it while null throws
     * NullPointerException.
     */
    private Integer messageType;

    private Long   senderId;
    private Long   receiverId;
    private Long   userId;
    
    /**
     * Defaults to "-" so an unresolved sender still shows a placeholder.
     */
    private String senderName = "-";
    private String senderAccountShortname;
    
    /**
     * Defaults to "-" for the same reason as senderName.
     */
    private String receiverName = "-";
    
    /**
     * Key into the configured link-type map in getLink. The value message.link.webservice.message
     * also limits the built link to its first parameter.
     */
    private String linkType;
    //根据图标类型指定打开方式：0-弹出层，1-链接直接打开
    private Integer   openType = Constants.LinkOpenType.open.ordinal();  
	/**
	 * Ten slots, linkParam0 to linkParam9. Slot n is stored under the key "n" that a v={...} index
	 * in the link config refers to in getLink.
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
     * Boxed with a false default, so a caller that sets null gets null back from getIsRead.
     */
    private Boolean   isRead        = false;
    
    //消息重要程度：0-不重要，1-重要，2-十分重要
    private Integer	   importantLevel 	= 1;
    
    private Integer isAt                 = 0;  //At字段（0-表示非At、1-At）
    private Integer isReply              = 0;  //是否是回复（0-不是、1-回复,2-回复类型的）
    private Integer isTrack              = 0;  //是否是跟踪
    private Integer isTemplate           = 0;  //是否模版流程发起的

    private Long templateId;

    private Integer popType;

    private String popParams;
    private int sourceType           = 0;//来源类型：0-门户或者首页，1-自定义部件，2-代办事项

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
        return this.creationDate;
    }

    public void setCreationDate(final Date creationDate) {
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

    /**
     * Takes a primitive, so this setter can never store null; only the field's initial null can
     * make getMessageType throw.
     */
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
        return this.senderId;
    }

    public void setSenderId(final Long senderId) {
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

    /**
     * Unboxes openType. setOpenType(null) makes this getter throw.
     */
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

    /**
     * The missing breaks are needed: each case falls through to fill every lower index, from
     * linkParam(n-1) down to linkParam0. A null or empty array, or a length over 10, sets nothing.
     */
    public void setLinkParam(String... linkParams){
        // Nothing is cleared first: slots at or above the array length keep whatever they held
        // before this call.
        if(linkParams != null && linkParams.length >0){
            // Example: three values a, b, c enter at case 3 and set linkParam2=c, then
            // linkParam1=b, then linkParam0=a.
            switch (linkParams.length){
                case 10:
                    this.setLinkParam9(linkParams[9]);
                case 9:
                    this.setLinkParam8(linkParams[8]);
                case 8:
                    this.setLinkParam7(linkParams[7]);
                case 7:
                    this.setLinkParam6(linkParams[6]);
                case 6:
                    this.setLinkParam5(linkParams[5]);
                case 5:
                    this.setLinkParam4(linkParams[4]);
                case 4:
                    this.setLinkParam3(linkParams[3]);
                case 3:
                    this.setLinkParam2(linkParams[2]);
                case 2:
                    this.setLinkParam1(linkParams[1]);
                case 1:
                    this.setLinkParam0(linkParams[0]);
            }
        }
    }
    
    /**
     * Returns linkType followed by "|param" for each leading non-blank param, plus "|vc:digest"
     * when configured. Example: linkType t, params a, b, blank, and config v={0,1} give
     * "t|a|b|vc:" plus the digest of a and b. A null linkType adds nothing.
     */
    public String getLink() {
        // Gathers the slots into an array so the loop below can walk them in order from 0 to 9.
        String[] paragrams = new String[] {
        		linkParam0,
        		linkParam1,
        		linkParam2,
        		linkParam3,
        		linkParam4,
        		linkParam5,
        		linkParam6,
        		linkParam7,
        		linkParam8,
        		linkParam9};
        //通过消息类型获取链接
        List<String> paramIndexList = new ArrayList<String>();
        // Without a non-blank linkType the index list stays empty, so no vc is ever added.
        if (Strings.isNotBlank(linkType)) {

            // The configured URL for this type is read only to find its v={...} index list; the
            // URL itself never goes into the result.
            Map<String, String> message_link_type = UserMessageUtil.getMessageLinkType();

            //linkType={common.url}/x.do?m=taskdeleget&v={1,7,8}
            String openableUrl = message_link_type.get(linkType);
            String paramIndexStr = null;
            // A type missing from the config, or mapped to a blank URL, leaves the index list
            // empty.
            if (openableUrl != null && openableUrl.trim().length() > 0) {
                int beginIndex = openableUrl.indexOf("v={");
                int endIndex = 0;
                if (beginIndex != -1) {
                    // Skips the three chars "v={". For v={1,7,8} this yields the list "1", "7",
                    // "8".
                    beginIndex += 3;
                    // Finds the first closing brace after the opening one, so only the first
                    // v={...} block in the URL is read.
                    endIndex = openableUrl.indexOf("}", beginIndex);
                    // endIndex > beginIndex rejects an empty "v={}".
                    if (endIndex != -1 && endIndex > beginIndex) {
                        paramIndexStr = openableUrl.substring(beginIndex, endIndex);
                        // A single index with no comma is taken whole; for example v={2} gives the
                        // list "2".
                        if (paramIndexStr.indexOf(",") == -1) {
                            paramIndexList.add(paramIndexStr.trim());
                        } else {
                            // An empty entry, as in v={1,,3}, becomes "" after trimming and never
                            // matches a key later.
                            String[] paramIndexArray = paramIndexStr.split(",");
                            for (String paramIndexTmp : paramIndexArray) {
                                paramIndexList.add(paramIndexTmp.trim());
                            }
                        }
                    }
                }
            }
        }

        // Maps position strings to the params actually appended, so the digest can only use values
        // that also appear in the link.
        Map<String, String> paramMap = new LinkedHashMap<String, String>();
        StringBuilder sb = new StringBuilder();
        // Checked against null, not blank, so a blank non-null linkType is still written at the
        // start even though the config lookup above was skipped.
        if (linkType != null) {
            sb.append(linkType);
        }
        // p is the slot index and matches the array position because it only advances after a slot
        // has been used.
        int p = 0;
        // Stops at the first blank param, so later params are neither appended nor given a key.
        // Keys are positions as strings, "0" to "9", to match the indexes in the config.
        for (String param : paragrams) {
            if (Strings.isBlank(param)){
                p++;
                break;
            }

            paramMap.put(String.valueOf(p), param);
            sb.append("|").append(param);
            // Checked after the first param is appended, so exactly one param is written for this
            // type.
            if ("message.link.webservice.message".equals(linkType)) {
                break;//此类型只拼接第一个参数
            }
            p++;
        }

        //若配置的参数，在paramMap中找不到  不进行vc的计算
        List<String> vList = new ArrayList<String>();
        // The digest takes values in config order, not param order. An index repeated in the
        // config is included twice.
        if (paramIndexList.size() > 0) {
            // Example: config v={1,7,8} with only linkParam0 and linkParam1 set gives vList
            // [linkParam1], because keys "7" and "8" were never added.
            for (String paramIndex : paramIndexList) {
                String vTmp = paramMap.get(paramIndex);
                // Each index that has no match is dropped on its own; the remaining matches are
                // still digested.
                if (vTmp != null) {
                    vList.add(paramMap.get(paramIndex));
                }
            }
        }
        String vc = null;
        // Only 1 to 5 matched values produce a digest. With 6 or more, vc stays null and nothing
        // is appended.
        if(vList.size() > 0) {
            if(vList.size() == 1) {
                vc = SecurityHelper.func_digest(vList.get(0));
            } else if(vList.size() == 2) {
                vc = SecurityHelper.func_digest(vList.get(0), vList.get(1));
            } else if(vList.size() == 3) {
                vc = SecurityHelper.func_digest(vList.get(0), vList.get(1), vList.get(2));
            } else if(vList.size() == 4) {
                vc = SecurityHelper.func_digest(vList.get(0), vList.get(1), vList.get(2), vList.get(3));
            } else if(vList.size() == 5) {
                vc = SecurityHelper.func_digest(vList.get(0), vList.get(1), vList.get(2), vList.get(3), vList.get(4));
            }
            if (vc != null) {
                sb.append("|vc:").append(vc);
            }
        }
        // Example: linkType t, params a, b, c and a config URL without v={ give "t|a|b|c".
        return sb.toString();
    }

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

	public Integer getIsAt() {
		return isAt;
	}

	public void setIsAt(Integer isAt) {
		this.isAt = isAt;
	}

	/**
	 * Returned as stored; nothing here limits it to the 0, 1 and 2 listed at the field.
	 */
	public Integer getIsReply() {
		return isReply;
	}

	/**
	 * Stores any Integer, including null or values outside those listed at the field.
	 */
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

    /**
     * Primitive, so an instance that never calls setSourceType reports 0 rather than null.
     */
    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

}
