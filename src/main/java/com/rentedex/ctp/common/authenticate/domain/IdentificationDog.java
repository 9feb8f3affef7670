/*
 * Holds one dog's settings, namely its member id and its generic, username-check, must-use,
 * enabled and mobile-access flags, and converts them to and from a comma-separated string. ser
 * writes six fields in a fixed order that deser reads back, and the string constructor rebuilds an
 * instance from that form. update changes every setting except the dog id.
 */
package com.rentedex.ctp.common.authenticate.domain;

import java.io.Serializable;

public class IdentificationDog implements Serializable {

    public IdentificationDog(String dogId, String name, String ser) {
        this.dogId = dogId;
        this.name = name;
        // Field initialisers have already run at this point, so the values deser assigns replace
        // the defaults of -1 and true.
        deser(ser);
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
        return this.isNeedCheckUsername;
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

    /**
     * Writes the fields in the order generic, memberId, needCheckUsername, mustUse, enabled,
     * canAccessMobile, for example "false,-1,true,false,true,true"; deser depends on this order.
     */
    public String ser() {
        return new StringBuilder(String.valueOf(isGenericDog)).append(",").append(memberId).append(",")
                .append(isNeedCheckUsername).append(",").append(isMustUseDog).append(",").append(isEnabled).append(",").append(canAccessMobile)
                .toString();
    }

    private void deser(String value) {
        // Expects at least five tokens in ser's order. Fewer tokens throw
        // ArrayIndexOutOfBoundsException, and a non-numeric second token throws
        // NumberFormatException. Any boolean token other than "true", in any letter case, reads as
        // false.
        String tokens[] = value.split(",");
        isGenericDog = Boolean.parseBoolean(tokens[0]);
        memberId = Long.parseLong(tokens[1]);
        isNeedCheckUsername = Boolean.parseBoolean(tokens[2]);
        isMustUseDog = Boolean.parseBoolean(tokens[3]);
        isEnabled = Boolean.parseBoolean(tokens[4]);
        // For example, "true,42,false,true,true" has five tokens, so canAccessMobile becomes
        // isMustUseDog && isEnabled, which is true here.
        if (tokens.length > 5) {
			canAccessMobile = Boolean.parseBoolean(tokens[5]);
		} else {
			// 旧版本密钥
			// 如果是强制USB登录人员，则默认可以授权USB登录手机
			canAccessMobile = isMustUseDog && isEnabled;
		}
    }

    
    public boolean isCanAccessMobile() {
		return canAccessMobile;
	}

	public void setCanAccessMobile(boolean canAccessMobile) {
		this.canAccessMobile = canAccessMobile;
	}



	private String dogId;
    private String name;
    private boolean isGenericDog;
    /**
     * Both constructors assign memberId and canAccessMobile, so these initial values do not
     * survive construction.
     */
    private long memberId = -1;
    private boolean isNeedCheckUsername;
    private boolean isMustUseDog;
    private boolean isEnabled;
    private boolean canAccessMobile = true; 
}
