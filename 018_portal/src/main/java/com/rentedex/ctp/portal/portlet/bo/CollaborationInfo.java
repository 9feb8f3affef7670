/*
 * Holds one collaboration item for a portal list as a mutable bean with no logic of its own: each
 * field is read and written only through its getter and setter pair, so whatever fills it decides
 * which values are present. Object-typed fields such as the ids and URLs stay null until set,
 * while the int and boolean fields start at 0 or false, except showSubmitBtn, which starts at
 * true.
 */
package com.rentedex.ctp.portal.portlet.bo;

import java.util.List;
import java.util.Map;

/**
 * 协同待办/已办/已发的数据对象
 *
 */
public class CollaborationInfo {

    private Long id;//affairId

    private Long summaryId;//summaryID

    private Long startMember;

    private String avatarImgUrl;//头像路径

    /**
     * Primitive int, so an unset module type reads as 0 and cannot be told apart from a real value
     * of 0.
     */
    private int moduleType;

    private String subject;

    private String content;

    /**
     * Counts are plain ints that start at 0; nothing here keeps them non-negative or ties them to
     * any list held in this object.
     */
    private int attSize;

    private int attDocSize;

    /**
     * Each entry maps an Integer key to a String; the getter hands back the same list object that
     * was set, so changes made through it show up here.
     */
    private List<Map<Integer, String>> attitudes;//态度list
    
    /**
     * Never checked against attitudes, so the value need not match any key in that list; it reads
     * 0 until set.
     */
    private int attitude;//默认的态度
    
    private boolean showComment;//comment是否显示，true显示，false不显示。
    
    /**
     * The only field given a starting value, so a new object shows the button unless
     * setShowSubmitBtn(false) is called.
     */
    private boolean showSubmitBtn = true;//是否显示提交按钮，默认显示
    
    private String submitBtnText;//提交按钮text property key
    
    private Long rightId;	//	节点权id
    
    private Long objectId;	//	相关id
    
    /**
     * Integer rather than int, so unlike moduleType it stays null when no value was given.
     */
    private Integer subAppId;	//	空间类型
    
    private Long subObjectId;	//	相关id
    
    private Long templateId;
    
    private String clickUrl;//点击跳转的连接	
    
    private String contentUrl;//正文的连接，用于弹出正文
    
    private String comment;
    
    
	public int getAttitude() {
		return attitude;
	}

	public void setAttitude(int attitude) {
		this.attitude = attitude;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public Long getSubObjectId() {
		return subObjectId;
	}

	public void setSubObjectId(Long subObjectId) {
		this.subObjectId = subObjectId;
	}

	public Long getRightId() {
		return rightId;
	}

	public void setRightId(Long rightId) {
		this.rightId = rightId;
	}

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public Integer getSubAppId() {
		return subAppId;
	}

	public void setSubAppId(Integer subAppId) {
		this.subAppId = subAppId;
	}

	public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getStartMember() {
        return startMember;
    }

    public void setStartMember(Long startMember) {
        this.startMember = startMember;
    }

    public int getModuleType() {
        return moduleType;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getAttSize() {
        return attSize;
    }

    public void setAttSize(int attSize) {
        this.attSize = attSize;
    }

    public String getAvatarImgUrl() {
        return avatarImgUrl;
    }

    public void setAvatarImgUrl(String avatarImgUrl) {
        this.avatarImgUrl = avatarImgUrl;
    }

    public Long getSummaryId() {
        return summaryId;
    }

    public void setSummaryId(Long summaryId) {
        this.summaryId = summaryId;
    }

	public List<Map<Integer, String>> getAttitudes() {
		return attitudes;
	}

	public void setAttitudes(List<Map<Integer, String>> attitudes) {
		this.attitudes = attitudes;
	}

	public boolean isShowComment() {
		return showComment;
	}

	public void setShowComment(boolean showComment) {
		this.showComment = showComment;
	}

	public String getSubmitBtnText() {
		return submitBtnText;
	}

	public void setSubmitBtnText(String submitBtnText) {
		this.submitBtnText = submitBtnText;
	}

	public Long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public boolean isShowSubmitBtn() {
		return showSubmitBtn;
	}

	public void setShowSubmitBtn(boolean showSubmitBtn) {
		this.showSubmitBtn = showSubmitBtn;
	}

	public int getAttDocSize() {
		return attDocSize;
	}

	public void setAttDocSize(int attDocSize) {
		this.attDocSize = attDocSize;
	}
}
