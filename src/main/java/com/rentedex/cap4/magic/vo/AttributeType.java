package com.rentedex.cap4.magic.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * One argument or result attribute of an interface service: its name, the name shown to users
 * and its limit settings (field type, owner table name, ...).
 */
public class AttributeType {

    private String name;
    private String displayName;
    private Map<String, Object> limitConfig = new HashMap<String, Object>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Map<String, Object> getLimitConfig() {
        return limitConfig;
    }

    public void setLimitConfig(Map<String, Object> limitConfig) {
        this.limitConfig = limitConfig;
    }
}
