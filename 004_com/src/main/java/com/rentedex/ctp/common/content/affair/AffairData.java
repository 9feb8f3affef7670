/*
 * Mutable holder that carries a batch of affair records together with the message, body, form and
 * deadline values that go with them. The class has only plain getters and setters. Nothing is
 * derived or validated: each setter stores its argument as given, so callers fill the fields they
 * need before passing the object on. The businessData map is the only field with a starting value,
 * an empty HashMap that the keyed getter and addBusinessData read and write directly.
 */
package com.rentedex.ctp.common.content.affair;

import com.rentedex.ctp.common.po.affair.CtpAffair;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AffairData {

    private static final long serialVersionUID = -7260394588126825678L;

    /**
     * Primitive, so a sender that was never set reads 0, not null, and cannot be told apart from a
     * real 0.
     */
    private long sender;

    private long perssionAccountId;

    private long moduleId;

    private Date createDate;

	/**
	 * Held by reference: setAffairList stores the caller's list and getAffairList returns that
	 * same list, so a change made through either is seen by both. It stays null until set.
	 */
	private List<CtpAffair> affairList;
    /**
     * Wrapper type, so getIsSendMessage returns null when never set, and unboxing that result in a
     * condition throws NullPointerException. The same holds for isHasAttachment.
     */
    private Boolean isSendMessage;

	private String contentType;
	private String bodyContent;
	private Date bodyCreateDate;
	private Long caseId;// 流程实例id
	private Long summaryAccountId;// 文单单位id

	private Long templateId;
	private Integer state;
	private Integer subState;
	private String subject;
	private Integer moduleType;
	private Integer importantLevel;
	private Integer resentTime;
	
    private String forwardMember;
    
    private Long formAppId;
	private Long formId;
	private Long formRecordId;
    private Long formOperationId;
    private Boolean isHasAttachment;
	private String bodyType;

	/**
	 * Starts as an empty HashMap, so addBusinessData and getBusinessData(key) work without a prior
	 * call to setBusinessData. A key that is missing reads null.
	 */
	private Map<String, Object> businessData = new HashMap<String, Object>();
	private Long memberId;

	/**
	 * Kept apart from processDeadlineDatetime. Neither setter touches the other field, so callers
	 * must keep the two values in step themselves.
	 */
	private Long processDeadline;
	private Date processDeadlineDatetime;
	public Long getFormOperationId() {
		return formOperationId;
	}
	public void setFormOperationId(Long formOperationId) {
		this.formOperationId = formOperationId;
	}
	public String getBodyType() {
		return bodyType;
	}
	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}
	public Long getFormId() {
		return formId;
	}
	public void setFormId(Long formId) {
		this.formId = formId;
	}
	public List<CtpAffair> getAffairList() {
		return affairList;
	}
	public void setAffairList(List<CtpAffair> affairList) {
		this.affairList = affairList;
	}
	public Boolean getIsSendMessage() {
		return isSendMessage;
	}
	public void setIsSendMessage(Boolean isSendMessage) {
		this.isSendMessage = isSendMessage;
	}
	public long getSender() {
		return sender;
	}
	public void setSender(long sender) {
		this.sender = sender;
	}
	public Long getCaseId() {
		return caseId;
	}
	public void setCaseId(Long caseId) {
		this.caseId = caseId;
	}
	public String getBodyContent() {
		return bodyContent;
	}
	public void setBodyContent(String bodyContent) {
		this.bodyContent = bodyContent;
	}
	public Date getBodyCreateDate() {
		return bodyCreateDate;
	}
	public void setBodyCreateDate(Date bodyCreateDate) {
		this.bodyCreateDate = bodyCreateDate;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public Long getSummaryAccountId() {
		return summaryAccountId;
	}
	public void setSummaryAccountId(Long summaryAccountId) {
		this.summaryAccountId = summaryAccountId;
	}
	public long getModuleId() {
		return moduleId;
	}
	public void setModuleId(long moduleId) {
		this.moduleId = moduleId;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public Long getTemplateId() {
		return templateId;
	}
	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	public Integer getSubState() {
		return subState;
	}
	public void setSubState(Integer subState) {
		this.subState = subState;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public Integer getModuleType() {
		return moduleType;
	}
	public void setModuleType(Integer moduleType) {
		this.moduleType = moduleType;
	}
	public Integer getImportantLevel() {
		return importantLevel;
	}
	public void setImportantLevel(Integer importantLevel) {
		this.importantLevel = importantLevel;
	}
	public Integer getResentTime() {
		return resentTime;
	}
	public void setResentTime(Integer resentTime) {
		this.resentTime = resentTime;
	}
	public String getForwardMember() {
        return forwardMember;
    }
    public void setForwardMember(String forwardMember) {
        this.forwardMember = forwardMember;
    }
    public Long getFormAppId() {
		return formAppId;
	}
	public void setFormAppId(Long formAppId) {
		this.formAppId = formAppId;
	}
	public Boolean getIsHasAttachment() {
		return isHasAttachment;
	}
	public void setIsHasAttachment(Boolean isHasAttachment) {
		this.isHasAttachment = isHasAttachment;
	}
	public Map<String, Object> getBusinessData() {
		return businessData;
	}
	/**
	 * Looks the key up in whatever map is current. It throws NullPointerException if
	 * setBusinessData was last given null.
	 */
	public Object getBusinessData(String key) {
		return businessData.get(key);
	}
	/**
	 * Replaces the map reference, not its contents. Entries added earlier through addBusinessData
	 * are dropped, and later additions go into the caller's own map.
	 */
	public void setBusinessData(Map<String, Object> businessData) {
		this.businessData = businessData;
	}
	/**
	 * Writes straight into the current map and overwrites any earlier value. For example, adding
	 * key "a" with 1 and then with 2 makes getBusinessData("a") return 2.
	 */
	public void addBusinessData(String key, Object value) {
		businessData.put(key, value);
	}
	public Long getMemberId() {
		return memberId;
	}
	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}
	public Long getFormRecordId() {
		return formRecordId;
	}
	public void setFormRecordId(Long formRecordId) {
		this.formRecordId = formRecordId;
	}
	public void setProcessDeadline(Long processDeadline) {
		this.processDeadline = processDeadline;
	}
	public Long getProcessDeadline() {
		return processDeadline;
	}
	public Date getProcessDeadlineDatetime() {
		return processDeadlineDatetime;
	}
	public void setProcessDeadlineDatetime(Date processDeadlineDateTime) {
		this.processDeadlineDatetime = processDeadlineDateTime;
	}

	/**
	 * Returns the primitive field, so the result is 0 when setPerssionAccountId was never called.
	 * moduleId behaves the same way.
	 */
	public long getPerssionAccountId() {
		return perssionAccountId;
	}
	public void setPerssionAccountId(long perssionAccountId) {
		this.perssionAccountId = perssionAccountId;
	}
}
