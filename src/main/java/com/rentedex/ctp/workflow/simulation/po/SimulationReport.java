package com.rentedex.ctp.workflow.simulation.po;

import com.rentedex.ctp.workflow.simulation.manager.SimulationReportDesc;
import java.util.Date;
import com.rentedex.ctp.common.po.BasePO;

public class SimulationReport extends BasePO {

    private boolean isDelete;
    private boolean refer;
    private Integer referState;
    private String result;
    private String signNodes;
    private Long caseId;
    private String processId;
    private Date createTime;
    private Long creatorId;
    private String creatorName;
    private Date startTime;
    private Date endTime;
    private Long runTime;
    private Long simulationId;
    private Integer status;
    private String activityPath;
    private SimulationReportDesc reportDesc;
    private String invalidMembers;
    private String identifier;

    public boolean getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public boolean getRefer() {
        return refer;
    }

    public void setRefer(boolean refer) {
        this.refer = refer;
    }

    public Integer getReferState() {
        return referState;
    }

    public void setReferState(Integer referState) {
        this.referState = referState;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getSignNodes() {
        return signNodes;
    }

    public void setSignNodes(String signNodes) {
        this.signNodes = signNodes;
    }

    public Long getCaseId() {
        return caseId;
    }

    public void setCaseId(Long caseId) {
        this.caseId = caseId;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Long getRunTime() {
        return runTime;
    }

    public void setRunTime(Long runTime) {
        this.runTime = runTime;
    }

    public Long getSimulationId() {
        return simulationId;
    }

    public void setSimulationId(Long simulationId) {
        this.simulationId = simulationId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getActivityPath() {
        return activityPath;
    }

    public void setActivityPath(String activityPath) {
        this.activityPath = activityPath;
    }

    public SimulationReportDesc getReportDesc() {
        return reportDesc;
    }

    public void setReportDesc(SimulationReportDesc reportDesc) {
        this.reportDesc = reportDesc;
    }

    public String getInvalidMembers() {
        return invalidMembers;
    }

    public void setInvalidMembers(String invalidMembers) {
        this.invalidMembers = invalidMembers;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    private Long referTo;

    public Long getReferTo() {
        return referTo;
    }

    public void setReferTo(Long referTo) {
        this.referTo = referTo;
    }

}
