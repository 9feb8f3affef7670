/*
 * Holds one security dongle's settings keyed by dogId, and converts the six settings other than id
 * and name to and from a comma-separated string. ser writes them in the order isGenericDog,
 * memberId, isNeedCheckUsername, isMustUseDog, isEnabled, canAccessMobile. The three-argument
 * constructor reads them back through deser, so the two must keep that order.
 */
package com.rentedex.ctp.common.authenticate.domain;

import java.io.Serializable;

/**
 * 加密狗
 * 
 */
public class IdentificationDog implements Serializable {
	private String dogId;
	private String name;
	private boolean isGenericDog;
	/**
	 * memberId starts at -1 and canAccessMobile at true; the eight-argument constructor overwrites
	 * both, and deser sets both from the string.
	 */
	private long memberId = -1;
	private boolean isNeedCheckUsername;
	private boolean isMustUseDog;
	private boolean isEnabled;
	private boolean canAccessMobile = true;

	public IdentificationDog(String dogId, String name, String ser) {
		this.dogId = dogId;
		this.name = name;
		this.deser(ser);
	}

	public IdentificationDog(String dogId, String name, boolean isGenericDog, long memberId, boolean isNeedCheckUsername, boolean isMustUseDog, boolean isEnabled, boolean canAccessMobile) {
		this.dogId = dogId;
		this.name = name;
		this.isGenericDog = isGenericDog;
		this.memberId = memberId;
		this.isNeedCheckUsername = isNeedCheckUsername;
		this.isMustUseDog = isMustUseDog;
		this.isEnabled = isEnabled;
		this.canAccessMobile = canAccessMobile;
	}

	/**
	 * Changes every setting except dogId on the existing object.
	 */
	public void update(String name, boolean isGenericDog, long memberId, boolean isNeedCheckUsername, boolean isMustUseDog, boolean isEnabled, boolean canAccessMobile) {
		this.name = name;
		this.isGenericDog = isGenericDog;
		this.memberId = memberId;
		this.isNeedCheckUsername = isNeedCheckUsername;
		this.isMustUseDog = isMustUseDog;
		this.isEnabled = isEnabled;
		this.canAccessMobile = canAccessMobile;
	}

	public String getDogId() {
		return dogId;
	}

	public void setDogId(String dogId) {
		this.dogId = dogId;
	}

	public boolean isGenericDog() {
		return isGenericDog;
	}

	public void setGenericDog(boolean isGenericDog) {
		this.isGenericDog = isGenericDog;
	}

	public boolean isNeedCheckUsername() {
		return isNeedCheckUsername;
	}

	public void setNeedCheckUsername(boolean isNeedCheckUsername) {
		this.isNeedCheckUsername = isNeedCheckUsername;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isMustUseDog() {
		return isMustUseDog;
	}

	public void setMustUseDog(boolean isMustUseDog) {
		this.isMustUseDog = isMustUseDog;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

 
	public String ser() {
		return isGenericDog + "," + memberId + "," + isNeedCheckUsername + "," + isMustUseDog + "," + isEnabled + ","+canAccessMobile;
	}
	private void deser(String p) {
		// Fewer than five fields throws ArrayIndexOutOfBoundsException, and a non-numeric second
		// field throws NumberFormatException. Boolean.parseBoolean gives false for anything other
		// than "true", ignoring case.
		String[] o = p.split(",");
		isGenericDog = Boolean.parseBoolean(o[0]);
		memberId = Long.parseLong(o[1]);
		isNeedCheckUsername = Boolean.parseBoolean(o[2]);
		isMustUseDog = Boolean.parseBoolean(o[3]);
		isEnabled = Boolean.parseBoolean(o[4]);
		// A five-field string has no canAccessMobile, so it is derived. "true,7,false,true,true"
		// has isMustUseDog and isEnabled both true, so canAccessMobile becomes true;
		// "true,7,false,true,false" gives false.
		if(o.length>5){
			canAccessMobile = Boolean.parseBoolean(o[5]);
		}else{
			canAccessMobile = isMustUseDog&&isEnabled;
		}
	}

	public boolean isCanAccessMobile() {
		return canAccessMobile;
	}

	public void setCanAccessMobile(boolean canAccessMobile) {
		this.canAccessMobile = canAccessMobile;
	}

}
