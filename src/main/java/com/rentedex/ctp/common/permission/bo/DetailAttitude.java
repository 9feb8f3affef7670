package com.rentedex.ctp.common.permission.bo;

import java.io.Serializable;

/**
 * The texts of the three opinions a node offers (have read, agree, disagree); a blank text
 * keeps the standard one.
 */
public class DetailAttitude implements Serializable {

	private static final long serialVersionUID = 3309470227193409318L;

	private String haveRead;
	private String agree;
	private String disagree;

	public String getHaveRead() {
		return haveRead;
	}

	public void setHaveRead(String haveRead) {
		this.haveRead = haveRead;
	}

	public String getAgree() {
		return agree;
	}

	public void setAgree(String agree) {
		this.agree = agree;
	}

	public String getDisagree() {
		return disagree;
	}

	public void setDisagree(String disagree) {
		this.disagree = disagree;
	}
}
