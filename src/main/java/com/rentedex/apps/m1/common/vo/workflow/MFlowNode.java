package com.rentedex.apps.m1.common.vo.workflow;

import java.util.List;

/**
 * The flow of a collaboration as the mobile client (M1) draws it: its nodes and the current one.
 */
public class MFlowNode {

    private Long summaryId;
    private String currentNodeID;
    private Boolean showShortAccountName;
    private List<MFlowNodeItem> nodes;

    public Long getSummaryId() {
        return summaryId;
    }

    public void setSummaryId(Long summaryId) {
        this.summaryId = summaryId;
    }

    public String getCurrentNodeID() {
        return currentNodeID;
    }

    public void setCurrentNodeID(String currentNodeID) {
        this.currentNodeID = currentNodeID;
    }

    public Boolean getShowShortAccountName() {
        return showShortAccountName;
    }

    public void setShowShortAccountName(Boolean showShortAccountName) {
        this.showShortAccountName = showShortAccountName;
    }

    public List<MFlowNodeItem> getNodes() {
        return nodes;
    }

    public void setNodes(List<MFlowNodeItem> nodes) {
        this.nodes = nodes;
    }

}
