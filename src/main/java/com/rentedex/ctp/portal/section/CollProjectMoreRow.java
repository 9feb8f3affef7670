/*
 * Extends the affair record with the extra per-row values the project collaboration more-list
 * needs. CollProjectController.convertToPA fills these rows, and compareTo orders them by creation
 * date.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.po.affair.CtpAffair;

public class CollProjectMoreRow extends CtpAffair implements Comparable<CollProjectMoreRow>{

    private static final long serialVersionUID = 3800906107979464455L;
    /**
     * Flow state copied from the collaboration summary; it stays null when no summary was found.
     */
    private Integer colSummaryState;
    private boolean canForward;
    private boolean attsFlag;//附件标记
    private String bodyTypeStr;
    private String meetingType;
    /**
     * Orders rows newest first: the other row's date is compared against this one, so a later
     * createDate sorts earlier. Both dates must be non-null.
     */
    public int compareTo(CollProjectMoreRow o) {
        return o.getCreateDate().compareTo(super.getCreateDate());
    }

    
    public Integer getColSummaryState() {
        return colSummaryState;
    }
    
    public void setColSummaryState(Integer colSummaryState) {
        this.colSummaryState = colSummaryState;
    }
    
    public boolean isCanForward() {
        return canForward;
    }
    
    public void setCanForward(boolean canForward) {
        this.canForward = canForward;
    }



    public boolean isAttsFlag() {
        return attsFlag;
    }


    public void setAttsFlag(boolean attsFlag) {
        this.attsFlag = attsFlag;
    }


    public String getBodyTypeStr() {
        return bodyTypeStr;
    }



    public void setBodyTypeStr(String bodyTypeStr) {
        this.bodyTypeStr = bodyTypeStr;
    }



    public String getMeetingType() {
        return meetingType;
    }



    public void setMeetingType(String meetingType) {
        this.meetingType = meetingType;
    }


    
}
