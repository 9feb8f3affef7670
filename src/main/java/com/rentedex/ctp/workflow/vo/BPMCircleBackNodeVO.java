/*
 * Holds five string attributes of a workflow node, each with a getter and setter, and gives them
 * value equality. CPMatchResultVO relies on that equality when it compares its circleNodes lists
 * element by element.
 */
package com.rentedex.ctp.workflow.vo;

import com.rentedex.ctp.util.Strings;

public class BPMCircleBackNodeVO {
    private String nodeName;
    private String nodeId;
    private String nodePolicy;
    private String conditionTitle;
    private String submitStyle;

    /**
     * Two nodes are equal only when all five fields match under Strings.equals. Comparison goes in
     * declaration order, and the && chain stops at the first field that differs.
     */
    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj != null && obj instanceof BPMCircleBackNodeVO) {
            BPMCircleBackNodeVO v = (BPMCircleBackNodeVO) obj;
            ret = Strings.equals(nodeName, v.nodeName) && Strings.equals(nodeId, v.nodeId)
                    && Strings.equals(nodePolicy, v.nodePolicy) && Strings.equals(conditionTitle, v.conditionTitle)
                    && Strings.equals(submitStyle, v.submitStyle);
        }
        return ret;
    }

    public String getSubmitStyle() {
        return submitStyle;
    }

    public void setSubmitStyle(String submitStyle) {
        this.submitStyle = submitStyle;
    }

    public String getConditionTitle() {
        return conditionTitle;
    }

    public void setConditionTitle(String conditionTitle) {
        this.conditionTitle = conditionTitle;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodePolicy() {
        return nodePolicy;
    }

    public void setNodePolicy(String nodePolicy) {
        this.nodePolicy = nodePolicy;
    }
}
