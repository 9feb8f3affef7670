package com.rentedex.apps.wfanalysis.bo;

/**
 * The statistics of one node: how many cases were dealt with and their total run time.
 */
public class WfAnalysisNodeBO {

    private String nodeActivityId;
    private Integer finishCaseCount;
    private Long sumRunTime;

    public String getNodeActivityId() {
        return nodeActivityId;
    }

    public void setNodeActivityId(String nodeActivityId) {
        this.nodeActivityId = nodeActivityId;
    }

    public Integer getFinishCaseCount() {
        return finishCaseCount;
    }

    public void setFinishCaseCount(Integer finishCaseCount) {
        this.finishCaseCount = finishCaseCount;
    }

    public Long getSumRunTime() {
        return sumRunTime;
    }

    public void setSumRunTime(Long sumRunTime) {
        this.sumRunTime = sumRunTime;
    }

}
