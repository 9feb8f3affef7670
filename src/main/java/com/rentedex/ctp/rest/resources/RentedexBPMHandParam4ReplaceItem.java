/*
 * Carries the workitem id and the next member id for a replace-item request, both null until set,
 * plus a match request token.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.util.UUIDLong;

public class RentedexBPMHandParam4ReplaceItem extends RentedexBPMHandParam {
	private String matchRequestToken = null;
    private String workitemId = null;
    private String nextMemberId = null;
    public void setWorkitemId(String workitemId) {
        this.workitemId = workitemId;
    }
    public String getWorkitemId() {
        return workitemId;
    }
    public String getNextMemberId() {
        return nextMemberId;
    }
    public void setNextMemberId(String nextMemberId) {
        this.nextMemberId = nextMemberId;
    }
	/**
	 * The first call creates and caches the token, and later calls return that same value.
	 */
	public String getMatchRequestToken() {
		if(matchRequestToken==null){
			matchRequestToken = String.valueOf(UUIDLong.longUUID());
		}
		return matchRequestToken;
	}
    
}
