package com.rentedex.apps.collaboration.vo;

import java.util.Date;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.po.affair.CtpAffair;

/**
 * A collaboration as the pages and lists show it: the summary, the affair of the viewer and the
 * flow ids.
 */
public class ColSummaryVO {

    private String summaryId;
    private Long affairId;
    private String subject;
    private Integer state;
    private Integer importantLevel;
    private Long startMemberId;
    private String startMemberName;
    private Date startDate;
    private Date createDate;
    private String processId;
    private String caseId;
    private String openFrom;
    private String errorMsg;
    private ColSummary summary;
    private CtpAffair affair;
    private User currentUser;

    public String getSummaryId() {
        return summaryId;
    }

    public void setSummaryId(String summaryId) {
        this.summaryId = summaryId;
    }

    public Long getAffairId() {
        return affairId;
    }

    public void setAffairId(Long affairId) {
        this.affairId = affairId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getImportantLevel() {
        return importantLevel;
    }

    public void setImportantLevel(Integer importantLevel) {
        this.importantLevel = importantLevel;
    }

    public Long getStartMemberId() {
        return startMemberId;
    }

    public void setStartMemberId(Long startMemberId) {
        this.startMemberId = startMemberId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public String getOpenFrom() {
        return openFrom;
    }

    public void setOpenFrom(String openFrom) {
        this.openFrom = openFrom;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public ColSummary getSummary() {
        return summary;
    }

    public void setSummary(ColSummary summary) {
        this.summary = summary;
    }

    public CtpAffair getAffair() {
        return affair;
    }

    public void setAffair(CtpAffair affair) {
        this.affair = affair;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }


    public String getStartMemberName() {
        return startMemberName;
    }

    public void setStartMemberName(String startMemberName) {
        this.startMemberName = startMemberName;
    }
}
