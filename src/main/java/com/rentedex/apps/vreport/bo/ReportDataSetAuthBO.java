package com.rentedex.apps.vreport.bo;

/**
 * A data set (a form, moduleId) of a given kind that a member may use in reports.
 */
public class ReportDataSetAuthBO {

    private Integer dataSetType;
    private Long moduleId;
    private Long memberId;

    public Integer getDataSetType() {
        return dataSetType;
    }

    public void setDataSetType(Integer dataSetType) {
        this.dataSetType = dataSetType;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

}
