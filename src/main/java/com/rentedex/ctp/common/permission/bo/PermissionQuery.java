/*
 * Carries query criteria: a name, two Integer flags, an organisation account id and a config
 * category. Every field is a boxed type, so each can stay null when unset. The class has only
 * getters and setters and applies no defaults or validation.
 */
package com.rentedex.ctp.common.permission.bo;

public class PermissionQuery {
	
	private String name;
	/**
	 * Integer rather than boolean, so this flag, like isEnabled, can be absent as well as set; the
	 * values it may take are not fixed here.
	 */
	private Integer isRef;
	private Integer isEnabled;
	private Long orgAccountId;
	private String configCategory;
    
    public String getName() {
        return this.name;
    }

    
    public void setName(String name) {
        this.name = name;
    }

    
    public Integer getIsRef() {
        return this.isRef;
    }

    
    public void setIsRef(Integer isRef) {
        this.isRef = isRef;
    }

    
    public Integer getIsEnabled() {
        return this.isEnabled;
    }

    
    public void setIsEnabled(Integer isEnabled) {
        this.isEnabled = isEnabled;
    }

    
    public Long getOrgAccountId() {
        return this.orgAccountId;
    }

    
    public void setOrgAccountId(Long orgAccountId) {
        this.orgAccountId = orgAccountId;
    }

    
    public String getConfigCategory() {
        return this.configCategory;
    }

    
    public void setConfigCategory(String configCategory) {
        this.configCategory = configCategory;
    }
	
	
}
