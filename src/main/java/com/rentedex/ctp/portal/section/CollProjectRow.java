/*
 * Plain bean for one row of a project collaboration listing. It carries display-ready values such
 * as a preformatted date, a state label, flags for icons and a link, with a getter and a setter
 * for each field.
 */
package com.rentedex.ctp.portal.section;

public class CollProjectRow {
    private Long id;
    private String subject;
    private String link;
    /**
     * Held as text, so any date formatting must happen before the value is set.
     */
    private String createDate;
    private Long senderId;
    /**
     * Label text kept beside the numeric state; the bean does nothing to keep the two in step.
     */
    private String stateStr;
    private Integer state;
    private boolean hasAttachments;
    private Long colSummaryId;
    private Integer importantLevel;
    private String bodyType;
    private String meetingNature;
    /**
     * showClockIcon and overTime are independent flags, and setting one does not change the other.
     */
    private boolean showClockIcon;
    private boolean overTime;
    /**
     * Also held as text, like createDate.
     */
    private String deadLine;
    private boolean canForward;//流程是否可以转发
    /**
     * Stored as a primitive int, so it reads 0 rather than null when never set; processStop
     * likewise defaults to false.
     */
    private int processOver;
    private boolean processStop;
    
    
    public String getCreateDate() {
        return createDate;
    }
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
    public Long getSenderId() {
        return senderId;
    }
    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }
    public String getStateStr() {
        return stateStr;
    }
    public void setStateStr(String stateStr) {
        this.stateStr = stateStr;
    }
    public Integer getState() {
        return state;
    }
    public void setState(Integer state) {
        this.state = state;
    }
    public Long getId() {
        return id;
    }
    public boolean isCanForward() {
        return canForward;
    }
    public void setCanForward(boolean canForward) {
        this.canForward = canForward;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getSubject() {
        return subject;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
    /**
     * The boolean getter uses the get prefix, so bean tooling sees a hasAttachments property read
     * through getHasAttachments.
     */
    public boolean getHasAttachments() {
        return hasAttachments;
    }
    public void setHasAttachments(boolean hasAttachments) {
        this.hasAttachments = hasAttachments;
    }
    public Long getColSummaryId() {
        return colSummaryId;
    }
    public void setColSummaryId(Long colSummaryId) {
        this.colSummaryId = colSummaryId;
    }
    public Integer getImportantLevel() {
        return importantLevel;
    }
    public void setImportantLevel(Integer importantLevel) {
        this.importantLevel = importantLevel;
    }
    public String getBodyType() {
        return bodyType;
    }
    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }
    public String getMeetingNature() {
        return meetingNature;
    }
    public void setMeetingNature(String meetingNature) {
        this.meetingNature = meetingNature;
    }
    public boolean isShowClockIcon() {
        return showClockIcon;
    }
    public void setShowClockIcon(boolean showClockIcon) {
        this.showClockIcon = showClockIcon;
    }
    public boolean isOverTime() {
        return overTime;
    }
    public void setOverTime(boolean overTime) {
        this.overTime = overTime;
    }
    
    public String getDeadLine() {
        return deadLine;
    }
    public void setDeadLine(String deadLine) {
        this.deadLine = deadLine;
    }
    public String getLink() {
        return link;
    }
    public void setLink(String link) {
        this.link = link;
    }
    public int getProcessOver() {
        return processOver;
    }
    public void setProcessOver(int processOver) {
        this.processOver = processOver;
    }
    public boolean isProcessStop() {
        return processStop;
    }
    public void setProcessStop(boolean processStop) {
        this.processStop = processStop;
    }
    
    

    
}
