/*
 * Serializable holder of a space id, login name and ticket string.
 */
package com.rentedex.ctp.cluster.beans;

import java.io.Serializable;

public class NotificationThirdTicket implements Serializable {
	private static final long serialVersionUID = -7620565526378413257L;
	
	private String spaceId;
	private String loginName;
	private String ticket;	
	/**
	 * Leaves all three fields null; the ticket has no setter, so only the three-argument
	 * constructor can give it a value.
	 */
	public NotificationThirdTicket(){
		
	}
	public NotificationThirdTicket(String spaceid,String loginName,String ticket){
		this.spaceId = spaceid;
		this.loginName=loginName;
		this.ticket=ticket;
	}
	
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getSpaceId() {
		return spaceId;
	}
	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}
	public String getTicket() {
		return ticket;
	}

}
