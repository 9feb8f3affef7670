/*
 * Carries the workitem id for a deal request, plus a match request token that is generated on
 * first read and then reused.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.util.UUIDLong;

public class RentedexBPMHandParam4Deal extends RentedexBPMHandParam {
	private String matchRequestToken = null;
    private String workitemId = null;
    public void setWorkitemId(String workitemId) {
        this.workitemId = workitemId;
    }
    public String getWorkitemId() {
        return workitemId;
    }
	public String getMatchRequestToken() {
		if(matchRequestToken==null){
			matchRequestToken = String.valueOf(UUIDLong.longUUID());
		}
		return matchRequestToken;
	}
    
}
