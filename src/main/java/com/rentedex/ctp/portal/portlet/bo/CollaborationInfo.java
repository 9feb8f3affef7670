/*
 * A plain mutable bean carrying one collaboration item for portlet display: ids of the summary,
 * the starter and related objects, subject and content, attachment counts, attitude choices,
 * comment and submit-button settings, and click and content URLs. It has no logic: each getter
 * returns its field and each setter overwrites it.
 */
package com.rentedex.ctp.portal.portlet.bo;

import java.util.List;
import java.util.Map;

public class CollaborationInfo {
	private Long id;
	private Long summaryId;
	private Long startMember;
	private String avatarImgUrl;
	/**
	 * Starts at 0 until set.
	 */
	private int moduleType;
	private String subject;
	private String content;
	/**
	 * attSize and attDocSize are separate counts, and both start at 0.
	 */
	private int attSize; //附件
	private int attDocSize; //附件
	/**
	 * Each attitude choice is a string-to-string map; the list stays null until set, while
	 * attitude holds a single string value.
	 */
	private List<Map<String, String>> attitudes;
	private String attitude; 
	private boolean showComment;
	/**
	 * Starts true, unlike showComment, which starts false, so a fresh instance shows the submit
	 * button but not the comment.
	 */
	private boolean showSubmitBtn = true;
	private String submitBtnText;
	private String formViewOperation;
	/**
	 * The boxed ids stay null until set, so callers that unbox them need a value first.
	 */
	private Long objectId;
	private Integer subAppId;
	private Long subObjectId;
	private Long templateId;
	private String clickUrl;
	public String getAttitude() {
		return attitude;
	}
	public void setAttitude(String attitude) {
		this.attitude = attitude;
	}
	private String contentUrl;
	private String comment;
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
	public List<Map<String, String>> getAttitudes() {
		return attitudes;
	}
	public void setAttitudes(List<Map<String, String>> attitudes) {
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
	public String getFormViewOperation() {
		return formViewOperation;
	}
	public void setFormViewOperation(String formViewOperation) {
		this.formViewOperation = formViewOperation;
	}
}
