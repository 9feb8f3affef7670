/*
 * Holds one extended message system's application category, display name and i18n resource, and
 * orders instances by category.
 */
package com.rentedex.ctp.common.usermessage.extended;

public class ExtendedMessageSystemImpl implements ExtendedMessageSystem{

	/**
	 * Stays -1 until set, so unset instances sort before any non-negative category.
	 */
	private int applicationCategory = -1;
	private String displayName;
	private String i18NResource;

	public void setApplicationCategory(int applicationCategory) {
		this.applicationCategory = applicationCategory;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setI18NResource(String resource) {
		this.i18NResource = resource;
	}

	public int getApplicationCategory() {
		return this.applicationCategory;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public String getI18NResource() {
		return this.i18NResource;
	}

	@Override
	public int compareTo(ExtendedMessageSystem o) {

		if(this==o){
			return 0;
		}

		if(this.getApplicationCategory() > o.getApplicationCategory()){
			return 1;
		}

		if(this.getApplicationCategory() < o.getApplicationCategory() ){
			return -1;
		}

		return 0;
	}

}
