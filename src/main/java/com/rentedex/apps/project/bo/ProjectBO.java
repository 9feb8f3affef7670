package com.rentedex.apps.project.bo;

import java.util.Date;

/**
 * A project (table project_summary): its name, number, state, progress in percent, dates, the
 * unit it belongs to, its current phase and the ids of its collaboration templates.
 */
public class ProjectBO implements com.rentedex.v3x.project.domain.ProjectSummary {

    /** state of a project that has begun */
    public static final Byte STATE_BEGIN = 0;
    /** state of a closed (ended) project */
    public static final Byte STATE_CLOSE = 2;

    private Long id;
    private String projectName;
    private String projectNumber;
    private String projectTypeName;
    private Integer projectState;
    private Integer projectProcess;
    private Date beginTime;
    private Date closeTime;
    private Long domainId;
    private Long phaseId;
    private String templates;
    private Boolean deleted;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectNumber() {
        return projectNumber;
    }

    public void setProjectNumber(String projectNumber) {
        this.projectNumber = projectNumber;
    }

    public String getProjectTypeName() {
        return projectTypeName;
    }

    public void setProjectTypeName(String projectTypeName) {
        this.projectTypeName = projectTypeName;
    }

    public Integer getProjectState() {
        return projectState;
    }

    public void setProjectState(Integer projectState) {
        this.projectState = projectState;
    }

    public Integer getProjectProcess() {
        return projectProcess;
    }

    public void setProjectProcess(Integer projectProcess) {
        this.projectProcess = projectProcess;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public Date getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(Date closeTime) {
        this.closeTime = closeTime;
    }

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public Long getPhaseId() {
        return phaseId;
    }

    public void setPhaseId(Long phaseId) {
        this.phaseId = phaseId;
    }

    public String getTemplates() {
        return templates;
    }

    public void setTemplates(String templates) {
        this.templates = templates;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }


    /** a closed project is finished */
    public boolean isFinish() {
        return projectState != null && projectState.intValue() == STATE_CLOSE.intValue();
    }

    /** a deleted project is no longer valid */
    public boolean isValid() {
        return !Boolean.TRUE.equals(deleted);
    }
}
