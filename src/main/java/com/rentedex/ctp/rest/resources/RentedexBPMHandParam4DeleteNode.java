/*
 * Holds the inputs of a delete-node request: the workitem, a list of activity ids, a submit type,
 * and a match request token made on first read.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.util.UUIDLong;

import java.util.List;

public class RentedexBPMHandParam4DeleteNode extends RentedexBPMHandParam {
    private String matchRequestToken = null;
	private List<String> activityIdList = null;
    private String workitemId;
    private String submitType;

	public String getMatchRequestToken() {
		if(matchRequestToken==null){
			matchRequestToken = String.valueOf(UUIDLong.longUUID());
		}
		return matchRequestToken;
	}
    /**
     * Returns the stored list itself, so a caller that changes it alters this object. It stays
     * null until setActivityIdList is called.
     */
    public List<String> getActivityIdList() {
        return activityIdList;
    }
    public void setActivityIdList(List<String> activityIdList) {
        this.activityIdList = activityIdList;
    }
    public String getWorkitemId() {
        return workitemId;
    }
    public void setWorkitemId(String workitemId) {
        this.workitemId = workitemId;
    }
    public String getSubmitType() {
        return submitType;
    }
    public void setSubmitType(String submitType) {
        this.submitType = submitType;
    }
}
