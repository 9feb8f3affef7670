package com.rentedex.ctp.common.assdoc;

/**
 * An application whose documents can be associated to others (a Spring bean of this type for each;
 * AssdocInitial collects them by appId).
 */
public class AssdocDefinition {

	private String appId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
