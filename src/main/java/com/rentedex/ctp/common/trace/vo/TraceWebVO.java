/*
 * Mutable bean describing one traced item for a web page. It holds the item's subject and ids, and
 * who sent it, stepped it back, repealed it or last operated on it, with the time of each. It also
 * holds a detail-page URL, a track type with a separate localized label, and display fields such
 * as body type, importance level, summary state, attachment flag and status. Every method reads or
 * writes one field directly, so the caller that fills it decides which fields are set and how they
 * relate.
 */
package com.rentedex.ctp.common.trace.vo;

import java.util.Date;

public class TraceWebVO {

	private String subject;
    
    /**
     * id is a nullable Long, but affairId and objectId below are primitive and read as 0 when
     * never set, so only id can show that no value was given.
     */
    private Long id;
	
    private String senderName;
    
    /**
     * Date fields store and return the same instance that was passed to the setter. Changing a
     * Date after setting it, or one obtained from a getter, therefore changes this object too.
     */
    private Date senderTime;
    
    private String stepBackName;
    
    private Date stepBackTime;
    
    private String repealName;
    
    private String delStr;
    
    private Date repealTime;
    
    private String operationName;
    
    private Date operationTime;
    
    private String detailPageUrl;
    
    private long affairId;
    
    private long objectId;
    
    /**
     * trackType and trackTypeI18n are set independently, and nothing here keeps the label in step
     * with the type.
     */
    private String trackType;
    private String trackTypeI18n;
    private String bodyType;
    
    
    

    private Integer importantLevel;
    
    private Integer summaryState;
    
    /**
     * These Boolean and Integer wrappers may be null, so unboxing getHasAttsFlag,
     * getImportantLevel or getSummaryState into a primitive on an unset object throws
     * NullPointerException.
     */
    private Boolean hasAttsFlag;
    private String status;
    
    
    
	public Boolean getHasAttsFlag() {
		return hasAttsFlag;
	}

	public void setHasAttsFlag(Boolean hasAttsFlag) {
		this.hasAttsFlag = hasAttsFlag;
	}

	public Integer getSummaryState() {
		return summaryState;
	}

	public void setSummaryState(Integer summaryState) {
		this.summaryState = summaryState;
	}

	public String getBodyType() {
		return bodyType;
	}

	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}

	public Integer getImportantLevel() {
		return importantLevel;
	}

	public void setImportantLevel(Integer importantLevel) {
		this.importantLevel = importantLevel;
	}

	public String getTrackTypeI18n() {
		return trackTypeI18n;
	}

	public void setTrackTypeI18n(String trackTypeI18n) {
		this.trackTypeI18n = trackTypeI18n;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getAffairId() {
		return affairId;
	}

	public void setAffairId(long affairId) {
		this.affairId = affairId;
	}

	public String getDelStr() {
		return delStr;
	}

	public void setDelStr(String delStr) {
		this.delStr = delStr;
	}

	public String getTrackType() {
		return trackType;
	}

	public void setTrackType(String trackType) {
		this.trackType = trackType;
	}

	public long getObjectId() {
		return objectId;
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	public String getDetailPageUrl() {
		return detailPageUrl;
	}

	public void setDetailPageUrl(String detailPageUrl) {
		this.detailPageUrl = detailPageUrl;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public Date getOperationTime() {
		return operationTime;
	}

	public void setOperationTime(Date operationTime) {
		this.operationTime = operationTime;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getStepBackName() {
		return stepBackName;
	}

	public void setStepBackName(String stepBackName) {
		this.stepBackName = stepBackName;
	}

	public String getRepealName() {
		return repealName;
	}

	public void setRepealName(String repealName) {
		this.repealName = repealName;
	}

	public Date getSenderTime() {
		return senderTime;
	}

	public void setSenderTime(Date senderTime) {
		this.senderTime = senderTime;
	}

	public Date getStepBackTime() {
		return stepBackTime;
	}

	public void setStepBackTime(Date stepBackTime) {
		this.stepBackTime = stepBackTime;
	}

	public Date getRepealTime() {
		return repealTime;
	}

	public void setRepealTime(Date repealTime) {
		this.repealTime = repealTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	
    
	  
}
