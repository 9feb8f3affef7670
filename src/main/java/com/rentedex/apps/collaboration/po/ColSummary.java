package com.rentedex.apps.collaboration.po;

import java.util.Date;
import com.rentedex.ctp.common.po.BasePO;

/**
 * A collaboration (协同): the summary row of one flow, table col_summary.
 */
public class ColSummary extends BasePO {

    private static final long serialVersionUID = 1L;

    private String subject;
    private Integer state;
    private Integer vouch;
    private Integer importantLevel;
    private String bodyType;
    private String processId;
    private Long caseId;
    private Long startMemberId;
    private Date createDate;
    private Date startDate;
    private Date finishDate;
    private Long deadline;
    private Long advanceRemind;
    private Long templeteId;
    private Long projectId;
    private Long formAppid;
    private Long formid;
    private Long formRecordid;
    private Long archiveId;
    private Long attachmentArchiveId;
    private String advancePigeonhole;
    private Boolean autoRun;
    private String forwardMember;
    private Integer resentTime;
    private Boolean canForward;
    private Boolean canModify;
    private Boolean canArchive;
    private Boolean canEditAttachment;
    private Boolean canMergeDeal;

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

    public Integer getVouch() {
        return vouch;
    }

    public void setVouch(Integer vouch) {
        this.vouch = vouch;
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

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public Long getCaseId() {
        return caseId;
    }

    public void setCaseId(Long caseId) {
        this.caseId = caseId;
    }

    public Long getStartMemberId() {
        return startMemberId;
    }

    public void setStartMemberId(Long startMemberId) {
        this.startMemberId = startMemberId;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    public Long getDeadline() {
        return deadline;
    }

    public void setDeadline(Long deadline) {
        this.deadline = deadline;
    }

    public Long getAdvanceRemind() {
        return advanceRemind;
    }

    public void setAdvanceRemind(Long advanceRemind) {
        this.advanceRemind = advanceRemind;
    }

    public Long getTempleteId() {
        return templeteId;
    }

    public void setTempleteId(Long templeteId) {
        this.templeteId = templeteId;
    }

    public Long getFormAppid() {
        return formAppid;
    }

    public void setFormAppid(Long formAppid) {
        this.formAppid = formAppid;
    }

    public Long getFormRecordid() {
        return formRecordid;
    }

    public void setFormRecordid(Long formRecordid) {
        this.formRecordid = formRecordid;
    }

    public Long getArchiveId() {
        return archiveId;
    }

    public void setArchiveId(Long archiveId) {
        this.archiveId = archiveId;
    }

    public Long getAttachmentArchiveId() {
        return attachmentArchiveId;
    }

    public void setAttachmentArchiveId(Long attachmentArchiveId) {
        this.attachmentArchiveId = attachmentArchiveId;
    }

    public String getAdvancePigeonhole() {
        return advancePigeonhole;
    }

    public void setAdvancePigeonhole(String advancePigeonhole) {
        this.advancePigeonhole = advancePigeonhole;
    }

    public Boolean getAutoRun() {
        return autoRun;
    }

    public void setAutoRun(Boolean autoRun) {
        this.autoRun = autoRun;
    }

    public String getForwardMember() {
        return forwardMember;
    }

    public void setForwardMember(String forwardMember) {
        this.forwardMember = forwardMember;
    }

    public Integer getResentTime() {
        return resentTime;
    }

    public void setResentTime(Integer resentTime) {
        this.resentTime = resentTime;
    }

    public Boolean getCanForward() {
        return canForward;
    }

    public void setCanForward(Boolean canForward) {
        this.canForward = canForward;
    }

    public Boolean getCanModify() {
        return canModify;
    }

    public void setCanModify(Boolean canModify) {
        this.canModify = canModify;
    }

    public Boolean getCanArchive() {
        return canArchive;
    }

    public void setCanArchive(Boolean canArchive) {
        this.canArchive = canArchive;
    }

    public Boolean getCanEditAttachment() {
        return canEditAttachment;
    }

    public void setCanEditAttachment(Boolean canEditAttachment) {
        this.canEditAttachment = canEditAttachment;
    }

    public Boolean getCanMergeDeal() {
        return canMergeDeal;
    }

    public void setCanMergeDeal(Boolean canMergeDeal) {
        this.canMergeDeal = canMergeDeal;
    }


    public Long getFormid() {
        return formid;
    }

    public void setFormid(Long formid) {
        this.formid = formid;
    }

    /** the project the collaboration belongs to, or null */
    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }
}
